/*
 * Binds the activity_udisk_delete_authorize layout: a ConstraintLayout root holding a NavView, a
 * RecyclerView and two AppCompatTextViews, tvCommit and tvEmptyTips. inflate builds the tree and
 * calls bind. bind resolves the four children by id and either returns a binding with every field
 * filled or throws, so callers never receive a binding with a null view.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityUdiskDeleteAuthorizeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView tvCommit;

  @NonNull
  public final AppCompatTextView tvEmptyTips;

  /**
   * Arguments are stored as given, with no lookup or check. Only bind ensures they come from the
   * same tree as rootView.
   */
  public ActivityUdiskDeleteAuthorizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavView navView, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatTextView tvCommit, @NonNull AppCompatTextView tvEmptyTips) {
    this.rootView = rootView;
    this.navView = navView;
    this.recyclerView = recyclerView;
    this.tvCommit = tvCommit;
    this.tvEmptyTips = tvEmptyTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUdiskDeleteAuthorizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching. The caller is left to place
    // getRoot() in the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUdiskDeleteAuthorizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout's own root, which bind
    // casts to ConstraintLayout. With attach true, the return value would be parent instead.
    View root = inflater.inflate(R.layout.activity_udisk_delete_authorize, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUdiskDeleteAuthorizeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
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

      id = R.id.tv_commit;
      AppCompatTextView tvCommit = ViewBindings.findChildViewById(rootView, id);
      if (tvCommit == null) {
        break missingId;
      }

      id = R.id.tv_empty_tips;
      // tvEmptyTips is checked last, so it is only reported as missing when the other three views
      // were all found.
      AppCompatTextView tvEmptyTips = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTips == null) {
        break missingId;
      }

      return new ActivityUdiskDeleteAuthorizeBinding((ConstraintLayout) rootView, navView,
          recyclerView, tvCommit, tvEmptyTips);
    }
    // getResourceName gives the full name in package:type/entry form, ending in id/tv_commit for
    // example, so the message shows a readable name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
