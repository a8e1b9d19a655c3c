/*
 * Drives the collapse of the login button. The button is disabled while it shrinks. When the
 * animation ends it is hidden, the progress indicator is shown, and the button is re-enabled for
 * when it comes back.
 */
package com.solrerel.voice.module.account;

import android.view.View;
import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {

    public final DeviceIdLoginActivity activity;

    public HideAnimationListener(DeviceIdLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.getBinding().btnLogin.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.getBinding().btnLogin.setVisibility(View.GONE);
        this.activity.getBinding().pbLoading.setVisibility(View.VISIBLE);
        this.activity.getBinding().btnLogin.setEnabled(true);
    }
}
