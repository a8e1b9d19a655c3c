/*
 * Gives typed access to the six views of the activity_photo_recognizer layout: the
 * ConstraintLayout root and five children found by ID. Callers normally go through inflate, which
 * inflates the layout and passes the new root to bind; bind can also be called on a view that is
 * already inflated. bind looks up the children in a fixed order and either builds the binding or
 * throws, naming the first ID it could not find. All fields are final and set once in the
 * constructor.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.ViewfinderView;

public final class ActivityPhotoRecognizerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView vStatusBar;

  @NonNull
  public final ViewfinderView viewfinderView;

  /**
   * Only stores the references and does no lookup or null check, so a direct caller must pass
   * views that really belong together.
   */
  public ActivityPhotoRecognizerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnClose, @NonNull AppCompatImageView imageView,
      @NonNull PreviewView previewView, @NonNull TextView vStatusBar,
      @NonNull ViewfinderView viewfinderView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.imageView = imageView;
    this.previewView = previewView;
    this.vStatusBar = vStatusBar;
    this.viewfinderView = viewfinderView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoRecognizerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and false: the root gets no layout params from a parent and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoRecognizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, and
    // attaching is done as a separate step below; with attachToParent true, parent must be
    // non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_photo_recognizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoRecognizerBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so when the block is left early the
    // message below names exactly the view that failed.
    int id;
    // Any lookup that returns null breaks out of this labeled block, so the return inside runs
    // only when all five children were found.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.v_status_bar;
      TextView vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      id = R.id.viewfinderView;
      ViewfinderView viewfinderView = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ActivityPhotoRecognizerBinding((ConstraintLayout) rootView, btnClose, imageView,
          previewView, vStatusBar, viewfinderView);
    }
    // Reached only after a failed lookup; for example, if previewView is absent, the first two
    // lookups succeed, id is R.id.previewView, and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
