package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;

/**
 * Holds the views of R.layout.dialog_item_udisk_set_permissions. bind returns only once every view below is found.
 */
public final class DialogItemUdiskSetPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconKeyValueItemView ikvPermission;

  @NonNull
  public final IconKeyValueItemView ikvExpirationTime;

  private DialogItemUdiskSetPermissionsBinding(@NonNull LinearLayout rootView, @NonNull IconKeyValueItemView ikvPermission, @NonNull IconKeyValueItemView ikvExpirationTime) {
    this.rootView = rootView;
    this.ikvPermission = ikvPermission;
    this.ikvExpirationTime = ikvExpirationTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemUdiskSetPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemUdiskSetPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_udisk_set_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view by id and throws NullPointerException naming the first one missing.
   */
  @NonNull
  public static DialogItemUdiskSetPermissionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ikv_permission;
      IconKeyValueItemView ikvPermission = ViewBindings.findChildViewById(rootView, id);
      if (ikvPermission == null) {
        break missingId;
      }

      id = R.id.ikv_expiration_time;
      IconKeyValueItemView ikvExpirationTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvExpirationTime == null) {
        break missingId;
      }

      return new DialogItemUdiskSetPermissionsBinding((LinearLayout) rootView, ikvPermission, ikvExpirationTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
