/*
 * Binds the view_bracelet_circular_ring layout: a ConstraintLayout root holding a
 * CircleProgressBar, four TextViews and a divider. Both inflate overloads end in bind, which looks
 * up six child ids in order and throws a NullPointerException naming the first one that is absent.
 * Field names do not match the ids: labelText comes from tv_label, valueText from tv_text, and
 * valueLabelText from tv_value. Any rename has to follow the mapping in bind, not the names.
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
import com.solrerel.voice.view.CircleProgressBar;

public final class ViewBraceletCircularRingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final CircleProgressBar circleProgressBar;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueLabelText;

  @NonNull
  public final View divider;

  public ViewBraceletCircularRingBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull CircleProgressBar circleProgressBar, @NonNull TextView labelText,
      @NonNull TextView valueText, @NonNull TextView unitText, @NonNull TextView valueLabelText,
      @NonNull View divider) {
    this.rootLayout = rootLayout;
    this.circleProgressBar = circleProgressBar;
    this.labelText = labelText;
    this.valueText = valueText;
    this.unitText = unitText;
    this.valueLabelText = valueLabelText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ViewBraceletCircularRingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBraceletCircularRingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards. This way the value handed to bind
    // is this layout's ConstraintLayout root, not the parent. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_bracelet_circular_ring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBraceletCircularRingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.circleProgressBar;
      CircleProgressBar circleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circleProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // valueText is read from tv_text, while tv_value below fills valueLabelText. Swapping them
      // would silently put values into the wrong widgets.
      id = R.id.tv_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.tv_unit;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView valueLabelText = ViewBindings.findChildViewById(rootView, id);
      if (valueLabelText == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // This runs only after all six lookups succeed. The cast means bind must receive a
      // ConstraintLayout root.
      return new ViewBraceletCircularRingBinding((ConstraintLayout) rootView, circleProgressBar,
          labelText, valueText, unitText, valueLabelText, divider);
    }
    // The message names the resource, e.g. "com.solrerel.voice:id/tv_unit" when the unit text is
    // the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
