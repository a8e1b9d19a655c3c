/*
 * Holds typed references to the views of the activity_temp_session_qr_code layout: its
 * ConstraintLayout root plus seven children, among them a RecyclerView, a NavView, a
 * FloatingActionButton and a Guideline. Either inflate overload builds the view tree from that
 * layout and passes its root to bind. bind can also be called on a tree that already exists. It
 * fetches each child by id in a fixed order and returns a binding only when all seven are present,
 * so no field of a returned binding is null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityTempSessionQrCodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clEmpty;

  @NonNull
  public final FloatingActionButton fabHelp;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final RoundedImageView iv1;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView rvTempQrCode;

  @NonNull
  public final TextView tv1;

  /**
   * The constructor checks nothing itself. Going through bind is what guarantees that every
   * argument was actually found in the tree.
   */
  public ActivityTempSessionQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clEmpty, @NonNull FloatingActionButton fabHelp,
      @NonNull Guideline guideline1, @NonNull RoundedImageView iv1, @NonNull NavView navView,
      @NonNull RecyclerView rvTempQrCode, @NonNull TextView tv1) {
    this.rootView = rootView;
    this.clEmpty = clEmpty;
    this.fabHelp = fabHelp;
    this.guideline1 = guideline1;
    this.iv1 = iv1;
    this.navView = navView;
    this.rvTempQrCode = rvTempQrCode;
    this.tv1 = tv1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTempSessionQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent from which to create layout params for the root,
    // and nothing is attached. Placing getRoot() in the view hierarchy is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTempSessionQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, because inflating with attach true would return parent
    // instead of the new root that bind needs.
    View root = inflater.inflate(R.layout.activity_temp_session_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTempSessionQrCodeBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cl_empty;
      ConstraintLayout clEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clEmpty == null) {
        break missingId;
      }

      id = R.id.fab_help;
      FloatingActionButton fabHelp = ViewBindings.findChildViewById(rootView, id);
      if (fabHelp == null) {
        break missingId;
      }

      // The Guideline is required like the visible views, so a layout without guideline1 fails
      // bind just as one without the list would.
      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_1;
      RoundedImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rv_temp_qr_code;
      // The RecyclerView is only bound here. Its adapter and layout manager are not set in this
      // class and must be supplied by whoever uses the binding.
      RecyclerView rvTempQrCode = ViewBindings.findChildViewById(rootView, id);
      if (rvTempQrCode == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityTempSessionQrCodeBinding((ConstraintLayout) rootView, clEmpty, fabHelp,
          guideline1, iv1, navView, rvTempQrCode, tv1);
    }
    // id keeps the value last assigned before the break, which is the failing lookup. For example,
    // if fab_help is missing, cl_empty has already passed, so the message names fab_help and the
    // later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
