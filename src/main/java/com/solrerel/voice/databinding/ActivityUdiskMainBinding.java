/*
 * Binds the activity_udisk_main layout, which has nineteen child views under a ConstraintLayout
 * root: two buttons, a password field, three switch rows, six key-value rows, two nested
 * ConstraintLayout sections, three labels, a guideline and a NavView. The inflate overloads build
 * the tree and pass its root to bind. bind looks up each child by id in a fixed order and stops at
 * the first one that is absent. Only when all nineteen are found does it call the constructor, so
 * a returned binding has no null field, and because the fields are final, each keeps pointing at
 * the same view for the binding's lifetime.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityUdiskMainBinding implements ViewBinding {
  /**
   * This is the same object getRoot returns, and it is the view bind was given, cast to
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnManualUnlock;

  @NonNull
  public final AppCompatButton btnPwdVerifyConfirm;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final Guideline guideline1;

  /**
   * The three IconKeySwitchItemView fields share one type and are told apart only by id. Swapping
   * two of these ids in the layout silently swaps the views behind the field names.
   */
  @NonNull
  public final IconKeySwitchItemView iksBleDisconnectLockUdisk;

  @NonNull
  public final IconKeySwitchItemView iksUdiskEnablePassword;

  @NonNull
  public final IconKeySwitchItemView iksUdiskOnlyVerifiedPassword;

  /**
   * The six IconKeyValueItemView rows are likewise matched by id alone, not by position or type.
   */
  @NonNull
  public final IconKeyValueItemView ikvAddUserAuthorization;

  @NonNull
  public final IconKeyValueItemView ikvBindUdisk;

  @NonNull
  public final IconKeyValueItemView ikvDelUserAuthorization;

  @NonNull
  public final IconKeyValueItemView ikvUdiskDefaultState;

  @NonNull
  public final IconKeyValueItemView ikvUdiskModifyPassword;

  @NonNull
  public final IconKeyValueItemView ikvUdiskOwnerInfo;

  /**
   * These nested ConstraintLayouts are bound as fields of their own. They are separate from
   * rootView, even though they have the same class.
   */
  @NonNull
  public final ConstraintLayout llManualUnlock;

  @NonNull
  public final ConstraintLayout llPasswordVerify;

  @NonNull
  public final NavView navView;

  @NonNull
  public final AppCompatTextView tvNoPermission;

  @NonNull
  public final AppCompatTextView tvPwdVerifyTips;

  @NonNull
  public final AppCompatTextView tvVerifyPassword;

  /**
   * The parameter order must match the call in bind. Because several parameters share a type,
   * reordering them still compiles but binds views to the wrong fields.
   */
  public ActivityUdiskMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnManualUnlock, @NonNull AppCompatButton btnPwdVerifyConfirm,
      @NonNull AppCompatEditText etPassword, @NonNull Guideline guideline1,
      @NonNull IconKeySwitchItemView iksBleDisconnectLockUdisk,
      @NonNull IconKeySwitchItemView iksUdiskEnablePassword,
      @NonNull IconKeySwitchItemView iksUdiskOnlyVerifiedPassword,
      @NonNull IconKeyValueItemView ikvAddUserAuthorization,
      @NonNull IconKeyValueItemView ikvBindUdisk,
      @NonNull IconKeyValueItemView ikvDelUserAuthorization,
      @NonNull IconKeyValueItemView ikvUdiskDefaultState,
      @NonNull IconKeyValueItemView ikvUdiskModifyPassword,
      @NonNull IconKeyValueItemView ikvUdiskOwnerInfo, @NonNull ConstraintLayout llManualUnlock,
      @NonNull ConstraintLayout llPasswordVerify, @NonNull NavView navView,
      @NonNull AppCompatTextView tvNoPermission, @NonNull AppCompatTextView tvPwdVerifyTips,
      @NonNull AppCompatTextView tvVerifyPassword) {
    this.rootView = rootView;
    this.btnManualUnlock = btnManualUnlock;
    this.btnPwdVerifyConfirm = btnPwdVerifyConfirm;
    this.etPassword = etPassword;
    this.guideline1 = guideline1;
    this.iksBleDisconnectLockUdisk = iksBleDisconnectLockUdisk;
    this.iksUdiskEnablePassword = iksUdiskEnablePassword;
    this.iksUdiskOnlyVerifiedPassword = iksUdiskOnlyVerifiedPassword;
    this.ikvAddUserAuthorization = ikvAddUserAuthorization;
    this.ikvBindUdisk = ikvBindUdisk;
    this.ikvDelUserAuthorization = ikvDelUserAuthorization;
    this.ikvUdiskDefaultState = ikvUdiskDefaultState;
    this.ikvUdiskModifyPassword = ikvUdiskModifyPassword;
    this.ikvUdiskOwnerInfo = ikvUdiskOwnerInfo;
    this.llManualUnlock = llManualUnlock;
    this.llPasswordVerify = llPasswordVerify;
    this.navView = navView;
    this.tvNoPermission = tvNoPermission;
    this.tvPwdVerifyTips = tvPwdVerifyTips;
    this.tvVerifyPassword = tvVerifyPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUdiskMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching. The root is created without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUdiskMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the new root rather than parent, and
    // bind relies on receiving that root.
    View root = inflater.inflate(R.layout.activity_udisk_main, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUdiskMainBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The nineteen checks run in this sequence. A missing view ends the block at its own check,
      // so later ids go unchecked and only the first absent id is reported.
      id = R.id.btn_manual_unlock;
      AppCompatButton btnManualUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnManualUnlock == null) {
        break missingId;
      }

      id = R.id.btn_pwd_verify_confirm;
      AppCompatButton btnPwdVerifyConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnPwdVerifyConfirm == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      // The Guideline is mandatory like every other entry, so removing it from the layout makes
      // bind throw.
      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iks_ble_disconnect_lock_udisk;
      // findChildViewById returns a generic type that is cast to the declared type at assignment.
      // A view with this id but another class therefore throws ClassCastException here instead of
      // producing the missing-view message.
      IconKeySwitchItemView iksBleDisconnectLockUdisk = ViewBindings.findChildViewById(rootView, id);
      if (iksBleDisconnectLockUdisk == null) {
        break missingId;
      }

      id = R.id.iks_udisk_enable_password;
      IconKeySwitchItemView iksUdiskEnablePassword = ViewBindings.findChildViewById(rootView, id);
      if (iksUdiskEnablePassword == null) {
        break missingId;
      }

      id = R.id.iks_udisk_only_verified_password;
      IconKeySwitchItemView iksUdiskOnlyVerifiedPassword = ViewBindings.findChildViewById(rootView, id);
      if (iksUdiskOnlyVerifiedPassword == null) {
        break missingId;
      }

      // This starts the six key-value lookups. If, say, ikv_bind_udisk is absent, the
      // add-authorization row has already passed and the message names ikv_bind_udisk.
      id = R.id.ikv_add_user_authorization;
      IconKeyValueItemView ikvAddUserAuthorization = ViewBindings.findChildViewById(rootView, id);
      if (ikvAddUserAuthorization == null) {
        break missingId;
      }

      id = R.id.ikv_bind_udisk;
      IconKeyValueItemView ikvBindUdisk = ViewBindings.findChildViewById(rootView, id);
      if (ikvBindUdisk == null) {
        break missingId;
      }

      id = R.id.ikv_del_user_authorization;
      IconKeyValueItemView ikvDelUserAuthorization = ViewBindings.findChildViewById(rootView, id);
      if (ikvDelUserAuthorization == null) {
        break missingId;
      }

      id = R.id.ikv_udisk_default_state;
      IconKeyValueItemView ikvUdiskDefaultState = ViewBindings.findChildViewById(rootView, id);
      if (ikvUdiskDefaultState == null) {
        break missingId;
      }

      id = R.id.ikv_udisk_modify_password;
      IconKeyValueItemView ikvUdiskModifyPassword = ViewBindings.findChildViewById(rootView, id);
      if (ikvUdiskModifyPassword == null) {
        break missingId;
      }

      id = R.id.ikv_udisk_owner_info;
      IconKeyValueItemView ikvUdiskOwnerInfo = ViewBindings.findChildViewById(rootView, id);
      if (ikvUdiskOwnerInfo == null) {
        break missingId;
      }

      // Both section containers must exist, even though later code may only show or hide one of
      // them.
      id = R.id.ll_manual_unlock;
      ConstraintLayout llManualUnlock = ViewBindings.findChildViewById(rootView, id);
      if (llManualUnlock == null) {
        break missingId;
      }

      id = R.id.ll_password_verify;
      ConstraintLayout llPasswordVerify = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordVerify == null) {
        break missingId;
      }

      // The id is lowercase navView here. Each binding class looks up the id used in its own
      // layout, so these names are not interchangeable across the other binding classes.
      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tv_no_permission;
      AppCompatTextView tvNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPermission == null) {
        break missingId;
      }

      id = R.id.tv_pwd_verify_tips;
      AppCompatTextView tvPwdVerifyTips = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdVerifyTips == null) {
        break missingId;
      }

      id = R.id.tv_verify_password;
      // This is the final check. Reaching the constructor call proves that all nineteen lookups
      // returned non-null.
      AppCompatTextView tvVerifyPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyPassword == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order exactly, which is also the lookup
      // order above.
      return new ActivityUdiskMainBinding((ConstraintLayout) rootView, btnManualUnlock,
          btnPwdVerifyConfirm, etPassword, guideline1, iksBleDisconnectLockUdisk,
          iksUdiskEnablePassword, iksUdiskOnlyVerifiedPassword, ikvAddUserAuthorization, ikvBindUdisk,
          ikvDelUserAuthorization, ikvUdiskDefaultState, ikvUdiskModifyPassword, ikvUdiskOwnerInfo,
          llManualUnlock, llPasswordVerify, navView, tvNoPermission, tvPwdVerifyTips,
          tvVerifyPassword);
    }
    // id still holds the failing lookup's resource id. getResourceName turns it into its
    // package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
