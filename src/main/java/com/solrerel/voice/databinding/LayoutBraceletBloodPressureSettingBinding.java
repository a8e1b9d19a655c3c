/*
 * Binds the layout_bracelet_blood_pressure_setting layout, whose top ConstraintLayout doubles as
 * cl1, to typed references to a Group, one IconKeySwitchItemView, two IconKeyValueItemView items
 * and the TextView tvBloodPressureSetTips. Both inflate overloads end in bind. bind takes cl1 from
 * the root by cast and looks up the other views by id in a fixed order, throwing a
 * NullPointerException with the resource name of the first missing id. The object holds references
 * only.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

public final class LayoutBraceletBloodPressureSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Always the same object as rootView, since bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final Group gBloodPressureValue;

  @NonNull
  public final IconKeySwitchItemView iksBloodPressureSet;

  @NonNull
  public final IconKeyValueItemView ikvDiastolicPressure;

  @NonNull
  public final IconKeyValueItemView ikvSystolicPressure;

  @NonNull
  public final TextView tvBloodPressureSetTips;

  public LayoutBraceletBloodPressureSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull Group gBloodPressureValue,
      @NonNull IconKeySwitchItemView iksBloodPressureSet,
      @NonNull IconKeyValueItemView ikvDiastolicPressure,
      @NonNull IconKeyValueItemView ikvSystolicPressure, @NonNull TextView tvBloodPressureSetTips) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.gBloodPressureValue = gBloodPressureValue;
    this.iksBloodPressureSet = iksBloodPressureSet;
    this.ikvDiastolicPressure = ikvDiastolicPressure;
    this.ikvSystolicPressure = ikvSystolicPressure;
    this.tvBloodPressureSetTips = tvBloodPressureSetTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletBloodPressureSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletBloodPressureSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than the parent, which bind
    // requires. The parent, if any, only supplies layout params.
    View root = inflater.inflate(R.layout.layout_bracelet_blood_pressure_setting, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletBloodPressureSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is used as cl1 instead of being looked up, because findChildViewById
      // searches only below the root and would not match the root. This cast runs first, so a root
      // that is not a ConstraintLayout throws ClassCastException before any lookup.
      ConstraintLayout cl1 = (ConstraintLayout) rootView;

      // id is first assigned here, before any break can happen, so the error path always has a
      // defined id.
      id = R.id.g_blood_pressure_value;
      Group gBloodPressureValue = ViewBindings.findChildViewById(rootView, id);
      if (gBloodPressureValue == null) {
        break missingId;
      }

      id = R.id.iks_blood_pressure_set;
      IconKeySwitchItemView iksBloodPressureSet = ViewBindings.findChildViewById(rootView, id);
      if (iksBloodPressureSet == null) {
        break missingId;
      }

      id = R.id.ikv_diastolic_pressure;
      IconKeyValueItemView ikvDiastolicPressure = ViewBindings.findChildViewById(rootView, id);
      if (ikvDiastolicPressure == null) {
        break missingId;
      }

      id = R.id.ikv_systolic_pressure;
      IconKeyValueItemView ikvSystolicPressure = ViewBindings.findChildViewById(rootView, id);
      if (ikvSystolicPressure == null) {
        break missingId;
      }

      id = R.id.tv_blood_pressure_set_tips;
      TextView tvBloodPressureSetTips = ViewBindings.findChildViewById(rootView, id);
      if (tvBloodPressureSetTips == null) {
        break missingId;
      }

      // rootView and cl1 receive the same object; the root cast already succeeded above.
      return new LayoutBraceletBloodPressureSettingBinding((ConstraintLayout) rootView, cl1,
          gBloodPressureValue, iksBloodPressureSet, ikvDiastolicPressure, ikvSystolicPressure,
          tvBloodPressureSetTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
