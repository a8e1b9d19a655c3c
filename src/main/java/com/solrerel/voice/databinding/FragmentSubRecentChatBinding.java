/*
 * Gives typed access to the fragment_sub_recent_chat layout: a ConstraintLayout root holding an
 * EmptyView, a NavView, a RecentChatRecyclerView and a SmartRefreshLayout. inflate inflates the
 * layout and passes the root to bind, which looks up the four children in a fixed order. It
 * returns a filled binding or throws, naming the first ID it did not find.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.chat.view.RecentChatRecyclerView;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

public final class FragmentSubRecentChatBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecentChatRecyclerView recentChatListView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Assigns the four children and the root as given, with no lookup or check.
   */
  public FragmentSubRecentChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyView emptyView, @NonNull NavView navView,
      @NonNull RecentChatRecyclerView recentChatListView,
      @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.navView = navView;
    this.recentChatListView = recentChatListView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubRecentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller adds getRoot() to a container
    // later if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubRecentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is a separate step that requires parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sub_recent_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubRecentChatBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so the error after the labeled block names the view that was
    // missing.
    int id;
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

      id = R.id.recentChatListView;
      // The found view is cast to the declared custom type on assignment, so a view of some other
      // class with this ID throws ClassCastException rather than breaking out.
      RecentChatRecyclerView recentChatListView = ViewBindings.findChildViewById(rootView, id);
      if (recentChatListView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentSubRecentChatBinding((ConstraintLayout) rootView, emptyView, navView,
          recentChatListView, refreshLayout);
    }
    // For example, if only refreshLayout is missing, the three earlier lookups pass and the
    // message names refreshLayout's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
