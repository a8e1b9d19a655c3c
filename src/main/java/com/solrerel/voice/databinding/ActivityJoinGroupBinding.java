/*
 * Binds the activity_join_group layout to a join button, a code entry field, a navigation bar and
 * a label text under a ConstraintLayout root. inflate builds the tree and hands its root to bind.
 * bind finds the four children by id in order and throws naming the first one missing.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.CodeEditText;
import com.solrerel.voice.view.NavView;

public final class ActivityJoinGroupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CodeEditText codeEditText;

  @NonNull
  public final NavView navView;

  @NonNull
  public final TextView joinButton;

  @NonNull
  public final TextView labelText;

  /**
   * joinButton comes second among parameters but fourth among fields; positional callers must
   * match this signature, not the field order.
   */
  public ActivityJoinGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView joinButton, @NonNull CodeEditText codeEditText, @NonNull NavView navView,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.codeEditText = codeEditText;
    this.navView = navView;
    this.joinButton = joinButton;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJoinGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJoinGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout root; attaching afterwards needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_join_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJoinGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_join;
      TextView joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.codeEditText;
      CodeEditText codeEditText = ViewBindings.findChildViewById(rootView, id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // tv_1 is required like the others; a layout without it fails here even when the button,
      // code field and nav bar were all found.
      id = R.id.tv_1;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the layout's root element
      // differs.
      return new ActivityJoinGroupBinding((ConstraintLayout) rootView, joinButton, codeEditText,
          navView, labelText);
    }
    // Example: with btn_join present but codeEditText absent, id is R.id.codeEditText and its
    // resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
