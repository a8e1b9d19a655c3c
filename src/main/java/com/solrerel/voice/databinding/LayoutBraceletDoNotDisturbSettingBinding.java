/*
 * Binds the layout_bracelet_do_not_disturb_setting layout, whose top ConstraintLayout also serves
 * as cl1, to an IconKeySwitchItemView, the two IconKeyValueItemView items ikvDndStartTime and
 * ikvDndEndTime, and a TextView. Both inflate overloads hand their root to bind. bind takes cl1
 * from the root by cast, finds the rest by id and throws a NullPointerException that names the
 * first missing id.
 */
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
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

public final class LayoutBraceletDoNotDisturbSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final IconKeySwitchItemView iksDoNotDisturb;

  @NonNull
  public final IconKeyValueItemView ikvDndEndTime;

  @NonNull
  public final IconKeyValueItemView ikvDndStartTime;

  @NonNull
  public final TextView tvDoNotDisturbTips;

  public LayoutBraceletDoNotDisturbSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull IconKeySwitchItemView iksDoNotDisturb,
      @NonNull IconKeyValueItemView ikvDndEndTime, @NonNull IconKeyValueItemView ikvDndStartTime,
      @NonNull TextView tvDoNotDisturbTips) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.iksDoNotDisturb = iksDoNotDisturb;
    this.ikvDndEndTime = ikvDndEndTime;
    this.ikvDndStartTime = ikvDndStartTime;
    this.tvDoNotDisturbTips = tvDoNotDisturbTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletDoNotDisturbSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletDoNotDisturbSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, comes back and can be passed to
    // bind.
    View root = inflater.inflate(R.layout.layout_bracelet_do_not_disturb_setting, parent, false);
    // Attaching requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletDoNotDisturbSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken as cl1 directly, because findChildViewById looks only below the root. A
      // root that is not a ConstraintLayout throws ClassCastException here, before any lookup.
      ConstraintLayout cl1 = (ConstraintLayout) rootView;

      id = R.id.iks_do_not_disturb;
      IconKeySwitchItemView iksDoNotDisturb = ViewBindings.findChildViewById(rootView, id);
      if (iksDoNotDisturb == null) {
        break missingId;
      }

      // End time is looked up before start time, so when both are missing the message names
      // ikv_dnd_end_time.
      id = R.id.ikv_dnd_end_time;
      IconKeyValueItemView ikvDndEndTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvDndEndTime == null) {
        break missingId;
      }

      id = R.id.ikv_dnd_start_time;
      IconKeyValueItemView ikvDndStartTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvDndStartTime == null) {
        break missingId;
      }

      id = R.id.tv_do_not_disturb_tips;
      TextView tvDoNotDisturbTips = ViewBindings.findChildViewById(rootView, id);
      if (tvDoNotDisturbTips == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; rootView and cl1 get one object.
      return new LayoutBraceletDoNotDisturbSettingBinding((ConstraintLayout) rootView, cl1,
          iksDoNotDisturb, ikvDndEndTime, ikvDndStartTime, tvDoNotDisturbTips);
    }
    // Converts the failing int id to its resource name so the message reads like
    // id/tv_do_not_disturb_tips instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
