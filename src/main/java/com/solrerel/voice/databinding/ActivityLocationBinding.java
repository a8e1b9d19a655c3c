/*
 * Gives typed access to the views of the activity_location layout, which includes a map view from
 * the AMap SDK. inflate builds the tree and calls bind, which finds six required children and
 * constructs the instance only if all exist, otherwise throwing with the first missing id. It only
 * holds references and calls nothing on the views.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.TextureMapView;
import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityLocationBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout inside the root; its own children are not bound in this class.
   */
  @NonNull
  public final ConstraintLayout clLocationInfo;

  @NonNull
  public final AppCompatImageButton ibNavigation;

  /**
   * The binding stores this TextureMapView and calls none of its methods, so any setup is left to
   * the code that uses the binding.
   */
  @NonNull
  public final TextureMapView mapView;

  @NonNull
  public final NavView navView;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvTitle;

  public ActivityLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLocationInfo, @NonNull AppCompatImageButton ibNavigation,
      @NonNull TextureMapView mapView, @NonNull NavView navView, @NonNull TextView tvAddress,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clLocationInfo = clLocationInfo;
    this.ibNavigation = ibNavigation;
    this.mapView = mapView;
    this.navView = navView;
    this.tvAddress = tvAddress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and, if asked, added to parent afterwards, so bind always
   * receives the layout root; attaching requires a non-null parent.
   */
  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // Lookups run in field order and id is set before each one, so a missing mapView is reported
    // even if navView is missing too.
    missingId: {
      id = R.id.cl_location_info;
      ConstraintLayout clLocationInfo = ViewBindings.findChildViewById(rootView, id);
      if (clLocationInfo == null) {
        break missingId;
      }

      id = R.id.ib_navigation;
      AppCompatImageButton ibNavigation = ViewBindings.findChildViewById(rootView, id);
      if (ibNavigation == null) {
        break missingId;
      }

      id = R.id.mapView;
      TextureMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityLocationBinding((ConstraintLayout) rootView, clLocationInfo, ibNavigation,
          mapView, navView, tvAddress, tvTitle);
    }
    // Turns the failing int id into a readable name, such as one ending in id/mapView;
    // getResourceName throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
