/*
 * Gives typed access to the dialog_vip_bind_device layout, which has a FrameLayout root. One child
 * is an included header: bind finds it as a plain View and hands it to
 * RecycleItemVipBindDeviceGroupBinding.bind, so this binding holds that nested binding and reaches
 * the header's own views through it. inflate passes the inflated root to bind. Lookups run in a
 * fixed order, and the first missing ID ends the process with a NullPointerException that names
 * it.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogVipBindDeviceBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView btnBind;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView ivClose;

  /**
   * Nested binding built in bind from the view with ID layout_header, not a single widget; its
   * ivArrow, ivIcon and tvText are reached through it.
   */
  @NonNull
  public final RecycleItemVipBindDeviceGroupBinding layoutHeader;

  @NonNull
  public final RecyclerView rvDevice;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the references without checking them; a caller passing views directly must make sure
   * they belong to the same inflated tree.
   */
  public DialogVipBindDeviceBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBind,
      @NonNull ConstraintLayout container, @NonNull AppCompatImageView ivClose,
      @NonNull RecycleItemVipBindDeviceGroupBinding layoutHeader,
      @NonNull RecyclerView rvDevice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBind = btnBind;
    this.container = container;
    this.ivClose = ivClose;
    this.layoutHeader = layoutHeader;
    this.rvDevice = rvDevice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipBindDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipBindDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params at this point; attaching happens in the next
    // step, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_vip_bind_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipBindDeviceBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so a failed lookup can be reported by name after the
    // labeled block ends.
    int id;
    missingId: {
      id = R.id.btn_bind;
      TextView btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layout_header;
      // Fetched as a plain View because only its presence matters at this level; its inner views
      // are resolved by the nested bind below.
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // This call can throw on its own, with a message naming one of the header's inner IDs, or
      // fail its cast if the header root is not a ConstraintLayout; in either case rv_device and
      // tv_title are never looked up.
      RecycleItemVipBindDeviceGroupBinding binding_layoutHeader = RecycleItemVipBindDeviceGroupBinding.bind(layoutHeader);

      id = R.id.rv_device;
      RecyclerView rvDevice = ViewBindings.findChildViewById(rootView, id);
      if (rvDevice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the dialog root to be a FrameLayout, which matches the declared type of
      // rootView.
      return new DialogVipBindDeviceBinding((FrameLayout) rootView, btnBind, container, ivClose,
          binding_layoutHeader, rvDevice, tvTitle);
    }
    // Example: if rv_device is missing, id was last set to R.id.rv_device, so its resource name is
    // what the exception reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
