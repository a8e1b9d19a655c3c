/*
 * Holds typed references to the two required children of the activity_mobile_contacts layout, a
 * NewFriendListView and a NavView. inflate builds the tree, and bind checks both ids before
 * building the instance.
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
import com.solrerel.voice.module.speaker.contact.view.NewFriendListView;
import com.solrerel.voice.view.NavView;

public final class ActivityMobileContactsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A custom list view type from the contact module's package; the binding holds it without
   * configuring it.
   */
  @NonNull
  public final NewFriendListView friendListView;

  @NonNull
  public final NavView navView;

  public ActivityMobileContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull NewFriendListView friendListView, @NonNull NavView navView) {
    this.rootView = rootView;
    this.friendListView = friendListView;
    this.navView = navView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMobileContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the root to parent only when attachToParent is true, so
   * bind always gets the layout root; that case needs a non-null parent.
   */
  @NonNull
  public static ActivityMobileContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mobile_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMobileContactsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // friendListView is checked before navView, so if both are missing the exception names
    // friendListView.
    missingId: {
      id = R.id.friendListView;
      NewFriendListView friendListView = ViewBindings.findChildViewById(rootView, id);
      if (friendListView == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; otherwise ClassCastException is
      // thrown here.
      return new ActivityMobileContactsBinding((ConstraintLayout) rootView, friendListView, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
