/*
 * Maps the dialog_item_request_permissions_remind layout to typed fields: a GridLayout, five
 * LinearLayouts and an AppCompatTextView under a ConstraintLayout root. Creation runs through
 * bind, called by both inflate overloads or directly on an inflated tree. bind returns only after
 * finding all seven children, and the instance then just exposes them.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogItemRequestPermissionsRemindBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * gridPermissions and the five LinearLayout fields are each found by their own id, so bind does
   * not require the LinearLayouts to sit inside the grid; any position below the root works.
   */
  @NonNull
  public final GridLayout gridPermissions;

  @NonNull
  public final LinearLayout llPermissionCall;

  @NonNull
  public final LinearLayout llPermissionContacts;

  @NonNull
  public final LinearLayout llPermissionNotification;

  @NonNull
  public final LinearLayout llPermissionPhone;

  @NonNull
  public final LinearLayout llPermissionSms;

  @NonNull
  public final AppCompatTextView tvTips;

  /**
   * Arguments are stored without null or tree checks; bind supplies views it has just found under
   * the same root.
   */
  public DialogItemRequestPermissionsRemindBinding(@NonNull ConstraintLayout rootView,
      @NonNull GridLayout gridPermissions, @NonNull LinearLayout llPermissionCall,
      @NonNull LinearLayout llPermissionContacts, @NonNull LinearLayout llPermissionNotification,
      @NonNull LinearLayout llPermissionPhone, @NonNull LinearLayout llPermissionSms,
      @NonNull AppCompatTextView tvTips) {
    this.rootView = rootView;
    this.gridPermissions = gridPermissions;
    this.llPermissionCall = llPermissionCall;
    this.llPermissionContacts = llPermissionContacts;
    this.llPermissionNotification = llPermissionNotification;
    this.llPermissionPhone = llPermissionPhone;
    this.llPermissionSms = llPermissionSms;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is returned detached, and with no
   * parent its layout_* attributes have no container to apply to.
   */
  @NonNull
  public static DialogItemRequestPermissionsRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemRequestPermissionsRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false for attachToRoot, so the inflater returns the layout's own root, which bind
    // expects, and not the parent.
    View root = inflater.inflate(R.layout.dialog_item_request_permissions_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemRequestPermissionsRemindBinding bind(@NonNull View rootView) {
    int id;
    // Checks run grid_permissions, ll_permission_call, ll_permission_contacts,
    // ll_permission_notification, ll_permission_phone, ll_permission_sms, then tv_tips. With only
    // ll_permission_sms absent, five lookups succeed before the block breaks with id set to
    // ll_permission_sms.
    missingId: {
      id = R.id.grid_permissions;
      GridLayout gridPermissions = ViewBindings.findChildViewById(rootView, id);
      if (gridPermissions == null) {
        break missingId;
      }

      id = R.id.ll_permission_call;
      LinearLayout llPermissionCall = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionCall == null) {
        break missingId;
      }

      id = R.id.ll_permission_contacts;
      LinearLayout llPermissionContacts = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionContacts == null) {
        break missingId;
      }

      id = R.id.ll_permission_notification;
      LinearLayout llPermissionNotification = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionNotification == null) {
        break missingId;
      }

      id = R.id.ll_permission_phone;
      LinearLayout llPermissionPhone = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionPhone == null) {
        break missingId;
      }

      id = R.id.ll_permission_sms;
      LinearLayout llPermissionSms = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionSms == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      AppCompatTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The ConstraintLayout cast is applied only here, once all seven lookups have passed.
      return new DialogItemRequestPermissionsRemindBinding((ConstraintLayout) rootView,
          gridPermissions, llPermissionCall, llPermissionContacts, llPermissionNotification,
          llPermissionPhone, llPermissionSms, tvTips);
    }
    // id still holds the id of the lookup that broke out; its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
