/*
 * Returns a publicly settable FrameLayout as the binding root, which stays null until rootFrame is
 * assigned.
 */
package com.solrerel.voice.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class WidgetSosBinding implements ViewBinding {
  public FrameLayout rootFrame;

  @Override
  public FrameLayout getRoot() {
    return rootFrame;
  }
}
