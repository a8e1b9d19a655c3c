/*
 * Binds the activity_wx_authorization layout: a ConstraintLayout root holding a NavView, three
 * IconKeySwitchItemView rows and one IconKeyValueItemView row. inflate builds the tree and passes
 * its root to bind. bind looks up the five children by id and either returns a binding with every
 * field set or throws a NullPointerException naming the first id it could not find.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityWxAuthorizationBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This field has the same name as its type. Inside this class, an expression such as
   * NavView.member resolves to the field, not the class, so static members of the NavView class
   * need its full name here.
   */
  @NonNull
  public final NavView NavView;

  @NonNull
  public final IconKeySwitchItemView iksAllowWxNotify;

  @NonNull
  public final IconKeySwitchItemView iksTextWxNotify;

  @NonNull
  public final IconKeySwitchItemView iksVoiceWxNotify;

  @NonNull
  public final IconKeyValueItemView ikvBindWx;

  /**
   * The parameter NavView has the same name as its type as well, so within the constructor a bare
   * NavView in an expression refers to the parameter.
   */
  public ActivityWxAuthorizationBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavView NavView, @NonNull IconKeySwitchItemView iksAllowWxNotify,
      @NonNull IconKeySwitchItemView iksTextWxNotify,
      @NonNull IconKeySwitchItemView iksVoiceWxNotify, @NonNull IconKeyValueItemView ikvBindWx) {
    this.rootView = rootView;
    this.NavView = NavView;
    this.iksAllowWxNotify = iksAllowWxNotify;
    this.iksTextWxNotify = iksTextWxNotify;
    this.iksVoiceWxNotify = iksVoiceWxNotify;
    this.ikvBindWx = ikvBindWx;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWxAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand with no parent and no attaching; the caller places getRoot() in the view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWxAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflated root itself comes back for bind.
    View root = inflater.inflate(R.layout.activity_wx_authorization, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWxAuthorizationBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.NavView;
      // The local variable also shares its type's name. Any code added below in this block that
      // uses NavView as a qualifier will get the variable, not the class.
      NavView NavView = ViewBindings.findChildViewById(rootView, id);
      if (NavView == null) {
        break missingId;
      }

      id = R.id.iks_allow_wx_notify;
      // The three switch rows share one type and are distinguished only by id, so the id, not the
      // order, decides which field each view lands in.
      IconKeySwitchItemView iksAllowWxNotify = ViewBindings.findChildViewById(rootView, id);
      if (iksAllowWxNotify == null) {
        break missingId;
      }

      id = R.id.iks_text_wx_notify;
      IconKeySwitchItemView iksTextWxNotify = ViewBindings.findChildViewById(rootView, id);
      if (iksTextWxNotify == null) {
        break missingId;
      }

      id = R.id.iks_voice_wx_notify;
      IconKeySwitchItemView iksVoiceWxNotify = ViewBindings.findChildViewById(rootView, id);
      if (iksVoiceWxNotify == null) {
        break missingId;
      }

      id = R.id.ikv_bind_wx;
      // ikv_bind_wx is checked last. With both it and iks_text_wx_notify missing, the message
      // names iks_text_wx_notify.
      IconKeyValueItemView ikvBindWx = ViewBindings.findChildViewById(rootView, id);
      if (ikvBindWx == null) {
        break missingId;
      }

      return new ActivityWxAuthorizationBinding((ConstraintLayout) rootView, NavView,
          iksAllowWxNotify, iksTextWxNotify, iksVoiceWxNotify, ikvBindWx);
    }
    // id holds the failing lookup; getResourceName expands it into its package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
