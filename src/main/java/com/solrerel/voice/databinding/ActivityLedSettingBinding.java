/*
 * Holds typed references to the views of the activity_led_setting layout. Either inflate overload
 * builds the view tree and hands it to bind, which finds every required child by id and only then
 * calls the constructor; calling bind directly does the same for a tree inflated elsewhere. All
 * fields are final and set once, so each instance reflects exactly one inflated tree and keeps no
 * other state.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityLedSettingBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts the given root to ConstraintLayout, so a root of another
   * class fails with ClassCastException once all lookups have succeeded.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, found under R.id.g_led_params: setting its visibility applies to
   * each view it references, so one call shows or hides that set together.
   */
  @NonNull
  public final Group ledParamsGroup;

  /**
   * Found under R.id.iks_open_lde, an id that does not match the field name.
   */
  @NonNull
  public final IconKeySwitchItemView openLedSwitch;

  @NonNull
  public final RecyclerView rvLedModes;

  @NonNull
  public final AppCompatSeekBar sbLedBrightness;

  @NonNull
  public final AppCompatSeekBar sbLedSpeed;

  @NonNull
  public final NavView titleBar;

  @NonNull
  public final AppCompatTextView tvLabel1;

  @NonNull
  public final AppCompatTextView tvLabel2;

  @NonNull
  public final AppCompatTextView tvLabel3;

  @NonNull
  public final View vDivider;

  /**
   * Stores views already found by bind without checking them, so a direct caller must pass each
   * argument in the matching position.
   */
  public ActivityLedSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group ledParamsGroup, @NonNull IconKeySwitchItemView openLedSwitch,
      @NonNull RecyclerView rvLedModes, @NonNull AppCompatSeekBar sbLedBrightness,
      @NonNull AppCompatSeekBar sbLedSpeed, @NonNull NavView titleBar,
      @NonNull AppCompatTextView tvLabel1, @NonNull AppCompatTextView tvLabel2,
      @NonNull AppCompatTextView tvLabel3, @NonNull View vDivider) {
    this.rootView = rootView;
    this.ledParamsGroup = ledParamsGroup;
    this.openLedSwitch = openLedSwitch;
    this.rvLedModes = rvLedModes;
    this.sbLedBrightness = sbLedBrightness;
    this.sbLedSpeed = sbLedSpeed;
    this.titleBar = titleBar;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvLabel3 = tvLabel3;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLedSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, so the returned root, not the parent, goes to bind; when
   * attachToParent is true the root is added by hand, which needs a non-null parent. The parent is
   * still passed so the root's XML layout params are resolved against it.
   */
  @NonNull
  public static ActivityLedSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_led_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLedSettingBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view not found; if both
    // sb_led_speed and tv_label_2 were absent, sb_led_speed is reported because it is checked
    // first.
    missingId: {
      id = R.id.g_led_params;
      Group ledParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (ledParamsGroup == null) {
        break missingId;
      }

      id = R.id.iks_open_lde;
      IconKeySwitchItemView openLedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (openLedSwitch == null) {
        break missingId;
      }

      id = R.id.rv_led_modes;
      RecyclerView rvLedModes = ViewBindings.findChildViewById(rootView, id);
      if (rvLedModes == null) {
        break missingId;
      }

      id = R.id.sb_led_brightness;
      AppCompatSeekBar sbLedBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sbLedBrightness == null) {
        break missingId;
      }

      id = R.id.sb_led_speed;
      AppCompatSeekBar sbLedSpeed = ViewBindings.findChildViewById(rootView, id);
      if (sbLedSpeed == null) {
        break missingId;
      }

      id = R.id.title_bar;
      NavView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_label_1;
      AppCompatTextView tvLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_label_2;
      AppCompatTextView tvLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_label_3;
      AppCompatTextView tvLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel3 == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      return new ActivityLedSettingBinding((ConstraintLayout) rootView, ledParamsGroup,
          openLedSwitch, rvLedModes, sbLedBrightness, sbLedSpeed, titleBar, tvLabel1, tvLabel2,
          tvLabel3, vDivider);
    }
    // getResourceName yields a package:type/entry string, so in that case the message ends in
    // id/sb_led_speed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
