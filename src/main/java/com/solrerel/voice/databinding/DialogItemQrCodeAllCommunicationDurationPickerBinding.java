/*
 * Wraps the dialog_item_qr_code_all_communication_duration_picker layout: a ConstraintLayout root
 * holding one DatePickerView and three TextViews. Callers inflate it or bind an existing tree.
 * bind checks that all four children exist before building the object, so every instance it
 * returns has all four fields set.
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
import com.solrerel.voice.view.DatePickerView;

public final class DialogItemQrCodeAllCommunicationDurationPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DatePickerView npMinutes;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  /**
   * Does no checks of its own; callers using it directly instead of bind take over the guarantee
   * that the views exist and belong together.
   */
  public DialogItemQrCodeAllCommunicationDurationPickerBinding(
      @NonNull ConstraintLayout rootView, @NonNull DatePickerView npMinutes,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.npMinutes = npMinutes;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the root comes back detached and without layout
   * parameters from a parent.
   */
  @NonNull
  public static DialogItemQrCodeAllCommunicationDurationPickerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemQrCodeAllCommunicationDurationPickerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false whatever the caller asked, so inflate returns the layout root itself
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.dialog_item_qr_code_all_communication_duration_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemQrCodeAllCommunicationDurationPickerBinding bind(@NonNull View rootView) {
    int id;
    // Order is np_minutes, tv_cancel, tv_confirm, tv_title; with tv_cancel and tv_title both
    // absent, bind reports tv_cancel and never looks for the rest.
    missingId: {
      id = R.id.np_minutes;
      DatePickerView npMinutes = ViewBindings.findChildViewById(rootView, id);
      if (npMinutes == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogItemQrCodeAllCommunicationDurationPickerBinding((ConstraintLayout) rootView,
          npMinutes, tvCancel, tvConfirm, tvTitle);
    }
    // Reached only through a break, so id names a missing child; getResourceName gives its
    // readable form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
