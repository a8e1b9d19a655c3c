/*
 * Gives typed access to the 52 id'd views of the activity_sound_box_eq_adjust layout plus its
 * root, so screen code can reach knobs, tone seek bars, checkboxes, effect lists and labels
 * directly. Either inflate overload inflates the layout and passes the new root to bind, and bind
 * can also be called on a view inflated elsewhere. bind looks up each id below the root in a fixed
 * order and throws at the first one it cannot find. Otherwise it feeds every view to the
 * constructor, which keeps them in final public fields. The root itself has to be a FrameLayout
 * because bind casts it.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.AlwaysMarqueeTextView;
import com.solrerel.voice.view.KnobView;
import com.solrerel.voice.view.NavView;

/**
 * All fields are final and set once, so a binding holds the views found at bind time and does not
 * pick up views added or replaced in the tree later.
 */
public final class ActivitySoundBoxEqAdjustBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; it is the same object that was passed to
   * bind, cast to FrameLayout.
   */
  public final FrameLayout root;

  /**
   * Bound from the id NavView, which is capitalised unlike the other ids here;
   * ActivitySoundEffectsBinding looks up the same id.
   */
  public final NavView navView;

  public final ConstraintLayout layoutCl01;

  public final ConstraintLayout layoutCl02;

  public final ConstraintLayout layoutHighPitch;

  public final ConstraintLayout layoutLowPitch;

  public final ConstraintLayout layoutMicHigh;

  public final ConstraintLayout layoutMicLevel;

  public final ConstraintLayout layoutMicLow;

  public final ConstraintLayout layoutMicTone;

  public final ConstraintLayout layoutReverberation;

  /**
   * Bound from id cl_root but typed as RelativeLayout, unlike the ConstraintLayout fields around
   * it, so only RelativeLayout or generic ViewGroup calls apply to it.
   */
  public final RelativeLayout layoutRoot;

  public final ConstraintLayout layoutVolume0;

  public final ConstraintLayout layoutVolume1;

  public final ConstraintLayout layoutVolume2;

  public final FrameLayout groupFour;

  public final FrameLayout groupEqualizer;

  public final FrameLayout groupMicSoundEffect;

  public final FrameLayout groupMicTone;

  public final FrameLayout groupPresetEq;

  /**
   * Each of the eight KnobView fields has a layout field and a text view field with the same
   * suffix, for example knobVolume0, layoutVolume0 and tvVolume0.
   */
  public final KnobView knobHighPitch;

  public final KnobView knobLowPitch;

  public final KnobView knobMicHigh;

  public final KnobView knobMicLow;

  public final KnobView knobReverberation;

  public final KnobView knobVolume0;

  public final KnobView knobVolume1;

  public final KnobView knobVolume2;

  /**
   * Both RecyclerViews are only looked up here; this class sets no adapter or layout manager, so
   * the caller must attach those before any items show.
   */
  public final RecyclerView rvMicSoundEffect;

  public final RecyclerView rvMusicSoundEffect;

  public final NestedScrollView scrollView;

  /**
   * This class sets no range or listener on the three tone seek bars, so their max, progress and
   * change callbacks come from the layout XML or from the caller.
   */
  public final AppCompatSeekBar seekBarTone1;

  public final AppCompatSeekBar seekBarTone2;

  public final AppCompatSeekBar seekBarTone3;

  /**
   * Typed as NavView, the same class as navView, though it is bound from the separate id space.
   */
  public final NavView space;

  /**
   * The three switch fields are AppCompatCheckBox instances, so their on/off state is read and set
   * through the CompoundButton checked API.
   */
  public final AppCompatCheckBox switch1;

  public final AppCompatCheckBox switch2;

  public final AppCompatCheckBox switchMusicDodge;

  public final AppCompatTextView tvHighPitch;

  public final AppCompatTextView tvLowPitch;

  /**
   * Only the max and min labels with suffixes 0 and 2 are bound; there is no tvMax1 or tvMin1
   * field.
   */
  public final AppCompatTextView tvMax0;

  public final AppCompatTextView tvMax2;

  public final AppCompatTextView tvMicHigh;

  public final AppCompatTextView tvMicLow;

  public final AppCompatTextView tvMin0;

  public final AppCompatTextView tvMin2;

  public final AppCompatTextView tvReverberation;

  /**
   * The only label typed as AlwaysMarqueeTextView; the other two switch labels are plain TextView,
   * so marquee-specific members exist only on this one.
   */
  public final AlwaysMarqueeTextView tvSwitchLabel1;

  public final TextView tvSwitchLabel2;

  public final TextView tvSwitchLabelMusicDodge;

  public final AppCompatTextView tvVolume0;

  public final AppCompatTextView tvVolume1;

  public final AppCompatTextView tvVolume2;

  /**
   * Stores each argument as is, with no null checks; bind is the path that guarantees every
   * argument is non-null, so a direct call with null leaves that field null. The parameter order
   * must line up with bind's call, because many neighbouring parameters share a type and a swap
   * would still compile.
   */
  public ActivitySoundBoxEqAdjustBinding(FrameLayout root, NavView navView,
      ConstraintLayout layoutCl01, ConstraintLayout layoutCl02, ConstraintLayout layoutHighPitch,
      ConstraintLayout layoutLowPitch, ConstraintLayout layoutMicHigh,
      ConstraintLayout layoutMicLevel, ConstraintLayout layoutMicLow,
      ConstraintLayout layoutMicTone, ConstraintLayout layoutReverberation,
      RelativeLayout layoutRoot, ConstraintLayout layoutVolume0, ConstraintLayout layoutVolume1,
      ConstraintLayout layoutVolume2, FrameLayout groupFour, FrameLayout groupEqualizer,
      FrameLayout groupMicSoundEffect, FrameLayout groupMicTone, FrameLayout groupPresetEq,
      KnobView knobHighPitch, KnobView knobLowPitch, KnobView knobMicHigh, KnobView knobMicLow,
      KnobView knobReverberation, KnobView knobVolume0, KnobView knobVolume1, KnobView knobVolume2,
      RecyclerView rvMicSoundEffect, RecyclerView rvMusicSoundEffect, NestedScrollView scrollView,
      AppCompatSeekBar seekBarTone1, AppCompatSeekBar seekBarTone2, AppCompatSeekBar seekBarTone3,
      NavView space, AppCompatCheckBox switch1, AppCompatCheckBox switch2,
      AppCompatCheckBox switchMusicDodge, AppCompatTextView tvHighPitch,
      AppCompatTextView tvLowPitch, AppCompatTextView tvMax0, AppCompatTextView tvMax2,
      AppCompatTextView tvMicHigh, AppCompatTextView tvMicLow, AppCompatTextView tvMin0,
      AppCompatTextView tvMin2, AppCompatTextView tvReverberation,
      AlwaysMarqueeTextView tvSwitchLabel1, TextView tvSwitchLabel2,
      TextView tvSwitchLabelMusicDodge, AppCompatTextView tvVolume0, AppCompatTextView tvVolume1,
      AppCompatTextView tvVolume2) {
    this.root = root;
    this.navView = navView;
    this.layoutCl01 = layoutCl01;
    this.layoutCl02 = layoutCl02;
    this.layoutHighPitch = layoutHighPitch;
    this.layoutLowPitch = layoutLowPitch;
    this.layoutMicHigh = layoutMicHigh;
    this.layoutMicLevel = layoutMicLevel;
    this.layoutMicLow = layoutMicLow;
    this.layoutMicTone = layoutMicTone;
    this.layoutReverberation = layoutReverberation;
    this.layoutRoot = layoutRoot;
    this.layoutVolume0 = layoutVolume0;
    this.layoutVolume1 = layoutVolume1;
    this.layoutVolume2 = layoutVolume2;
    this.groupFour = groupFour;
    this.groupEqualizer = groupEqualizer;
    this.groupMicSoundEffect = groupMicSoundEffect;
    this.groupMicTone = groupMicTone;
    this.groupPresetEq = groupPresetEq;
    this.knobHighPitch = knobHighPitch;
    this.knobLowPitch = knobLowPitch;
    this.knobMicHigh = knobMicHigh;
    this.knobMicLow = knobMicLow;
    this.knobReverberation = knobReverberation;
    this.knobVolume0 = knobVolume0;
    this.knobVolume1 = knobVolume1;
    this.knobVolume2 = knobVolume2;
    this.rvMicSoundEffect = rvMicSoundEffect;
    this.rvMusicSoundEffect = rvMusicSoundEffect;
    this.scrollView = scrollView;
    this.seekBarTone1 = seekBarTone1;
    this.seekBarTone2 = seekBarTone2;
    this.seekBarTone3 = seekBarTone3;
    this.space = space;
    this.switch1 = switch1;
    this.switch2 = switch2;
    this.switchMusicDodge = switchMusicDodge;
    this.tvHighPitch = tvHighPitch;
    this.tvLowPitch = tvLowPitch;
    this.tvMax0 = tvMax0;
    this.tvMax2 = tvMax2;
    this.tvMicHigh = tvMicHigh;
    this.tvMicLow = tvMicLow;
    this.tvMin0 = tvMin0;
    this.tvMin2 = tvMin2;
    this.tvReverberation = tvReverberation;
    this.tvSwitchLabel1 = tvSwitchLabel1;
    this.tvSwitchLabel2 = tvSwitchLabel2;
    this.tvSwitchLabelMusicDodge = tvSwitchLabelMusicDodge;
    this.tvVolume0 = tvVolume0;
    this.tvVolume1 = tvVolume1;
    this.tvVolume2 = tvVolume2;
  }

  /**
   * Returns the stored FrameLayout so callers can hand it to setContentView or a parent; the
   * covariant return type spares them a cast.
   */
  @Override
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent and false, so the root is attached nowhere. With no parent to resolve
   * against, the root's own layout_ attributes from the XML are not turned into LayoutParams.
   */
  public static ActivitySoundBoxEqAdjustBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySoundBoxEqAdjustBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because with true LayoutInflater returns the parent
    // rather than the layout's root, and bind would then cast and search the wrong view. The
    // parent is still passed so that the root gets LayoutParams generated from it.
    View root = inflater.inflate(R.layout.activity_sound_box_eq_adjust, parent, false);
    // Attaching happens only after inflating; passing attachToParent true with a null parent
    // throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches below rootView, not rootView itself, and returns null when rootView
   * is not a ViewGroup, so such a view fails at the first id, NavView.
   */
  public static ActivitySoundBoxEqAdjustBinding bind(View rootView) {
    // Tracks the id currently being looked up so that, after a break, the exception names exactly
    // that view.
    int id;
    // Any break skips the return and lands on the throw below, so control reaches the constructor
    // only after all 52 lookups succeed. The lookup order decides which id gets reported: if both
    // cl02 and knob_low_pitch are missing, the message names cl02 because it is checked first.
    missingId: {
      id = R.id.NavView;
      // The generic result is cast to the local's declared type, so a view with this id but of
      // another class throws ClassCastException here instead of breaking out.
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.cl01;
      ConstraintLayout layoutCl01 = ViewBindings.findChildViewById(rootView, id);
      if (layoutCl01 == null) {
        break missingId;
      }

      id = R.id.cl02;
      ConstraintLayout layoutCl02 = ViewBindings.findChildViewById(rootView, id);
      if (layoutCl02 == null) {
        break missingId;
      }

      id = R.id.cl_high_pitch;
      ConstraintLayout layoutHighPitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutHighPitch == null) {
        break missingId;
      }

      id = R.id.cl_low_pitch;
      ConstraintLayout layoutLowPitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutLowPitch == null) {
        break missingId;
      }

      id = R.id.cl_mic_high;
      ConstraintLayout layoutMicHigh = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicHigh == null) {
        break missingId;
      }

      id = R.id.cl_mic_level;
      ConstraintLayout layoutMicLevel = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicLevel == null) {
        break missingId;
      }

      id = R.id.cl_mic_low;
      ConstraintLayout layoutMicLow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicLow == null) {
        break missingId;
      }

      id = R.id.cl_mic_tone;
      ConstraintLayout layoutMicTone = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicTone == null) {
        break missingId;
      }

      id = R.id.cl_reverberation;
      ConstraintLayout layoutReverberation = ViewBindings.findChildViewById(rootView, id);
      if (layoutReverberation == null) {
        break missingId;
      }

      id = R.id.cl_root;
      RelativeLayout layoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.cl_volume_0;
      ConstraintLayout layoutVolume0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVolume0 == null) {
        break missingId;
      }

      id = R.id.cl_volume_1;
      ConstraintLayout layoutVolume1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVolume1 == null) {
        break missingId;
      }

      id = R.id.cl_volume_2;
      ConstraintLayout layoutVolume2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutVolume2 == null) {
        break missingId;
      }

      id = R.id.fl_group_4;
      FrameLayout groupFour = ViewBindings.findChildViewById(rootView, id);
      if (groupFour == null) {
        break missingId;
      }

      id = R.id.fl_group_equalizer;
      FrameLayout groupEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (groupEqualizer == null) {
        break missingId;
      }

      id = R.id.fl_group_mic_sound_effect;
      FrameLayout groupMicSoundEffect = ViewBindings.findChildViewById(rootView, id);
      if (groupMicSoundEffect == null) {
        break missingId;
      }

      id = R.id.fl_group_mic_tone;
      FrameLayout groupMicTone = ViewBindings.findChildViewById(rootView, id);
      if (groupMicTone == null) {
        break missingId;
      }

      id = R.id.fl_group_preset_eq;
      FrameLayout groupPresetEq = ViewBindings.findChildViewById(rootView, id);
      if (groupPresetEq == null) {
        break missingId;
      }

      id = R.id.knob_high_pitch;
      KnobView knobHighPitch = ViewBindings.findChildViewById(rootView, id);
      if (knobHighPitch == null) {
        break missingId;
      }

      id = R.id.knob_low_pitch;
      KnobView knobLowPitch = ViewBindings.findChildViewById(rootView, id);
      if (knobLowPitch == null) {
        break missingId;
      }

      id = R.id.knob_mic_high;
      KnobView knobMicHigh = ViewBindings.findChildViewById(rootView, id);
      if (knobMicHigh == null) {
        break missingId;
      }

      id = R.id.knob_mic_low;
      KnobView knobMicLow = ViewBindings.findChildViewById(rootView, id);
      if (knobMicLow == null) {
        break missingId;
      }

      id = R.id.knob_reverberation;
      KnobView knobReverberation = ViewBindings.findChildViewById(rootView, id);
      if (knobReverberation == null) {
        break missingId;
      }

      id = R.id.knob_volume_0;
      KnobView knobVolume0 = ViewBindings.findChildViewById(rootView, id);
      if (knobVolume0 == null) {
        break missingId;
      }

      id = R.id.knob_volume_1;
      KnobView knobVolume1 = ViewBindings.findChildViewById(rootView, id);
      if (knobVolume1 == null) {
        break missingId;
      }

      id = R.id.knob_volume_2;
      KnobView knobVolume2 = ViewBindings.findChildViewById(rootView, id);
      if (knobVolume2 == null) {
        break missingId;
      }

      id = R.id.rv_mic_sound_effect;
      RecyclerView rvMicSoundEffect = ViewBindings.findChildViewById(rootView, id);
      if (rvMicSoundEffect == null) {
        break missingId;
      }

      id = R.id.rv_music_sound_effect;
      RecyclerView rvMusicSoundEffect = ViewBindings.findChildViewById(rootView, id);
      if (rvMusicSoundEffect == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.seek_bar_tone_1;
      AppCompatSeekBar seekBarTone1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTone1 == null) {
        break missingId;
      }

      id = R.id.seek_bar_tone_2;
      AppCompatSeekBar seekBarTone2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTone2 == null) {
        break missingId;
      }

      id = R.id.seek_bar_tone_3;
      AppCompatSeekBar seekBarTone3 = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTone3 == null) {
        break missingId;
      }

      id = R.id.space;
      NavView space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.switch_1;
      AppCompatCheckBox switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.switch_2;
      AppCompatCheckBox switch2 = ViewBindings.findChildViewById(rootView, id);
      if (switch2 == null) {
        break missingId;
      }

      id = R.id.switch_music_dodge;
      AppCompatCheckBox switchMusicDodge = ViewBindings.findChildViewById(rootView, id);
      if (switchMusicDodge == null) {
        break missingId;
      }

      id = R.id.tv_high_pitch;
      AppCompatTextView tvHighPitch = ViewBindings.findChildViewById(rootView, id);
      if (tvHighPitch == null) {
        break missingId;
      }

      id = R.id.tv_low_pitch;
      AppCompatTextView tvLowPitch = ViewBindings.findChildViewById(rootView, id);
      if (tvLowPitch == null) {
        break missingId;
      }

      id = R.id.tv_max_0;
      AppCompatTextView tvMax0 = ViewBindings.findChildViewById(rootView, id);
      if (tvMax0 == null) {
        break missingId;
      }

      id = R.id.tv_max_2;
      AppCompatTextView tvMax2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMax2 == null) {
        break missingId;
      }

      id = R.id.tv_mic_high;
      AppCompatTextView tvMicHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvMicHigh == null) {
        break missingId;
      }

      id = R.id.tv_mic_low;
      AppCompatTextView tvMicLow = ViewBindings.findChildViewById(rootView, id);
      if (tvMicLow == null) {
        break missingId;
      }

      id = R.id.tv_min_0;
      AppCompatTextView tvMin0 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin0 == null) {
        break missingId;
      }

      id = R.id.tv_min_2;
      AppCompatTextView tvMin2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin2 == null) {
        break missingId;
      }

      id = R.id.tv_reverberation;
      AppCompatTextView tvReverberation = ViewBindings.findChildViewById(rootView, id);
      if (tvReverberation == null) {
        break missingId;
      }

      id = R.id.tv_switch_label_1;
      AlwaysMarqueeTextView tvSwitchLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_switch_label_2;
      TextView tvSwitchLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_switch_label_music_dodge;
      TextView tvSwitchLabelMusicDodge = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLabelMusicDodge == null) {
        break missingId;
      }

      id = R.id.tv_volume_0;
      AppCompatTextView tvVolume0 = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume0 == null) {
        break missingId;
      }

      id = R.id.tv_volume_1;
      AppCompatTextView tvVolume1 = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume1 == null) {
        break missingId;
      }

      id = R.id.tv_volume_2;
      AppCompatTextView tvVolume2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume2 == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only at this point, after every child lookup, so a root of
      // another type throws ClassCastException even when all ids were found.
      return new ActivitySoundBoxEqAdjustBinding((FrameLayout) rootView, navView, layoutCl01,
          layoutCl02, layoutHighPitch, layoutLowPitch, layoutMicHigh, layoutMicLevel, layoutMicLow,
          layoutMicTone, layoutReverberation, layoutRoot, layoutVolume0, layoutVolume1,
          layoutVolume2, groupFour, groupEqualizer, groupMicSoundEffect, groupMicTone,
          groupPresetEq, knobHighPitch, knobLowPitch, knobMicHigh, knobMicLow, knobReverberation,
          knobVolume0, knobVolume1, knobVolume2, rvMicSoundEffect, rvMusicSoundEffect, scrollView,
          seekBarTone1, seekBarTone2, seekBarTone3, space, switch1, switch2, switchMusicDodge,
          tvHighPitch, tvLowPitch, tvMax0, tvMax2, tvMicHigh, tvMicLow, tvMin0, tvMin2,
          tvReverberation, tvSwitchLabel1, tvSwitchLabel2, tvSwitchLabelMusicDodge, tvVolume0,
          tvVolume1, tvVolume2);
    }
    // Converts the numeric id into its full resource name, in package:id/entry form ending in
    // id/cl02 for example, so the message is readable instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so it passes through both inflate overloads to
    // their callers without being declared.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
