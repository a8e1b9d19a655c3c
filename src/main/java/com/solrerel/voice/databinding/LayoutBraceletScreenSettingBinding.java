/*
 * Binds the bracelet screen settings layout, exposing its screen-time row and watch-brightness row
 * as typed fields. inflate loads the layout and passes the root to bind. bind casts the root to
 * ConstraintLayout, then resolves the two rows in order, throwing a NullPointerException that
 * names the first one missing.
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
import com.solrerel.voice.view.IconKeyValueItemView;

public final class LayoutBraceletScreenSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, taken from one cast in bind.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final IconKeyValueItemView ikvScreenTimeAdjust;

  @NonNull
  public final IconKeyValueItemView ikvSetWatchBrightness;

  public LayoutBraceletScreenSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull IconKeyValueItemView ikvScreenTimeAdjust,
      @NonNull IconKeyValueItemView ikvSetWatchBrightness) {
    this.rootView = rootView;
    this.container = container;
    this.ikvScreenTimeAdjust = ikvScreenTimeAdjust;
    this.ikvSetWatchBrightness = ikvSetWatchBrightness;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletScreenSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletScreenSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The parent only guides layout params, and attachToParent true adds
    // the root below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_screen_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletScreenSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException
      // before the ids are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Screen-time row first. If it is missing, the brightness row is never looked up.
      id = R.id.ikv_screen_time_adjust;
      IconKeyValueItemView ikvScreenTimeAdjust = ViewBindings.findChildViewById(rootView, id);
      if (ikvScreenTimeAdjust == null) {
        break missingId;
      }

      id = R.id.ikv_set_watch_brightness;
      IconKeyValueItemView ikvSetWatchBrightness = ViewBindings.findChildViewById(rootView, id);
      if (ikvSetWatchBrightness == null) {
        break missingId;
      }

      // Reached only when both rows were found.
      return new LayoutBraceletScreenSettingBinding((ConstraintLayout) rootView, container,
          ikvScreenTimeAdjust, ikvSetWatchBrightness);
    }
    // id names whichever row was absent, converted to a package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
