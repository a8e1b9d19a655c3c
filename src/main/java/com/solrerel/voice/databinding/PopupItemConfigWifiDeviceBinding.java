/*
 * Collects the child views of the popup_item_config_wifi_device layout (two edit fields, a
 * spinner, a checked text view, two image views and several text views) into one object, so
 * callers can reach them without repeated lookups. Callers get an instance from either inflate
 * overload, which inflates the layout and passes the root to bind, or by calling bind on a root
 * they already have. bind looks up each required child by resource ID in a fixed order and stops
 * at the first one it cannot find. Only when every lookup succeeds does it build the binding.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

/**
 * Holds final references to the inflated root and its children. The references never change after
 * construction, although the views they point to stay mutable.
 */
public final class PopupItemConfigWifiDeviceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final CheckedTextView cbHiddenSsid;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final AppCompatEditText etSsid;

  @NonNull
  public final AppCompatImageView ivEdit;

  @NonNull
  public final AppCompatImageView ivRefreshWifiList;

  @NonNull
  public final AppCompatSpinner spinnerWifi;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views exactly as passed and does no lookup or checking of its own. bind, the shown
   * caller, passes views it found under the same root it also passes in.
   */
  public PopupItemConfigWifiDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnConfirm, @NonNull CheckedTextView cbHiddenSsid,
      @NonNull AppCompatEditText etPassword, @NonNull AppCompatEditText etSsid,
      @NonNull AppCompatImageView ivEdit, @NonNull AppCompatImageView ivRefreshWifiList,
      @NonNull AppCompatSpinner spinnerWifi, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.cbHiddenSsid = cbHiddenSsid;
    this.etPassword = etPassword;
    this.etSsid = etSsid;
    this.ivEdit = ivEdit;
    this.ivRefreshWifiList = ivRefreshWifiList;
    this.spinnerWifi = spinnerWifi;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root that bind received, typed as the layout's top-level ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemConfigWifiDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemConfigWifiDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching. The parent still lets the inflater build layout
    // parameters, while a true flag would make inflate return the parent instead of the layout's
    // own root, which bind needs.
    View root = inflater.inflate(R.layout.popup_item_config_wifi_device, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root as the binding's root view while still placing it in
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemConfigWifiDeviceBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that was missing.
    int id;
    // The labeled block lets every failed lookup jump straight to the error path below, without
    // nesting.
    missingId: {
      id = R.id.btn_confirm;
      // Searches beneath rootView for the child with this ID. The generic result is typed by the
      // declared variable.
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cb_hidden_ssid;
      CheckedTextView cbHiddenSsid = ViewBindings.findChildViewById(rootView, id);
      if (cbHiddenSsid == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_ssid;
      AppCompatEditText etSsid = ViewBindings.findChildViewById(rootView, id);
      if (etSsid == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.iv_refresh_wifi_list;
      AppCompatImageView ivRefreshWifiList = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshWifiList == null) {
        break missingId;
      }

      // Lookups run in this order, so when several views are missing only the first is reported.
      // For example, with both et_ssid and spinner_wifi absent, et_ssid is named.
      id = R.id.spinner_wifi;
      AppCompatSpinner spinnerWifi = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWifi == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the root passed to bind to be
      // a ConstraintLayout, otherwise it throws ClassCastException.
      return new PopupItemConfigWifiDeviceBinding((ConstraintLayout) rootView, btnConfirm,
          cbHiddenSsid, etPassword, etSsid, ivEdit, ivRefreshWifiList, spinnerWifi, tv1, tv2, tvTips,
          tvTitle);
    }
    // Turns the numeric ID into its resource name, of the form package:id/entry, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here reports a layout that does not match this binding at the point of binding,
    // instead of leaving a null field for later code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
