/*
 * Binds the bracelet goal settings layout, exposing its two daily target rows and two target text
 * views as typed fields. inflate loads the layout and passes its root to bind. bind casts the root
 * to ConstraintLayout, resolves the four children in order, and throws a NullPointerException
 * naming the first one missing.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.IconKeyValueItemView;

public final class LayoutBraceletGoalSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, taken from the single cast in bind.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final IconKeyValueItemView sleepEveryDayTarget;

  @NonNull
  public final IconKeyValueItemView sportEveryDayTarget;

  @NonNull
  public final TextView tvSleepTarget;

  @NonNull
  public final TextView tvSportTarget;

  public LayoutBraceletGoalSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container,
      @NonNull IconKeyValueItemView sleepEveryDayTarget,
      @NonNull IconKeyValueItemView sportEveryDayTarget, @NonNull TextView tvSleepTarget,
      @NonNull TextView tvSportTarget) {
    this.rootView = rootView;
    this.container = container;
    this.sleepEveryDayTarget = sleepEveryDayTarget;
    this.sportEveryDayTarget = sportEveryDayTarget;
    this.tvSleepTarget = tvSleepTarget;
    this.tvSportTarget = tvSportTarget;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBraceletGoalSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBraceletGoalSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params; the root is added to it below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bracelet_goal_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBraceletGoalSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any id is assigned, so a non-ConstraintLayout root fails with
      // ClassCastException rather than the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups run sleep row, sport row, sleep text, then sport text; only the first absent one
      // is reported.
      id = R.id.ikv_sleep_every_day_target;
      IconKeyValueItemView sleepEveryDayTarget = ViewBindings.findChildViewById(rootView, id);
      if (sleepEveryDayTarget == null) {
        break missingId;
      }

      id = R.id.ikv_sport_every_day_target;
      IconKeyValueItemView sportEveryDayTarget = ViewBindings.findChildViewById(rootView, id);
      if (sportEveryDayTarget == null) {
        break missingId;
      }

      id = R.id.tv_sleep_target;
      TextView tvSleepTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepTarget == null) {
        break missingId;
      }

      id = R.id.tv_sport_target;
      TextView tvSportTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvSportTarget == null) {
        break missingId;
      }

      // Reached only when all four children were found.
      return new LayoutBraceletGoalSettingBinding((ConstraintLayout) rootView, container,
          sleepEveryDayTarget, sportEveryDayTarget, tvSleepTarget, tvSportTarget);
    }
    // id holds the last assigned id, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
