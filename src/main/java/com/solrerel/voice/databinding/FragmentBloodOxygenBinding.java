package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.view.BoChartView;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;

/**
 * Holds the views of R.layout.fragment_blood_oxygen. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class FragmentBloodOxygenBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BoChartView boChart;

  @NonNull
  public final BraceletCircularRingView crvBo;

  @NonNull
  public final View divider2;

  @NonNull
  public final Group lowestGroup;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView tvAverage;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvHighest;

  @NonNull
  public final TextView tvLowest;

  @NonNull
  public final TextView tvStartTime;

  public FragmentBloodOxygenBinding(@NonNull ConstraintLayout rootView, @NonNull BoChartView boChart, @NonNull BraceletCircularRingView crvBo, @NonNull View divider2, @NonNull Group lowestGroup, @NonNull SmartRefreshLayout refresh, @NonNull TextView text1, @NonNull TextView text3, @NonNull TextView tvAverage, @NonNull TextView tvEndTime, @NonNull TextView tvHighest, @NonNull TextView tvLowest, @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.boChart = boChart;
    this.crvBo = crvBo;
    this.divider2 = divider2;
    this.lowestGroup = lowestGroup;
    this.refresh = refresh;
    this.text1 = text1;
    this.text3 = text3;
    this.tvAverage = tvAverage;
    this.tvEndTime = tvEndTime;
    this.tvHighest = tvHighest;
    this.tvLowest = tvLowest;
    this.tvStartTime = tvStartTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBloodOxygenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBloodOxygenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blood_oxygen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBloodOxygenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bo_chart;
      BoChartView boChart = ViewBindings.findChildViewById(rootView, id);
      if (boChart == null) {
        break missingId;
      }

      id = R.id.crv_bo;
      BraceletCircularRingView crvBo = ViewBindings.findChildViewById(rootView, id);
      if (crvBo == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.lowest_group;
      Group lowestGroup = ViewBindings.findChildViewById(rootView, id);
      if (lowestGroup == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.tv_average;
      TextView tvAverage = ViewBindings.findChildViewById(rootView, id);
      if (tvAverage == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_highest;
      TextView tvHighest = ViewBindings.findChildViewById(rootView, id);
      if (tvHighest == null) {
        break missingId;
      }

      id = R.id.tv_lowest;
      TextView tvLowest = ViewBindings.findChildViewById(rootView, id);
      if (tvLowest == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      return new FragmentBloodOxygenBinding((ConstraintLayout) rootView, boChart, crvBo, divider2, lowestGroup, refresh, text1, text3, tvAverage, tvEndTime, tvHighest, tvLowest, tvStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
