/*
 * Binds the activity_device_info layout to an object that exposes its ConstraintLayout root and
 * seventeen child views as final typed fields. Every instance is built in bind: the inflate
 * overloads inflate the layout and delegate to it. Bind resolves each ID in a fixed order before
 * it calls the constructor once. If any lookup returns null it throws, naming the first absent ID,
 * so no instance exists with a missing field. The object holds no mutable state and does nothing
 * after construction.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.bubbleseekbar.BubbleSeekBar;

public final class ActivityDeviceInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Shares the ConstraintLayout type with rootView but is a nested container found by ID, not the
   * root.
   */
  @NonNull
  public final ConstraintLayout clRadarSettings;

  @NonNull
  public final ConstraintLayout clWifiDeviceInfo;

  /**
   * A ConstraintLayout Group draws nothing itself; its visibility and elevation are applied to the
   * views it references.
   */
  @NonNull
  public final Group gAlarmFortify;

  @NonNull
  public final IconKeySwitchItemView iksEnableAlarmSound;

  @NonNull
  public final IconKeyValueItemView ikvAlarmDelayTime;

  @NonNull
  public final IconKeyValueItemView ikvAlarmFortifyContact;

  @NonNull
  public final IconKeyValueItemView ikvAlarmFortifyRemark;

  @NonNull
  public final IconKeyValueItemView ikvAlarmFortifyTime;

  @NonNull
  public final IconKeyValueItemView ikvDeviceId;

  @NonNull
  public final IconKeyValueItemView ikvDeviceModel;

  @NonNull
  public final IconKeyValueItemView ikvDeviceVersion;

  @NonNull
  public final IconKeyValueItemView ikvSensingMode;

  @NonNull
  public final RelativeLayout llSensingDistance;

  @NonNull
  public final NavView navView;

  @NonNull
  public final BubbleSeekBar sbSensingDistance;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvSensingDistance;

  /**
   * Copies each argument into its field with no checks, so create instances through bind unless
   * every view is known to be non-null.
   */
  public ActivityDeviceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRadarSettings, @NonNull ConstraintLayout clWifiDeviceInfo,
      @NonNull Group gAlarmFortify, @NonNull IconKeySwitchItemView iksEnableAlarmSound,
      @NonNull IconKeyValueItemView ikvAlarmDelayTime,
      @NonNull IconKeyValueItemView ikvAlarmFortifyContact,
      @NonNull IconKeyValueItemView ikvAlarmFortifyRemark,
      @NonNull IconKeyValueItemView ikvAlarmFortifyTime,
      @NonNull IconKeyValueItemView ikvDeviceId, @NonNull IconKeyValueItemView ikvDeviceModel,
      @NonNull IconKeyValueItemView ikvDeviceVersion,
      @NonNull IconKeyValueItemView ikvSensingMode,
      @NonNull RelativeLayout llSensingDistance, @NonNull NavView navView,
      @NonNull BubbleSeekBar sbSensingDistance, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvSensingDistance) {
    this.rootView = rootView;
    this.clRadarSettings = clRadarSettings;
    this.clWifiDeviceInfo = clWifiDeviceInfo;
    this.gAlarmFortify = gAlarmFortify;
    this.iksEnableAlarmSound = iksEnableAlarmSound;
    this.ikvAlarmDelayTime = ikvAlarmDelayTime;
    this.ikvAlarmFortifyContact = ikvAlarmFortifyContact;
    this.ikvAlarmFortifyRemark = ikvAlarmFortifyRemark;
    this.ikvAlarmFortifyTime = ikvAlarmFortifyTime;
    this.ikvDeviceId = ikvDeviceId;
    this.ikvDeviceModel = ikvDeviceModel;
    this.ikvDeviceVersion = ikvDeviceVersion;
    this.ikvSensingMode = ikvSensingMode;
    this.llSensingDistance = llSensingDistance;
    this.navView = navView;
    this.sbSensingDistance = sbSensingDistance;
    this.scrollView = scrollView;
    this.tvSensingDistance = tvSensingDistance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, any layout_* attributes on the layout's root element are dropped; that
    // suits setContentView but not insertion into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's root itself; with true it
    // would return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_device_info, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceInfoBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break it is the one that returned null.
    int id;
    // Seventeen lookups run top to bottom, and the first null exits the block without searching
    // the rest; if g_alarm_fortify is missing, the error names it even when tv_sensing_distance is
    // missing too.
    missingId: {
      id = R.id.cl_radar_settings;
      ConstraintLayout clRadarSettings = ViewBindings.findChildViewById(rootView, id);
      if (clRadarSettings == null) {
        break missingId;
      }

      id = R.id.cl_wifi_device_info;
      ConstraintLayout clWifiDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (clWifiDeviceInfo == null) {
        break missingId;
      }

      id = R.id.g_alarm_fortify;
      Group gAlarmFortify = ViewBindings.findChildViewById(rootView, id);
      if (gAlarmFortify == null) {
        break missingId;
      }

      id = R.id.iks_enable_alarm_sound;
      IconKeySwitchItemView iksEnableAlarmSound = ViewBindings.findChildViewById(rootView, id);
      if (iksEnableAlarmSound == null) {
        break missingId;
      }

      id = R.id.ikv_alarm_delay_time;
      IconKeyValueItemView ikvAlarmDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvAlarmDelayTime == null) {
        break missingId;
      }

      id = R.id.ikv_alarm_fortify_contact;
      IconKeyValueItemView ikvAlarmFortifyContact = ViewBindings.findChildViewById(rootView, id);
      if (ikvAlarmFortifyContact == null) {
        break missingId;
      }

      id = R.id.ikv_alarm_fortify_remark;
      IconKeyValueItemView ikvAlarmFortifyRemark = ViewBindings.findChildViewById(rootView, id);
      if (ikvAlarmFortifyRemark == null) {
        break missingId;
      }

      id = R.id.ikv_alarm_fortify_time;
      IconKeyValueItemView ikvAlarmFortifyTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvAlarmFortifyTime == null) {
        break missingId;
      }

      id = R.id.ikv_device_id;
      IconKeyValueItemView ikvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (ikvDeviceId == null) {
        break missingId;
      }

      id = R.id.ikv_device_model;
      IconKeyValueItemView ikvDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (ikvDeviceModel == null) {
        break missingId;
      }

      id = R.id.ikv_device_version;
      IconKeyValueItemView ikvDeviceVersion = ViewBindings.findChildViewById(rootView, id);
      if (ikvDeviceVersion == null) {
        break missingId;
      }

      id = R.id.ikv_sensing_mode;
      IconKeyValueItemView ikvSensingMode = ViewBindings.findChildViewById(rootView, id);
      if (ikvSensingMode == null) {
        break missingId;
      }

      id = R.id.ll_sensing_distance;
      // The generic lookup returns whatever view has this ID, and the assignment casts it; a view
      // under ll_sensing_distance that is not a RelativeLayout throws ClassCastException here
      // instead of the missing-view error.
      RelativeLayout llSensingDistance = ViewBindings.findChildViewById(rootView, id);
      if (llSensingDistance == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.sb_sensing_distance;
      BubbleSeekBar sbSensingDistance = ViewBindings.findChildViewById(rootView, id);
      if (sbSensingDistance == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_sensing_distance;
      TextView tvSensingDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvSensingDistance == null) {
        break missingId;
      }

      // The root itself is never looked up but cast directly, so the layout's top element must be
      // a ConstraintLayout.
      return new ActivityDeviceInfoBinding((ConstraintLayout) rootView, clRadarSettings,
          clWifiDeviceInfo, gAlarmFortify, iksEnableAlarmSound, ikvAlarmDelayTime,
          ikvAlarmFortifyContact, ikvAlarmFortifyRemark, ikvAlarmFortifyTime, ikvDeviceId,
          ikvDeviceModel, ikvDeviceVersion, ikvSensingMode, llSensingDistance, navView,
          sbSensingDistance, scrollView, tvSensingDistance);
    }
    // Resolves the numeric ID to a name like "com.solrerel.voice:id/scroll_view" so the message
    // shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Exits with the resolved name in the message; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
