/*
 * Holds typed references to the views of the activity_qr_code_login layout. inflate produces the
 * tree, and bind resolves all eight required children in a fixed order before the constructor
 * stores them; a missing child ends in a NullPointerException that names its id. The fields are
 * final, so an instance always refers to the tree it was built from.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class ActivityQrCodeLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView despite the btn prefix, so only image view methods are available
   * without a cast.
   */
  @NonNull
  public final AppCompatImageView btnReturn;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivQrCode;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final AppCompatTextView tvTips;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * vMask and vStatusBar are plain View references; only View methods reach them.
   */
  @NonNull
  public final View vMask;

  @NonNull
  public final View vStatusBar;

  /**
   * Plain field assignment in parameter order; it does not check for null, so callers other than
   * bind must supply every view.
   */
  public ActivityQrCodeLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnReturn, @NonNull AppCompatImageView ivLogo,
      @NonNull AppCompatImageView ivQrCode, @NonNull AppCompatImageView ivRefresh,
      @NonNull AppCompatTextView tvTips, @NonNull AppCompatTextView tvVersion, @NonNull View vMask,
      @NonNull View vStatusBar) {
    this.rootView = rootView;
    this.btnReturn = btnReturn;
    this.ivLogo = ivLogo;
    this.ivQrCode = ivQrCode;
    this.ivRefresh = ivRefresh;
    this.tvTips = tvTips;
    this.tvVersion = tvVersion;
    this.vMask = vMask;
    this.vStatusBar = vStatusBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the root's layout params from the XML are not
   * resolved against a container.
   */
  @NonNull
  public static ActivityQrCodeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflating detached, because inflate with attach true would
   * hand back the parent instead of the layout root that bind expects.
   */
  @NonNull
  public static ActivityQrCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_qr_code_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // Because id is assigned ahead of each lookup, breaking out leaves it set to the missing one;
    // for example, with iv_refresh absent the first three lookups succeed and iv_refresh is
    // reported.
    missingId: {
      id = R.id.btn_return;
      AppCompatImageView btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      AppCompatImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      AppCompatImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      AppCompatTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.v_mask;
      View vMask = ViewBindings.findChildViewById(rootView, id);
      if (vMask == null) {
        break missingId;
      }

      id = R.id.v_status_bar;
      View vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      return new ActivityQrCodeLoginBinding((ConstraintLayout) rootView, btnReturn, ivLogo, ivQrCode,
          ivRefresh, tvTips, tvVersion, vMask, vStatusBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
