package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.view.BpChartView;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;

/**
 * Holds the views of R.layout.fragment_blood_pressure. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class FragmentBloodPressureBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BpChartView bpChart;

  @NonNull
  public final BraceletCircularRingView crvBp;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final TextView tvDiastolicBp;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvSystolicBp;

  @NonNull
  public final TextView tvTime;

  public FragmentBloodPressureBinding(@NonNull ConstraintLayout rootView, @NonNull BpChartView bpChart, @NonNull BraceletCircularRingView crvBp, @NonNull SmartRefreshLayout refresh, @NonNull TextView tvDiastolicBp, @NonNull TextView tvEndTime, @NonNull TextView tvStartTime, @NonNull TextView tvSystolicBp, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.bpChart = bpChart;
    this.crvBp = crvBp;
    this.refresh = refresh;
    this.tvDiastolicBp = tvDiastolicBp;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
    this.tvSystolicBp = tvSystolicBp;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBloodPressureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBloodPressureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blood_pressure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBloodPressureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bp_chart;
      BpChartView bpChart = ViewBindings.findChildViewById(rootView, id);
      if (bpChart == null) {
        break missingId;
      }

      id = R.id.crv_bp;
      BraceletCircularRingView crvBp = ViewBindings.findChildViewById(rootView, id);
      if (crvBp == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.tv_diastolic_bp;
      TextView tvDiastolicBp = ViewBindings.findChildViewById(rootView, id);
      if (tvDiastolicBp == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_systolic_bp;
      TextView tvSystolicBp = ViewBindings.findChildViewById(rootView, id);
      if (tvSystolicBp == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new FragmentBloodPressureBinding((ConstraintLayout) rootView, bpChart, crvBp, refresh, tvDiastolicBp, tvEndTime, tvStartTime, tvSystolicBp, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
