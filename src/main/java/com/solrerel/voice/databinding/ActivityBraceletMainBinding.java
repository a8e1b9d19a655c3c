/*
 * Binds the views of the activity_bracelet_main layout to typed final fields, so callers reach
 * them without repeated lookups. Either inflate overload builds the layout and hands its root to
 * bind. bind resolves six child ids in a fixed order and passes them, with the root cast to
 * ConstraintLayout, to the constructor. If any of those ids is absent, bind throws a
 * NullPointerException naming the first one missing, so a returned binding never holds a null
 * field.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.solrerel.voice.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class ActivityBraceletMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnMenu;

  @NonNull
  public final MagicIndicator indicator;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vSpace;

  @NonNull
  public final View vStatusBar;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityBraceletMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnMenu, @NonNull MagicIndicator indicator,
      @NonNull TextView tvTitle, @NonNull View vSpace, @NonNull View vStatusBar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.indicator = indicator;
    this.tvTitle = tvTitle;
    this.vSpace = vSpace;
    this.vStatusBar = vStatusBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBraceletMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the root has no parent and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBraceletMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the view, and addView below does the attach. When attachToParent is true,
    // parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_bracelet_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBraceletMainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.btn_menu;
      AppCompatImageView btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.indicator;
      MagicIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_space;
      View vSpace = ViewBindings.findChildViewById(rootView, id);
      if (vSpace == null) {
        break missingId;
      }

      id = R.id.v_status_bar;
      View vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout, even when
      // all six children were found.
      return new ActivityBraceletMainBinding((ConstraintLayout) rootView, btnMenu, indicator,
          tvTitle, vSpace, vStatusBar, viewPager);
    }
    // Reached only through a break, so id still holds the lookup that failed. For example, if
    // btn_menu is found but indicator is not, the message names the indicator resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
