package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;

/**
 * Holds the views of R.layout.dialog_set_note. bind returns only once every view below is found.
 */
public final class DialogSetNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNoteDeviceName;

  @NonNull
  public final TextView tvNoteSongName;

  @NonNull
  public final EditText etUser;

  @NonNull
  public final TextView tvTextCount;

  private DialogSetNoteBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNoteDeviceName, @NonNull TextView tvNoteSongName, @NonNull EditText etUser, @NonNull TextView tvTextCount) {
    this.rootView = rootView;
    this.tvNoteDeviceName = tvNoteDeviceName;
    this.tvNoteSongName = tvNoteSongName;
    this.etUser = etUser;
    this.tvTextCount = tvTextCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_set_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view by id and throws NullPointerException naming the first one missing.
   */
  @NonNull
  public static DialogSetNoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_note_device_name;
      TextView tvNoteDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_note_song_name;
      TextView tvNoteSongName = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteSongName == null) {
        break missingId;
      }

      id = R.id.et_user;
      EditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.tv_text_count;
      TextView tvTextCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTextCount == null) {
        break missingId;
      }

      return new DialogSetNoteBinding((LinearLayout) rootView, tvNoteDeviceName, tvNoteSongName, etUser, tvTextCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
