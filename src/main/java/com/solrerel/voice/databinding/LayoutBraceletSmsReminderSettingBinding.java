/*
 * Holds typed references to the views of the layout_bracelet_sms_reminder_setting layout, so
 * callers reach them as fields instead of looking each one up by id. Callers get an instance from
 * inflate, which builds the view tree from the layout and hands its root to bind, or they call
 * bind directly on a tree they already have. bind resolves every required child by id and either
 * returns a fully populated instance or throws, so a returned instance never has a null field. The
 * root itself must be a ConstraintLayout.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alex.alexswitch.ISwitch;
import com.solrerel.voice.R;

public final class LayoutBraceletSmsReminderSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView iv1;

  @NonNull
  public final ISwitch switchSmsReminder;

  @NonNull
  public final AppCompatTextView tv1;

  @NonNull
  public final AppCompatTextView tvEnableSmsReminder;

  @NonNull
  public final AppCompatTextView tvEnableSmsReminderTips;

  @NonNull
  public final View vBackground;

  @NonNull
  public final View vDivider1;

  /**
   * Stores the views as given and checks none of them; bind is the path that ensures each one was
   * actually found.
   */
  public LayoutBraceletSmsReminderSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull Guideline guideline1,
      @NonNull AppCompatImageView iv1, @NonNull ISwitch switchSmsReminder,
      @NonNull AppCompatTextView tv1, @NonNull AppCompatTextView tvEnableSmsReminder,
      @NonNull AppCompatTextView tvEnableSmsReminderTips, @NonNull View vBackground,
      @NonNull View vDivider1) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.guideline1 = guideline1;
    this.iv1 = iv1;
    this.switchSmsReminder = switchSmsReminder;
    this.tv1 = tv1;
    this.tvEnableSmsReminder = tvEnableSmsReminder;
    this.tvEnableSmsReminderTips = tvEnableSmsReminderTips;
    this.vBackground = vBackground;
    this.vDivider1 = vDivider1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletSmsReminderSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletSmsReminderSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so the parent only supplies layout params and attaching
    // happens below. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_sms_reminder_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletSmsReminderSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching. When a break leaves the labeled block, id still
    // holds the first id that was not found, and the lookups after it are skipped.
    missingId: {
      id = R.id.cl_1;
      ConstraintLayout cl1 = ViewBindings.findChildViewById(rootView, id);
      if (cl1 == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_1;
      AppCompatImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.switch_sms_reminder;
      ISwitch switchSmsReminder = ViewBindings.findChildViewById(rootView, id);
      if (switchSmsReminder == null) {
        break missingId;
      }

      id = R.id.tv_1;
      AppCompatTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_enable_sms_reminder;
      AppCompatTextView tvEnableSmsReminder = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableSmsReminder == null) {
        break missingId;
      }

      id = R.id.tv_enable_sms_reminder_tips;
      AppCompatTextView tvEnableSmsReminderTips = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableSmsReminderTips == null) {
        break missingId;
      }

      id = R.id.v_background;
      View vBackground = ViewBindings.findChildViewById(rootView, id);
      if (vBackground == null) {
        break missingId;
      }

      id = R.id.v_divider_1;
      View vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      // Reached only when all nine children were found. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new LayoutBraceletSmsReminderSettingBinding((ConstraintLayout) rootView, cl1,
          guideline1, iv1, switchSmsReminder, tv1, tvEnableSmsReminder, tvEnableSmsReminderTips,
          vBackground, vDivider1);
    }
    // Reached only through a break. The failing id becomes its resource name; for example, a
    // missing switch_sms_reminder gives a message ending in switch_sms_reminder, which is thrown
    // as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
