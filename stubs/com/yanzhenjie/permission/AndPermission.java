// Stand-in for the AndPermission library's entry class com.yanzhenjie.permission.AndPermission
// (not served by the registry), with the two requests the app makes: drawing over other apps
// (overlay) and installing a downloaded package (install). Both do the platform work themselves.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public final class AndPermission {

    private final Context context;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public OverlayRequest overlay() {
        return new OverlayRequest(context);
    }

    public InstallRequest install() {
        return new InstallRequest(context);
    }

    /** Overlay permission: granted runs at once when the app may draw over others; otherwise
     * the system settings page opens and denied runs. */
    public static final class OverlayRequest {
        private final Context context;
        private Action<Void> granted;
        private Action<Void> denied;

        OverlayRequest(Context context) {
            this.context = context;
        }

        public OverlayRequest rationale(Rationale<Void> rationale) {
            return this;
        }

        public OverlayRequest onGranted(Action<Void> action) {
            this.granted = action;
            return this;
        }

        public OverlayRequest onDenied(Action<Void> action) {
            this.denied = action;
            return this;
        }

        public void start() {
            if (Settings.canDrawOverlays(context)) {
                if (granted != null) granted.onAction(null);
                return;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (denied != null) denied.onAction(null);
        }
    }

    /** Hands an APK to the system installer through the app's FileProvider ("<package>.fileprovider"). */
    public static final class InstallRequest {
        private final Context context;
        private File file;

        InstallRequest(Context context) {
            this.context = context;
        }

        public InstallRequest file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
