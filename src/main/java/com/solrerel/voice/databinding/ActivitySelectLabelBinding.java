/*
 * Wraps the activity_select_label layout in an object holding its root and four required child
 * views in final fields. Both inflate overloads inflate that layout and pass the new root to bind.
 * bind looks each child up by id in a fixed order, then either builds the binding or throws with
 * the first id it could not find.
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

public final class ActivitySelectLabelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView rvLabels;

  @NonNull
  public final AppCompatTextView tvAllLabels;

  @NonNull
  public final AppCompatTextView tvManagement;

  public ActivitySelectLabelBinding(@NonNull ConstraintLayout rootView, @NonNull NavView navView,
      @NonNull RecyclerView rvLabels, @NonNull AppCompatTextView tvAllLabels,
      @NonNull AppCompatTextView tvManagement) {
    this.rootView = rootView;
    this.navView = navView;
    this.rvLabels = rvLabels;
    this.tvAllLabels = tvAllLabels;
    this.tvManagement = tvManagement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there are no parent-supplied layout params and nothing is attached; the
    // caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is wanted, so parent only supplies layout params
    // and the view is attached once, by addView below.
    View root = inflater.inflate(R.layout.activity_select_label, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectLabelBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.navView;
      // findChildViewById searches the children of rootView, not rootView itself. The view's class
      // comes from the variable's type, so a view with this id but another class throws
      // ClassCastException rather than counting as missing.
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rv_labels;
      RecyclerView rvLabels = ViewBindings.findChildViewById(rootView, id);
      if (rvLabels == null) {
        break missingId;
      }

      id = R.id.tv_all_labels;
      AppCompatTextView tvAllLabels = ViewBindings.findChildViewById(rootView, id);
      if (tvAllLabels == null) {
        break missingId;
      }

      id = R.id.tv_management;
      AppCompatTextView tvManagement = ViewBindings.findChildViewById(rootView, id);
      if (tvManagement == null) {
        break missingId;
      }

      return new ActivitySelectLabelBinding((ConstraintLayout) rootView, navView, rvLabels,
          tvAllLabels, tvManagement);
    }
    // getResourceName turns the bare integer into a readable name, so a missing tv_management is
    // reported by a name ending in id/tv_management.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
