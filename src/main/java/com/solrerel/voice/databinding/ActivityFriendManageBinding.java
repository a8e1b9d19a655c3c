/*
 * Binds the activity_friend_manage layout to a delete button, a friend list view and a navigation
 * bar, held beside the ConstraintLayout root. inflate builds the tree and passes its root to bind,
 * which finds the three children by id in order. It throws naming the first id it cannot find.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView;
import com.solrerel.voice.view.NavView;

public final class ActivityFriendManageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final ChatTrans2FriendListView friendListView;

  @NonNull
  public final NavView navView;

  public ActivityFriendManageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deleteButton, @NonNull ChatTrans2FriendListView friendListView,
      @NonNull NavView navView) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.friendListView = friendListView;
    this.navView = navView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFriendManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFriendManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not given to the inflater because with true it would return the parent,
    // not the root bind needs. The root is added afterwards, and a null parent then fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_friend_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFriendManageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btn_delete, friendListView, navView; a break skips the constructor and falls
    // through to the exception.
    missingId: {
      id = R.id.btn_delete;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.friendListView;
      ChatTrans2FriendListView friendListView = ViewBindings.findChildViewById(rootView, id);
      if (friendListView == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityFriendManageBinding((ConstraintLayout) rootView, deleteButton,
          friendListView, navView);
    }
    // Example: if btn_delete is found but friendListView is not, id is R.id.friendListView and the
    // exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
