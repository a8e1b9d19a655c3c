/*
 * Holds typed references to the views of the fragment_walk layout so callers reach them without
 * repeated lookups. A binding comes from one of the inflate overloads, which both end in bind, or
 * from passing an already inflated root straight to bind. bind looks up each of the 23 child views
 * by id in a fixed order and builds the object only once all of them are found. The first id not
 * found is turned into its resource name and reported in a NullPointerException. Every field is
 * final and set once by the constructor, so a binding always points at the views of a single
 * inflated tree.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;
import com.solrerel.voice.module.bracelet.view.StepChartView;

public final class FragmentWalkBinding implements ViewBinding {
  /**
   * The top view of the layout. bind casts the passed root to ConstraintLayout, so a root of any
   * other class throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout cl2;

  @NonNull
  public final BraceletCircularRingView crvStep;

  /**
   * divider1, divider2 and vSpace are typed as plain View, so their lookups accept any view class
   * without a cast failure.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final LinearLayoutCompat ll1;

  @NonNull
  public final LinearLayoutCompat ll2;

  @NonNull
  public final LinearLayoutCompat ll3;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final StepChartView stepChart;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView text5;

  @NonNull
  public final TextView text6;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvStepCalorie;

  @NonNull
  public final TextView tvStepMileage;

  @NonNull
  public final TextView tvStepNum;

  @NonNull
  public final View vSpace;

  public FragmentWalkBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cl1,
      @NonNull ConstraintLayout cl2, @NonNull BraceletCircularRingView crvStep,
      @NonNull View divider1, @NonNull View divider2, @NonNull Guideline guideline1,
      @NonNull LinearLayoutCompat ll1, @NonNull LinearLayoutCompat ll2,
      @NonNull LinearLayoutCompat ll3, @NonNull SmartRefreshLayout refresh,
      @NonNull StepChartView stepChart, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull TextView text3, @NonNull TextView text4, @NonNull TextView text5,
      @NonNull TextView text6, @NonNull TextView tvEndTime, @NonNull TextView tvStartTime,
      @NonNull TextView tvStepCalorie, @NonNull TextView tvStepMileage, @NonNull TextView tvStepNum,
      @NonNull View vSpace) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.cl2 = cl2;
    this.crvStep = crvStep;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.guideline1 = guideline1;
    this.ll1 = ll1;
    this.ll2 = ll2;
    this.ll3 = ll3;
    this.refresh = refresh;
    this.stepChart = stepChart;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
    this.text6 = text6;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
    this.tvStepCalorie = tvStepCalorie;
    this.tvStepMileage = tvStepMileage;
    this.tvStepNum = tvStepNum;
    this.vSpace = vSpace;
  }

  /**
   * Returns the same root object on every call: either the view that inflate created or the one
   * handed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container
   * and the caller must add it to one itself.
   */
  @NonNull
  public static FragmentWalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout root itself rather
    // than the parent. The parent only supplies layout params for it.
    View root = inflater.inflate(R.layout.fragment_walk, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflating. It accepts any view whose tree holds the fragment_walk ids, such as one
   * inflated earlier.
   */
  @NonNull
  public static FragmentWalkBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. Each step assigns it before its lookup, so after a break it
    // names exactly the missing view.
    int id;
    // A labeled block gives every lookup one shared failure path: a null result breaks out to the
    // error code after the block, while full success returns from inside it.
    missingId: {
      id = R.id.cl_1;
      // findChildViewById searches the root's descendants and returns null when none has the id.
      // The result is cast to the declared type, so a view of another class under cl_1 throws
      // ClassCastException rather than breaking out.
      ConstraintLayout cl1 = ViewBindings.findChildViewById(rootView, id);
      if (cl1 == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so if both cl_1 and cl_2 are missing, only cl_1 is
      // reported.
      id = R.id.cl_2;
      ConstraintLayout cl2 = ViewBindings.findChildViewById(rootView, id);
      if (cl2 == null) {
        break missingId;
      }

      id = R.id.crv_step;
      BraceletCircularRingView crvStep = ViewBindings.findChildViewById(rootView, id);
      if (crvStep == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.ll_1;
      LinearLayoutCompat ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.ll_2;
      LinearLayoutCompat ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      id = R.id.ll_3;
      LinearLayoutCompat ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.refresh;
      SmartRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.stepChart;
      StepChartView stepChart = ViewBindings.findChildViewById(rootView, id);
      if (stepChart == null) {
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

      id = R.id.tv_step_calorie;
      TextView tvStepCalorie = ViewBindings.findChildViewById(rootView, id);
      if (tvStepCalorie == null) {
        break missingId;
      }

      id = R.id.tv_step_mileage;
      TextView tvStepMileage = ViewBindings.findChildViewById(rootView, id);
      if (tvStepMileage == null) {
        break missingId;
      }

      id = R.id.tv_step_num;
      TextView tvStepNum = ViewBindings.findChildViewById(rootView, id);
      if (tvStepNum == null) {
        break missingId;
      }

      id = R.id.v_space;
      View vSpace = ViewBindings.findChildViewById(rootView, id);
      if (vSpace == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast to ConstraintLayout happens here,
      // after all children were found.
      return new FragmentWalkBinding((ConstraintLayout) rootView, cl1, cl2, crvStep, divider1,
          divider2, guideline1, ll1, ll2, ll3, refresh, stepChart, text1, text2, text3, text4,
          text5, text6, tvEndTime, tvStartTime, tvStepCalorie, tvStepMileage, tvStepNum, vSpace);
    }
    // getResourceName turns the int id into its full name, in the form package:id/cl_1 when the
    // first lookup failed, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a half-filled binding. The
    // exception reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
