package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;
import com.solrerel.voice.module.soundbox.activity.view.RecordButton;
import com.solrerel.voice.view.NavView;

/**
 * Holds the views of R.layout.fragment_soundbox_record. bind returns only once every view below is found.
 */
public final class FragmentSoundboxRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NavView titleBar;

  @NonNull
  public final ImageView ivRecordBg;

  @NonNull
  public final RecordButton record;

  @NonNull
  public final ImageView list;

  @NonNull
  public final ImageView play;

  @NonNull
  public final Chronometer recordingTimer;

  private FragmentSoundboxRecordBinding(@NonNull ConstraintLayout rootView, @NonNull NavView titleBar, @NonNull ImageView ivRecordBg, @NonNull RecordButton record, @NonNull ImageView list, @NonNull ImageView play, @NonNull Chronometer recordingTimer) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.ivRecordBg = ivRecordBg;
    this.record = record;
    this.list = list;
    this.play = play;
    this.recordingTimer = recordingTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundboxRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundboxRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_soundbox_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view by id and throws NullPointerException naming the first one missing.
   */
  @NonNull
  public static FragmentSoundboxRecordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.titleBar;
      NavView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.iv_record_bg;
      ImageView ivRecordBg = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordBg == null) {
        break missingId;
      }

      id = R.id.record;
      RecordButton record = ViewBindings.findChildViewById(rootView, id);
      if (record == null) {
        break missingId;
      }

      id = R.id.list;
      ImageView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.recording_timer;
      Chronometer recordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimer == null) {
        break missingId;
      }

      return new FragmentSoundboxRecordBinding((ConstraintLayout) rootView, titleBar, ivRecordBg, record, list, play, recordingTimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
