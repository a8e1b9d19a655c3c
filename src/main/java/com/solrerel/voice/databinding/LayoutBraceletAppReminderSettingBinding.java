/*
 * Binds the layout_bracelet_app_reminder_setting layout to typed references to its views: a
 * ConstraintLayout cl1, a ContentLoadingProgressBar, a RecyclerView, an ISwitch and three text
 * views. Both inflate overloads end in bind. bind looks up each view by id in declaration order
 * and throws a NullPointerException carrying the resource name of the first id not found. The
 * binding only stores these references; it sets no text, adapter or listener on them.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alex.alexswitch.ISwitch;
import com.solrerel.voice.R;

public final class LayoutBraceletAppReminderSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ContentLoadingProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvApps;

  @NonNull
  public final ISwitch switchAppReminder;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final AppCompatTextView tvEnableAppReminder;

  @NonNull
  public final AppCompatTextView tvEnableAppReminderTips;

  /**
   * Assigns without checking; only bind makes sure no argument is null.
   */
  public LayoutBraceletAppReminderSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull ContentLoadingProgressBar pbLoading,
      @NonNull RecyclerView rvApps, @NonNull ISwitch switchAppReminder, @NonNull TextView tv1,
      @NonNull AppCompatTextView tvEnableAppReminder,
      @NonNull AppCompatTextView tvEnableAppReminderTips) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.pbLoading = pbLoading;
    this.rvApps = rvApps;
    this.switchAppReminder = switchAppReminder;
    this.tv1 = tv1;
    this.tvEnableAppReminder = tvEnableAppReminder;
    this.tvEnableAppReminderTips = tvEnableAppReminderTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletAppReminderSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletAppReminderSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root even when a parent is
    // given. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.layout_bracelet_app_reminder_setting, parent, false);
    // Attaching needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletAppReminderSettingBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break from this block leaves the failing id for the error
    // message below.
    missingId: {
      // cl_1 is searched among the root's descendants, so cl1 here is a view inside rootView, not
      // rootView itself.
      id = R.id.cl_1;
      ConstraintLayout cl1 = ViewBindings.findChildViewById(rootView, id);
      if (cl1 == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ContentLoadingProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_apps;
      RecyclerView rvApps = ViewBindings.findChildViewById(rootView, id);
      if (rvApps == null) {
        break missingId;
      }

      id = R.id.switch_app_reminder;
      ISwitch switchAppReminder = ViewBindings.findChildViewById(rootView, id);
      if (switchAppReminder == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_enable_app_reminder;
      AppCompatTextView tvEnableAppReminder = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableAppReminder == null) {
        break missingId;
      }

      id = R.id.tv_enable_app_reminder_tips;
      AppCompatTextView tvEnableAppReminderTips = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableAppReminderTips == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. Casting the root here throws
      // ClassCastException if the layout's top view is not a ConstraintLayout.
      return new LayoutBraceletAppReminderSettingBinding((ConstraintLayout) rootView, cl1, pbLoading,
          rvApps, switchAppReminder, tv1, tvEnableAppReminder, tvEnableAppReminderTips);
    }
    // For example, if rv_apps is missing after cl_1 and pb_loading were found, the message ends in
    // id/rv_apps.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
