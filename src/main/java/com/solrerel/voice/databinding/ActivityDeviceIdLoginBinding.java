/*
 * Gives typed access to the activity_device_id_login layout's ConstraintLayout root and five child
 * views. Either inflate overload inflates the layout and hands it to bind. Bind fetches btn_login,
 * iv_logo, pb_loading, tv_version and v_status_bar in that order and builds the object only when
 * all are present; otherwise it throws, naming the first missing ID.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class ActivityDeviceIdLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final ContentLoadingProgressBar pbLoading;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View vStatusBar;

  public ActivityDeviceIdLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnLogin, @NonNull AppCompatImageView ivLogo,
      @NonNull ContentLoadingProgressBar pbLoading, @NonNull AppCompatTextView tvVersion,
      @NonNull View vStatusBar) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.ivLogo = ivLogo;
    this.pbLoading = pbLoading;
    this.tvVersion = tvVersion;
    this.vStatusBar = vStatusBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceIdLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means layout_* attributes on the layout's root element are dropped, which
    // suits an activity's content view but not a view placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceIdLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the layout's own root rather than parent;
    // attaching happens below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_device_id_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceIdLoginBinding bind(@NonNull View rootView) {
    // Each lookup writes its ID here first, so on a break this names the view that was not found.
    int id;
    missingId: {
      id = R.id.btn_login;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ContentLoadingProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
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

      // Casting rootView throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityDeviceIdLoginBinding((ConstraintLayout) rootView, btnLogin, ivLogo,
          pbLoading, tvVersion, vStatusBar);
    }
    // getResourceName turns the ID into a package:type/entry name, for example
    // "com.solrerel.voice:id/pb_loading", so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
