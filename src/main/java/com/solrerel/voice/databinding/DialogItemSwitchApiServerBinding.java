package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;

/**
 * Holds the views of R.layout.dialog_item_switch_api_server. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class DialogItemSwitchApiServerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvCurrentServer;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final LinearLayout llInput;

  @NonNull
  public final TextView text4;

  @NonNull
  public final EditText edit1;

  @NonNull
  public final TextView text5;

  @NonNull
  public final EditText edit2;

  @NonNull
  public final EditText edit3;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  public DialogItemSwitchApiServerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCurrentServer, @NonNull Button button1, @NonNull Button button2, @NonNull LinearLayout llInput, @NonNull TextView text4, @NonNull EditText edit1, @NonNull TextView text5, @NonNull EditText edit2, @NonNull EditText edit3, @NonNull Button button3, @NonNull Button button4) {
    this.rootView = rootView;
    this.tvCurrentServer = tvCurrentServer;
    this.button1 = button1;
    this.button2 = button2;
    this.llInput = llInput;
    this.text4 = text4;
    this.edit1 = edit1;
    this.text5 = text5;
    this.edit2 = edit2;
    this.edit3 = edit3;
    this.button3 = button3;
    this.button4 = button4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemSwitchApiServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemSwitchApiServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_switch_api_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemSwitchApiServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_current_server;
      TextView tvCurrentServer = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentServer == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.ll_input;
      LinearLayout llInput = ViewBindings.findChildViewById(rootView, id);
      if (llInput == null) {
        break missingId;
      }

      id = R.id.text4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.edit1;
      EditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      id = R.id.text5;
      TextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.edit2;
      EditText edit2 = ViewBindings.findChildViewById(rootView, id);
      if (edit2 == null) {
        break missingId;
      }

      id = R.id.edit3;
      EditText edit3 = ViewBindings.findChildViewById(rootView, id);
      if (edit3 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      return new DialogItemSwitchApiServerBinding((LinearLayout) rootView, tvCurrentServer, button1, button2, llInput, text4, edit1, text5, edit2, edit3, button3, button4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
