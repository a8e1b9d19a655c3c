/*
 * Binds the first female-health settings layout to typed view references. inflate loads the layout
 * resource, optionally adds it to a parent, and passes the root to bind. bind looks up each
 * required child by id, in a fixed order, and builds the holder. It stops at the first child it
 * cannot find and throws a NullPointerException that names that resource. The root must be a
 * ConstraintLayout, because bind casts it and also exposes it as layout.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;

/**
 * Holds final references to the root and six children of the layout. The constructor sets each one
 * once, and none is null when the holder is built through bind.
 */
public final class LayoutBraceletFemaleHealth1SettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnEnterPhysiologicalCycle;

  /**
   * Same object as rootView, because bind fills both from one cast of the root.
   */
  @NonNull
  public final ConstraintLayout layout;

  /**
   * Looked up under the id guideline1, so the field name and the layout id differ.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final IconKeyValueItemView ikvLastMenstruation;

  @NonNull
  public final IconKeyValueItemView ikvMenstrualCycle;

  @NonNull
  public final IconKeyValueItemView ikvMenstrualPeriod;

  @NonNull
  public final AppCompatImageView ivFemaleHealth;

  public LayoutBraceletFemaleHealth1SettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnEnterPhysiologicalCycle, @NonNull ConstraintLayout layout,
      @NonNull Guideline guideline, @NonNull IconKeyValueItemView ikvLastMenstruation,
      @NonNull IconKeyValueItemView ikvMenstrualCycle,
      @NonNull IconKeyValueItemView ikvMenstrualPeriod,
      @NonNull AppCompatImageView ivFemaleHealth) {
    this.rootView = rootView;
    this.btnEnterPhysiologicalCycle = btnEnterPhysiologicalCycle;
    this.layout = layout;
    this.guideline = guideline;
    this.ikvLastMenstruation = ikvLastMenstruation;
    this.ikvMenstrualCycle = ikvMenstrualCycle;
    this.ikvMenstrualPeriod = ikvMenstrualPeriod;
    this.ivFemaleHealth = ivFemaleHealth;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container-specific layout params until the caller
   * adds it somewhere.
   */
  @NonNull
  public static LayoutBraceletFemaleHealth1SettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletFemaleHealth1SettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent still lets it build layout params
    // suited to that parent, and attaching is then done below by hand.
    View root = inflater.inflate(R.layout.layout_bracelet_female_health1_setting, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletFemaleHealth1SettingBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so breaking out of this block leaves id
    // naming the first missing view. For example, if the button is found but guideline1 is not, id
    // holds R.id.guideline1 when control reaches the throw.
    missingId: {
      id = R.id.btn_enter_physiological_cycle;
      AppCompatButton btnEnterPhysiologicalCycle = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterPhysiologicalCycle == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a ConstraintLayout, and it
      // runs before guideline1 is checked.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.guideline1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ikv_last_menstruation;
      IconKeyValueItemView ikvLastMenstruation = ViewBindings.findChildViewById(rootView, id);
      if (ikvLastMenstruation == null) {
        break missingId;
      }

      id = R.id.ikv_menstrual_cycle;
      IconKeyValueItemView ikvMenstrualCycle = ViewBindings.findChildViewById(rootView, id);
      if (ikvMenstrualCycle == null) {
        break missingId;
      }

      id = R.id.ikv_menstrual_period;
      IconKeyValueItemView ikvMenstrualPeriod = ViewBindings.findChildViewById(rootView, id);
      if (ikvMenstrualPeriod == null) {
        break missingId;
      }

      id = R.id.iv_female_health;
      AppCompatImageView ivFemaleHealth = ViewBindings.findChildViewById(rootView, id);
      if (ivFemaleHealth == null) {
        break missingId;
      }

      return new LayoutBraceletFemaleHealth1SettingBinding((ConstraintLayout) rootView,
          btnEnterPhysiologicalCycle, layout, guideline, ikvLastMenstruation, ikvMenstrualCycle,
          ikvMenstrualPeriod, ivFemaleHealth);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
