/*
 * Inflates or wraps the activity_sub_account layout resource and holds typed references to its
 * LinearLayout root and its two child views, MainTab and ViewPager. Both inflate overloads build
 * the view tree and hand its root to bind. bind looks up each child by id and builds the binding
 * only when both are found, so every field of a returned binding is non-null; otherwise it throws
 * a NullPointerException naming the id it could not find.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.view.ViewPagerSlide;
import com.solrerel.voice.view.MainTabView;

public final class ActivitySubAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MainTabView MainTab;

  @NonNull
  public final ViewPagerSlide ViewPager;

  public ActivitySubAccountBinding(@NonNull LinearLayout rootView,
      @NonNull MainTabView MainTab, @NonNull ViewPagerSlide ViewPager) {
    this.rootView = rootView;
    this.MainTab = MainTab;
    this.ViewPager = ViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can take layout params from it
    // while still returning the new root; inflating with true would return the parent, and bind
    // would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_sub_account, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubAccountBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.MainTab;
      MainTabView MainTab = ViewBindings.findChildViewById(rootView, id);
      if (MainTab == null) {
        break missingId;
      }

      id = R.id.ViewPager;
      ViewPagerSlide ViewPager = ViewBindings.findChildViewById(rootView, id);
      if (ViewPager == null) {
        break missingId;
      }

      // rootView must really be a LinearLayout; any other root type throws ClassCastException
      // here, even after both lookups have succeeded.
      return new ActivitySubAccountBinding((LinearLayout) rootView, MainTab, ViewPager);
    }
    // This is reached only through a break, so id holds the lookup that failed. If both views are
    // absent, the message names MainTab, because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
