/*
 * Gives typed access to the views of layout_bracelet_unit_setting: a root ConstraintLayout with
 * two radio buttons, a radio group, a text view and three divider views under it. inflate produces
 * the view tree and forwards its root to bind. bind resolves the children in a fixed order and
 * either returns an instance with every field set or throws, naming the first id it could not
 * find. The root also serves as cl1.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class LayoutBraceletUnitSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * bind sets this from the same root object as rootView.
   */
  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final RadioButton rbUnit0;

  @NonNull
  public final RadioButton rbUnit1;

  @NonNull
  public final RadioGroup rgUnitSet;

  @NonNull
  public final TextView tvUnitSet;

  @NonNull
  public final View vDivider1;

  @NonNull
  public final View vDivider2;

  @NonNull
  public final View vDivider3;

  public LayoutBraceletUnitSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl1, @NonNull RadioButton rbUnit0, @NonNull RadioButton rbUnit1,
      @NonNull RadioGroup rgUnitSet, @NonNull TextView tvUnitSet, @NonNull View vDivider1,
      @NonNull View vDivider2, @NonNull View vDivider3) {
    this.rootView = rootView;
    this.cl1 = cl1;
    this.rbUnit0 = rbUnit0;
    this.rbUnit1 = rbUnit1;
    this.rgUnitSet = rgUnitSet;
    this.tvUnitSet = tvUnitSet;
    this.vDivider1 = vDivider1;
    this.vDivider2 = vDivider2;
    this.vDivider3 = vDivider3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletUnitSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletUnitSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is added to parent separately below,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_bracelet_unit_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletUnitSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than searched, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any child check.
      ConstraintLayout cl1 = (ConstraintLayout) rootView;

      // Lookups run top to bottom and each one writes its id first. For example, if rb_unit0 and
      // rb_unit1 are found but rg_unit_set is not, the break leaves id equal to R.id.rg_unit_set
      // and the remaining four lookups are skipped.
      id = R.id.rb_unit0;
      RadioButton rbUnit0 = ViewBindings.findChildViewById(rootView, id);
      if (rbUnit0 == null) {
        break missingId;
      }

      id = R.id.rb_unit1;
      RadioButton rbUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (rbUnit1 == null) {
        break missingId;
      }

      id = R.id.rg_unit_set;
      // The lookup's generic result is cast to RadioGroup on assignment, so a view of another type
      // under this id throws ClassCastException instead of the missing-view error.
      RadioGroup rgUnitSet = ViewBindings.findChildViewById(rootView, id);
      if (rgUnitSet == null) {
        break missingId;
      }

      id = R.id.tv_unit_set;
      TextView tvUnitSet = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitSet == null) {
        break missingId;
      }

      id = R.id.v_divider_1;
      View vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      id = R.id.v_divider_2;
      View vDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider2 == null) {
        break missingId;
      }

      id = R.id.v_divider_3;
      View vDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider3 == null) {
        break missingId;
      }

      return new LayoutBraceletUnitSettingBinding((ConstraintLayout) rootView, cl1, rbUnit0,
          rbUnit1, rgUnitSet, tvUnitSet, vDivider1, vDivider2, vDivider3);
    }
    // Reached only when a break left the block. The remembered id becomes its resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
