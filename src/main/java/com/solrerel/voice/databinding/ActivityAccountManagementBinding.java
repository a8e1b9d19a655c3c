/*
 * Holds typed references to the views of the account management layout, whose root is a
 * SlidingDrawer. inflate builds the layout and hands its root to bind. bind looks up each required
 * child by id and either returns a filled binding or throws, naming the first id it could not
 * find. The root drawer is stored twice, as rootView and as drawerView.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

public final class ActivityAccountManagementBinding implements ViewBinding {
  @NonNull
  public final SlidingDrawer rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Bound to the child whose id is R.id.rootView, not to the binding's root view.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SlidingDrawer drawerView;

  public ActivityAccountManagementBinding(@NonNull SlidingDrawer rootView,
      @NonNull EmptyView emptyView, @NonNull NavView navView, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull ConstraintLayout rootLayout,
      @NonNull SlidingDrawer drawerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.navView = navView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.rootLayout = rootLayout;
    this.drawerView = drawerView;
  }

  @Override
  @NonNull
  public SlidingDrawer getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation, so inflate returns the new layout root rather
    // than the parent; attaching, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_account_management, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountManagementBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so the error path after the block can name the view that was
    // missing.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the return; control reaches
    // the constructor only when all five children are found.
    missingId: {
      id = R.id.emptyView;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rootView;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The root itself must be a SlidingDrawer; any other view type fails here with a
      // ClassCastException instead of the missing-id error.
      SlidingDrawer drawerView = (SlidingDrawer) rootView;

      return new ActivityAccountManagementBinding((SlidingDrawer) rootView, emptyView, navView,
          recyclerView, refreshLayout, rootLayout, drawerView);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
