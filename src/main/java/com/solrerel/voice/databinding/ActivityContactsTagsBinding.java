/*
 * Binds the activity_contacts_tags layout to typed final fields. Its ConstraintLayout root holds a
 * FrameLayout, two Groups, a Guideline, a NavView, a RecyclerView, a SmartRefreshLayout and four
 * AppCompatTextViews. inflate builds the layout and calls bind. bind looks up the eleven child ids
 * in field order and builds the binding only if all are found; otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityContactsTagsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flBottomBar;

  /**
   * Group is a ConstraintLayout helper: a visibility change on it applies to the views it
   * references in the layout.
   */
  @NonNull
  public final Group gTags;

  @NonNull
  public final Group gTips;

  /**
   * The field name differs from its layout id. It is bound from R.id.guideline1, so renaming that
   * id means changing the lookup in bind, not this field.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecyclerView rvContactsTags;

  @NonNull
  public final SmartRefreshLayout srlRefresh;

  @NonNull
  public final AppCompatTextView tvCreate;

  @NonNull
  public final AppCompatTextView tvCreateTag;

  @NonNull
  public final AppCompatTextView tvManage;

  @NonNull
  public final AppCompatTextView tvTips;

  /**
   * Takes twelve views in field order. The four AppCompatTextView arguments and the two Group
   * arguments can be swapped and still compile, binding the wrong views to those fields.
   */
  public ActivityContactsTagsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flBottomBar, @NonNull Group gTags, @NonNull Group gTips,
      @NonNull Guideline guideline, @NonNull NavView navView,
      @NonNull RecyclerView rvContactsTags, @NonNull SmartRefreshLayout srlRefresh,
      @NonNull AppCompatTextView tvCreate, @NonNull AppCompatTextView tvCreateTag,
      @NonNull AppCompatTextView tvManage, @NonNull AppCompatTextView tvTips) {
    this.rootView = rootView;
    this.flBottomBar = flBottomBar;
    this.gTags = gTags;
    this.gTips = gTips;
    this.guideline = guideline;
    this.navView = navView;
    this.rvContactsTags = rvContactsTags;
    this.srlRefresh = srlRefresh;
    this.tvCreate = tvCreate;
    this.tvCreateTag = tvCreateTag;
    this.tvManage = tvManage;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsTagsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsTagsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that addView below attaches only on request. A null parent with
    // attachToParent true throws a NullPointerException there.
    View root = inflater.inflate(R.layout.activity_contacts_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsTagsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.fl_bottom_bar;
      FrameLayout flBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (flBottomBar == null) {
        break missingId;
      }

      id = R.id.g_tags;
      Group gTags = ViewBindings.findChildViewById(rootView, id);
      if (gTags == null) {
        break missingId;
      }

      id = R.id.g_tips;
      Group gTips = ViewBindings.findChildViewById(rootView, id);
      if (gTips == null) {
        break missingId;
      }

      // Example: if g_tips is present but guideline1 is not, the break happens here with id set to
      // R.id.guideline1, and nothing from navView onward is looked up.
      id = R.id.guideline1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rv_contacts_tags;
      RecyclerView rvContactsTags = ViewBindings.findChildViewById(rootView, id);
      if (rvContactsTags == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SmartRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      // The four text views are checked in field order: tv_create, tv_create_tag, tv_manage, then
      // tv_tips.
      id = R.id.tv_create;
      AppCompatTextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      id = R.id.tv_create_tag;
      AppCompatTextView tvCreateTag = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTag == null) {
        break missingId;
      }

      id = R.id.tv_manage;
      AppCompatTextView tvManage = ViewBindings.findChildViewById(rootView, id);
      if (tvManage == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      AppCompatTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout; it runs only
      // after all eleven lookups succeed.
      return new ActivityContactsTagsBinding((ConstraintLayout) rootView, flBottomBar, gTags, gTips,
          guideline, navView, rvContactsTags, srlRefresh, tvCreate, tvCreateTag, tvManage, tvTips);
    }
    // Reached only through a break. getResourceName expands the int id into its package:type/name
    // form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
