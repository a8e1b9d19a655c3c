/*
 * Binds the dialog_item_apply_join_group layout: inflating, or passing an existing root, goes
 * through bind, which requires the two children ikv_choose_role and tv_message before it builds
 * the object whose fields hold them.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;

public final class DialogItemApplyJoinGroupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final IconKeyValueItemView ikvChooseRole;

  @NonNull
  public final AppCompatTextView tvMessage;

  /**
   * Fields are final and set only here, so each binding stays tied to the views it was made with.
   */
  public DialogItemApplyJoinGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconKeyValueItemView ikvChooseRole, @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.ikvChooseRole = ikvChooseRole;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemApplyJoinGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for the root, so
    // the layout_* attributes on the root are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemApplyJoinGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_apply_join_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemApplyJoinGroupBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is ikv_choose_role, then tv_message; if both are missing, the exception names
    // ikv_choose_role.
    missingId: {
      id = R.id.ikv_choose_role;
      IconKeyValueItemView ikvChooseRole = ViewBindings.findChildViewById(rootView, id);
      if (ikvChooseRole == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after both
      // children were found.
      return new DialogItemApplyJoinGroupBinding((ConstraintLayout) rootView, ikvChooseRole,
          tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
