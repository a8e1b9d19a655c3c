package com.solrerel.voice.base;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts the request's intent and hands back the result together with the request code, so one
 * launcher can serve several requests.
 */
public class VfActivityResultContract extends ActivityResultContract<VfActivityRequest, VfActivityResult> {

    private int requestCode;

    @Override
    public Intent createIntent(Context context, VfActivityRequest input) {
        requestCode = input.requestCode;
        return input.intent;
    }

    @Override
    public VfActivityResult parseResult(int resultCode, Intent intent) {
        return new VfActivityResult(resultCode, requestCode, intent);
    }
}
