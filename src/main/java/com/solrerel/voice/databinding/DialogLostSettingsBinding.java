package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

/**
 * Holds the views of R.layout.dialog_lost_settings. bind returns only once every view below is found.
 */
public final class DialogLostSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconKeySwitchItemView iksLostSwitch;

  @NonNull
  public final IconKeyValueItemView ikvLostLevel;

  @NonNull
  public final IconKeyValueItemView ikvRemindMode;

  @NonNull
  public final IconKeyValueItemView ikvRemindRingtone;

  @NonNull
  public final IconKeyValueItemView ikvIgnoreTime;

  @NonNull
  public final IconKeyValueItemView ikvLightDuration;

  private DialogLostSettingsBinding(@NonNull LinearLayout rootView, @NonNull IconKeySwitchItemView iksLostSwitch, @NonNull IconKeyValueItemView ikvLostLevel, @NonNull IconKeyValueItemView ikvRemindMode, @NonNull IconKeyValueItemView ikvRemindRingtone, @NonNull IconKeyValueItemView ikvIgnoreTime, @NonNull IconKeyValueItemView ikvLightDuration) {
    this.rootView = rootView;
    this.iksLostSwitch = iksLostSwitch;
    this.ikvLostLevel = ikvLostLevel;
    this.ikvRemindMode = ikvRemindMode;
    this.ikvRemindRingtone = ikvRemindRingtone;
    this.ikvIgnoreTime = ikvIgnoreTime;
    this.ikvLightDuration = ikvLightDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLostSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLostSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lost_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view by id and throws NullPointerException naming the first one missing.
   */
  @NonNull
  public static DialogLostSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iks_lost_switch;
      IconKeySwitchItemView iksLostSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iksLostSwitch == null) {
        break missingId;
      }

      id = R.id.ikv_lost_level;
      IconKeyValueItemView ikvLostLevel = ViewBindings.findChildViewById(rootView, id);
      if (ikvLostLevel == null) {
        break missingId;
      }

      id = R.id.ikv_remind_mode;
      IconKeyValueItemView ikvRemindMode = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemindMode == null) {
        break missingId;
      }

      id = R.id.ikv_remind_ringtone;
      IconKeyValueItemView ikvRemindRingtone = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemindRingtone == null) {
        break missingId;
      }

      id = R.id.ikv_ignore_time;
      IconKeyValueItemView ikvIgnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvIgnoreTime == null) {
        break missingId;
      }

      id = R.id.ikv_light_duration;
      IconKeyValueItemView ikvLightDuration = ViewBindings.findChildViewById(rootView, id);
      if (ikvLightDuration == null) {
        break missingId;
      }

      return new DialogLostSettingsBinding((LinearLayout) rootView, iksLostSwitch, ikvLostLevel, ikvRemindMode, ikvRemindRingtone, ikvIgnoreTime, ikvLightDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
