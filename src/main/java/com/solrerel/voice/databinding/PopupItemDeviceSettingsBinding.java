/*
 * Gathers the child views of the popup_item_device_settings layout into one object with a final
 * field per view. These are action text views, switch rows, key-value rows, a rounded image, a
 * scroll container and a name label. Either inflate overload inflates the layout and hands the
 * root to bind. bind can also be called directly on a root that was inflated elsewhere. bind looks
 * up every required child by resource ID in a fixed sequence. If one is absent, it throws with
 * that ID's resource name. Otherwise it casts the root to FrameLayout and passes everything to the
 * constructor.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

/**
 * The root is a FrameLayout. The scrollable content sits in the child bound as nestedScrollView,
 * so every other child is found by searching below the root, not only among its direct children.
 */
public final class PopupItemDeviceSettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final AppCompatTextView btnConnectDevice;

  @NonNull
  public final AppCompatTextView btnDeleteDevice;

  @NonNull
  public final AppCompatTextView btnSendSosClickTimes;

  @NonNull
  public final AppCompatTextView btnSetDefaultDevice;

  @NonNull
  public final AppCompatTextView btnShutdownDevice;

  @NonNull
  public final AppCompatTextView btnSwitchBleMode;

  /**
   * The six IconKeySwitchItemView fields come from the app's own view package. This class only
   * stores and exposes them and calls none of their methods.
   */
  @NonNull
  public final IconKeySwitchItemView iksBootPrompt;

  @NonNull
  public final IconKeySwitchItemView iksDeviceAssociation;

  @NonNull
  public final IconKeySwitchItemView iksEarDetection;

  @NonNull
  public final IconKeySwitchItemView iksFindHeadphones;

  @NonNull
  public final IconKeySwitchItemView iksPttExtensionLine;

  @NonNull
  public final IconKeySwitchItemView iksStandbyAutoShutdown;

  /**
   * The four IconKeyValueItemView fields are handled the same way as the switch rows: found by ID,
   * stored, and exposed as they are.
   */
  @NonNull
  public final IconKeyValueItemView ikvDeviceInfo;

  @NonNull
  public final IconKeyValueItemView ikvLostSettings;

  @NonNull
  public final IconKeyValueItemView ikvRadarSetting;

  @NonNull
  public final IconKeyValueItemView ikvSecretaryFunction;

  /**
   * A RoundedImageView from the makeramen library. It is bound like any other view, and only its
   * type comes from outside the platform.
   */
  @NonNull
  public final RoundedImageView ivDeviceIcon;

  /**
   * The field is named nestedScrollView but is found under the ID nsv. Renaming either one needs
   * the lookup in bind kept in step.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  /**
   * Assigns each argument to its field in declaration order. Nothing is looked up or checked here,
   * so correctness rests on bind supplying views from one inflated root.
   */
  public PopupItemDeviceSettingsBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
      @NonNull AppCompatTextView btnConnectDevice, @NonNull AppCompatTextView btnDeleteDevice,
      @NonNull AppCompatTextView btnSendSosClickTimes,
      @NonNull AppCompatTextView btnSetDefaultDevice, @NonNull AppCompatTextView btnShutdownDevice,
      @NonNull AppCompatTextView btnSwitchBleMode, @NonNull IconKeySwitchItemView iksBootPrompt,
      @NonNull IconKeySwitchItemView iksDeviceAssociation,
      @NonNull IconKeySwitchItemView iksEarDetection,
      @NonNull IconKeySwitchItemView iksFindHeadphones,
      @NonNull IconKeySwitchItemView iksPttExtensionLine,
      @NonNull IconKeySwitchItemView iksStandbyAutoShutdown,
      @NonNull IconKeyValueItemView ikvDeviceInfo, @NonNull IconKeyValueItemView ikvLostSettings,
      @NonNull IconKeyValueItemView ikvRadarSetting,
      @NonNull IconKeyValueItemView ikvSecretaryFunction, @NonNull RoundedImageView ivDeviceIcon,
      @NonNull NestedScrollView nestedScrollView, @NonNull AppCompatTextView tvDeviceName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConnectDevice = btnConnectDevice;
    this.btnDeleteDevice = btnDeleteDevice;
    this.btnSendSosClickTimes = btnSendSosClickTimes;
    this.btnSetDefaultDevice = btnSetDefaultDevice;
    this.btnShutdownDevice = btnShutdownDevice;
    this.btnSwitchBleMode = btnSwitchBleMode;
    this.iksBootPrompt = iksBootPrompt;
    this.iksDeviceAssociation = iksDeviceAssociation;
    this.iksEarDetection = iksEarDetection;
    this.iksFindHeadphones = iksFindHeadphones;
    this.iksPttExtensionLine = iksPttExtensionLine;
    this.iksStandbyAutoShutdown = iksStandbyAutoShutdown;
    this.ikvDeviceInfo = ikvDeviceInfo;
    this.ikvLostSettings = ikvLostSettings;
    this.ikvRadarSetting = ikvRadarSetting;
    this.ikvSecretaryFunction = ikvSecretaryFunction;
    this.ivDeviceIcon = ivDeviceIcon;
    this.nestedScrollView = nestedScrollView;
    this.tvDeviceName = tvDeviceName;
  }

  /**
   * Returns the FrameLayout that bind cast the root to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the returned root is detached and has no container layout
    // parameters until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout parameters but always false for attaching. With true
    // it would return the parent rather than the layout's root.
    View root = inflater.inflate(R.layout.popup_item_device_settings, parent, false);
    if (attachToParent) {
      // With attachToParent set, the caller's parent receives the inflated root here, and bind
      // still gets the root itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemDeviceSettingsBinding bind(@NonNull View rootView) {
    // Records the ID of the current lookup so the error path can name it after a break.
    int id;
    // The labeled block is the only exit to the exception. Each null check breaks out of it.
    missingId: {
      id = R.id.btn_cancel;
      // Looks among the root's descendants for btn_cancel. A null result means the layout lacks
      // this ID.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_connect_device;
      AppCompatTextView btnConnectDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectDevice == null) {
        break missingId;
      }

      id = R.id.btn_delete_device;
      AppCompatTextView btnDeleteDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDevice == null) {
        break missingId;
      }

      id = R.id.btn_send_sos_click_times;
      AppCompatTextView btnSendSosClickTimes = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSosClickTimes == null) {
        break missingId;
      }

      id = R.id.btn_set_default_device;
      AppCompatTextView btnSetDefaultDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnSetDefaultDevice == null) {
        break missingId;
      }

      id = R.id.btn_shutdown_device;
      AppCompatTextView btnShutdownDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnShutdownDevice == null) {
        break missingId;
      }

      id = R.id.btn_switch_ble_mode;
      AppCompatTextView btnSwitchBleMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchBleMode == null) {
        break missingId;
      }

      // The switch rows are checked in the same strictly sequential way. If both iks_boot_prompt
      // and iks_ear_detection are missing, the message names only iks_boot_prompt, because it is
      // checked first.
      id = R.id.iks_boot_prompt;
      IconKeySwitchItemView iksBootPrompt = ViewBindings.findChildViewById(rootView, id);
      if (iksBootPrompt == null) {
        break missingId;
      }

      id = R.id.iks_device_association;
      IconKeySwitchItemView iksDeviceAssociation = ViewBindings.findChildViewById(rootView, id);
      if (iksDeviceAssociation == null) {
        break missingId;
      }

      id = R.id.iks_ear_detection;
      IconKeySwitchItemView iksEarDetection = ViewBindings.findChildViewById(rootView, id);
      if (iksEarDetection == null) {
        break missingId;
      }

      id = R.id.iks_find_headphones;
      IconKeySwitchItemView iksFindHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (iksFindHeadphones == null) {
        break missingId;
      }

      id = R.id.iks_ptt_extension_line;
      IconKeySwitchItemView iksPttExtensionLine = ViewBindings.findChildViewById(rootView, id);
      if (iksPttExtensionLine == null) {
        break missingId;
      }

      id = R.id.iks_standby_auto_shutdown;
      IconKeySwitchItemView iksStandbyAutoShutdown = ViewBindings.findChildViewById(rootView, id);
      if (iksStandbyAutoShutdown == null) {
        break missingId;
      }

      // The key-value rows follow the switch rows in the sequence. An absent ikv_device_info is
      // reported only if every earlier ID was found.
      id = R.id.ikv_device_info;
      IconKeyValueItemView ikvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (ikvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.ikv_lost_settings;
      IconKeyValueItemView ikvLostSettings = ViewBindings.findChildViewById(rootView, id);
      if (ikvLostSettings == null) {
        break missingId;
      }

      id = R.id.ikv_radar_setting;
      IconKeyValueItemView ikvRadarSetting = ViewBindings.findChildViewById(rootView, id);
      if (ikvRadarSetting == null) {
        break missingId;
      }

      id = R.id.ikv_secretary_function;
      IconKeyValueItemView ikvSecretaryFunction = ViewBindings.findChildViewById(rootView, id);
      if (ikvSecretaryFunction == null) {
        break missingId;
      }

      id = R.id.iv_device_icon;
      RoundedImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceIcon == null) {
        break missingId;
      }

      // Looks up the scroll container by its short ID nsv, which differs from the field name.
      id = R.id.nsv;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded. Casting to FrameLayout throws ClassCastException
      // if the root passed to bind has another type.
      return new PopupItemDeviceSettingsBinding((FrameLayout) rootView, btnCancel, btnConnectDevice,
          btnDeleteDevice, btnSendSosClickTimes, btnSetDefaultDevice, btnShutdownDevice,
          btnSwitchBleMode, iksBootPrompt, iksDeviceAssociation, iksEarDetection, iksFindHeadphones,
          iksPttExtensionLine, iksStandbyAutoShutdown, ikvDeviceInfo, ikvLostSettings,
          ikvRadarSetting, ikvSecretaryFunction, ivDeviceIcon, nestedScrollView, tvDeviceName);
    }
    // Resolves the last attempted ID to a resource name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the mismatch as a NullPointerException whose message ends with that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
