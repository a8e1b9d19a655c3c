/*
 * Implements every camera operation of b with fixed results and no effects: each query returns 0,
 * false or null, and each setter or command returns without doing anything. As a result
 * isCameraOpened always reports false, start always returns 0, and getPreviewSize and
 * getAspectRatio always yield null.
 */
package com.iflytek.aiui.data.video;

import android.content.Context;

import java.util.Set;

public class Camera2 extends b {

    /**
     * Only preview and callback reach the superclass constructor; context and reqW are neither
     * stored nor used.
     */
    public Camera2(PreviewImpl preview, Context context, com.iflytek.aiui.pro.b.a callback, String reqW) {
        super(preview, callback);

    }

    @Override
    public int start(int facing) {
        return 0;
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isCameraOpened() {
        return false;
    }


    @Override
    public void setFacing(int facing) {

    }

    @Override
    public int getFacing() {
        return 0;
    }

    @Override
    public Set<a> getSupportedAspectRatios() {
        // Returns null, not an empty set, so callers iterating the result must check for null
        // first.
        return null;
    }


    @Override
    public boolean setAspectRatio(a ratio) {
        return false;
    }

    @Override
    public a getAspectRatio() {
        return null;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {

    }

    @Override
    public boolean getAutoFocus() {
        return false;
    }

    @Override
    public void setFlash(int flash) {

    }

    @Override
    public int getFlash() {

        return 0;
    }

    @Override
    public void takePicture() {

    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {

    }

    @Override
    public int getDisplayOrientation() {
        return 0;
    }

    @Override
    public int getSampleRate() {
        return 0;
    }

    @Override
    public c getPreviewSize() {
        return null;
    }

}
