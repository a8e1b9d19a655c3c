/*
 * Gives typed fields for the six children of the dialog_item_qr_code_duration_picker layout: a
 * Guideline, two DatePickerViews and three TextViews under a ConstraintLayout. Every inflate path
 * leads into bind. bind checks the children one by one and constructs the binding only when all
 * six are found.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.DatePickerView;

public final class DialogItemQrCodeDurationPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The Guideline is looked up like the other children, so the layout must keep its id or bind
   * fails, even though a Guideline draws nothing.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final DatePickerView npDay;

  @NonNull
  public final DatePickerView npHours;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  public DialogItemQrCodeDurationPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline1, @NonNull DatePickerView npDay,
      @NonNull DatePickerView npHours, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.guideline1 = guideline1;
    this.npDay = npDay;
    this.npHours = npHours;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemQrCodeDurationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for layout parameters; addView attaches the root
   * afterwards when requested, and that step requires parent to be non-null.
   */
  @NonNull
  public static DialogItemQrCodeDurationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_qr_code_duration_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemQrCodeDurationPickerBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups run in the order guideline1, np_day, np_hours, tv_cancel, tv_confirm, tv_title;
    // if np_hours and everything after it are missing, the error mentions np_hours only. id is
    // declared outside the block so the throw after it can read which lookup failed.
    missingId: {
      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.np_day;
      DatePickerView npDay = ViewBindings.findChildViewById(rootView, id);
      if (npDay == null) {
        break missingId;
      }

      id = R.id.np_hours;
      DatePickerView npHours = ViewBindings.findChildViewById(rootView, id);
      if (npHours == null) {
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

      // The cast of the root to ConstraintLayout comes last, after all six lookups.
      return new DialogItemQrCodeDurationPickerBinding((ConstraintLayout) rootView, guideline1,
          npDay, npHours, tvCancel, tvConfirm, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
