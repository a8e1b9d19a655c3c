/*
 * Turns the equalizer layout into an object of typed widget references. inflate builds the tree
 * from R.layout.activity_equalizer, may add it to a parent, and passes the root to bind. bind
 * resolves thirty-six required children by id and constructs the binding only if all of them are
 * present. The children include ten numbered groups, each made of a LinearLayoutCompat, a
 * VerticalSeekBar and an AppCompatTextView sharing a suffix from 1 to 10, plus a NavView, a
 * CurveView, two TextViews and two Guidelines. The fields, the constructor parameters and the
 * lookups all list each group in the order 1, 10, 2 to 9, and these three lists must stay in step.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.module.soundbox.activity.view.CurveView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.VerticalSeekBar;

/**
 * Holds nothing but the final view references; it never reads or changes widget state itself.
 */
public final class ActivityEqualizerBinding implements ViewBinding {
  /**
   * Comes from a cast in bind, which runs only after all lookups succeed, so the layout's top
   * element must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The field shares its name with its type. Where Java could read that name as either a variable
   * or a type, the variable wins, so inside bind a static member of the NavView class would need
   * its qualified name.
   */
  @NonNull
  public final NavView NavView;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final TextView btnSave;

  /**
   * The only CurveView here. It is bound like any other view, and nothing in this class links it
   * to the seek bars.
   */
  @NonNull
  public final CurveView eqCurve;

  /**
   * Both guidelines are Views in the tree and are required by id like the visible widgets.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  /**
   * ll1 through ll10 are declared in the order 1, 10, 2 to 9, and the constructor parameters and
   * lookups in bind use that same order.
   */
  @NonNull
  public final LinearLayoutCompat ll1;

  @NonNull
  public final LinearLayoutCompat ll10;

  @NonNull
  public final LinearLayoutCompat ll2;

  @NonNull
  public final LinearLayoutCompat ll3;

  @NonNull
  public final LinearLayoutCompat ll4;

  @NonNull
  public final LinearLayoutCompat ll5;

  @NonNull
  public final LinearLayoutCompat ll6;

  @NonNull
  public final LinearLayoutCompat ll7;

  @NonNull
  public final LinearLayoutCompat ll8;

  @NonNull
  public final LinearLayoutCompat ll9;

  /**
   * The ten VerticalSeekBar fields follow the same order. All ten share a type, so a swap in any
   * one list would silently bind a bar to a field with another number.
   */
  @NonNull
  public final VerticalSeekBar seekBar1;

  @NonNull
  public final VerticalSeekBar seekBar10;

  @NonNull
  public final VerticalSeekBar seekBar2;

  @NonNull
  public final VerticalSeekBar seekBar3;

  @NonNull
  public final VerticalSeekBar seekBar4;

  @NonNull
  public final VerticalSeekBar seekBar5;

  @NonNull
  public final VerticalSeekBar seekBar6;

  @NonNull
  public final VerticalSeekBar seekBar7;

  @NonNull
  public final VerticalSeekBar seekBar8;

  @NonNull
  public final VerticalSeekBar seekBar9;

  /**
   * tvEq1 to tvEq10 follow the same order. With ten parameters of one type in a row, matching the
   * suffixes by eye is the only check that they line up.
   */
  @NonNull
  public final AppCompatTextView tvEq1;

  @NonNull
  public final AppCompatTextView tvEq10;

  @NonNull
  public final AppCompatTextView tvEq2;

  @NonNull
  public final AppCompatTextView tvEq3;

  @NonNull
  public final AppCompatTextView tvEq4;

  @NonNull
  public final AppCompatTextView tvEq5;

  @NonNull
  public final AppCompatTextView tvEq6;

  @NonNull
  public final AppCompatTextView tvEq7;

  @NonNull
  public final AppCompatTextView tvEq8;

  @NonNull
  public final AppCompatTextView tvEq9;

  /**
   * Takes thirty-seven views positionally and stores them with no checks. Each run of ten
   * same-typed parameters must match the order in which bind passes them.
   */
  public ActivityEqualizerBinding(@NonNull ConstraintLayout rootView, @NonNull NavView NavView,
      @NonNull TextView btnReset, @NonNull TextView btnSave, @NonNull CurveView eqCurve,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull LinearLayoutCompat ll1,
      @NonNull LinearLayoutCompat ll10, @NonNull LinearLayoutCompat ll2,
      @NonNull LinearLayoutCompat ll3, @NonNull LinearLayoutCompat ll4,
      @NonNull LinearLayoutCompat ll5, @NonNull LinearLayoutCompat ll6,
      @NonNull LinearLayoutCompat ll7, @NonNull LinearLayoutCompat ll8,
      @NonNull LinearLayoutCompat ll9, @NonNull VerticalSeekBar seekBar1,
      @NonNull VerticalSeekBar seekBar10, @NonNull VerticalSeekBar seekBar2,
      @NonNull VerticalSeekBar seekBar3, @NonNull VerticalSeekBar seekBar4,
      @NonNull VerticalSeekBar seekBar5, @NonNull VerticalSeekBar seekBar6,
      @NonNull VerticalSeekBar seekBar7, @NonNull VerticalSeekBar seekBar8,
      @NonNull VerticalSeekBar seekBar9, @NonNull AppCompatTextView tvEq1,
      @NonNull AppCompatTextView tvEq10, @NonNull AppCompatTextView tvEq2,
      @NonNull AppCompatTextView tvEq3, @NonNull AppCompatTextView tvEq4,
      @NonNull AppCompatTextView tvEq5, @NonNull AppCompatTextView tvEq6,
      @NonNull AppCompatTextView tvEq7, @NonNull AppCompatTextView tvEq8,
      @NonNull AppCompatTextView tvEq9) {
    this.rootView = rootView;
    this.NavView = NavView;
    this.btnReset = btnReset;
    this.btnSave = btnSave;
    this.eqCurve = eqCurve;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.ll1 = ll1;
    this.ll10 = ll10;
    this.ll2 = ll2;
    this.ll3 = ll3;
    this.ll4 = ll4;
    this.ll5 = ll5;
    this.ll6 = ll6;
    this.ll7 = ll7;
    this.ll8 = ll8;
    this.ll9 = ll9;
    this.seekBar1 = seekBar1;
    this.seekBar10 = seekBar10;
    this.seekBar2 = seekBar2;
    this.seekBar3 = seekBar3;
    this.seekBar4 = seekBar4;
    this.seekBar5 = seekBar5;
    this.seekBar6 = seekBar6;
    this.seekBar7 = seekBar7;
    this.seekBar8 = seekBar8;
    this.seekBar9 = seekBar9;
    this.tvEq1 = tvEq1;
    this.tvEq10 = tvEq10;
    this.tvEq2 = tvEq2;
    this.tvEq3 = tvEq3;
    this.tvEq4 = tvEq4;
    this.tvEq5 = tvEq5;
    this.tvEq6 = tvEq6;
    this.tvEq7 = tvEq7;
    this.tvEq8 = tvEq8;
    this.tvEq9 = tvEq9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the stored root; getRoot creates nothing new.
    return rootView;
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and any attach happens in the next step. A given
    // parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.activity_equalizer, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    // Runs after the optional attach, so a failed lookup leaves the root already inside parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that contains all thirty-six ids. Any inflated tree of
   * this layout works, not only one built by inflate.
   */
  @NonNull
  public static ActivityEqualizerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // Any break skips the return and goes to the exception; the block itself always ends in
    // return.
    missingId: {
      // id is set before each lookup so that a break leaves it naming the absent view.
      id = R.id.NavView;
      // From here to the end of the block, the name NavView in an expression means this local
      // variable, not the class.
      NavView NavView = ViewBindings.findChildViewById(rootView, id);
      if (NavView == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      TextView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.eq_curve;
      // findChildViewById is generic, so this compiles for any declared type. A view of the wrong
      // class surfaces as ClassCastException at the assignment, not as a null.
      CurveView eqCurve = ViewBindings.findChildViewById(rootView, id);
      if (eqCurve == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      // ll_1 is looked up before ll_10 and ll_2, matching the field order. When several views are
      // missing, this order decides which id the message names.
      id = R.id.ll_1;
      LinearLayoutCompat ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.ll_10;
      LinearLayoutCompat ll10 = ViewBindings.findChildViewById(rootView, id);
      if (ll10 == null) {
        break missingId;
      }

      id = R.id.ll_2;
      LinearLayoutCompat ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      id = R.id.ll_3;
      LinearLayoutCompat ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.ll_4;
      LinearLayoutCompat ll4 = ViewBindings.findChildViewById(rootView, id);
      if (ll4 == null) {
        break missingId;
      }

      id = R.id.ll_5;
      LinearLayoutCompat ll5 = ViewBindings.findChildViewById(rootView, id);
      if (ll5 == null) {
        break missingId;
      }

      id = R.id.ll_6;
      LinearLayoutCompat ll6 = ViewBindings.findChildViewById(rootView, id);
      if (ll6 == null) {
        break missingId;
      }

      id = R.id.ll_7;
      LinearLayoutCompat ll7 = ViewBindings.findChildViewById(rootView, id);
      if (ll7 == null) {
        break missingId;
      }

      id = R.id.ll_8;
      LinearLayoutCompat ll8 = ViewBindings.findChildViewById(rootView, id);
      if (ll8 == null) {
        break missingId;
      }

      id = R.id.ll_9;
      LinearLayoutCompat ll9 = ViewBindings.findChildViewById(rootView, id);
      if (ll9 == null) {
        break missingId;
      }

      // The ids use underscores, seek_bar_1, while the fields are seekBar1. Rename in the layout
      // and in these lookups together.
      id = R.id.seek_bar_1;
      VerticalSeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar1 == null) {
        break missingId;
      }

      id = R.id.seek_bar_10;
      VerticalSeekBar seekBar10 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar10 == null) {
        break missingId;
      }

      id = R.id.seek_bar_2;
      VerticalSeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar2 == null) {
        break missingId;
      }

      id = R.id.seek_bar_3;
      VerticalSeekBar seekBar3 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar3 == null) {
        break missingId;
      }

      id = R.id.seek_bar_4;
      VerticalSeekBar seekBar4 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar4 == null) {
        break missingId;
      }

      id = R.id.seek_bar_5;
      VerticalSeekBar seekBar5 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar5 == null) {
        break missingId;
      }

      id = R.id.seek_bar_6;
      VerticalSeekBar seekBar6 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar6 == null) {
        break missingId;
      }

      id = R.id.seek_bar_7;
      VerticalSeekBar seekBar7 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar7 == null) {
        break missingId;
      }

      id = R.id.seek_bar_8;
      VerticalSeekBar seekBar8 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar8 == null) {
        break missingId;
      }

      id = R.id.seek_bar_9;
      VerticalSeekBar seekBar9 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar9 == null) {
        break missingId;
      }

      // The text view lookups come last, so a missing tv_eq id is reported only if every earlier
      // view is present.
      id = R.id.tv_eq_1;
      AppCompatTextView tvEq1 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq1 == null) {
        break missingId;
      }

      id = R.id.tv_eq_10;
      AppCompatTextView tvEq10 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq10 == null) {
        break missingId;
      }

      id = R.id.tv_eq_2;
      AppCompatTextView tvEq2 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq2 == null) {
        break missingId;
      }

      id = R.id.tv_eq_3;
      AppCompatTextView tvEq3 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq3 == null) {
        break missingId;
      }

      id = R.id.tv_eq_4;
      AppCompatTextView tvEq4 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq4 == null) {
        break missingId;
      }

      id = R.id.tv_eq_5;
      AppCompatTextView tvEq5 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq5 == null) {
        break missingId;
      }

      id = R.id.tv_eq_6;
      AppCompatTextView tvEq6 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq6 == null) {
        break missingId;
      }

      id = R.id.tv_eq_7;
      AppCompatTextView tvEq7 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq7 == null) {
        break missingId;
      }

      id = R.id.tv_eq_8;
      AppCompatTextView tvEq8 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq8 == null) {
        break missingId;
      }

      id = R.id.tv_eq_9;
      AppCompatTextView tvEq9 = ViewBindings.findChildViewById(rootView, id);
      if (tvEq9 == null) {
        break missingId;
      }

      // Positional arguments are matched to the constructor by order alone. The ten-long runs of
      // seek bars and text views are where a slip is easiest.
      return new ActivityEqualizerBinding((ConstraintLayout) rootView, NavView, btnReset, btnSave,
          eqCurve, guideline1, guideline2, ll1, ll10, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9,
          seekBar1, seekBar10, seekBar2, seekBar3, seekBar4, seekBar5, seekBar6, seekBar7, seekBar8,
          seekBar9, tvEq1, tvEq10, tvEq2, tvEq3, tvEq4, tvEq5, tvEq6, tvEq7, tvEq8, tvEq9);
    }
    // For example, if seek_bar_3 is absent, the six single views, the ten layouts and seek_bar_1,
    // seek_bar_10 and seek_bar_2 are all found. id then holds R.id.seek_bar_3, and the message
    // ends in id/seek_bar_3.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is constructed on this path; the caller gets the exception instead of a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
