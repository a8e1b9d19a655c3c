/*
 * Gives typed access to the auto-test layout: two check boxes, three edit fields for arrived
 * delay, duration and interval, a feedback item, a NavView, a contacts RecyclerView and seven text
 * views. bind resolves the fifteen children by id inside a labelled block. It either builds the
 * binding or, at the first missing view, throws an exception naming its id. inflate always
 * inflates detached and hands the root to bind.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public final class ActivityAutoTestBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox blankSpeechCheckBox;

  @NonNull
  public final AppCompatCheckBox onlyWifiCheckBox;

  @NonNull
  public final AppCompatEditText arrivedDelayEdit;

  @NonNull
  public final AppCompatEditText durationEdit;

  @NonNull
  public final AppCompatEditText intervalEdit;

  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final NavView navView;

  @NonNull
  public final IconKeyValueItemView feedbackItem;

  /**
   * firstText through seventhText are bound to ids text1 through text7, in the same order.
   */
  @NonNull
  public final AppCompatTextView firstText;

  @NonNull
  public final AppCompatTextView secondText;

  @NonNull
  public final AppCompatTextView thirdText;

  @NonNull
  public final AppCompatTextView fourthText;

  @NonNull
  public final AppCompatTextView fifthText;

  @NonNull
  public final AppCompatTextView sixthText;

  @NonNull
  public final AppCompatTextView seventhText;

  /**
   * The constructor takes feedbackItem, navView and contactsList in that order, unlike the field
   * order of contactsList, navView, feedbackItem. bind and any other caller must follow the
   * parameter order.
   */
  public ActivityAutoTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox blankSpeechCheckBox, @NonNull AppCompatCheckBox onlyWifiCheckBox,
      @NonNull AppCompatEditText arrivedDelayEdit, @NonNull AppCompatEditText durationEdit,
      @NonNull AppCompatEditText intervalEdit, @NonNull IconKeyValueItemView feedbackItem,
      @NonNull NavView navView, @NonNull RecyclerView contactsList,
      @NonNull AppCompatTextView firstText,
      @NonNull AppCompatTextView secondText, @NonNull AppCompatTextView thirdText,
      @NonNull AppCompatTextView fourthText, @NonNull AppCompatTextView fifthText,
      @NonNull AppCompatTextView sixthText, @NonNull AppCompatTextView seventhText) {
    this.rootView = rootView;
    this.blankSpeechCheckBox = blankSpeechCheckBox;
    this.onlyWifiCheckBox = onlyWifiCheckBox;
    this.arrivedDelayEdit = arrivedDelayEdit;
    this.durationEdit = durationEdit;
    this.intervalEdit = intervalEdit;
    this.contactsList = contactsList;
    this.navView = navView;
    this.feedbackItem = feedbackItem;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.seventhText = seventhText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so this returns the layout root. Attaching to parent is done
    // separately below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_auto_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoTestBinding bind(@NonNull View rootView) {
    // id records each lookup before it happens, so a break leaves it on the missing view's id for
    // the message below.
    int id;
    missingId: {
      // The check boxes, edit fields, feedback item, nav view, list and texts are checked in this
      // order; if several are missing, the earliest one here is reported.
      id = R.id.cb_blank_speech;
      AppCompatCheckBox blankSpeechCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (blankSpeechCheckBox == null) {
        break missingId;
      }

      id = R.id.cb_only_wifi;
      AppCompatCheckBox onlyWifiCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (onlyWifiCheckBox == null) {
        break missingId;
      }

      id = R.id.et_arrived_delay;
      AppCompatEditText arrivedDelayEdit = ViewBindings.findChildViewById(rootView, id);
      if (arrivedDelayEdit == null) {
        break missingId;
      }

      id = R.id.et_duration;
      AppCompatEditText durationEdit = ViewBindings.findChildViewById(rootView, id);
      if (durationEdit == null) {
        break missingId;
      }

      id = R.id.et_interval;
      AppCompatEditText intervalEdit = ViewBindings.findChildViewById(rootView, id);
      if (intervalEdit == null) {
        break missingId;
      }

      id = R.id.ikv_feedback;
      IconKeyValueItemView feedbackItem = ViewBindings.findChildViewById(rootView, id);
      if (feedbackItem == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rv_contacts;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      // Each text view is required; a layout lacking any of text1 to text7 fails with that id.
      id = R.id.text1;
      AppCompatTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.text2;
      AppCompatTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.text3;
      AppCompatTextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.text4;
      AppCompatTextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = R.id.text5;
      AppCompatTextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = R.id.text6;
      AppCompatTextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = R.id.text7;
      AppCompatTextView seventhText = ViewBindings.findChildViewById(rootView, id);
      if (seventhText == null) {
        break missingId;
      }

      // Several arguments share a type (three edit fields, seven text views), so a swap here would
      // compile and mis-wire views silently. The order follows the constructor.
      return new ActivityAutoTestBinding((ConstraintLayout) rootView, blankSpeechCheckBox,
          onlyWifiCheckBox, arrivedDelayEdit, durationEdit, intervalEdit, feedbackItem, navView,
          contactsList, firstText, secondText, thirdText, fourthText, fifthText, sixthText,
          seventhText);
    }
    // Reached only via a break; getResourceName expands the id into package:type/entry form for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
