/*
 * Binds the views of layout_bracelet_temp_setting to typed fields. inflate builds the tree and
 * passes its root to bind, which looks up each required child by id. bind returns an instance only
 * when every child is present and throws otherwise. Here the root view itself serves as cl1, so
 * rootView and cl1 refer to the same ConstraintLayout.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;

public final class LayoutBraceletTempSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * When built through bind, this is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final IconKeySwitchItemView iksTemperatureSet;

  @NonNull
  public final RadioButton rbTempUnitC;

  @NonNull
  public final RadioButton rbTempUnitF;

  @NonNull
  public final RelativeLayout rlTempUnit;

  public LayoutBraceletTempSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull IconKeySwitchItemView iksTemperatureSet,
      @NonNull RadioButton rbTempUnitC, @NonNull RadioButton rbTempUnitF,
      @NonNull RelativeLayout rlTempUnit) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.iksTemperatureSet = iksTemperatureSet;
    this.rbTempUnitC = rbTempUnitC;
    this.rbTempUnitF = rbTempUnitF;
    this.rlTempUnit = rlTempUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletTempSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletTempSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching is done explicitly below. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_temp_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletTempSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cl1 is not looked up: the root is cast directly, which throws ClassCastException before
      // any child search if the root is not a ConstraintLayout.
      ConstraintLayout cl1 = (ConstraintLayout) rootView;

      // id is set before each lookup, so a failure leaves the missing id in place for the message
      // after the block. Lookups stop at the first missing view; for example, if rb_temp_unit_c is
      // absent, rb_temp_unit_f and rl_temp_unit are never searched.
      id = R.id.iks_temperature_set;
      IconKeySwitchItemView iksTemperatureSet = ViewBindings.findChildViewById(rootView, id);
      if (iksTemperatureSet == null) {
        break missingId;
      }

      id = R.id.rb_temp_unit_c;
      RadioButton rbTempUnitC = ViewBindings.findChildViewById(rootView, id);
      if (rbTempUnitC == null) {
        break missingId;
      }

      id = R.id.rb_temp_unit_f;
      RadioButton rbTempUnitF = ViewBindings.findChildViewById(rootView, id);
      if (rbTempUnitF == null) {
        break missingId;
      }

      id = R.id.rl_temp_unit;
      RelativeLayout rlTempUnit = ViewBindings.findChildViewById(rootView, id);
      if (rlTempUnit == null) {
        break missingId;
      }

      return new LayoutBraceletTempSettingBinding((ConstraintLayout) rootView, cl1,
          iksTemperatureSet, rbTempUnitC, rbTempUnitF, rlTempUnit);
    }
    // Reached only through a break. The message names the first missing id by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
