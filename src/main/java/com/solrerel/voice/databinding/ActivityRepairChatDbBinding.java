/*
 * Holds typed references to the four required children of the activity_repair_chat_db layout.
 * inflate builds the tree and bind looks them up, returning the instance only when all exist.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityRepairChatDbBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The field is named NavView, the same as its type; inside this class the word means the field
   * in expressions and the class in declarations.
   */
  @NonNull
  public final NavView NavView;

  @NonNull
  public final AppCompatButton btnRepair;

  @NonNull
  public final AppCompatImageView image1;

  @NonNull
  public final AppCompatTextView text1;

  public ActivityRepairChatDbBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavView NavView, @NonNull AppCompatButton btnRepair,
      @NonNull AppCompatImageView image1, @NonNull AppCompatTextView text1) {
    this.rootView = rootView;
    this.NavView = NavView;
    this.btnRepair = btnRepair;
    this.image1 = image1;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRepairChatDbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is always inflated detached and added to parent by hand when attachToParent is true,
   * which needs a non-null parent; this keeps the layout root, not parent, as bind's argument.
   */
  @NonNull
  public static ActivityRepairChatDbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_repair_chat_db, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRepairChatDbBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // Lookup order is NavView, btn_repair, image1, text1; because id is set before each lookup,
    // the first one missing is the one named in the exception.
    missingId: {
      id = R.id.NavView;
      NavView NavView = ViewBindings.findChildViewById(rootView, id);
      if (NavView == null) {
        break missingId;
      }

      id = R.id.btn_repair;
      AppCompatButton btnRepair = ViewBindings.findChildViewById(rootView, id);
      if (btnRepair == null) {
        break missingId;
      }

      id = R.id.image1;
      AppCompatImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new ActivityRepairChatDbBinding((ConstraintLayout) rootView, NavView, btnRepair, image1,
          text1);
    }
    // getResourceName converts the int id to its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
