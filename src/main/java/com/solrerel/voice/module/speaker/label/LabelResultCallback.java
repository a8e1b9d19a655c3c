/*
 * Reports a label update as a Boolean to an Observer: TRUE on a business result, FALSE after the
 * default error handling has run.
 */
package com.solrerel.voice.module.speaker.label;

import android.app.Application;

import androidx.lifecycle.Observer;

import com.solrerel.voice.net.base.DefaultNetCallback;

public final class LabelResultCallback extends DefaultNetCallback {

    public final Observer observer;

    public LabelResultCallback(Observer observer, Application application) {
        super(application, true);
        this.observer = observer;
    }

    @Override
    public void handleError(int code, String msg) {
        super.handleError(code, msg);
        // The base handler runs first, so its feedback comes before the observer sees FALSE.
        this.observer.onChanged(Boolean.FALSE);
    }

    @Override
    public void onBusinessResult(int code, String msg, String token, long l, String data) {
        this.observer.onChanged(Boolean.TRUE);
    }
}
