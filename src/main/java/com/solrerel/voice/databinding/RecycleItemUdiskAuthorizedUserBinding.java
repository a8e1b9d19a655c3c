/*
 * Returns a publicly settable ConstraintLayout as the binding root, which stays null until
 * rootLayout is assigned.
 */
package com.solrerel.voice.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class RecycleItemUdiskAuthorizedUserBinding implements ViewBinding {
  public ConstraintLayout rootLayout;

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
