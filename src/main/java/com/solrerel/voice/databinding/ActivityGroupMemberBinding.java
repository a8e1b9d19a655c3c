/*
 * Binds the activity_group_member layout to a divider, a search field, a member grid and a
 * navigation bar under a ConstraintLayout root. inflate builds the tree and hands the root to
 * bind. bind looks up each child by id, starting with the divider, and throws naming the first one
 * missing.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.group.view.GroupMemberGridView;
import com.solrerel.voice.view.NavView;

public final class ActivityGroupMemberBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText searchEditText;

  @NonNull
  public final GroupMemberGridView memberGrid;

  @NonNull
  public final NavView navView;

  @NonNull
  public final View dividerView;

  /**
   * dividerView is the second parameter but the last field, so a caller passing views by position
   * must follow this signature, not the field list.
   */
  public ActivityGroupMemberBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull AppCompatEditText searchEditText, @NonNull GroupMemberGridView memberGrid,
      @NonNull NavView navView) {
    this.rootView = rootView;
    this.searchEditText = searchEditText;
    this.memberGrid = memberGrid;
    this.navView = navView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the layout root; attaching happens
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupMemberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider1 is looked up first, so a layout without it fails before the search field, grid or
      // nav bar is checked.
      id = R.id.divider1;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.et_search;
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.groupMemberGridView;
      GroupMemberGridView memberGrid = ViewBindings.findChildViewById(rootView, id);
      if (memberGrid == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // Cast fails with ClassCastException unless the layout root is a ConstraintLayout.
      return new ActivityGroupMemberBinding((ConstraintLayout) rootView, dividerView, searchEditText,
          memberGrid, navView);
    }
    // Example: if divider1 and et_search exist but groupMemberGridView does not, id is
    // R.id.groupMemberGridView and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
