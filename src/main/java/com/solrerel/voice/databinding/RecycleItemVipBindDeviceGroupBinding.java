/*
 * Gives typed access to a ConstraintLayout row holding two image views and a text view. It has no
 * inflate method, only bind, so the caller passes a view that is already inflated;
 * DialogVipBindDeviceBinding does this for its layout_header view.
 */
package com.solrerel.voice.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class RecycleItemVipBindDeviceGroupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final TextView tvText;

  public RecycleItemVipBindDeviceGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivArrow, @NonNull AppCompatImageView ivIcon,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivIcon = ivIcon;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleItemVipBindDeviceGroupBinding bind(@NonNull View rootView) {
    // Lookups run in the order iv_arrow, iv_icon, tv_text; id keeps the one in progress, so the
    // exception names the first child that is missing.
    int id;
    missingId: {
      id = R.id.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // The row root must be a ConstraintLayout, or this cast throws even when all three children
      // were found.
      return new RecycleItemVipBindDeviceGroupBinding((ConstraintLayout) rootView, ivArrow, ivIcon,
          tvText);
    }
    // For example, if only tv_text is missing, the first two lookups pass and the message names
    // tv_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
