/*
 * Wraps the activity_select_location layout in an object holding its ConstraintLayout root and
 * fourteen required descendant views in final fields. The inflate overloads inflate that layout
 * and hand the root to bind. bind checks each id in the same order the fields are declared, then
 * either builds the whole binding or throws with the resource name of the first id it could not
 * find. Callers reach the views through the public fields and the root through getRoot.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.TextureMapView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;

public final class ActivitySelectLocationBinding implements ViewBinding {
  /**
   * This is the same object passed to bind, cast to ConstraintLayout, and getRoot returns it
   * unchanged.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final FrameLayout flSearchInput;

  /**
   * Filled from the view whose id is guideline1; the field name and the id differ.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivPin;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final FrameLayout llToolbar;

  @NonNull
  public final TextureMapView mapView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView searchRecyclerView;

  @NonNull
  public final SmartRefreshLayout searchRefreshLayout;

  @NonNull
  public final TextView tvSend;

  /**
   * Stores each argument as given, with no checks of its own. Only the bind path guarantees
   * non-null views, so anyone calling this directly must supply all fourteen.
   */
  public ActivitySelectLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etSearch, @NonNull FrameLayout flSearchInput,
      @NonNull Guideline guideline, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivClear, @NonNull AppCompatImageView ivPin,
      @NonNull AppCompatImageView ivSearch, @NonNull FrameLayout llToolbar,
      @NonNull TextureMapView mapView, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView searchRecyclerView,
      @NonNull SmartRefreshLayout searchRefreshLayout, @NonNull TextView tvSend) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.flSearchInput = flSearchInput;
    this.guideline = guideline;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivPin = ivPin;
    this.ivSearch = ivSearch;
    this.llToolbar = llToolbar;
    this.mapView = mapView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.searchRecyclerView = searchRecyclerView;
    this.searchRefreshLayout = searchRefreshLayout;
    this.tvSend = tvSend;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, so the root gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater parent with attachToRoot false lets it build layout params from parent
    // without adding the view. The addView call below then attaches it, so the root is added at
    // most once.
    View root = inflater.inflate(R.layout.activity_select_location, parent, false);
    // parent must be non-null whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectLocationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.et_search;
      // Lookups only search below rootView. A root that is not a ViewGroup makes every lookup
      // return null, so bind would throw on this first id, et_search.
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fl_search_input;
      FrameLayout flSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (flSearchInput == null) {
        break missingId;
      }

      // A view with the right id but the wrong class is not treated as missing. The inferred cast
      // to Guideline throws ClassCastException instead.
      id = R.id.guideline1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_pin;
      AppCompatImageView ivPin = ViewBindings.findChildViewById(rootView, id);
      if (ivPin == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      FrameLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.mapView;
      TextureMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.searchRecyclerView;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchRefreshLayout;
      SmartRefreshLayout searchRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_send;
      TextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed, so no field is ever null. The cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivitySelectLocationBinding((ConstraintLayout) rootView, etSearch, flSearchInput,
          guideline, ivBack, ivClear, ivPin, ivSearch, llToolbar, mapView, recyclerView,
          refreshLayout, searchRecyclerView, searchRefreshLayout, tvSend);
    }
    // Reached only through a break, so id names the first view that failed. For example, a layout
    // lacking only tv_send is reported with a name ending in id/tv_send.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means no caller ever gets a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
