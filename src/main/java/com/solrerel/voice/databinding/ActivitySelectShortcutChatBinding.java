/*
 * Wraps the activity_select_shortcut_chat layout in an object holding its ConstraintLayout root
 * and fourteen required descendant views, among them custom friend and group list views. Both
 * inflate overloads inflate the layout and route the new root through bind. bind resolves every id
 * in declaration order and builds the binding only if all are found; otherwise it throws with the
 * resource name of the first absent id. The fields are final and are set once by the constructor.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IndexFriendListView;
import com.solrerel.voice.view.IndexGroupListView;

public final class ActivitySelectShortcutChatBinding implements ViewBinding {
  /**
   * This is the object given to bind after a cast; getRoot returns it unchanged.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final FrameLayout flSearchInput;

  /**
   * bind only checks that a view with this id exists and can be cast to IndexFriendListView; it
   * sets nothing on it.
   */
  @NonNull
  public final IndexFriendListView friendListView;

  @NonNull
  public final IndexGroupListView groupListView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final FrameLayout llToolbar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvFriendListTip;

  @NonNull
  public final TextView tvGroupListTip;

  @NonNull
  public final TextView tvJumpGroup;

  @NonNull
  public final TextView tvNone;

  /**
   * Assigns the views exactly as passed, with no null checks. The non-null guarantee for all
   * fourteen views comes from bind, not from here.
   */
  public ActivitySelectShortcutChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etSearch, @NonNull FrameLayout flSearchInput,
      @NonNull IndexFriendListView friendListView, @NonNull IndexGroupListView groupListView,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivClear,
      @NonNull AppCompatImageView ivSearch, @NonNull LinearLayout llLoading,
      @NonNull FrameLayout llToolbar, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvFriendListTip, @NonNull TextView tvGroupListTip,
      @NonNull TextView tvJumpGroup, @NonNull TextView tvNone) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.flSearchInput = flSearchInput;
    this.friendListView = friendListView;
    this.groupListView = groupListView;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivSearch = ivSearch;
    this.llLoading = llLoading;
    this.llToolbar = llToolbar;
    this.scrollView = scrollView;
    this.tvFriendListTip = tvFriendListTip;
    this.tvGroupListTip = tvGroupListTip;
    this.tvJumpGroup = tvJumpGroup;
    this.tvNone = tvNone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectShortcutChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false; the root is left
    // unattached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectShortcutChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only shapes the layout params. Attaching
    // happens in the branch below, and only when it is asked for.
    View root = inflater.inflate(R.layout.activity_select_shortcut_chat, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectShortcutChatBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.et_search;
      // findChildViewById searches the children of rootView and returns null if rootView is not a
      // ViewGroup. In that case bind stops at this first lookup, et_search.
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fl_search_input;
      FrameLayout flSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (flSearchInput == null) {
        break missingId;
      }

      // The lookup's type comes from the variable, so a view with id friendListView of another
      // class throws ClassCastException here rather than being reported as missing.
      id = R.id.friendListView;
      IndexFriendListView friendListView = ViewBindings.findChildViewById(rootView, id);
      if (friendListView == null) {
        break missingId;
      }

      id = R.id.groupListView;
      IndexGroupListView groupListView = ViewBindings.findChildViewById(rootView, id);
      if (groupListView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      FrameLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      // A view missing further down, such as scroll_view, is reported only if every earlier lookup
      // succeeded, because bind stops at the first miss.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_friend_list_tip;
      TextView tvFriendListTip = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendListTip == null) {
        break missingId;
      }

      id = R.id.tv_group_list_tip;
      TextView tvGroupListTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupListTip == null) {
        break missingId;
      }

      id = R.id.tv_jump_group;
      TextView tvJumpGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvJumpGroup == null) {
        break missingId;
      }

      id = R.id.tv_none;
      TextView tvNone = ViewBindings.findChildViewById(rootView, id);
      if (tvNone == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views. The root cast fails with
      // ClassCastException if the layout's top view is not a ConstraintLayout.
      return new ActivitySelectShortcutChatBinding((ConstraintLayout) rootView, etSearch,
          flSearchInput, friendListView, groupListView, ivBack, ivClear, ivSearch, llLoading,
          llToolbar, scrollView, tvFriendListTip, tvGroupListTip, tvJumpGroup, tvNone);
    }
    // id still holds the value set just before the failed check. For example, if both
    // friendListView and tv_none are absent, only friendListView is reported, because it is
    // checked third and the block is left there.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of null being returned, so no caller can hold a binding with
    // some views unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
