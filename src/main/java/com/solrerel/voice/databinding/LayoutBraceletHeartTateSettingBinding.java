/*
 * Binds the bracelet HeartTate settings layout, whose only required child is a heart-rate switch
 * row. inflate loads the layout and passes the root to bind. bind casts the root to
 * ConstraintLayout and looks up the switch, throwing a NullPointerException that names it if it is
 * absent.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;

public final class LayoutBraceletHeartTateSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, set from one cast of the root in bind.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final IconKeySwitchItemView heartRateSwitch;

  public LayoutBraceletHeartTateSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull IconKeySwitchItemView heartRateSwitch) {
    this.rootView = rootView;
    this.container = container;
    this.heartRateSwitch = heartRateSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletHeartTateSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletHeartTateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. attachToParent true adds the root by hand and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_heart_tate_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletHeartTateSettingBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, a break here always means iks_heart_rate_set was not found.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The field is named heartRateSwitch, but the layout id is iks_heart_rate_set.
      id = R.id.iks_heart_rate_set;
      IconKeySwitchItemView heartRateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (heartRateSwitch == null) {
        break missingId;
      }

      return new LayoutBraceletHeartTateSettingBinding((ConstraintLayout) rootView, container,
          heartRateSwitch);
    }
    // getResourceName turns the id into a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
