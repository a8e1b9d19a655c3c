/*
 * Exposes the activity_edit_tag layout's ConstraintLayout root and eleven child views through
 * final fields. The inflate overloads inflate the layout and pass its root to bind. Bind fetches
 * each child by ID, in the same order as the fields, and calls the constructor only when every one
 * is found. Otherwise it throws with the name of the first missing ID. Nothing here reads or
 * changes the state of any view.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityEditTagBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnDeleteTag;

  @NonNull
  public final AppCompatEditText etTag;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout llEditTag;

  @NonNull
  public final FrameLayout llToolbar;

  @NonNull
  public final NavView navView;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Only the RecyclerView reference is held; this class sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvMembers;

  @NonNull
  public final TextView tvCommit;

  @NonNull
  public final AppCompatTextView tvEditTagTips;

  @NonNull
  public final AppCompatTextView tvMembers;

  @NonNull
  public final AppCompatTextView tvTagName;

  /**
   * Assigns the twelve references as given, without null checks; bind is the route that verifies
   * them first.
   */
  public ActivityEditTagBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnDeleteTag, @NonNull AppCompatEditText etTag,
      @NonNull ConstraintLayout llEditTag, @NonNull FrameLayout llToolbar, @NonNull NavView navView,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rvMembers,
      @NonNull TextView tvCommit, @NonNull AppCompatTextView tvEditTagTips,
      @NonNull AppCompatTextView tvMembers, @NonNull AppCompatTextView tvTagName) {
    this.rootView = rootView;
    this.btnDeleteTag = btnDeleteTag;
    this.etTag = etTag;
    this.llEditTag = llEditTag;
    this.llToolbar = llToolbar;
    this.navView = navView;
    this.nestedScrollView = nestedScrollView;
    this.rvMembers = rvMembers;
    this.tvCommit = tvCommit;
    this.tvEditTagTips = tvEditTagTips;
    this.tvMembers = tvMembers;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditTagBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root's layout_* attributes are dropped, the usual choice
    // for an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout's own root; attaching afterwards keeps
    // bind working on that root instead of on parent.
    View root = inflater.inflate(R.layout.activity_edit_tag, parent, false);
    // parent must be non-null on this path, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditTagBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it identifies the view that was not found.
    int id;
    // The first null ends the block; if both et_tag and tv_commit were missing, the message would
    // name et_tag, the earlier lookup.
    missingId: {
      id = R.id.btn_delete_tag;
      AppCompatButton btnDeleteTag = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteTag == null) {
        break missingId;
      }

      id = R.id.et_tag;
      AppCompatEditText etTag = ViewBindings.findChildViewById(rootView, id);
      if (etTag == null) {
        break missingId;
      }

      id = R.id.ll_edit_tag;
      ConstraintLayout llEditTag = ViewBindings.findChildViewById(rootView, id);
      if (llEditTag == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      FrameLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rv_members;
      // The assignment checks the found view's type; a view under rv_members that is not a
      // RecyclerView throws ClassCastException here instead of the missing-view error.
      RecyclerView rvMembers = ViewBindings.findChildViewById(rootView, id);
      if (rvMembers == null) {
        break missingId;
      }

      id = R.id.tv_commit;
      TextView tvCommit = ViewBindings.findChildViewById(rootView, id);
      if (tvCommit == null) {
        break missingId;
      }

      id = R.id.tv_edit_tag_tips;
      AppCompatTextView tvEditTagTips = ViewBindings.findChildViewById(rootView, id);
      if (tvEditTagTips == null) {
        break missingId;
      }

      id = R.id.tv_members;
      AppCompatTextView tvMembers = ViewBindings.findChildViewById(rootView, id);
      if (tvMembers == null) {
        break missingId;
      }

      id = R.id.tv_tag_name;
      AppCompatTextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // Casting rootView requires the layout's top-level element to be a ConstraintLayout.
      return new ActivityEditTagBinding((ConstraintLayout) rootView, btnDeleteTag, etTag, llEditTag,
          llToolbar, navView, nestedScrollView, rvMembers, tvCommit, tvEditTagTips, tvMembers,
          tvTagName);
    }
    // Converts the ID to a name such as "com.solrerel.voice:id/et_tag" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception stops construction, so callers never receive a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
