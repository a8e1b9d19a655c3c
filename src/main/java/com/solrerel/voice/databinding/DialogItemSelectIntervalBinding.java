/*
 * Binds the dialog_item_select_interval layout: a ConstraintLayout root, one RadioGroup and three
 * AppCompatRadioButtons. The inflate overloads produce the view tree and pass it to bind. bind
 * confirms all four children exist and then returns an object that exposes them as final fields.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogItemSelectIntervalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * The radio buttons are found independently of radioGroup, so bind succeeds whether or not they
   * are its children; RadioGroup's one-checked-at-a-time behavior applies only to buttons that
   * are.
   */
  @NonNull
  public final AppCompatRadioButton rb10;

  @NonNull
  public final AppCompatRadioButton rb30;

  @NonNull
  public final AppCompatRadioButton rb60;

  public DialogItemSelectIntervalBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup radioGroup, @NonNull AppCompatRadioButton rb10,
      @NonNull AppCompatRadioButton rb30, @NonNull AppCompatRadioButton rb60) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.rb10 = rb10;
    this.rb30 = rb30;
    this.rb60 = rb60;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached root, with no parent and no attaching.
   */
  @NonNull
  public static DialogItemSelectIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemSelectIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the root is added to it afterwards, if asked,
    // by addView.
    View root = inflater.inflate(R.layout.dialog_item_select_interval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemSelectIntervalBinding bind(@NonNull View rootView) {
    int id;
    // The order is radioGroup, rb_10, rb_30, rb_60; if rb_30 and rb_60 are both absent, the
    // message names rb_30.
    missingId: {
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_10;
      AppCompatRadioButton rb10 = ViewBindings.findChildViewById(rootView, id);
      if (rb10 == null) {
        break missingId;
      }

      id = R.id.rb_30;
      AppCompatRadioButton rb30 = ViewBindings.findChildViewById(rootView, id);
      if (rb30 == null) {
        break missingId;
      }

      id = R.id.rb_60;
      AppCompatRadioButton rb60 = ViewBindings.findChildViewById(rootView, id);
      if (rb60 == null) {
        break missingId;
      }

      return new DialogItemSelectIntervalBinding((ConstraintLayout) rootView, radioGroup, rb10,
          rb30, rb60);
    }
    // getResourceName gives the full name of the failed id, and bind reports the missing view with
    // a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
