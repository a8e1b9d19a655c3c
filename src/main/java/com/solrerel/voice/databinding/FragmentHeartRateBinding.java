package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;
import com.solrerel.voice.module.bracelet.view.HrChartView;

/**
 * Holds the views of R.layout.fragment_heart_rate. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class FragmentHeartRateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnMeasure;

  @NonNull
  public final BraceletCircularRingView crvHr;

  @NonNull
  public final HrChartView hrChart;

  @NonNull
  public final LinearLayoutCompat ll1;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView tvAverageHr;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvHighestHr;

  @NonNull
  public final TextView tvLowestHr;

  @NonNull
  public final TextView tvStartTime;

  public FragmentHeartRateBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMeasure, @NonNull BraceletCircularRingView crvHr, @NonNull HrChartView hrChart, @NonNull LinearLayoutCompat ll1, @NonNull SmartRefreshLayout refresh, @NonNull TextView text1, @NonNull TextView text3, @NonNull TextView text4, @NonNull TextView tvAverageHr, @NonNull TextView tvEndTime, @NonNull TextView tvHighestHr, @NonNull TextView tvLowestHr, @NonNull TextView tvStartTime) {
    this.rootView = rootView;
    this.btnMeasure = btnMeasure;
    this.crvHr = crvHr;
    this.hrChart = hrChart;
    this.ll1 = ll1;
    this.refresh = refresh;
    this.text1 = text1;
    this.text3 = text3;
    this.text4 = text4;
    this.tvAverageHr = tvAverageHr;
    this.tvEndTime = tvEndTime;
    this.tvHighestHr = tvHighestHr;
    this.tvLowestHr = tvLowestHr;
    this.tvStartTime = tvStartTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeartRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeartRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_heart_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeartRateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_measure;
      Button btnMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnMeasure == null) {
        break missingId;
      }

      id = R.id.crv_hr;
      BraceletCircularRingView crvHr = ViewBindings.findChildViewById(rootView, id);
      if (crvHr == null) {
        break missingId;
      }

      id = R.id.hr_chart;
      HrChartView hrChart = ViewBindings.findChildViewById(rootView, id);
      if (hrChart == null) {
        break missingId;
      }

      id = R.id.ll1;
      LinearLayoutCompat ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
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

      id = R.id.text4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.tv_average_hr;
      TextView tvAverageHr = ViewBindings.findChildViewById(rootView, id);
      if (tvAverageHr == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_highest_hr;
      TextView tvHighestHr = ViewBindings.findChildViewById(rootView, id);
      if (tvHighestHr == null) {
        break missingId;
      }

      id = R.id.tv_lowest_hr;
      TextView tvLowestHr = ViewBindings.findChildViewById(rootView, id);
      if (tvLowestHr == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      return new FragmentHeartRateBinding((ConstraintLayout) rootView, btnMeasure, crvHr, hrChart, ll1, refresh, text1, text3, text4, tvAverageHr, tvEndTime, tvHighestHr, tvLowestHr, tvStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
