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
import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;
import com.solrerel.voice.module.bracelet.view.SleepChartView;

/**
 * Holds the views of R.layout.fragment_sleep. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class FragmentSleepBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SleepChartView sleepChart;

  @NonNull
  public final TextView sleepEndText;

  @NonNull
  public final BraceletCircularRingView sleepRingView;

  @NonNull
  public final TextView sleepSoberText;

  @NonNull
  public final TextView sleepStartText;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  public FragmentSleepBinding(@NonNull ConstraintLayout rootView, @NonNull SleepChartView sleepChart, @NonNull TextView sleepEndText, @NonNull BraceletCircularRingView sleepRingView, @NonNull TextView sleepSoberText, @NonNull TextView sleepStartText, @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3) {
    this.rootView = rootView;
    this.sleepChart = sleepChart;
    this.sleepEndText = sleepEndText;
    this.sleepRingView = sleepRingView;
    this.sleepSoberText = sleepSoberText;
    this.sleepStartText = sleepStartText;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sleep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sleep_chart;
      SleepChartView sleepChart = ViewBindings.findChildViewById(rootView, id);
      if (sleepChart == null) {
        break missingId;
      }

      id = R.id.sleep_end_text;
      TextView sleepEndText = ViewBindings.findChildViewById(rootView, id);
      if (sleepEndText == null) {
        break missingId;
      }

      id = R.id.sleep_ring_view;
      BraceletCircularRingView sleepRingView = ViewBindings.findChildViewById(rootView, id);
      if (sleepRingView == null) {
        break missingId;
      }

      id = R.id.sleep_sober_text;
      TextView sleepSoberText = ViewBindings.findChildViewById(rootView, id);
      if (sleepSoberText == null) {
        break missingId;
      }

      id = R.id.sleep_start_text;
      TextView sleepStartText = ViewBindings.findChildViewById(rootView, id);
      if (sleepStartText == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      return new FragmentSleepBinding((ConstraintLayout) rootView, sleepChart, sleepEndText, sleepRingView, sleepSoberText, sleepStartText, text1, text2, text3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
