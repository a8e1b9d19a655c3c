/*
 * Holds typed references to the views of the dialog_iso_alert_full_screen layout. Both inflate
 * overloads build that view tree and pass its root to bind. bind looks up each required child by
 * id in a fixed order and calls the constructor only after all eight are found. If any child is
 * absent it throws, so it never returns a partly filled object.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogIsoAlertFullScreenBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final View hline;

  @NonNull
  public final View line1;

  @NonNull
  public final LinearLayoutCompat llContainer;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vMask;

  /**
   * Stores the given views as they are, with no check that they come from one tree; bind supplies
   * views it has just found under the same root.
   */
  public DialogIsoAlertFullScreenBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnOk, @NonNull View hline,
      @NonNull View line1, @NonNull LinearLayoutCompat llContainer, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle, @NonNull View vMask) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.hline = hline;
    this.line1 = line1;
    this.llContainer = llContainer;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
    this.vMask = vMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIsoAlertFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root gets layout parameters that suit it;
   * attachToRoot is always false, and attaching happens separately through addView, so passing
   * true needs a non-null parent.
   */
  @NonNull
  public static DialogIsoAlertFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_iso_alert_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id; the labeled block is left at the first miss, with id
   * still holding the id that failed. If both btn_ok and tv_title are absent, the message names
   * btn_ok, because it is checked second and tv_title seventh.
   */
  @NonNull
  public static DialogIsoAlertFullScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.hline;
      View hline = ViewBindings.findChildViewById(rootView, id);
      if (hline == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayoutCompat llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_mask;
      View vMask = ViewBindings.findChildViewById(rootView, id);
      if (vMask == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every child is found, so a root of another type fails
      // with ClassCastException rather than the missing-view error.
      return new DialogIsoAlertFullScreenBinding((FrameLayout) rootView, btnCancel, btnOk, hline,
          line1, llContainer, tvMessage, tvTitle, vMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
