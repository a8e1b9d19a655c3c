/*
 * Binds the activity_web layout: a ConstraintLayout root with nine children, including a WebView,
 * a ContentLoadingProgressBar, a NavView, a FrameLayout, and a load-error group made of a
 * ConstraintLayout, an image and a TextView. The inflate overloads build the tree and hand the
 * root to bind. bind resolves each child by id in a fixed order and constructs the binding only
 * when all nine are present; otherwise it throws with the first missing id. Nothing here
 * configures the WebView or decides which views are visible. That is left to the code using the
 * binding.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoadError;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView ivLoadError;

  @NonNull
  public final NavView navView;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvLoadError;

  @NonNull
  public final WebView webView;

  /**
   * The constructor performs no lookups or checks. A binding built directly, rather than through
   * bind, is only as complete as its arguments.
   */
  public ActivityWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoadError, @NonNull FrameLayout frameLayout,
      @NonNull Guideline guideline1, @NonNull AppCompatImageView ivLoadError,
      @NonNull NavView navView, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull TextView text, @NonNull TextView tvLoadError, @NonNull WebView webView) {
    this.rootView = rootView;
    this.clLoadError = clLoadError;
    this.frameLayout = frameLayout;
    this.guideline1 = guideline1;
    this.ivLoadError = ivLoadError;
    this.navView = navView;
    this.progressBar = progressBar;
    this.text = text;
    this.tvLoadError = tvLoadError;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed and nothing is attached. The caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout's own root. Attaching happens separately
    // below when requested.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookups run in this sequence, so with both cl_load_error and webView missing, the
      // message names cl_load_error.
      id = R.id.cl_load_error;
      ConstraintLayout clLoadError = ViewBindings.findChildViewById(rootView, id);
      if (clLoadError == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_load_error;
      AppCompatImageView ivLoadError = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadError == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // The view with this id must be a ContentLoadingProgressBar. A plain ProgressBar with the
      // same id throws ClassCastException at this assignment.
      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The id comes from the app's own R class, so it is this layout's text view and not a
      // platform id.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.tv_load_error;
      TextView tvLoadError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadError == null) {
        break missingId;
      }

      id = R.id.webView;
      // The WebView is checked last, so a layout lacking only the WebView still passes all eight
      // earlier lookups before failing here.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ActivityWebBinding((ConstraintLayout) rootView, clLoadError, frameLayout,
          guideline1, ivLoadError, navView, progressBar, text, tvLoadError, webView);
    }
    // Reached only by a break, so id names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
