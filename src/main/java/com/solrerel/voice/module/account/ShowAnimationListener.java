/*
 * Drives the expand of the login button. At the start the progress indicator is hidden and the
 * button is made visible but disabled, so it grows back without taking taps. The end of the
 * animation enables it again.
 */
package com.solrerel.voice.module.account;

import android.view.View;
import android.view.animation.Animation;

public final class ShowAnimationListener implements Animation.AnimationListener {

    public final DeviceIdLoginActivity activity;

    public ShowAnimationListener(DeviceIdLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.getBinding().btnLogin.setEnabled(false);
        this.activity.getBinding().pbLoading.setVisibility(View.GONE);
        this.activity.getBinding().btnLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.getBinding().btnLogin.setEnabled(true);
    }
}
