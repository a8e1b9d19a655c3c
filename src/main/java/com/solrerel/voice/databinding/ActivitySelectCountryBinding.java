/*
 * Holds typed references to the views of the activity_select_country layout, including two
 * RecyclerViews and a search field. inflate builds the tree and bind resolves seven required
 * children in order, building the instance only if all are found and otherwise throwing with the
 * first missing id. The binding sets no adapters, listeners or text itself.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivitySelectCountryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Named the same as its type NavView; in expressions within this class the name refers to the
   * field, in declarations to the class.
   */
  @NonNull
  public final NavView NavView;

  /**
   * Found under R.id.country_listView; both this and rvSearchResult are RecyclerViews the binding
   * does not configure.
   */
  @NonNull
  public final RecyclerView countryListView;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final RecyclerView rvSearchResult;

  @NonNull
  public final TextView tvCancel;

  /**
   * A plain View with no narrower type, so only View methods apply without a cast.
   */
  @NonNull
  public final View vMask;

  public ActivitySelectCountryBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavView NavView, @NonNull RecyclerView countryListView,
      @NonNull AppCompatEditText etSearch, @NonNull AppCompatImageView ivClear,
      @NonNull RecyclerView rvSearchResult, @NonNull TextView tvCancel, @NonNull View vMask) {
    this.rootView = rootView;
    this.NavView = NavView;
    this.countryListView = countryListView;
    this.etSearch = etSearch;
    this.ivClear = ivClear;
    this.rvSearchResult = rvSearchResult;
    this.tvCancel = tvCancel;
    this.vMask = vMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; the root is added to parent afterwards when asked, so bind
   * receives the layout root, and attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivitySelectCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectCountryBinding bind(@NonNull View rootView) {
    // Looks up each required view; the id of the first missing one is reported.
    int id;
    // id is written before every lookup, so when et_search is missing the NavView and
    // country_listView lookups have passed, et_search is reported, and the remaining views are not
    // searched.
    missingId: {
      id = R.id.NavView;
      NavView NavView = ViewBindings.findChildViewById(rootView, id);
      if (NavView == null) {
        break missingId;
      }

      id = R.id.country_listView;
      RecyclerView countryListView = ViewBindings.findChildViewById(rootView, id);
      if (countryListView == null) {
        break missingId;
      }

      id = R.id.et_search;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.rv_search_result;
      RecyclerView rvSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResult == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.v_mask;
      View vMask = ViewBindings.findChildViewById(rootView, id);
      if (vMask == null) {
        break missingId;
      }

      // The cast relies on the layout root being a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ActivitySelectCountryBinding((ConstraintLayout) rootView, NavView, countryListView,
          etSearch, ivClear, rvSearchResult, tvCancel, vMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
