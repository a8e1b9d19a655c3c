/*
 * Gives typed access to the two children of the dialog_item_download_progress layout, a
 * ContentLoadingProgressBar and a TextView, under a ConstraintLayout root. Inflating ends in bind,
 * which returns only when both are present.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogItemDownloadProgressBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar pbDownload;

  @NonNull
  public final TextView tvPercent;

  public DialogItemDownloadProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentLoadingProgressBar pbDownload, @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.pbDownload = pbDownload;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation; the view is added to it afterwards by
   * addView, and only when attachToParent is true, which then needs parent to be non-null.
   */
  @NonNull
  public static DialogItemDownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_download_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks pb_download first and tv_percent second; at the first one not found below rootView the
   * block is left with id set to it, and the name of that id goes into the thrown
   * NullPointerException's message.
   */
  @NonNull
  public static DialogItemDownloadProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pb_download;
      ContentLoadingProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a ConstraintLayout for the cast
      // to hold.
      return new DialogItemDownloadProgressBinding((ConstraintLayout) rootView, pbDownload,
          tvPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
