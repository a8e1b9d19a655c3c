package com.solrerel.voice.base;

import android.content.Intent;

/**
 * What VfActivityResultContract launches: the intent and the request code that comes back in
 * the VfActivityResult.
 */
public class VfActivityRequest {

    public final int requestCode;
    public final Intent intent;

    public VfActivityRequest(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
