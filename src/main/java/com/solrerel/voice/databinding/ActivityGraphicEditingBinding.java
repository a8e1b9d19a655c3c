/*
 * Binds the activity_graphic_editing layout to a text editor, toolbar frame, navigation bar,
 * picture list and commit text. Unlike most layouts here, its root is a LinearLayoutCompat, which
 * getRoot returns. inflate creates the tree and bind resolves the five children by id in a fixed
 * order. It throws naming the first one missing.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityGraphicEditingBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final FrameLayout toolbarLayout;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView picturesList;

  @NonNull
  public final TextView commitText;

  /**
   * Arguments are stored as given with no checks; they must all come from the same inflated tree
   * for the fields to describe one screen.
   */
  public ActivityGraphicEditingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatEditText editText, @NonNull FrameLayout toolbarLayout,
      @NonNull NavView navView, @NonNull RecyclerView picturesList, @NonNull TextView commitText) {
    this.rootView = rootView;
    this.editText = editText;
    this.toolbarLayout = toolbarLayout;
    this.navView = navView;
    this.picturesList = picturesList;
    this.commitText = commitText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGraphicEditingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGraphicEditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives the layout root; with attach the inflater would
    // return the parent instead.
    View root = inflater.inflate(R.layout.activity_graphic_editing, parent, false);
    // With attachToParent true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGraphicEditingBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookups: editText, ll_toolbar, navView, rv_pictures, tv_commit; the first null
    // breaks out with id still set to that view's id.
    missingId: {
      id = R.id.editText;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      FrameLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rv_pictures;
      RecyclerView picturesList = ViewBindings.findChildViewById(rootView, id);
      if (picturesList == null) {
        break missingId;
      }

      id = R.id.tv_commit;
      TextView commitText = ViewBindings.findChildViewById(rootView, id);
      if (commitText == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new ActivityGraphicEditingBinding((LinearLayoutCompat) rootView, editText,
          toolbarLayout, navView, picturesList, commitText);
    }
    // Example: with editText and ll_toolbar present but navView absent, id is R.id.navView and its
    // resource name is put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
