/*
 * Wraps the inflated activity_create_temp_qr_code layout in one object whose final fields hold the
 * root and its twelve child views, already typed, so callers need no findViewById calls or casts.
 * Control runs one way: either inflate overload inflates the layout and hands the root to bind.
 * Bind looks up every child by ID and calls the constructor only when all twelve are found. The
 * object keeps no mutable state: each field is set once, and getRoot returns the top-level
 * ConstraintLayout.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityCreateTempQrCodeBinding implements ViewBinding {
  /**
   * rootView is the same view bind received, cast to ConstraintLayout; unlike the other fields it
   * is not looked up by ID.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flQrCodePreview;

  @NonNull
  public final IconKeySwitchItemView iksEnable;

  @NonNull
  public final IconKeyValueItemView ikvQrCodeAllowCommunicationDuration;

  @NonNull
  public final IconKeyValueItemView ikvQrCodeEffectiveDuration;

  @NonNull
  public final IconKeyValueItemView ikvQrCodeEffectiveLocation;

  @NonNull
  public final IconKeyValueItemView ikvQrCodeName;

  @NonNull
  public final IconKeyValueItemView ikvQrCodeType;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final AppCompatImageView ivQrCodePreview;

  @NonNull
  public final NavView navView;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView tvTips;

  /**
   * Stores the given references without checking them; bind is the path that confirms each view
   * was found before this runs.
   */
  public ActivityCreateTempQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flQrCodePreview, @NonNull IconKeySwitchItemView iksEnable,
      @NonNull IconKeyValueItemView ikvQrCodeAllowCommunicationDuration,
      @NonNull IconKeyValueItemView ikvQrCodeEffectiveDuration,
      @NonNull IconKeyValueItemView ikvQrCodeEffectiveLocation,
      @NonNull IconKeyValueItemView ikvQrCodeName, @NonNull IconKeyValueItemView ikvQrCodeType,
      @NonNull AppCompatImageView ivQrCode, @NonNull AppCompatImageView ivQrCodePreview,
      @NonNull NavView navView, @NonNull NestedScrollView nestedScrollView,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.flQrCodePreview = flQrCodePreview;
    this.iksEnable = iksEnable;
    this.ikvQrCodeAllowCommunicationDuration = ikvQrCodeAllowCommunicationDuration;
    this.ikvQrCodeEffectiveDuration = ikvQrCodeEffectiveDuration;
    this.ikvQrCodeEffectiveLocation = ikvQrCodeEffectiveLocation;
    this.ikvQrCodeName = ikvQrCodeName;
    this.ikvQrCodeType = ikvQrCodeType;
    this.ivQrCode = ivQrCode;
    this.ivQrCodePreview = ivQrCodePreview;
    this.navView = navView;
    this.nestedScrollView = nestedScrollView;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored field, so repeated calls give the same instance, the view to show, for
    // example through setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityCreateTempQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no ViewGroup to build LayoutParams from, so layout_*
    // attributes on the layout's root element are not applied; use the three-argument form when
    // the view goes into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateTempQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the layout's own root; with true it would
    // return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_create_temp_qr_code, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateTempQrCodeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Lookups run in a fixed order and the first null leaves the block, so later views are never
    // searched; if both iv_qr_code and tv_tips were absent, the error would name iv_qr_code.
    missingId: {
      id = R.id.fl_qr_code_preview;
      // ViewBindings.findChildViewById searches beneath rootView for the ID and yields null when
      // nothing matches, which the check below turns into a break.
      FrameLayout flQrCodePreview = ViewBindings.findChildViewById(rootView, id);
      if (flQrCodePreview == null) {
        break missingId;
      }

      id = R.id.iks_enable;
      IconKeySwitchItemView iksEnable = ViewBindings.findChildViewById(rootView, id);
      if (iksEnable == null) {
        break missingId;
      }

      id = R.id.ikv_qr_code_allow_communication_duration;
      IconKeyValueItemView ikvQrCodeAllowCommunicationDuration = ViewBindings.findChildViewById(rootView, id);
      if (ikvQrCodeAllowCommunicationDuration == null) {
        break missingId;
      }

      id = R.id.ikv_qr_code_effective_duration;
      IconKeyValueItemView ikvQrCodeEffectiveDuration = ViewBindings.findChildViewById(rootView, id);
      if (ikvQrCodeEffectiveDuration == null) {
        break missingId;
      }

      id = R.id.ikv_qr_code_effective_location;
      IconKeyValueItemView ikvQrCodeEffectiveLocation = ViewBindings.findChildViewById(rootView, id);
      if (ikvQrCodeEffectiveLocation == null) {
        break missingId;
      }

      id = R.id.ikv_qr_code_name;
      IconKeyValueItemView ikvQrCodeName = ViewBindings.findChildViewById(rootView, id);
      if (ikvQrCodeName == null) {
        break missingId;
      }

      id = R.id.ikv_qr_code_type;
      IconKeyValueItemView ikvQrCodeType = ViewBindings.findChildViewById(rootView, id);
      if (ikvQrCodeType == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      AppCompatImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.iv_qr_code_preview;
      AppCompatImageView ivQrCodePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCodePreview == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a ConstraintLayout; any other root
      // type throws ClassCastException here.
      return new ActivityCreateTempQrCodeBinding((ConstraintLayout) rootView, flQrCodePreview,
          iksEnable, ikvQrCodeAllowCommunicationDuration, ikvQrCodeEffectiveDuration,
          ikvQrCodeEffectiveLocation, ikvQrCodeName, ikvQrCodeType, ivQrCode, ivQrCodePreview,
          navView, nestedScrollView, tvTips);
    }
    // Turns the numeric ID into its resource name, such as "com.solrerel.voice:id/tv_tips", so the
    // error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
