/*
 * Gives typed field access to the views of the popup_item_config_wifi_device_2 layout: edit texts,
 * image views, a spinner, a checked text view, two layouts, several text views and a divider view.
 * Callers get an instance from inflate, which builds the view tree and passes its root to bind, or
 * from bind on an existing tree. bind looks up every child by id in a fixed order and returns only
 * when all are present. The first missing id ends the search and is reported in a
 * NullPointerException. The root is kept only as rootView, with no separate container field.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class PopupItemConfigWifiDevice2Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnClearPhone;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnGetVcode;

  @NonNull
  public final CheckedTextView cbHiddenSsid;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final AppCompatEditText etPhone;

  @NonNull
  public final AppCompatEditText etSsid;

  @NonNull
  public final AppCompatEditText etVcode;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivEdit;

  @NonNull
  public final AppCompatImageView ivRefreshWifiList;

  @NonNull
  public final LinearLayout llAccountConfig;

  @NonNull
  public final RelativeLayout rlSelectCountry;

  @NonNull
  public final AppCompatSpinner spinnerWifi;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvCountryCode;

  @NonNull
  public final TextView tvCountryName;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Declared as TextView, not View. bind assigns the lookup result to a TextView, so the view
   * under v_divider_1 in this layout must be a TextView or binding throws ClassCastException.
   */
  @NonNull
  public final TextView vDivider1;

  /**
   * Like vDivider1, the view under v_divider_2 must be a TextView.
   */
  @NonNull
  public final TextView vDivider2;

  /**
   * A plain View; bind only checks that it is present.
   */
  @NonNull
  public final View vVcodeDivider;

  /**
   * Assigns the fields in parameter order with no checks. Many parameters share the type TextView
   * or AppCompatEditText, so swapped arguments would still compile; callers must keep the declared
   * order.
   */
  public PopupItemConfigWifiDevice2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnClearPhone,
      @NonNull TextView btnConfirm, @NonNull TextView btnGetVcode,
      @NonNull CheckedTextView cbHiddenSsid, @NonNull AppCompatEditText etPassword,
      @NonNull AppCompatEditText etPhone, @NonNull AppCompatEditText etSsid,
      @NonNull AppCompatEditText etVcode, @NonNull AppCompatImageView ivArrow,
      @NonNull AppCompatImageView ivEdit, @NonNull AppCompatImageView ivRefreshWifiList,
      @NonNull LinearLayout llAccountConfig, @NonNull RelativeLayout rlSelectCountry,
      @NonNull AppCompatSpinner spinnerWifi, @NonNull TextView tv1, @NonNull TextView tv2,
      @NonNull TextView tvCountryCode, @NonNull TextView tvCountryName, @NonNull TextView tvTips,
      @NonNull TextView tvTitle, @NonNull TextView vDivider1, @NonNull TextView vDivider2,
      @NonNull View vVcodeDivider) {
    this.rootView = rootView;
    this.btnClearPhone = btnClearPhone;
    this.btnConfirm = btnConfirm;
    this.btnGetVcode = btnGetVcode;
    this.cbHiddenSsid = cbHiddenSsid;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.etSsid = etSsid;
    this.etVcode = etVcode;
    this.ivArrow = ivArrow;
    this.ivEdit = ivEdit;
    this.ivRefreshWifiList = ivRefreshWifiList;
    this.llAccountConfig = llAccountConfig;
    this.rlSelectCountry = rlSelectCountry;
    this.spinnerWifi = spinnerWifi;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvCountryCode = tvCountryCode;
    this.tvCountryName = tvCountryName;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.vDivider1 = vDivider1;
    this.vDivider2 = vDivider2;
    this.vVcodeDivider = vVcodeDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemConfigWifiDevice2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemConfigWifiDevice2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent only shapes the layout params, and the explicit
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_item_config_wifi_device_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemConfigWifiDevice2Binding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the constructor's parameter order, and each assigns id first, so a break
    // leaves the failing id behind. For example, if et_phone is missing, btn_clear_phone through
    // et_password have already been found, id equals R.id.et_phone, and the lookups from et_ssid
    // onward never run.
    missingId: {
      id = R.id.btn_clear_phone;
      // The generic lookup result is cast to the declared local type on assignment, so a view of
      // another type under this id throws ClassCastException, not the missing-view exception.
      AppCompatImageView btnClearPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPhone == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_get_vcode;
      TextView btnGetVcode = ViewBindings.findChildViewById(rootView, id);
      if (btnGetVcode == null) {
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

      id = R.id.et_phone;
      AppCompatEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_ssid;
      AppCompatEditText etSsid = ViewBindings.findChildViewById(rootView, id);
      if (etSsid == null) {
        break missingId;
      }

      id = R.id.et_vcode;
      AppCompatEditText etVcode = ViewBindings.findChildViewById(rootView, id);
      if (etVcode == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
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

      id = R.id.ll_account_config;
      LinearLayout llAccountConfig = ViewBindings.findChildViewById(rootView, id);
      if (llAccountConfig == null) {
        break missingId;
      }

      id = R.id.rl_select_country;
      RelativeLayout rlSelectCountry = ViewBindings.findChildViewById(rootView, id);
      if (rlSelectCountry == null) {
        break missingId;
      }

      id = R.id.spinner_wifi;
      AppCompatSpinner spinnerWifi = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWifi == null) {
        break missingId;
      }

      // The search is scoped to rootView, so tv_1 resolves only within this popup's tree even if
      // other layouts use the same id.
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

      id = R.id.tv_country_code;
      TextView tvCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryCode == null) {
        break missingId;
      }

      id = R.id.tv_country_name;
      TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryName == null) {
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

      id = R.id.v_divider_1;
      TextView vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      id = R.id.v_divider_2;
      TextView vDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider2 == null) {
        break missingId;
      }

      id = R.id.v_vcode_divider;
      View vVcodeDivider = ViewBindings.findChildViewById(rootView, id);
      if (vVcodeDivider == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout. The arguments must stay in the constructor's
      // parameter order.
      return new PopupItemConfigWifiDevice2Binding((ConstraintLayout) rootView,
          btnClearPhone, btnConfirm, btnGetVcode, cbHiddenSsid, etPassword, etPhone, etSsid,
          etVcode, ivArrow, ivEdit, ivRefreshWifiList, llAccountConfig, rlSelectCountry, spinnerWifi,
          tv1, tv2, tvCountryCode, tvCountryName, tvTips, tvTitle, vDivider1, vDivider2,
          vVcodeDivider);
    }
    // The remembered id becomes its resource name; for example, a missing et_vcode gives a message
    // ending in et_vcode. It is thrown as a NullPointerException, so no partly filled binding is
    // ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
