/*
 * Exposes an assignable root ConstraintLayout through getRoot; it stays null until a caller
 * assigns rootView.
 */
package com.solrerel.voice.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutTitleBarBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
