/*
 * Binds layout_bracelet_wrist_bright_screen_setting, whose root ConstraintLayout also serves as
 * cl1, to a switch item view and a tips text view. inflate creates the tree and hands it to bind.
 * bind returns an instance only when both children are found and otherwise throws with the name of
 * the missing id.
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

public final class LayoutBraceletWristBrightScreenSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final IconKeySwitchItemView iksWristBrightScreen;

  @NonNull
  public final TextView tvWristBrightScreenTips;

  public LayoutBraceletWristBrightScreenSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull IconKeySwitchItemView iksWristBrightScreen,
      @NonNull TextView tvWristBrightScreenTips) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.iksWristBrightScreen = iksWristBrightScreen;
    this.tvWristBrightScreenTips = tvWristBrightScreenTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletWristBrightScreenSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletWristBrightScreenSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent contributes only layout params. Attaching follows below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_wrist_bright_screen_setting, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletWristBrightScreenSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast, not looked up, so cl1 and rootView end up as the same object.
      ConstraintLayout cl1 = (ConstraintLayout) rootView;

      // id is updated before each lookup, so after a break it identifies which of the two views
      // was missing. If iks_wrist_bright_screen is absent, the tips lookup never runs.
      id = R.id.iks_wrist_bright_screen;
      IconKeySwitchItemView iksWristBrightScreen = ViewBindings.findChildViewById(rootView, id);
      if (iksWristBrightScreen == null) {
        break missingId;
      }

      id = R.id.tv_wrist_bright_screen_tips;
      TextView tvWristBrightScreenTips = ViewBindings.findChildViewById(rootView, id);
      if (tvWristBrightScreenTips == null) {
        break missingId;
      }

      return new LayoutBraceletWristBrightScreenSettingBinding((ConstraintLayout) rootView, cl1,
          iksWristBrightScreen, tvWristBrightScreenTips);
    }
    // Reached only through a break; reports the missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
