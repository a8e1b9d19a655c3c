/*
 * Gathers typed references to the views of the activity_local_number_login layout. inflate creates
 * the tree and passes it to bind, which finds the ten required children in a fixed order and
 * builds the instance only if every one is present; otherwise it throws a NullPointerException
 * naming the first missing id. The fields are final and set once, so one instance matches one
 * inflated tree.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class ActivityLocalNumberLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A Guideline positions other views in the ConstraintLayout and is not drawn itself.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatTextView tvPasswordLogin;

  @NonNull
  public final AppCompatTextView tvPhoneNumber;

  @NonNull
  public final AppCompatTextView tvQrcodeLogin;

  /**
   * Typed as android.widget.Space, which draws nothing, despite the tv prefix; text methods cannot
   * be called on it.
   */
  @NonNull
  public final Space tvSpace1;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * vStatusBar and view1 are plain View references, so only View methods reach them without a
   * cast.
   */
  @NonNull
  public final View vStatusBar;

  @NonNull
  public final View view1;

  public ActivityLocalNumberLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline1, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivLogo, @NonNull AppCompatTextView tvPasswordLogin,
      @NonNull AppCompatTextView tvPhoneNumber, @NonNull AppCompatTextView tvQrcodeLogin,
      @NonNull Space tvSpace1, @NonNull AppCompatTextView tvVersion, @NonNull View vStatusBar,
      @NonNull View view1) {
    this.rootView = rootView;
    this.guideline1 = guideline1;
    this.ivClose = ivClose;
    this.ivLogo = ivLogo;
    this.tvPasswordLogin = tvPasswordLogin;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvQrcodeLogin = tvQrcodeLogin;
    this.tvSpace1 = tvSpace1;
    this.tvVersion = tvVersion;
    this.vStatusBar = vStatusBar;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no
   * parent-based layout params.
   */
  @NonNull
  public static ActivityLocalNumberLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached and adds the root afterwards, because inflating with attach true
   * would return the parent, and bind must see the layout's own root. attachToParent true requires
   * a non-null parent, since addView is called on it.
   */
  @NonNull
  public static ActivityLocalNumberLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_local_number_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalNumberLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // id is updated before every lookup, so at the break it holds the id that failed; with iv_logo
    // absent, guideline1 and iv_close are found, iv_logo is reported, and later views are never
    // searched.
    missingId: {
      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tv_password_login;
      AppCompatTextView tvPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLogin == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      AppCompatTextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_login;
      AppCompatTextView tvQrcodeLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeLogin == null) {
        break missingId;
      }

      id = R.id.tv_space1;
      Space tvSpace1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSpace1 == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.v_status_bar;
      View vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned views.
      return new ActivityLocalNumberLoginBinding((ConstraintLayout) rootView, guideline1, ivClose,
          ivLogo, tvPasswordLogin, tvPhoneNumber, tvQrcodeLogin, tvSpace1, tvVersion, vStatusBar,
          view1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
