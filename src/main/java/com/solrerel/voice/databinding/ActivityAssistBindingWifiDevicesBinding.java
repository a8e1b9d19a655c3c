/*
 * Gives typed access to the views of the Wi-Fi device binding-assist layout: five buttons, a
 * content container, a password card with a CodeEditText, two QR scan images, a NavView and a
 * title text. bind resolves the twelve children by id in a fixed order inside a labelled block. At
 * the first miss it leaves the block and throws an exception naming that id. inflate feeds a
 * freshly inflated, detached root into bind.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.CodeEditText;
import com.solrerel.voice.view.NavView;

public final class ActivityAssistBindingWifiDevicesBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton bindDeviceButton;

  @NonNull
  public final AppCompatButton clearButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CardView passwordVerifyCard;

  @NonNull
  public final CodeEditText codeEditText;

  @NonNull
  public final AppCompatImageView scanQrCodeImage;

  @NonNull
  public final AppCompatImageView scanQrCodeImage2;

  @NonNull
  public final AppCompatButton morseCode1Button;

  @NonNull
  public final AppCompatButton morseCode2Button;

  @NonNull
  public final NavView navView;

  @NonNull
  public final AppCompatButton unbindDeviceButton;

  /**
   * Bound to the child with the generic id text1.
   */
  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters come in a different order from the fields: all five buttons first, then
   * contentLayout, passwordVerifyCard and the rest. Callers must follow this signature, not the
   * field list.
   */
  public ActivityAssistBindingWifiDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton bindDeviceButton, @NonNull AppCompatButton clearButton,
      @NonNull AppCompatButton morseCode1Button, @NonNull AppCompatButton morseCode2Button,
      @NonNull AppCompatButton unbindDeviceButton, @NonNull ConstraintLayout contentLayout,
      @NonNull CardView passwordVerifyCard, @NonNull CodeEditText codeEditText,
      @NonNull AppCompatImageView scanQrCodeImage, @NonNull AppCompatImageView scanQrCodeImage2,
      @NonNull NavView navView, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.bindDeviceButton = bindDeviceButton;
    this.clearButton = clearButton;
    this.contentLayout = contentLayout;
    this.passwordVerifyCard = passwordVerifyCard;
    this.codeEditText = codeEditText;
    this.scanQrCodeImage = scanQrCodeImage;
    this.scanQrCodeImage2 = scanQrCodeImage2;
    this.morseCode1Button = morseCode1Button;
    this.morseCode2Button = morseCode2Button;
    this.navView = navView;
    this.unbindDeviceButton = unbindDeviceButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssistBindingWifiDevicesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssistBindingWifiDevicesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root. A true attachToParent
    // then adds the root by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_assist_binding_wifi_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssistBindingWifiDevicesBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break getResourceName reports exactly the view
    // that was missing.
    int id;
    missingId: {
      // Lookups run buttons first; the first absent view decides the error message even if others
      // are also missing.
      id = R.id.btn_bind_device_to_other;
      AppCompatButton bindDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (bindDeviceButton == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      AppCompatButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.btn_morse_code_1;
      AppCompatButton morseCode1Button = ViewBindings.findChildViewById(rootView, id);
      if (morseCode1Button == null) {
        break missingId;
      }

      id = R.id.btn_morse_code_2;
      AppCompatButton morseCode2Button = ViewBindings.findChildViewById(rootView, id);
      if (morseCode2Button == null) {
        break missingId;
      }

      id = R.id.btn_unbind_device_to_other;
      AppCompatButton unbindDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (unbindDeviceButton == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cv_password_verify;
      CardView passwordVerifyCard = ViewBindings.findChildViewById(rootView, id);
      if (passwordVerifyCard == null) {
        break missingId;
      }

      id = R.id.et_code;
      CodeEditText codeEditText = ViewBindings.findChildViewById(rootView, id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.iv_scan_qr_code;
      AppCompatImageView scanQrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCodeImage == null) {
        break missingId;
      }

      id = R.id.iv_scan_qr_code_2;
      AppCompatImageView scanQrCodeImage2 = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCodeImage2 == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.text1;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Swapping two buttons here, which share
      // a type, would still compile and silently mis-wire them.
      return new ActivityAssistBindingWifiDevicesBinding((ConstraintLayout) rootView,
          bindDeviceButton, clearButton, morseCode1Button, morseCode2Button, unbindDeviceButton,
          contentLayout, passwordVerifyCard, codeEditText, scanQrCodeImage, scanQrCodeImage2,
          navView, titleText);
    }
    // Reached only through a break. The message is the fixed prefix followed by the resource name
    // of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
