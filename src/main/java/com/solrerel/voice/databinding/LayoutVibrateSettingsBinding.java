/*
 * Exposes a LinearLayout root through getRoot; rootView is public, mutable, and null until
 * assigned.
 */
package com.solrerel.voice.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutVibrateSettingsBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
