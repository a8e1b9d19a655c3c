/*
 * Binds the popup_item_record_list layout: a record list inside a refresh layout, a search field
 * with clear and search icons, playback controls, a progress bar with start and end time labels,
 * and a vertical volume bar. Either inflate overload inflates the layout and hands the root to
 * bind, or bind is called on an existing root. bind checks every required child by resource ID in
 * a fixed order. It throws on the first missing one, and otherwise builds the binding with the
 * root cast to ConstraintLayout.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.view.VerticalSeekBar;

/**
 * All fields are final and filled once from the views bind found. The root and clMediaControl are
 * separate ConstraintLayout instances.
 */
public final class PopupItemRecordListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Found under the ID SeekBar_songProgress. Its mixed-case form differs from the field name, so
   * the two must be kept in step if either changes.
   */
  @NonNull
  public final SeekBar seekBarSongProgress;

  @NonNull
  public final TextView tvSongEndTime;

  @NonNull
  public final TextView tvSongStartTime;

  /**
   * A nested ConstraintLayout below the root, not the root itself. The root is available as
   * rootView or getRoot.
   */
  @NonNull
  public final ConstraintLayout clMediaControl;

  @NonNull
  public final AppCompatEditText etSearchMusic;

  @NonNull
  public final FrameLayout flSearch;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final AppCompatImageView ivPlayState;

  @NonNull
  public final AppCompatImageView ivPrevious;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final AppCompatImageView ivVolume;

  @NonNull
  public final LinearLayout llVolumeControl;

  /**
   * The refresh container comes from the scwang SmartRefreshLayout library and is found by the ID
   * refreshLayout.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlControl;

  @NonNull
  public final RecyclerView rvRecordList;

  /**
   * The volume bar is the app's own VerticalSeekBar type. A view under sb_volume of any other type
   * fails the typed assignment in bind.
   */
  @NonNull
  public final VerticalSeekBar sbVolume;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvRecordName;

  /**
   * Bound as a plain View, so only base View methods are available through this field.
   */
  @NonNull
  public final View vDivider;

  /**
   * Copies each argument into its field without checking. bind passes views found under the root
   * it also passes.
   */
  public PopupItemRecordListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar seekBarSongProgress, @NonNull TextView tvSongEndTime,
      @NonNull TextView tvSongStartTime, @NonNull ConstraintLayout clMediaControl,
      @NonNull AppCompatEditText etSearchMusic, @NonNull FrameLayout flSearch,
      @NonNull AppCompatImageView ivClear, @NonNull AppCompatImageView ivNext,
      @NonNull AppCompatImageView ivPlayState, @NonNull AppCompatImageView ivPrevious,
      @NonNull AppCompatImageView ivSearch, @NonNull AppCompatImageView ivVolume,
      @NonNull LinearLayout llVolumeControl, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull RelativeLayout rlControl, @NonNull RecyclerView rvRecordList,
      @NonNull VerticalSeekBar sbVolume, @NonNull TextView tvClose,
      @NonNull TextView tvRecordName, @NonNull View vDivider) {
    this.rootView = rootView;
    this.seekBarSongProgress = seekBarSongProgress;
    this.tvSongEndTime = tvSongEndTime;
    this.tvSongStartTime = tvSongStartTime;
    this.clMediaControl = clMediaControl;
    this.etSearchMusic = etSearchMusic;
    this.flSearch = flSearch;
    this.ivClear = ivClear;
    this.ivNext = ivNext;
    this.ivPlayState = ivPlayState;
    this.ivPrevious = ivPrevious;
    this.ivSearch = ivSearch;
    this.ivVolume = ivVolume;
    this.llVolumeControl = llVolumeControl;
    this.refreshLayout = refreshLayout;
    this.rlControl = rlControl;
    this.rvRecordList = rvRecordList;
    this.sbVolume = sbVolume;
    this.tvClose = tvClose;
    this.tvRecordName = tvRecordName;
    this.vDivider = vDivider;
  }

  /**
   * Returns the root that bind cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupItemRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is returned detached, with no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the layout's own root, which
    // bind needs. Attachment is then done below only when requested.
    View root = inflater.inflate(R.layout.popup_item_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupItemRecordListBinding bind(@NonNull View rootView) {
    // Tracks the ID being checked, so the error path knows which view was absent.
    int id;
    missingId: {
      // Lookups start with the three mixed-case IDs. If SeekBar_songProgress is missing, none of
      // the later IDs are checked.
      id = R.id.SeekBar_songProgress;
      SeekBar seekBarSongProgress = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSongProgress == null) {
        break missingId;
      }

      id = R.id.TextView_songEndTime;
      TextView tvSongEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSongEndTime == null) {
        break missingId;
      }

      id = R.id.TextView_songStartTime;
      TextView tvSongStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSongStartTime == null) {
        break missingId;
      }

      id = R.id.cl_media_control;
      ConstraintLayout clMediaControl = ViewBindings.findChildViewById(rootView, id);
      if (clMediaControl == null) {
        break missingId;
      }

      id = R.id.et_search_music;
      AppCompatEditText etSearchMusic = ViewBindings.findChildViewById(rootView, id);
      if (etSearchMusic == null) {
        break missingId;
      }

      id = R.id.fl_search;
      FrameLayout flSearch = ViewBindings.findChildViewById(rootView, id);
      if (flSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_next;
      AppCompatImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_play_state;
      AppCompatImageView ivPlayState = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayState == null) {
        break missingId;
      }

      id = R.id.iv_previous;
      AppCompatImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      AppCompatImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.ll_volume_control;
      LinearLayout llVolumeControl = ViewBindings.findChildViewById(rootView, id);
      if (llVolumeControl == null) {
        break missingId;
      }

      // Finds the SmartRefreshLayout by its camel-case ID refreshLayout, unlike the underscored
      // IDs around it.
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rl_control;
      RelativeLayout rlControl = ViewBindings.findChildViewById(rootView, id);
      if (rlControl == null) {
        break missingId;
      }

      id = R.id.rv_record_list;
      RecyclerView rvRecordList = ViewBindings.findChildViewById(rootView, id);
      if (rvRecordList == null) {
        break missingId;
      }

      id = R.id.sb_volume;
      VerticalSeekBar sbVolume = ViewBindings.findChildViewById(rootView, id);
      if (sbVolume == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_record_name;
      TextView tvRecordName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordName == null) {
        break missingId;
      }

      // Last lookup. Reaching past this check means all twenty required children were found.
      id = R.id.v_divider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException after
      // all the lookups have already succeeded.
      return new PopupItemRecordListBinding((ConstraintLayout) rootView, seekBarSongProgress,
          tvSongEndTime, tvSongStartTime, clMediaControl, etSearchMusic, flSearch, ivClear, ivNext,
          ivPlayState, ivPrevious, ivSearch, ivVolume, llVolumeControl, refreshLayout, rlControl,
          rvRecordList, sbVolume, tvClose, tvRecordName, vDivider);
    }
    // Gets the resource name of the ID that failed, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException naming the missing view, so no binding with a null field is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
