/*
 * Binds the popup_item_find_chat_record layout: a search button and start and end date text views,
 * each with a label view. The root is a NestedScrollView. The inflate overloads inflate the layout
 * and pass the root to bind, which finds each child by ID in order. It throws on the first one
 * missing, or else builds the binding with the root cast to NestedScrollView.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

/**
 * Each field is final and set once by the constructor from views that bind found.
 */
public final class PopupItemFindChatRecordBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvEndDateLabel;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final TextView tvStartDateLabel;

  /**
   * Stores the given views without checks. bind is the shown source of these arguments.
   */
  public PopupItemFindChatRecordBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView btnSearch, @NonNull TextView tvEndDate, @NonNull TextView tvEndDateLabel,
      @NonNull TextView tvStartDate, @NonNull TextView tvStartDateLabel) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.tvEndDate = tvEndDate;
    this.tvEndDateLabel = tvEndDateLabel;
    this.tvStartDate = tvStartDate;
    this.tvStartDateLabel = tvStartDateLabel;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemFindChatRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemFindChatRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so it returns the layout's own root, and attaches manually
    // below when asked.
    View root = inflater.inflate(R.layout.popup_item_find_chat_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemFindChatRecordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the missing view. For example, a
    // missing tv_end_date breaks out with id equal to R.id.tv_end_date, and the later IDs are not
    // checked.
    missingId: {
      id = R.id.btn_search;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_end_date_label;
      TextView tvEndDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDateLabel == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tv_start_date_label;
      TextView tvStartDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDateLabel == null) {
        break missingId;
      }

      // Runs only when all five lookups succeeded. The root must be a NestedScrollView or the cast
      // throws ClassCastException.
      return new PopupItemFindChatRecordBinding((NestedScrollView) rootView, btnSearch, tvEndDate,
          tvEndDateLabel, tvStartDate, tvStartDateLabel);
    }
    // Converts the missing ID to its resource name and throws NullPointerException with it, so the
    // binding never holds a null view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
