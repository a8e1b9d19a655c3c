package com.solrerel.voice.base;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the request's intent and hands back the result together with the request code, so one
 * launcher can serve several requests. The codes are kept outside the instance, newest first, so a
 * contract registered again after its screen is recreated still hands back the request's code, and
 * results, which return newest first, each get their own.
 */
public class VfActivityResultContract extends ActivityResultContract<VfActivityRequest, VfActivityResult> {

    private static final Deque<Integer> requestCodes = new ArrayDeque<>();

    @Override
    public Intent createIntent(Context context, VfActivityRequest input) {
        requestCodes.push(input.requestCode);
        return input.intent;
    }

    @Override
    public VfActivityResult parseResult(int resultCode, Intent intent) {
        Integer requestCode = requestCodes.poll();
        return new VfActivityResult(resultCode, requestCode == null ? 0 : requestCode, intent);
    }
}
