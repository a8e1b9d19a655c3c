/*
 * Binds the layout_bracelet_call_reminder_setting layout to typed references: an inner
 * ConstraintLayout cl1, a Guideline, an image view, an ISwitch, three AppCompatTextView items and
 * two plain views, vBackground and vDivider1. The inflate overloads produce the view tree and pass
 * its root to bind, which looks up each child by id in declaration order. If any child is absent,
 * bind stops at that one and throws a NullPointerException naming its resource. Otherwise it
 * returns a binding whose fields stay fixed for its lifetime.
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

public final class LayoutBraceletCallReminderSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl1;

  /**
   * A Guideline only positions other views and draws nothing. It is still a required lookup, so a
   * layout without guideline1 fails bind.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView iv1;

  @NonNull
  public final ISwitch switchCallReminder;

  @NonNull
  public final AppCompatTextView tv1;

  @NonNull
  public final AppCompatTextView tvEnableCallReminder;

  @NonNull
  public final AppCompatTextView tvEnableCallReminderTips;

  /**
   * Declared as plain View, so any view class under v_background is accepted without a
   * ClassCastException.
   */
  @NonNull
  public final View vBackground;

  @NonNull
  public final View vDivider1;

  public LayoutBraceletCallReminderSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull Guideline guideline1,
      @NonNull AppCompatImageView iv1, @NonNull ISwitch switchCallReminder,
      @NonNull AppCompatTextView tv1, @NonNull AppCompatTextView tvEnableCallReminder,
      @NonNull AppCompatTextView tvEnableCallReminderTips, @NonNull View vBackground,
      @NonNull View vDivider1) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.guideline1 = guideline1;
    this.iv1 = iv1;
    this.switchCallReminder = switchCallReminder;
    this.tv1 = tv1;
    this.tvEnableCallReminder = tvEnableCallReminder;
    this.tvEnableCallReminderTips = tvEnableCallReminderTips;
    this.vBackground = vBackground;
    this.vDivider1 = vDivider1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletCallReminderSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching. The root then has no layout params until a caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletCallReminderSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent, which is the view bind
    // must receive.
    View root = inflater.inflate(R.layout.layout_bracelet_call_reminder_setting, parent, false);
    // A true attachToParent with a null parent fails at this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletCallReminderSettingBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure path below knows which view was missing.
    int id;
    missingId: {
      // cl_1 is searched among descendants, so cl1 is a child view here, not the root.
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

      id = R.id.switch_call_reminder;
      ISwitch switchCallReminder = ViewBindings.findChildViewById(rootView, id);
      if (switchCallReminder == null) {
        break missingId;
      }

      id = R.id.tv_1;
      AppCompatTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_enable_call_reminder;
      AppCompatTextView tvEnableCallReminder = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableCallReminder == null) {
        break missingId;
      }

      id = R.id.tv_enable_call_reminder_tips;
      AppCompatTextView tvEnableCallReminderTips = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableCallReminderTips == null) {
        break missingId;
      }

      id = R.id.v_background;
      View vBackground = ViewBindings.findChildViewById(rootView, id);
      if (vBackground == null) {
        break missingId;
      }

      // The last lookup. If only v_divider_1 is missing, it is reported after all eight earlier
      // views were found.
      id = R.id.v_divider_1;
      View vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, once every child lookup has succeeded.
      return new LayoutBraceletCallReminderSettingBinding((ConstraintLayout) rootView, cl1,
          guideline1, iv1, switchCallReminder, tv1, tvEnableCallReminder, tvEnableCallReminderTips,
          vBackground, vDivider1);
    }
    // getResourceName yields a name such as package:id/iv_1, so the exception message identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
