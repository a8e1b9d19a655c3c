/*
 * Turns the email-login layout into an object of typed widget references. inflate builds the tree
 * from R.layout.activity_email_login, may add it to a parent, and hands the root to bind. bind
 * looks up twenty-five required children by id in one fixed order and passes them positionally to
 * the constructor only when all are found. Every field is final, so one instance describes one
 * inflated tree and must be rebuilt if that tree is replaced.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

/**
 * Instances come from bind or the inflate overloads; the public constructor does no lookup of its
 * own.
 */
public final class ActivityEmailLoginBinding implements ViewBinding {
  /**
   * Set by casting the view given to bind once every child lookup has succeeded, so the layout's
   * top element must be a ConstraintLayout or bind ends in ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound from R.id.Btn_clear_phone. Several field names here differ from their ids, so search the
   * layout by the id used in bind, not by the field name.
   */
  @NonNull
  public final AppCompatImageView ClearPhoneButton;

  @NonNull
  public final TextView FindPwdButton;

  @NonNull
  public final AppCompatImageView TogglePwdButton;

  /**
   * Filled from R.id.EditText_phone; pwdEdit below comes from R.id.EditText_pwd.
   */
  @NonNull
  public final AppCompatEditText phoneEdit;

  @NonNull
  public final AppCompatEditText pwdEdit;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final CheckBox cbSavePwd;

  /**
   * A ConstraintLayout Guideline is itself a View, so it is found and required by id just like the
   * visible widgets.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final LinearLayout llLoginContainer;

  @NonNull
  public final LinearLayout llProtocol;

  @NonNull
  public final LinearLayout llSelectCountry;

  /**
   * A RelativeLayout kept apart from the cbSavePwd check box and the tvSavePwd label, each of
   * which is bound from its own id.
   */
  @NonNull
  public final RelativeLayout rlSavePwd;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final AppCompatTextView tvMobileLogin;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final AppCompatTextView tvRegister;

  @NonNull
  public final TextView tvSavePwd;

  /**
   * Typed as Space, which takes up layout room but draws nothing, even though its id is tv_space1.
   */
  @NonNull
  public final Space tvSpace1;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Held as a plain View, so only View methods are available here without a cast.
   */
  @NonNull
  public final View vStatusBar;

  @NonNull
  public final View view1;

  public ActivityEmailLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ClearPhoneButton, @NonNull TextView FindPwdButton,
      @NonNull AppCompatImageView TogglePwdButton, @NonNull AppCompatEditText phoneEdit,
      @NonNull AppCompatEditText pwdEdit, @NonNull TextView btnLogin, @NonNull CheckBox cbPrivacy,
      @NonNull CheckBox cbSavePwd, @NonNull Guideline guideline1, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivLogo, @NonNull LinearLayout llLoginContainer,
      @NonNull LinearLayout llProtocol, @NonNull LinearLayout llSelectCountry,
      @NonNull RelativeLayout rlSavePwd, @NonNull TextView tvCountryCode,
      @NonNull TextView tvCountryName, @NonNull AppCompatTextView tvMobileLogin,
      @NonNull TextView tvPrivacy, @NonNull AppCompatTextView tvRegister,
      @NonNull TextView tvSavePwd, @NonNull Space tvSpace1, @NonNull AppCompatTextView tvVersion,
      @NonNull View vStatusBar, @NonNull View view1) {
    this.rootView = rootView;
    this.ClearPhoneButton = ClearPhoneButton;
    this.FindPwdButton = FindPwdButton;
    this.TogglePwdButton = TogglePwdButton;
    this.phoneEdit = phoneEdit;
    this.pwdEdit = pwdEdit;
    this.btnLogin = btnLogin;
    this.cbPrivacy = cbPrivacy;
    this.cbSavePwd = cbSavePwd;
    this.guideline1 = guideline1;
    this.ivClose = ivClose;
    this.ivLogo = ivLogo;
    this.llLoginContainer = llLoginContainer;
    this.llProtocol = llProtocol;
    this.llSelectCountry = llSelectCountry;
    this.rlSavePwd = rlSavePwd;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryName = tvCountryName;
    this.tvMobileLogin = tvMobileLogin;
    this.tvPrivacy = tvPrivacy;
    this.tvRegister = tvRegister;
    this.tvSavePwd = tvSavePwd;
    this.tvSpace1 = tvSpace1;
    this.tvVersion = tvVersion;
    this.vStatusBar = vStatusBar;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same stored ConstraintLayout on each call and never inflates again.
    return rootView;
  }

  @NonNull
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and addView below does the attaching. A non-null parent is
    // still used by the inflater to build layout params for the root.
    View root = inflater.inflate(R.layout.activity_email_login, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout and to contain every id below. It works on any tree
   * that is already inflated, not only one that inflate produced.
   */
  @NonNull
  public static ActivityEmailLoginBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // The block ends in a return, so the statements after it run only after a break.
    missingId: {
      // id is updated before each lookup, so after a break it still holds the id of the view that
      // was not found.
      id = R.id.Btn_clear_phone;
      AppCompatImageView ClearPhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (ClearPhoneButton == null) {
        break missingId;
      }

      id = R.id.Btn_find_pwd;
      TextView FindPwdButton = ViewBindings.findChildViewById(rootView, id);
      if (FindPwdButton == null) {
        break missingId;
      }

      id = R.id.Btn_toggle_pwd;
      AppCompatImageView TogglePwdButton = ViewBindings.findChildViewById(rootView, id);
      if (TogglePwdButton == null) {
        break missingId;
      }

      id = R.id.EditText_phone;
      AppCompatEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.EditText_pwd;
      AppCompatEditText pwdEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdEdit == null) {
        break missingId;
      }

      id = R.id.btn_login;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cb_privacy;
      CheckBox cbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbPrivacy == null) {
        break missingId;
      }

      id = R.id.cb_savePwd;
      CheckBox cbSavePwd = ViewBindings.findChildViewById(rootView, id);
      if (cbSavePwd == null) {
        break missingId;
      }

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

      id = R.id.ll_login_container;
      LinearLayout llLoginContainer = ViewBindings.findChildViewById(rootView, id);
      if (llLoginContainer == null) {
        break missingId;
      }

      id = R.id.ll_protocol;
      LinearLayout llProtocol = ViewBindings.findChildViewById(rootView, id);
      if (llProtocol == null) {
        break missingId;
      }

      id = R.id.ll_select_country;
      LinearLayout llSelectCountry = ViewBindings.findChildViewById(rootView, id);
      if (llSelectCountry == null) {
        break missingId;
      }

      id = R.id.rl_savePwd;
      RelativeLayout rlSavePwd = ViewBindings.findChildViewById(rootView, id);
      if (rlSavePwd == null) {
        break missingId;
      }

      id = R.id.tv_country_code;
      TextView tvCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCode == null) {
        break missingId;
      }

      id = R.id.tv_country_name;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
        break missingId;
      }

      id = R.id.tv_mobile_login;
      AppCompatTextView tvMobileLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLogin == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_register;
      AppCompatTextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_savePwd;
      TextView tvSavePwd = ViewBindings.findChildViewById(rootView, id);
      if (tvSavePwd == null) {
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

      // The arguments are positional, and several share a type: four AppCompatImageView and six
      // TextView. Reordering them here or in the constructor would bind widgets to the wrong
      // fields without any compile error.
      return new ActivityEmailLoginBinding((ConstraintLayout) rootView, ClearPhoneButton,
          FindPwdButton, TogglePwdButton, phoneEdit, pwdEdit, btnLogin, cbPrivacy, cbSavePwd,
          guideline1, ivClose, ivLogo, llLoginContainer, llProtocol, llSelectCountry, rlSavePwd,
          tvCountryCode, tvCountryName, tvMobileLogin, tvPrivacy, tvRegister, tvSavePwd, tvSpace1,
          tvVersion, vStatusBar, view1);
    }
    // getResourceName turns the int into package:type/entry form. For example, if cb_privacy is
    // absent, the first six lookups succeed, id holds R.id.cb_privacy, and the message ends in
    // id/cb_privacy.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the lookups stop at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
