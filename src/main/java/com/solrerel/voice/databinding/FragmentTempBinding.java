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
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;
import com.solrerel.voice.module.bracelet.view.TempChartView;

/**
 * Holds the views of R.layout.fragment_temp. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class FragmentTempBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView averageText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final TextView highestText;

  @NonNull
  public final Group item2Group;

  @NonNull
  public final TextView lowestText;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TempChartView tempChart;

  @NonNull
  public final BraceletCircularRingView tempRingView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView text5;

  @NonNull
  public final TextView text6;

  public FragmentTempBinding(@NonNull ConstraintLayout rootView, @NonNull TextView averageText, @NonNull TextView endTimeText, @NonNull TextView highestText, @NonNull Group item2Group, @NonNull TextView lowestText, @NonNull SmartRefreshLayout refresh, @NonNull TextView startTimeText, @NonNull TempChartView tempChart, @NonNull BraceletCircularRingView tempRingView, @NonNull TextView text1, @NonNull TextView text3, @NonNull TextView text4, @NonNull TextView text5, @NonNull TextView text6) {
    this.rootView = rootView;
    this.averageText = averageText;
    this.endTimeText = endTimeText;
    this.highestText = highestText;
    this.item2Group = item2Group;
    this.lowestText = lowestText;
    this.refresh = refresh;
    this.startTimeText = startTimeText;
    this.tempChart = tempChart;
    this.tempRingView = tempRingView;
    this.text1 = text1;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
    this.text6 = text6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTempBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_temp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTempBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.average_text;
      TextView averageText = ViewBindings.findChildViewById(rootView, id);
      if (averageText == null) {
        break missingId;
      }

      id = R.id.end_time_text;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.highest_text;
      TextView highestText = ViewBindings.findChildViewById(rootView, id);
      if (highestText == null) {
        break missingId;
      }

      id = R.id.item2_group;
      Group item2Group = ViewBindings.findChildViewById(rootView, id);
      if (item2Group == null) {
        break missingId;
      }

      id = R.id.lowest_text;
      TextView lowestText = ViewBindings.findChildViewById(rootView, id);
      if (lowestText == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.start_time_text;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.temp_chart;
      TempChartView tempChart = ViewBindings.findChildViewById(rootView, id);
      if (tempChart == null) {
        break missingId;
      }

      id = R.id.temp_ring_view;
      BraceletCircularRingView tempRingView = ViewBindings.findChildViewById(rootView, id);
      if (tempRingView == null) {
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

      id = R.id.text5;
      TextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.text6;
      TextView text6 = ViewBindings.findChildViewById(rootView, id);
      if (text6 == null) {
        break missingId;
      }

      return new FragmentTempBinding((ConstraintLayout) rootView, averageText, endTimeText, highestText, item2Group, lowestText, refresh, startTimeText, tempChart, tempRingView, text1, text3, text4, text5, text6);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
