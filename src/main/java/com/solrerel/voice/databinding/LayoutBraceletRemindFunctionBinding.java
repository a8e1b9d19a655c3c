/*
 * Binds the bracelet reminder-function layout: five clickable LinearLayout cells plus a spacer
 * cell, the grid that holds them, and five state text views. inflate loads the layout, optionally
 * adds it to a parent, and passes the root to bind. bind looks up each of the twelve children in
 * order, stopping at the first one missing with a NullPointerException that names it. The root is
 * cast to ConstraintLayout and kept both as rootView and as container.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class LayoutBraceletRemindFunctionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnRemindAlarm;

  @NonNull
  public final LinearLayout btnRemindApp;

  @NonNull
  public final LinearLayout btnRemindCall;

  @NonNull
  public final LinearLayout btnRemindSit;

  @NonNull
  public final LinearLayout btnRemindSms;

  /**
   * Bound as required like the other cells, so the layout must keep a view with id btn_space even
   * though it has no matching state text.
   */
  @NonNull
  public final LinearLayout btnSpace;

  @NonNull
  public final ConstraintLayout container;

  /**
   * The grid is found by id under the root like every other child, so its cells are reached
   * directly through their own ids rather than through the grid.
   */
  @NonNull
  public final GridLayout gridRemindFunction;

  @NonNull
  public final TextView tvAlarmRemindState;

  @NonNull
  public final TextView tvAppRemindState;

  @NonNull
  public final TextView tvCallRemindState;

  @NonNull
  public final TextView tvSitRemindState;

  @NonNull
  public final TextView tvSmsRemindState;

  /**
   * Parameter order matches the call in bind exactly; adding or moving a view needs both places
   * changed together.
   */
  public LayoutBraceletRemindFunctionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnRemindAlarm, @NonNull LinearLayout btnRemindApp,
      @NonNull LinearLayout btnRemindCall, @NonNull LinearLayout btnRemindSit,
      @NonNull LinearLayout btnRemindSms, @NonNull LinearLayout btnSpace,
      @NonNull ConstraintLayout container, @NonNull GridLayout gridRemindFunction,
      @NonNull TextView tvAlarmRemindState, @NonNull TextView tvAppRemindState,
      @NonNull TextView tvCallRemindState, @NonNull TextView tvSitRemindState,
      @NonNull TextView tvSmsRemindState) {
    this.rootView = rootView;
    this.btnRemindAlarm = btnRemindAlarm;
    this.btnRemindApp = btnRemindApp;
    this.btnRemindCall = btnRemindCall;
    this.btnRemindSit = btnRemindSit;
    this.btnRemindSms = btnRemindSms;
    this.btnSpace = btnSpace;
    this.container = container;
    this.gridRemindFunction = gridRemindFunction;
    this.tvAlarmRemindState = tvAlarmRemindState;
    this.tvAppRemindState = tvAppRemindState;
    this.tvCallRemindState = tvCallRemindState;
    this.tvSitRemindState = tvSitRemindState;
    this.tvSmsRemindState = tvSmsRemindState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletRemindFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletRemindFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. When it is true, parent must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.layout_bracelet_remind_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletRemindFunctionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the throw after the block always names the view that broke
    // out. If every cell exists but tv_app_remind_state does not, the message names
    // tv_app_remind_state.
    missingId: {
      // Cells are checked alarm, app, call, sit, sms, then space, before the grid and the texts.
      id = R.id.btn_remind_alarm;
      LinearLayout btnRemindAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindAlarm == null) {
        break missingId;
      }

      id = R.id.btn_remind_app;
      LinearLayout btnRemindApp = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindApp == null) {
        break missingId;
      }

      id = R.id.btn_remind_call;
      LinearLayout btnRemindCall = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindCall == null) {
        break missingId;
      }

      id = R.id.btn_remind_sit;
      LinearLayout btnRemindSit = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindSit == null) {
        break missingId;
      }

      id = R.id.btn_remind_sms;
      LinearLayout btnRemindSms = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindSms == null) {
        break missingId;
      }

      id = R.id.btn_space;
      LinearLayout btnSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnSpace == null) {
        break missingId;
      }

      // The cast comes after all six cells are found. A non-ConstraintLayout root with a missing
      // cell therefore reports the missing cell, not a ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.grid_remind_function;
      GridLayout gridRemindFunction = ViewBindings.findChildViewById(rootView, id);
      if (gridRemindFunction == null) {
        break missingId;
      }

      // The state texts are checked in the same alarm, app, call, sit, sms order as the cells.
      id = R.id.tv_alarm_remind_state;
      TextView tvAlarmRemindState = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmRemindState == null) {
        break missingId;
      }

      id = R.id.tv_app_remind_state;
      TextView tvAppRemindState = ViewBindings.findChildViewById(rootView, id);
      if (tvAppRemindState == null) {
        break missingId;
      }

      id = R.id.tv_call_remind_state;
      TextView tvCallRemindState = ViewBindings.findChildViewById(rootView, id);
      if (tvCallRemindState == null) {
        break missingId;
      }

      id = R.id.tv_sit_remind_state;
      TextView tvSitRemindState = ViewBindings.findChildViewById(rootView, id);
      if (tvSitRemindState == null) {
        break missingId;
      }

      id = R.id.tv_sms_remind_state;
      TextView tvSmsRemindState = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsRemindState == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; rootView and container receive the same
      // object.
      return new LayoutBraceletRemindFunctionBinding((ConstraintLayout) rootView, btnRemindAlarm,
          btnRemindApp, btnRemindCall, btnRemindSit, btnRemindSms, btnSpace, container,
          gridRemindFunction, tvAlarmRemindState, tvAppRemindState, tvCallRemindState,
          tvSitRemindState, tvSmsRemindState);
    }
    // Only a break reaches this line, and id then holds the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
