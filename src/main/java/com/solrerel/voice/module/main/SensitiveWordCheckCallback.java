/*
 * Handles the server reply to a sensitive-word check on an SOS note. When the reply status is
 * "00000" and its result flag is false, the note is stored under "sosAlarmNote" and the activity's
 * note editor goes back to read mode. A true flag shows a sensitive-words toast and leaves editing
 * open. Any other status, or any exception while parsing, shows a network error toast.
 */
package com.solrerel.voice.module.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solrerel.voice.R;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;

import java.util.Objects;

import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.ToastUtil;

/**
 * Holds the note text and both note buttons from request time, so the reply stores exactly the
 * text that was checked, even if the field changed while the request was in flight.
 */
class SensitiveWordCheckCallback extends DefaultNetCallback {
    private final SosActivity activity;
    private final Context context;
    private final String note;
    private final ImageView commitButton;
    private final ImageView editButton;

    public SensitiveWordCheckCallback(SosActivity activity, Context context, boolean showProgress, String note, ImageView commitButton, ImageView editButton) {
        super(context, showProgress);
        this.activity = activity;
        this.context = context;
        this.note = note;
        this.commitButton = commitButton;
        this.editButton = editButton;
    }

    @Override
    public void onBusinessResult(int resultCode, String desc, String errorCode, long requestTimeTs, String json) {
        try {
            JsonMap jsonMap = JsonUtil.parse(json);
            String statusCode = jsonMap.getString("status");
            if (Objects.equals(statusCode, "00000")) {
                // A true result means the note was rejected, so the editor stays enabled and the
                // user can revise the text and try again.
                boolean hasSensitiveWords = jsonMap.getBoolean("result");
                if (hasSensitiveWords) {
                    ToastUtil.show(this.context, R.string.str_content_contains_sensitive_words);
                } else {
                    // The same preference key that initViews reads back into the note field when
                    // the screen opens.
                    AppPrefs.getCurrentUserPrefs().putString("sosAlarmNote", note);
                    this.activity.noteEdit.setEnabled(false);
                    this.activity.noteLengthText.setVisibility(View.GONE);
                    commitButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.show(this.context, R.string.msg_network_is_error);
            }
        } catch (Exception e) {
            Logger3.error(e.toString());
            ToastUtil.show(this.context, R.string.msg_network_is_error);
        }
    }
}
