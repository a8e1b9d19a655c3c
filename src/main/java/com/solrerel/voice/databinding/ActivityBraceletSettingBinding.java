/*
 * Binds the activity_bracelet_setting layout to typed final fields: a ConstraintLayout root with
 * seventeen IconKeyValueItemView rows and one NavView. inflate builds the layout and calls bind.
 * bind looks up the eighteen child ids one by one, in the same order as the fields, and builds the
 * binding only when all are present. The first absent id ends the chain and is reported in a
 * NullPointerException, so ids after it are never checked and a returned binding holds no null
 * field.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityBraceletSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Each IconKeyValueItemView field is bound from the id whose snake_case form matches its name;
   * for example, ikvBloodPressureSet comes from ikv_blood_pressure_set.
   */
  @NonNull
  public final IconKeyValueItemView ikvBloodPressureSet;

  @NonNull
  public final IconKeyValueItemView ikvClearData;

  @NonNull
  public final IconKeyValueItemView ikvDoNotDisturb;

  @NonNull
  public final IconKeyValueItemView ikvFemaleHealth;

  @NonNull
  public final IconKeyValueItemView ikvFindBracelet;

  @NonNull
  public final IconKeyValueItemView ikvGoalSetting;

  @NonNull
  public final IconKeyValueItemView ikvHeartRateSet;

  @NonNull
  public final IconKeyValueItemView ikvMoreSetting;

  @NonNull
  public final IconKeyValueItemView ikvRemind;

  @NonNull
  public final IconKeyValueItemView ikvRemoteCamera;

  @NonNull
  public final IconKeyValueItemView ikvRestartDevice;

  @NonNull
  public final IconKeyValueItemView ikvScreenSet;

  @NonNull
  public final IconKeyValueItemView ikvTemperatureSet;

  @NonNull
  public final IconKeyValueItemView ikvTimeFormat;

  @NonNull
  public final IconKeyValueItemView ikvUnitSetting;

  @NonNull
  public final IconKeyValueItemView ikvWatchDial;

  @NonNull
  public final IconKeyValueItemView ikvWristBrightScreen;

  /**
   * Looked up last, after all seventeen rows, so a missing title_bar is reported only when every
   * row id is present.
   */
  @NonNull
  public final NavView titleBar;

  /**
   * Takes the eighteen views in field order. Seventeen arguments share one type, so two swapped
   * arguments still compile and put rows into the wrong fields.
   */
  public ActivityBraceletSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconKeyValueItemView ikvBloodPressureSet,
      @NonNull IconKeyValueItemView ikvClearData,
      @NonNull IconKeyValueItemView ikvDoNotDisturb,
      @NonNull IconKeyValueItemView ikvFemaleHealth,
      @NonNull IconKeyValueItemView ikvFindBracelet,
      @NonNull IconKeyValueItemView ikvGoalSetting,
      @NonNull IconKeyValueItemView ikvHeartRateSet,
      @NonNull IconKeyValueItemView ikvMoreSetting,
      @NonNull IconKeyValueItemView ikvRemind,
      @NonNull IconKeyValueItemView ikvRemoteCamera,
      @NonNull IconKeyValueItemView ikvRestartDevice,
      @NonNull IconKeyValueItemView ikvScreenSet,
      @NonNull IconKeyValueItemView ikvTemperatureSet,
      @NonNull IconKeyValueItemView ikvTimeFormat,
      @NonNull IconKeyValueItemView ikvUnitSetting,
      @NonNull IconKeyValueItemView ikvWatchDial,
      @NonNull IconKeyValueItemView ikvWristBrightScreen, @NonNull NavView titleBar) {
    this.rootView = rootView;
    this.ikvBloodPressureSet = ikvBloodPressureSet;
    this.ikvClearData = ikvClearData;
    this.ikvDoNotDisturb = ikvDoNotDisturb;
    this.ikvFemaleHealth = ikvFemaleHealth;
    this.ikvFindBracelet = ikvFindBracelet;
    this.ikvGoalSetting = ikvGoalSetting;
    this.ikvHeartRateSet = ikvHeartRateSet;
    this.ikvMoreSetting = ikvMoreSetting;
    this.ikvRemind = ikvRemind;
    this.ikvRemoteCamera = ikvRemoteCamera;
    this.ikvRestartDevice = ikvRestartDevice;
    this.ikvScreenSet = ikvScreenSet;
    this.ikvTemperatureSet = ikvTemperatureSet;
    this.ikvTimeFormat = ikvTimeFormat;
    this.ikvUnitSetting = ikvUnitSetting;
    this.ikvWatchDial = ikvWatchDial;
    this.ikvWristBrightScreen = ikvWristBrightScreen;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBraceletSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, so the root has no container layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBraceletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params while attachToRoot stays false, and addView attaches the root
    // only on request. attachToParent true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_bracelet_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBraceletSettingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.ikv_blood_pressure_set;
      // Each step assigns id before its lookup, so when a break leaves the block, id is exactly
      // the id whose lookup returned null.
      IconKeyValueItemView ikvBloodPressureSet = ViewBindings.findChildViewById(rootView, id);
      if (ikvBloodPressureSet == null) {
        break missingId;
      }

      id = R.id.ikv_clear_data;
      IconKeyValueItemView ikvClearData = ViewBindings.findChildViewById(rootView, id);
      if (ikvClearData == null) {
        break missingId;
      }

      id = R.id.ikv_do_not_disturb;
      IconKeyValueItemView ikvDoNotDisturb = ViewBindings.findChildViewById(rootView, id);
      if (ikvDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.ikv_female_health;
      IconKeyValueItemView ikvFemaleHealth = ViewBindings.findChildViewById(rootView, id);
      if (ikvFemaleHealth == null) {
        break missingId;
      }

      id = R.id.ikv_find_bracelet;
      IconKeyValueItemView ikvFindBracelet = ViewBindings.findChildViewById(rootView, id);
      if (ikvFindBracelet == null) {
        break missingId;
      }

      id = R.id.ikv_goal_setting;
      IconKeyValueItemView ikvGoalSetting = ViewBindings.findChildViewById(rootView, id);
      if (ikvGoalSetting == null) {
        break missingId;
      }

      id = R.id.ikv_heart_rate_set;
      IconKeyValueItemView ikvHeartRateSet = ViewBindings.findChildViewById(rootView, id);
      if (ikvHeartRateSet == null) {
        break missingId;
      }

      id = R.id.ikv_more_setting;
      IconKeyValueItemView ikvMoreSetting = ViewBindings.findChildViewById(rootView, id);
      if (ikvMoreSetting == null) {
        break missingId;
      }

      id = R.id.ikv_remind;
      IconKeyValueItemView ikvRemind = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemind == null) {
        break missingId;
      }

      id = R.id.ikv_remote_camera;
      IconKeyValueItemView ikvRemoteCamera = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemoteCamera == null) {
        break missingId;
      }

      id = R.id.ikv_restart_device;
      IconKeyValueItemView ikvRestartDevice = ViewBindings.findChildViewById(rootView, id);
      if (ikvRestartDevice == null) {
        break missingId;
      }

      id = R.id.ikv_screen_set;
      IconKeyValueItemView ikvScreenSet = ViewBindings.findChildViewById(rootView, id);
      if (ikvScreenSet == null) {
        break missingId;
      }

      id = R.id.ikv_temperature_set;
      IconKeyValueItemView ikvTemperatureSet = ViewBindings.findChildViewById(rootView, id);
      if (ikvTemperatureSet == null) {
        break missingId;
      }

      id = R.id.ikv_time_format;
      IconKeyValueItemView ikvTimeFormat = ViewBindings.findChildViewById(rootView, id);
      if (ikvTimeFormat == null) {
        break missingId;
      }

      id = R.id.ikv_unit_setting;
      IconKeyValueItemView ikvUnitSetting = ViewBindings.findChildViewById(rootView, id);
      if (ikvUnitSetting == null) {
        break missingId;
      }

      id = R.id.ikv_watch_dial;
      IconKeyValueItemView ikvWatchDial = ViewBindings.findChildViewById(rootView, id);
      if (ikvWatchDial == null) {
        break missingId;
      }

      id = R.id.ikv_wrist_bright_screen;
      IconKeyValueItemView ikvWristBrightScreen = ViewBindings.findChildViewById(rootView, id);
      if (ikvWristBrightScreen == null) {
        break missingId;
      }

      // Unlike the rows, this lookup uses the title_bar id, which other layouts in this package
      // also declare.
      id = R.id.title_bar;
      NavView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, and it runs
      // only after all eighteen lookups have succeeded.
      return new ActivityBraceletSettingBinding((ConstraintLayout) rootView, ikvBloodPressureSet,
          ikvClearData, ikvDoNotDisturb, ikvFemaleHealth, ikvFindBracelet, ikvGoalSetting,
          ikvHeartRateSet, ikvMoreSetting, ikvRemind, ikvRemoteCamera, ikvRestartDevice,
          ikvScreenSet, ikvTemperatureSet, ikvTimeFormat, ikvUnitSetting, ikvWatchDial,
          ikvWristBrightScreen, titleBar);
    }
    // Example: if ikv_remind is absent, the chain stops right after ikv_more_setting succeeds, id
    // equals R.id.ikv_remind, and the message ends with that id's full resource name.
    // ikv_remote_camera and every later id go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
