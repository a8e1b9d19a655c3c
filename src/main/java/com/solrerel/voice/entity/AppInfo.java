/*
 * Plain holder for an app's icon, display name and package name, with only getters and setters.
 */
package com.solrerel.voice.entity;

import android.graphics.drawable.Drawable;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class AppInfo {
    public static final int $stable = 8;

    private Drawable appIcon;

    /**
     * Names start as empty strings and the icon as null, so the name getters return non-null
     * values unless a setter is passed null.
     */
    private String appName = "";

    private String appPackageName = "";

    public final Drawable getAppIcon() {
        return this.appIcon;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getAppPackageName() {
        return this.appPackageName;
    }

    public final void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}
