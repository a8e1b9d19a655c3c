/*
 * Gives typed access to the layout_scaffold layout: a ConstraintLayout root and fourteen children
 * found by ID, among them image and text views, two nested containers, a marquee text view and
 * three views kept as plain View. Only the three-argument inflate exists here, so callers must
 * always state a parent, which may be null, and whether to attach to it. inflate passes the root
 * to bind, which checks all fourteen IDs in a fixed order and either builds the binding or throws,
 * naming the first one missing. Fields are final and set only by the constructor.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.AlwaysMarqueeTextView;

public final class LayoutScaffoldBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnLeftIcon;

  @NonNull
  public final AppCompatImageView btnRightIcon;

  @NonNull
  public final AppCompatImageView btnRightIcon2;

  @NonNull
  public final TextView btnRightText;

  /**
   * A FrameLayout, so any views placed in it are stacked rather than arranged by constraints.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final AppCompatImageView ivTitleLeftIcon;

  @NonNull
  public final AppCompatImageView ivTitleRightIcon;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  /**
   * Declared with the custom AlwaysMarqueeTextView type, so the view with ID toolbar_title must be
   * of that class for bind to succeed.
   */
  @NonNull
  public final AlwaysMarqueeTextView toolbarTitle;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * This and the next two fields are typed as plain View, so only View methods are available on
   * them without a cast, and bind accepts any widget class for their IDs.
   */
  @NonNull
  public final View vNavigationBarSpace;

  @NonNull
  public final View vStatusBarSpace;

  @NonNull
  public final View vUnreadTip;

  /**
   * Arguments are positional and several share a type, so their order must match the field order;
   * two AppCompatImageView arguments swapped by mistake would still compile.
   */
  public LayoutScaffoldBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnLeftIcon, @NonNull AppCompatImageView btnRightIcon,
      @NonNull AppCompatImageView btnRightIcon2, @NonNull TextView btnRightText,
      @NonNull FrameLayout contentContainer, @NonNull AppCompatImageView ivTitleLeftIcon,
      @NonNull AppCompatImageView ivTitleRightIcon, @NonNull LinearLayout llTitle,
      @NonNull ConstraintLayout toolbarContainer, @NonNull AlwaysMarqueeTextView toolbarTitle,
      @NonNull TextView tvSubtitle, @NonNull View vNavigationBarSpace, @NonNull View vStatusBarSpace,
      @NonNull View vUnreadTip) {
    this.rootView = rootView;
    this.btnLeftIcon = btnLeftIcon;
    this.btnRightIcon = btnRightIcon;
    this.btnRightIcon2 = btnRightIcon2;
    this.btnRightText = btnRightText;
    this.contentContainer = contentContainer;
    this.ivTitleLeftIcon = ivTitleLeftIcon;
    this.ivTitleRightIcon = ivTitleRightIcon;
    this.llTitle = llTitle;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitle = toolbarTitle;
    this.tvSubtitle = tvSubtitle;
    this.vNavigationBarSpace = vNavigationBarSpace;
    this.vStatusBarSpace = vStatusBarSpace;
    this.vUnreadTip = vUnreadTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScaffoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout params for the root; with attachToParent true it must
    // be non-null, or the addView below fails.
    View root = inflater.inflate(R.layout.layout_scaffold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScaffoldBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress; it is read only after the labeled block is
    // left early.
    int id;
    // Every lookup that returns null breaks out of this block, so the return inside runs only when
    // all fourteen children exist.
    missingId: {
      id = R.id.btn_left_icon;
      AppCompatImageView btnLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftIcon == null) {
        break missingId;
      }

      id = R.id.btn_right_icon;
      AppCompatImageView btnRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnRightIcon == null) {
        break missingId;
      }

      id = R.id.btn_right_icon2;
      AppCompatImageView btnRightIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (btnRightIcon2 == null) {
        break missingId;
      }

      id = R.id.btn_right_text;
      TextView btnRightText = ViewBindings.findChildViewById(rootView, id);
      if (btnRightText == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.iv_title_left_icon;
      AppCompatImageView ivTitleLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleLeftIcon == null) {
        break missingId;
      }

      id = R.id.iv_title_right_icon;
      AppCompatImageView ivTitleRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleRightIcon == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // llTitle is a LinearLayout nested in the layout; if the view with this ID is of another
      // class, the assignment throws ClassCastException.
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      ConstraintLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      // The assignment checks the found view against the custom type, so a plain TextView with
      // this ID fails with ClassCastException instead of leaving the block.
      AlwaysMarqueeTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.v_navigation_bar_space;
      // Typed as View, so whatever widget has this ID is accepted as long as it exists.
      View vNavigationBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (vNavigationBarSpace == null) {
        break missingId;
      }

      id = R.id.v_status_bar_space;
      View vStatusBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBarSpace == null) {
        break missingId;
      }

      id = R.id.v_unread_tip;
      // Last lookup in the sequence; if it succeeds, every required child has been found.
      View vUnreadTip = ViewBindings.findChildViewById(rootView, id);
      if (vUnreadTip == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; the arguments follow the constructor's
      // field order exactly.
      return new LayoutScaffoldBinding((ConstraintLayout) rootView, btnLeftIcon, btnRightIcon,
          btnRightIcon2, btnRightText, contentContainer, ivTitleLeftIcon, ivTitleRightIcon,
          llTitle, toolbarContainer, toolbarTitle, tvSubtitle, vNavigationBarSpace, vStatusBarSpace,
          vUnreadTip);
    }
    // Example: if only v_unread_tip is absent, the thirteen earlier lookups succeed, id is
    // R.id.v_unread_tip, and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
