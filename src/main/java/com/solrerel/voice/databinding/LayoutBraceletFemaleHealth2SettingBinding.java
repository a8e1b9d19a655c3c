/*
 * Binds the second female-health settings layout to typed references for its calendar, navigation
 * arrows, watch-display switch, next-period row, three tag images and six text views. inflate
 * loads the layout, optionally adds it to a parent, and passes the root to bind. bind resolves
 * fifteen children in a fixed order and fails on the first one missing. The root is cast to
 * ConstraintLayout and stored both as rootView and as layout. Every field is final and set once,
 * so the holder reflects the view tree exactly as it was when bind ran.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.haibin.calendarview.CalendarView;
import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

/**
 * Every field is non-null after bind succeeds, so callers need no null checks on any of them.
 */
public final class LayoutBraceletFemaleHealth2SettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnCalendarNext;

  @NonNull
  public final AppCompatImageView btnCalendarPre;

  @NonNull
  public final ConstraintLayout layout;

  /**
   * A calendar widget from the com.haibin calendarview library, found by the id fh_calendar.
   */
  @NonNull
  public final CalendarView fhCalendar;

  /**
   * Found under iks_fh_watch_display, so the field name does not follow the id the way the other
   * fields do.
   */
  @NonNull
  public final IconKeySwitchItemView watchDisplaySwitch;

  @NonNull
  public final IconKeyValueItemView ikvFhNextMenstrual;

  /**
   * tag1 to tag3 map to iv_fh_tag1 to iv_fh_tag3 in that order.
   */
  @NonNull
  public final AppCompatImageView tag1;

  @NonNull
  public final AppCompatImageView tag2;

  @NonNull
  public final AppCompatImageView tag3;

  @NonNull
  public final AppCompatTextView tvDueDate;

  @NonNull
  public final AppCompatTextView tvFhCalendarDate;

  @NonNull
  public final AppCompatTextView tvFhContent;

  @NonNull
  public final AppCompatTextView tvFhSelectedDate;

  @NonNull
  public final AppCompatTextView tvMenstrualPeriod;

  @NonNull
  public final AppCompatTextView tvOvulationPeriod;

  /**
   * Arguments are stored in the same order the constructor lists them; bind passes them
   * positionally, so reordering parameters here means changing the call in bind too.
   */
  public LayoutBraceletFemaleHealth2SettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnCalendarNext, @NonNull AppCompatImageView btnCalendarPre,
      @NonNull ConstraintLayout layout, @NonNull CalendarView fhCalendar,
      @NonNull IconKeySwitchItemView watchDisplaySwitch,
      @NonNull IconKeyValueItemView ikvFhNextMenstrual, @NonNull AppCompatImageView tag1,
      @NonNull AppCompatImageView tag2, @NonNull AppCompatImageView tag3,
      @NonNull AppCompatTextView tvDueDate, @NonNull AppCompatTextView tvFhCalendarDate,
      @NonNull AppCompatTextView tvFhContent, @NonNull AppCompatTextView tvFhSelectedDate,
      @NonNull AppCompatTextView tvMenstrualPeriod, @NonNull AppCompatTextView tvOvulationPeriod) {
    this.rootView = rootView;
    this.btnCalendarNext = btnCalendarNext;
    this.btnCalendarPre = btnCalendarPre;
    this.layout = layout;
    this.fhCalendar = fhCalendar;
    this.watchDisplaySwitch = watchDisplaySwitch;
    this.ikvFhNextMenstrual = ikvFhNextMenstrual;
    this.tag1 = tag1;
    this.tag2 = tag2;
    this.tag3 = tag3;
    this.tvDueDate = tvDueDate;
    this.tvFhCalendarDate = tvFhCalendarDate;
    this.tvFhContent = tvFhContent;
    this.tvFhSelectedDate = tvFhSelectedDate;
    this.tvMenstrualPeriod = tvMenstrualPeriod;
    this.tvOvulationPeriod = tvOvulationPeriod;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletFemaleHealth2SettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller decides where the root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletFemaleHealth2SettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only shapes the root's layout params, and
    // attachToParent is handled below.
    View root = inflater.inflate(R.layout.layout_bracelet_female_health2_setting, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletFemaleHealth2SettingBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labelled block early skips the return and reaches the throw, with id still
    // holding the id that failed.
    missingId: {
      id = R.id.btn_calendar_next;
      AppCompatImageView btnCalendarNext = ViewBindings.findChildViewById(rootView, id);
      if (btnCalendarNext == null) {
        break missingId;
      }

      id = R.id.btn_calendar_pre;
      AppCompatImageView btnCalendarPre = ViewBindings.findChildViewById(rootView, id);
      if (btnCalendarPre == null) {
        break missingId;
      }

      // The cast comes between the two arrow lookups and the calendar lookup. A root that is not a
      // ConstraintLayout throws ClassCastException here, but only after both arrows have been
      // found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.fh_calendar;
      CalendarView fhCalendar = ViewBindings.findChildViewById(rootView, id);
      if (fhCalendar == null) {
        break missingId;
      }

      id = R.id.iks_fh_watch_display;
      IconKeySwitchItemView watchDisplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (watchDisplaySwitch == null) {
        break missingId;
      }

      id = R.id.ikv_fh_next_menstrual;
      IconKeyValueItemView ikvFhNextMenstrual = ViewBindings.findChildViewById(rootView, id);
      if (ikvFhNextMenstrual == null) {
        break missingId;
      }

      // Each tag is required. If iv_fh_tag2 is missing while iv_fh_tag1 is present, id is
      // R.id.iv_fh_tag2 at the throw.
      id = R.id.iv_fh_tag1;
      AppCompatImageView tag1 = ViewBindings.findChildViewById(rootView, id);
      if (tag1 == null) {
        break missingId;
      }

      id = R.id.iv_fh_tag2;
      AppCompatImageView tag2 = ViewBindings.findChildViewById(rootView, id);
      if (tag2 == null) {
        break missingId;
      }

      id = R.id.iv_fh_tag3;
      AppCompatImageView tag3 = ViewBindings.findChildViewById(rootView, id);
      if (tag3 == null) {
        break missingId;
      }

      id = R.id.tv_due_date;
      AppCompatTextView tvDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDueDate == null) {
        break missingId;
      }

      id = R.id.tv_fh_calendar_date;
      AppCompatTextView tvFhCalendarDate = ViewBindings.findChildViewById(rootView, id);
      if (tvFhCalendarDate == null) {
        break missingId;
      }

      id = R.id.tv_fh_content;
      AppCompatTextView tvFhContent = ViewBindings.findChildViewById(rootView, id);
      if (tvFhContent == null) {
        break missingId;
      }

      id = R.id.tv_fh_selected_date;
      AppCompatTextView tvFhSelectedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvFhSelectedDate == null) {
        break missingId;
      }

      id = R.id.tv_menstrual_period;
      AppCompatTextView tvMenstrualPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvMenstrualPeriod == null) {
        break missingId;
      }

      id = R.id.tv_ovulation_period;
      AppCompatTextView tvOvulationPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvOvulationPeriod == null) {
        break missingId;
      }

      // The root is cast again here rather than reusing layout, but both refer to the same object.
      return new LayoutBraceletFemaleHealth2SettingBinding((ConstraintLayout) rootView,
          btnCalendarNext, btnCalendarPre, layout, fhCalendar, watchDisplaySwitch,
          ikvFhNextMenstrual, tag1, tag2, tag3, tvDueDate, tvFhCalendarDate, tvFhContent,
          tvFhSelectedDate, tvMenstrualPeriod, tvOvulationPeriod);
    }
    // Reached only by a break, when the last id assigned is the one whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
