/*
 * Wraps the activity_favorites layout so callers get its nine named child views as typed final
 * fields instead of looking each one up. Either inflate overload builds the view tree and passes
 * its root to bind. bind finds each required child by id in a fixed order and builds the binding
 * only when every one is present. A missing child stops the search and raises an exception naming
 * that id, so a constructed binding never holds a null view from bind.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

import net.evdenex.imui.msglist.messages.MessageList;

public final class ActivityFavoritesBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final TextView commitText;

  @NonNull
  public final AppCompatEditText searchEditText;

  @NonNull
  public final TextView emptyTipText;

  @NonNull
  public final AppCompatImageView clearImage;

  @NonNull
  public final AppCompatImageView searchImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MessageList messageList;

  @NonNull
  public final FrameLayout toolLayout;

  public ActivityFavoritesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText searchEditText, @NonNull FrameLayout toolLayout,
      @NonNull AppCompatImageView backImage, @NonNull AppCompatImageView clearImage,
      @NonNull AppCompatImageView searchImage, @NonNull MessageList messageList,
      @NonNull TextView commitText, @NonNull TextView emptyTipText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.commitText = commitText;
    this.searchEditText = searchEditText;
    this.emptyTipText = emptyTipText;
    this.clearImage = clearImage;
    this.searchImage = searchImage;
    this.titleText = titleText;
    this.messageList = messageList;
    this.toolLayout = toolLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater. With true, the inflater would return the
    // parent instead of the layout root, and bind would then search the wrong view. Adding the
    // root by hand keeps bind working on the layout's own root in both cases.
    View root = inflater.inflate(R.layout.activity_favorites, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavoritesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it still knows which lookup failed.
    int id;
    missingId: {
      id = R.id.et_search;
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.fl_tool;
      FrameLayout toolLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolLayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView clearImage = ViewBindings.findChildViewById(rootView, id);
      if (clearImage == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.msg_list;
      MessageList messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.tv_commit;
      TextView commitText = ViewBindings.findChildViewById(rootView, id);
      if (commitText == null) {
        break missingId;
      }

      id = R.id.tv_empty_tip;
      TextView emptyTipText = ViewBindings.findChildViewById(rootView, id);
      if (emptyTipText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivityFavoritesBinding((ConstraintLayout) rootView, searchEditText, toolLayout,
          backImage, clearImage, searchImage, messageList, commitText, emptyTipText, titleText);
    }
    // Reached only through a break, so id still holds the failed lookup. For example, if et_search
    // is found but fl_tool is not, id stays R.id.fl_tool and the message ends with a name of the
    // form package:id/fl_tool.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
