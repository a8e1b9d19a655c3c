package com.solrerel.voice.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AppInfo;
import com.solrerel.voice.view.DialogIOSAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: build edition flags, permissions, system bars, dialogs and device facts.
 * The edition flags describe the standard phone build: every special edition switch is off.
 */
public final class AppUtils {

    /** Days a trial build may run from its first install. */
    public static final int TRIAL_DAYS = 30;

    private static boolean sosWarningOpened;
    private static boolean fortified;

    private AppUtils() {
    }

    private static Context app() {
        return EvdenexIMApp.getAppContext();
    }

    // ---- edition flags (standard build) ----

    public static boolean shouldInitSdks() { return true; }
    public static boolean isMainApp() { return true; }
    public static boolean isIntercomEdition() { return false; }
    public static boolean isDedicatedDevice() { return false; }
    public static boolean isAutomotive() { return app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE); }
    public static boolean isEmbeddedDevice() { return false; }
    public static boolean isRestrictedAccount() { return false; }
    public static boolean isRestrictedEdition() { return false; }
    public static boolean isRestrictedMode() { return false; }
    public static boolean isRestricted() { return false; }
    public static boolean isFirstPartnerBuild() { return false; }
    public static boolean isSecondPartnerBuild() { return false; }
    public static boolean isPenVersion() { return false; }
    public static boolean isAccountMode() { return false; }
    public static boolean isCallDisabled() { return false; }
    public static boolean isSystemNoticeDisabled() { return false; }
    public static boolean useAlternateAvatar() { return false; }
    public static boolean useFrontCamera() { return false; }
    public static boolean shouldHideReport() { return false; }
    public static boolean shouldHideMoreBtn() { return false; }
    public static boolean shouldHideExtraFeatures() { return false; }
    public static boolean hidesCallBroadcast() { return false; }
    public static boolean isUpdateHiddenChannel() { return false; }
    public static boolean isUpdateHiddenBuild() { return false; }
    public static boolean isUpdateDisabled() { return false; }
    public static boolean isTrialVersion() { return false; }
    public static boolean isSosUnsupported() { return false; }
    public static boolean isSosDisabled() { return false; }
    public static boolean isSimplified() { return false; }
    public static boolean isShareHidden() { return false; }
    public static boolean isScanUnsupported() { return false; }
    public static boolean isScanRestricted() { return false; }
    public static boolean isScanHidden() { return false; }
    public static boolean isScanDisabled() { return false; }
    public static boolean isReducedBuild() { return false; }
    public static boolean isBasicBuild() { return false; }
    public static boolean isLiteMode() { return false; }
    public static boolean isIntegralHidden() { return false; }
    public static boolean isIdOnlySearch() { return false; }
    public static boolean isHeaderSectionHidden() { return false; }
    public static boolean isFirstLoginCheckDisabled() { return false; }
    public static boolean isDeviceManagementDisabled() { return false; }
    public static boolean isAnonymousDisabled() { return false; }
    public static boolean isImmersive() { return false; }
    public static boolean isLayoutFullScreen() { return false; }
    public static boolean isStatusBarCheckDeferred() { return false; }

    public static boolean isPttDevice() { return hasPttKey(); }

    /** Phones without a dedicated talk key; the PTT keys of intercom handsets are not mapped here. */
    public static boolean hasPttKey() { return false; }

    public static boolean isAutoTestLocked() {
        return !isDebug();
    }

    public static boolean isDebug() {
        return (app().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestVersion(Context context) {
        String name = getVersionName(context);
        return name != null && name.toLowerCase(Locale.ROOT).contains("test");
    }

    public static boolean isLogEnabled(Context context) {
        return isDebugBuild(context);
    }

    /** A trial build expires TRIAL_DAYS after its first install. */
    public static boolean isTrialExpired(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return System.currentTimeMillis() - info.firstInstallTime > TRIAL_DAYS * 24L * 3600_000L;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean isInputEnabled(Context context) {
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS
                || context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    // ---- app facts ----

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Language code of the current locale, with the script or country for Chinese ("zh-CN", "zh-TW"). */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            return TextUtils.isEmpty(country) ? "zh-CN" : "zh-" + country;
        }
        return lang;
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static int getThemeColor() {
        return ContextCompat.getColor(app(), R.color.colorPrimary);
    }

    public static int defaultBarColor(Context context) {
        return Color.WHITE;
    }

    public static int getDialogStyle() {
        return 0;
    }

    public static List<AppInfo> getInstalledApps(Context context, boolean skipSystemApps) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (skipSystemApps && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            AppInfo app = new AppInfo();
            app.setAppIcon(info.loadIcon(pm));
            app.setAppName(String.valueOf(info.loadLabel(pm)));
            app.setAppPackageName(info.packageName);
            list.add(app);
        }
        return list;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(context.getPackageName());
    }

    // ---- screen ----

    public static boolean isTablet() {
        return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletLayout() { return isTablet(); }

    public static boolean isWideScreen() {
        Configuration c = app().getResources().getConfiguration();
        return c.screenWidthDp > c.screenHeightDp;
    }

    public static boolean isVerticalLayout() {
        return app().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isCompactLayout() {
        return app().getResources().getConfiguration().screenHeightDp < 600;
    }

    // ---- permissions ----

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static String[] locationPermissions() { return getLocationPermissions(); }

    public static String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return getLocationPermissions();
    }

    public static String[] getCameraStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static String[] getPhonePermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS};
    }

    public static String[] callPermissions() { return getPhonePermissions(); }

    public static String[] getSmsPermissions() {
        return new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS};
    }

    public static String[] smsPermissions() { return getSmsPermissions(); }

    /** What an SOS alarm needs: location, microphone and phone. */
    public static String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE};
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(String... permissions) {
        return getDeniedPermissions(permissions).isEmpty();
    }

    public static boolean isGranted(String... permissions) {
        return hasPermissions(permissions);
    }

    public static List<String> getDeniedPermissions(String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!hasPermission(p)) denied.add(p);
        }
        return denied;
    }

    public static void openAppSettings(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openAppDetail(Context context, int requestCode) { openAppSettings(context, requestCode); }

    public static void openPermissionSettings(Context context, int requestCode) { openAppSettings(context, requestCode); }

    public static void openBluetoothSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells the user a permission is missing and offers the app settings; cancel runs onCancel. */
    public static void showPermissionDenied(Context context, List<String> permissions, int requestCode,
                                            View.OnClickListener onCancel) {
        new DialogIOSAlert(context)
                .setTitleText(context.getString(R.string.str_request_permission_title_txt))
                .setMessageText(context.getString(R.string.str_permission_denied_tip_txt))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.common_cancel), onCancel)
                .setPositiveButton(context.getString(R.string.common_confirm), v -> openAppSettings(context, requestCode))
                .showDialog();
    }

    public static void showPermissionDeniedDialog(Context context, List<String> permissions, int requestCode,
                                                  View.OnClickListener onCancel) {
        showPermissionDenied(context, permissions, requestCode, onCancel);
    }

    public static void showPermissionDeniedTip(Context context, String permission) {
        showPermissionDenied(context, java.util.Collections.singletonList(permission), -1, null);
    }

    public static void showPermissionSettingDialog(Context context, String permission) {
        showPermissionDeniedTip(context, permission);
    }

    public static void handlePermissionDenied(Context context, String permission) {
        showPermissionDeniedTip(context, permission);
    }

    // ---- device state ----

    public static BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBluetoothEnabled(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    public static void setSosWarningOpened(boolean opened) { sosWarningOpened = opened; }

    public static boolean isSosWarningOpened() { return sosWarningOpened; }

    /** Alarm defence (fortify) state of the current device, as the device reports it. */
    public static void setFortified(boolean on) { fortified = on; }

    public static void setAlarmDefenseEnabled(boolean on) { setFortified(on); }

    public static void setFlag(boolean on) { setFortified(on); }

    public static boolean isFortified() { return fortified; }

    /** Restarts the given service if the system stopped it. */
    public static void ensureServiceAlive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String name = context.getClass().getName();
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(info.service.getClassName())) return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context, name));
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            LogUtils.e("AppUtils", "restart " + name + ": " + e);
        }
    }

    public static void pingKeepAlive(Context context) {
        ensureServiceAlive(context);
    }

    /** The running mode changed: services that depend on it restart with the new mode. */
    public static void onRunningModeChanged(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".RUNNING_MODE_CHANGED").setPackage(context.getPackageName()));
    }

    public static void playRawSound(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    // ---- system bars ----

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Draws the activity behind transparent system bars; the given spacer views take the bars'
     * height and colour. A colour of 0 keeps the bar transparent.
     */
    public static void applySystemBars(Activity activity, View statusBarView, View navigationBarView,
                                       int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        Window window = activity.getWindow();
        if (edgeToEdge) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightStatusBar);
        controller.setAppearanceLightNavigationBars(lightNavigationBar);
        sizeBar(statusBarView, getStatusBarHeight(activity), statusBarColor);
        sizeBar(navigationBarView, getNavigationBarHeight(activity), navigationBarColor);
    }

    private static void sizeBar(View bar, int height, int color) {
        if (bar == null) return;
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            bar.setLayoutParams(lp);
        }
        if (color != 0) bar.setBackgroundColor(color);
    }

    public static void initSystemBars(Activity activity, View statusBarView, View navigationBarView,
                                      int statusBarColor, int navigationBarColor,
                                      boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        applySystemBars(activity, statusBarView, navigationBarView, statusBarColor, navigationBarColor,
                lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    /** (activity, status bar spacer, status colour, navigation colour, light status, light navigation, edge to edge) */
    public static void setupStatusBar(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                      boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        applySystemBars(activity, statusBarView, null, statusBarColor, navigationBarColor,
                lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    public static void applyStatusBar(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                      boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        setupStatusBar(activity, statusBarView, statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    public static void applyStatusBar(Activity activity, View statusBarView) {
        setupStatusBar(activity, statusBarView, 0, 0, true, true, true);
    }

    public static void initStatusBar(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                     boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        setupStatusBar(activity, statusBarView, statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    public static void setStatusBar(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                    boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        setupStatusBar(activity, statusBarView, statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    public static void initWindowStyle(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        setupStatusBar(activity, statusBarView, statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, edgeToEdge);
    }

    public static void fitStatusBarView(Activity activity, View statusBarView) {
        sizeBar(statusBarView, getStatusBarHeight(activity), 0);
    }

    public static void setStatusBarView(Activity activity, View statusBarView) {
        setupStatusBar(activity, statusBarView, 0, 0, true, true, true);
    }

    /** Puts the title view below the status bar of an edge-to-edge activity. */
    public static void fitStatusBar(Activity activity, View titleView) {
        setupStatusBar(activity, null, 0, 0, true, true, true);
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + getStatusBarHeight(activity),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    // ---- dialogs ----

    /** Bottom sheet look: full width at the bottom of the screen. */
    public static void applyDialogStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** Centred dialog at 80% of the screen width on a transparent window. */
    public static void fitDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void styleDialog(Dialog dialog) { fitDialog(dialog); }

    public static void setupDialogWindow(Dialog dialog) { fitDialog(dialog); }

    public static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
