/*
 * Gives typed access to the authorized-login layout: a login button, a container, a Guideline,
 * close and icon images, a sub-account RecyclerView, and three TextViews for an error message, a
 * rescan prompt and tips. inflate inflates the layout detached, optionally attaches it to parent,
 * and passes the root to bind. bind looks up the nine children in order and throws, naming the
 * first missing id, if any is absent.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class ActivityAuthorizedLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton authorizedLoginButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * A Guideline only positions other views, but it is still a required child here: bind fails if
   * guideline1 is missing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView closeImage;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final RecyclerView subAccountList;

  @NonNull
  public final TextView errorMsgText;

  @NonNull
  public final TextView rescanQrcodeText;

  @NonNull
  public final TextView tipsText;

  public ActivityAuthorizedLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton authorizedLoginButton, @NonNull ConstraintLayout containerLayout,
      @NonNull Guideline guideline, @NonNull AppCompatImageView closeImage,
      @NonNull AppCompatImageView iconImage, @NonNull RecyclerView subAccountList,
      @NonNull TextView errorMsgText, @NonNull TextView rescanQrcodeText,
      @NonNull TextView tipsText) {
    this.rootView = rootView;
    this.authorizedLoginButton = authorizedLoginButton;
    this.containerLayout = containerLayout;
    this.guideline = guideline;
    this.closeImage = closeImage;
    this.iconImage = iconImage;
    this.subAccountList = subAccountList;
    this.errorMsgText = errorMsgText;
    this.rescanQrcodeText = rescanQrcodeText;
    this.tipsText = tipsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthorizedLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthorizedLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the returned view is the layout root and not
    // parent.
    View root = inflater.inflate(R.layout.activity_authorized_login, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthorizedLoginBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the return and falls through to the error path,
    // with id still holding the failed lookup.
    missingId: {
      id = R.id.btn_authorized_login;
      AppCompatButton authorizedLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (authorizedLoginButton == null) {
        break missingId;
      }

      id = R.id.cl_container;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.rv_sub_account;
      RecyclerView subAccountList = ViewBindings.findChildViewById(rootView, id);
      if (subAccountList == null) {
        break missingId;
      }

      id = R.id.tv_error_msg;
      TextView errorMsgText = ViewBindings.findChildViewById(rootView, id);
      if (errorMsgText == null) {
        break missingId;
      }

      id = R.id.tv_rescan_qrcode;
      TextView rescanQrcodeText = ViewBindings.findChildViewById(rootView, id);
      if (rescanQrcodeText == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Here the argument order matches both
      // the constructor and the field order.
      return new ActivityAuthorizedLoginBinding((ConstraintLayout) rootView,
          authorizedLoginButton, containerLayout, guideline, closeImage, iconImage, subAccountList,
          errorMsgText, rescanQrcodeText, tipsText);
    }
    // Turns the failed id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
