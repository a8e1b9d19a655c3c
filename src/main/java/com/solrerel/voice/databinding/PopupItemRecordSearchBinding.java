/*
 * Holds typed references to every view of the popup_item_record_search layout, whose root is a
 * NestedScrollView. Both inflate overloads end in bind, and bind can also be called on a view that
 * is already inflated. bind looks up 21 child ids in a fixed order and stops at the first one it
 * cannot find, throwing a NullPointerException that names that resource. When all lookups succeed,
 * the root and all 21 children go to the constructor. Every field is final and set once, so each
 * binding reflects exactly one inflated tree.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class PopupItemRecordSearchBinding implements ViewBinding {
  /**
   * This is the layout's root and is what getRoot returns. bind gets it by casting the view it is
   * given, so passing a view that is not a NestedScrollView fails with a ClassCastException, not
   * the missing-view error.
   */
  @NonNull
  public final NestedScrollView rootScrollView;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final AppCompatCheckBox cbBeginTime;

  @NonNull
  public final AppCompatCheckBox cbEndTime;

  @NonNull
  public final AppCompatCheckBox cbKeyword;

  @NonNull
  public final AppCompatCheckBox cbRecordMaxTime;

  @NonNull
  public final AppCompatCheckBox cbRecordMinTime;

  @NonNull
  public final AppCompatEditText etKeyword;

  @NonNull
  public final TextView tvBeginTime;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvLabel1;

  @NonNull
  public final TextView tvLabel2;

  @NonNull
  public final TextView tvLabel3;

  @NonNull
  public final TextView tvRecordMaxTime;

  @NonNull
  public final TextView tvRecordMinTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View v11;

  @NonNull
  public final View v12;

  @NonNull
  public final View v21;

  @NonNull
  public final View v22;

  @NonNull
  public final View v31;

  @NonNull
  public final View v32;

  /**
   * The constructor takes the views in field order and does no lookup or null check of its own.
   * Code other than bind that calls it must pass views from one tree to keep the fields
   * consistent.
   */
  public PopupItemRecordSearchBinding(@NonNull NestedScrollView rootScrollView,
      @NonNull TextView btnSearch, @NonNull AppCompatCheckBox cbBeginTime,
      @NonNull AppCompatCheckBox cbEndTime, @NonNull AppCompatCheckBox cbKeyword,
      @NonNull AppCompatCheckBox cbRecordMaxTime, @NonNull AppCompatCheckBox cbRecordMinTime,
      @NonNull AppCompatEditText etKeyword, @NonNull TextView tvBeginTime,
      @NonNull TextView tvEndTime, @NonNull TextView tvLabel1, @NonNull TextView tvLabel2,
      @NonNull TextView tvLabel3, @NonNull TextView tvRecordMaxTime,
      @NonNull TextView tvRecordMinTime, @NonNull TextView tvTitle, @NonNull View v11,
      @NonNull View v12, @NonNull View v21, @NonNull View v22, @NonNull View v31,
      @NonNull View v32) {
    this.rootScrollView = rootScrollView;
    this.btnSearch = btnSearch;
    this.cbBeginTime = cbBeginTime;
    this.cbEndTime = cbEndTime;
    this.cbKeyword = cbKeyword;
    this.cbRecordMaxTime = cbRecordMaxTime;
    this.cbRecordMinTime = cbRecordMinTime;
    this.etKeyword = etKeyword;
    this.tvBeginTime = tvBeginTime;
    this.tvEndTime = tvEndTime;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvLabel3 = tvLabel3;
    this.tvRecordMaxTime = tvRecordMaxTime;
    this.tvRecordMinTime = tvRecordMinTime;
    this.tvTitle = tvTitle;
    this.v11 = v11;
    this.v12 = v12;
    this.v21 = v21;
    this.v22 = v22;
    this.v31 = v31;
    this.v32 = v32;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootScrollView;
  }

  @NonNull
  public static PopupItemRecordSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is never attached. With no parent, the inflater
    // cannot turn the root's XML layout attributes into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemRecordSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot set to false and then adds the view by hand. This makes
    // root the layout's own root rather than the parent, which is the view bind must receive. The
    // parent is still used to build layout params. If attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.popup_item_record_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemRecordSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after any break it holds exactly the id that
      // failed. With several views missing, only the first in this order is reported.
      id = R.id.btn_search;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.cb_begin_time;
      AppCompatCheckBox cbBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (cbBeginTime == null) {
        break missingId;
      }

      id = R.id.cb_end_time;
      AppCompatCheckBox cbEndTime = ViewBindings.findChildViewById(rootView, id);
      if (cbEndTime == null) {
        break missingId;
      }

      id = R.id.cb_keyword;
      AppCompatCheckBox cbKeyword = ViewBindings.findChildViewById(rootView, id);
      if (cbKeyword == null) {
        break missingId;
      }

      id = R.id.cb_record_max_time;
      AppCompatCheckBox cbRecordMaxTime = ViewBindings.findChildViewById(rootView, id);
      if (cbRecordMaxTime == null) {
        break missingId;
      }

      id = R.id.cb_record_min_time;
      AppCompatCheckBox cbRecordMinTime = ViewBindings.findChildViewById(rootView, id);
      if (cbRecordMinTime == null) {
        break missingId;
      }

      id = R.id.et_keyword;
      AppCompatEditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.tv_begin_time;
      TextView tvBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBeginTime == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_label_1;
      TextView tvLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_label_2;
      TextView tvLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_label_3;
      TextView tvLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_record_max_time;
      TextView tvRecordMaxTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMaxTime == null) {
        break missingId;
      }

      id = R.id.tv_record_min_time;
      TextView tvRecordMinTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMinTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The six plain View children only need to be present. No subtype is required, so any widget
      // carrying these ids passes.
      id = R.id.v_1_1;
      View v11 = ViewBindings.findChildViewById(rootView, id);
      if (v11 == null) {
        break missingId;
      }

      id = R.id.v_1_2;
      View v12 = ViewBindings.findChildViewById(rootView, id);
      if (v12 == null) {
        break missingId;
      }

      id = R.id.v_2_1;
      View v21 = ViewBindings.findChildViewById(rootView, id);
      if (v21 == null) {
        break missingId;
      }

      id = R.id.v_2_2;
      View v22 = ViewBindings.findChildViewById(rootView, id);
      if (v22 == null) {
        break missingId;
      }

      id = R.id.v_3_1;
      View v31 = ViewBindings.findChildViewById(rootView, id);
      if (v31 == null) {
        break missingId;
      }

      id = R.id.v_3_2;
      View v32 = ViewBindings.findChildViewById(rootView, id);
      if (v32 == null) {
        break missingId;
      }

      // This point is reached only when all 21 lookups returned a view, which is why every
      // constructor argument is non-null.
      return new PopupItemRecordSearchBinding((NestedScrollView) rootView, btnSearch, cbBeginTime,
          cbEndTime, cbKeyword, cbRecordMaxTime, cbRecordMinTime, etKeyword, tvBeginTime, tvEndTime,
          tvLabel1, tvLabel2, tvLabel3, tvRecordMaxTime, tvRecordMinTime, tvTitle, v11, v12, v21,
          v22, v31, v32);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.solrerel.voice:id/btn_search" when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view throws instead of returning null, so callers never receive a binding with an
    // empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
