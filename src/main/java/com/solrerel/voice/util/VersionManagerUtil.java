/*
 * Checks a plain-text version number fetched over HTTP against the running app's version code and,
 * when the remote one is larger, asks the user in a dialog to download, verify and install a new
 * APK. `checkVersion` and `downloadApk` do their network work on the shared thread pool and report
 * back only by posting integer codes to `mHandler`, which shows toasts and dialogs and starts
 * installation. The Handler is built with the looper of the thread that first calls `getInstance`,
 * so that should be the main thread. `with(context)` must be called before `checkVersion`, since
 * every dialog, toast, notification and file path uses the stored context. The flags `isShowing`,
 * `downloading` and `update` are shared between the dialogs, the handler and later checks.
 */
package com.solrerel.voice.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.view.DialogIOSAlert;
import com.yanzhenjie.permission.AndPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import unnamed.ToastUtil;

/**
 * Process-wide singleton, so the flags below persist across checks for the whole process lifetime.
 */
public class VersionManagerUtil {
    /**
     * Replaced on every `with` call and also read from pool threads for cache paths and toasts.
     */
    private Context mContext;
    /**
     * True while an update or failure dialog is up, so a second check does not stack another
     * update dialog.
     */
    private boolean isShowing = false;
    /**
     * When false, the spinner is skipped and the check is also skipped entirely if the user has
     * declined an update (`update` false).
     */
    private boolean showLoading = true;
    private boolean showToast = true;
    /**
     * Set before a download starts and cleared only by handler codes 2 or -2, so `checkVersion`
     * refuses to run during a download.
     */
    private boolean downloading = false;
    /**
     * Cleared when the user presses cancel in either dialog, which makes later silent checks do
     * nothing until `setUpdate(true)` or a confirm.
     */
    private boolean update = true;
    private KProgressHUD hud;

    // 设置通知栏上进度条
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mNotifyBuilder; // 设置通知栏上进度条
    public static final String CHANNEL_ID = "com.solrerel.voice.channel_download";
    public static final String CHANNEL_NAME = "下载通知";

    private static VersionManagerUtil instance;

    private VersionManagerUtil() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VersionManagerUtil getInstance() {
        if (instance == null) {
            synchronized (VersionManagerUtil.class) {
                if (instance == null) {
                    instance = new VersionManagerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance so calls can be chained, as in
     * `getInstance().with(ctx).checkVersion()`.
     */
    public VersionManagerUtil with(Context context) {
        this.mContext = context;
        return instance;
    }

    /**
     * Codes 1, 0 and -1 come from `checkVersion` and codes 2 and -2 from `downloadApk`; the
     * spinner is dismissed for every code, which does nothing when no spinner is showing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 1: // 版本不一致
                    showUpdateDialog();
                    break;

                case 0: // 版本一致
                    if (showToast) {
                        ToastUtil.show(mContext, R.string.str_is_latest_version_txt);
                    }
                    break;

                case -1: // 请求失败
                    if (showToast) {
                        ToastUtil.show(mContext, R.string.str_check_update_fail_txt);
                    }
                    break;

                case 2: // 下载完成
                    downloading = false;
                    // Removes the progress notification posted under the same id in `downloadApk`.
                    mNotifyManager.cancel(-777);
                    // The download thread puts the final APK path in `obj`.
                    installApk((String) msg.obj);
                    break;

                case -2: // 下载失败
                    downloading = false;
                    mNotifyManager.cancel(-777);
                    ToastUtil.show(mContext, R.string.update_down_fail);
                    // The dialog's confirm button calls `downloadApk` again, so a failed download
                    // can be retried without a new version check.
                    showDownloadFailDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Unlike `showUpdateDialog` it does not check `isShowing` first, so it is shown even if
     * another dialog is up.
     */
    private void showDownloadFailDialog() {
        DialogIOSAlert dialogIOS = new DialogIOSAlert(mContext);
        dialogIOS.setTitleText(mContext.getString(R.string.str_version_update_txt));
        dialogIOS.setMessageText(mContext.getString(R.string.str_download_new_version_fail_txt));
        dialogIOS.setMessageGravity(Gravity.CENTER);
        dialogIOS.setCancelable(false); // 设置不可以已被关闭

        // 取消按钮
        dialogIOS.setNegativeButton(mContext.getString(R.string.common_cancel), new View.OnClickListener() { // 取消按钮点击事件
            @Override
            public void onClick(View v) {
                isShowing = false;
                update = false;
            }
        });

        // 确认按钮
        dialogIOS.setPositiveButton(mContext.getString(R.string.common_confirm), new View.OnClickListener() { // 确认按钮点击事件
            @Override
            public void onClick(View v) {
                isShowing = false;
                update = true;
                downloadApk();
            }
        });

        try {
            dialogIOS.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set even if `showDialog` threw, so a failed show still blocks later update dialogs until
        // a button is pressed.
        isShowing = true;
    }

    /**
     * 安装应用程序
     * @param fileAbPath 应用下载之后的文件路径
     */
    private void installApk(String fileAbPath) {
        // A missing file returns silently, with no toast or dialog.
        File apkFile = new File(fileAbPath);
        if (!apkFile.exists()) {
            return;
        }

        // Deleting the rejected file means the next confirm in `showUpdateDialog` finds no cached
        // APK and downloads again.
        if (!isSignedLikeThisApp(apkFile)) {
            apkFile.delete();
            ToastUtil.show(mContext, R.string.update_down_fail);
            return;
        }

        // Without the install-unknown-apps permission it opens that settings page and returns;
        // installation is not retried here, so the user has to trigger an update again after
        // granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean f = mContext.getPackageManager().canRequestPackageInstalls();
            if (!f) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + mContext.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        }

        AndPermission.with(mContext).install().file(apkFile).start();
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     * @param apkFile 安装包文件
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // Returns null when the file cannot be parsed as a package, which is treated like a
            // package-name mismatch.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            // `Arrays.equals` compares element by element, so both arrays must hold equal
            // signatures in the same order. The non-empty checks are needed because two empty
            // arrays would otherwise compare equal.
            return archiveSignatures != null && archiveSignatures.length > 0
                    && installedSignatures != null && installedSignatures.length > 0
                    && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Dialog handlers run on the handler's thread, so `apkFilePath` is computed once here and
     * captured by the confirm listener.
     */
    private void showUpdateDialog() {
        // Returns without showing anything if a dialog is already up, so repeated checks give only
        // one prompt.
        if (isShowing) {
            return;
        }

        File apkFilePath;
        // The external cache is preferred with internal files as fallback; `downloadApk` and
        // `checkVersion` pick the same location the same way, so the three must stay in step for a
        // cached APK to be found.
        File externalFilesDir = mContext.getExternalCacheDir();
        if (externalFilesDir != null) {
            apkFilePath = new File(externalFilesDir.getAbsolutePath() + "/weifeng.apk");
        } else {
            apkFilePath = new File(mContext.getFilesDir().getAbsolutePath() + "/weifeng.apk");
        }

        DialogIOSAlert iosAlert = new DialogIOSAlert(mContext);
        iosAlert.setTitleText(mContext.getString(R.string.str_version_update_txt));
        iosAlert.setMessageText(mContext.getString(R.string.str_version_update_tip_txt));
        iosAlert.setMessageGravity(Gravity.CENTER);
        iosAlert.setCancelable(false); // 设置不可以已被关闭

        // 取消按钮
        iosAlert.setNegativeButton(mContext.getString(R.string.common_cancel), new View.OnClickListener() { // 取消按钮点击事件
            @Override
            public void onClick(View v) {
                isShowing = false;
                update = false;
            }
        });

        // 确认按钮
        iosAlert.setPositiveButton(mContext.getString(R.string.common_confirm), new View.OnClickListener() { // 确认按钮点击事件
            @Override
            public void onClick(View v) {
                isShowing = false;
                update = true;

                // A cached APK is reused only if it parses and its version code is higher than the
                // installed one. For example, with 12 installed, a cached 13 is installed
                // directly, while a cached 12 or an unreadable file is deleted and downloaded
                // fresh.
                if (apkFilePath.exists()) {
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath.getAbsolutePath(), 1);
                    if (packageInfo != null) {
                        int versionCode = packageInfo.versionCode;
                        if (versionCode > EvdenexIMApp.getInstance().getVersionCode()) {
                            installApk(apkFilePath.getAbsolutePath());
                            return;
                        } else {
                            apkFilePath.delete();
                        }
                    } else {
                        apkFilePath.delete();
                    }
                }

                downloadApk();
            }
        });

        try {
            iosAlert.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        isShowing = true;
    }

    /**
     * Runs on the caller's thread up to posting the notification, then moves the transfer to the
     * thread pool.
     */
    private void downloadApk() {
        downloading = true;
        mNotifyBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.str_is_download_new_version_txt))
                .setTicker(mContext.getString(R.string.str_is_download_new_version_txt))
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(8)
                .setSound(null)
                .setVibrate(null)
                .setProgress(0, 0, true);

        //获取通知管理器对象
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating the same channel ID again on
        // each download is allowed by the platform and does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.notice_channel_download);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            mNotifyManager.createNotificationChannel(channel);
        }
        // Starts as an indeterminate bar until the server responds, and uses the same id that the
        // handler later cancels.
        mNotifyManager.notify(-777, mNotifyBuilder.build());

        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection) new URL("http://app.example/download/weifeng.apk").openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    // Any non-200 reply is reported as a download failure (code -2), which shows
                    // the retry dialog.
                    if (conn.getResponseCode() != 200) {
                        mHandler.sendEmptyMessage(-2);
                        return;
                    }

                    // Switches the bar to determinate 0–100 only once the response is known to be
                    // good.
                    mNotifyBuilder.setProgress(100, 0, false);
                    mNotifyManager.notify(-777, mNotifyBuilder.build());

                    File tempPathFile;
                    final File apkFilePath;
                    File externalFilesDir = mContext.getExternalCacheDir();
                    if (externalFilesDir != null) {
                        // Data is written to a temp name and renamed at the end, so the final name
                        // that `showUpdateDialog` and `checkVersion` look for exists only after a
                        // complete transfer.
                        tempPathFile = new File(externalFilesDir.getAbsolutePath() + "/" + "weifengtempfile.apk");
                        apkFilePath = new File(externalFilesDir.getAbsolutePath() + "/weifeng.apk");
                    } else {
                        tempPathFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + "weifengtempfile.apk");
                        apkFilePath = new File(mContext.getFilesDir().getAbsolutePath() + "/weifeng.apk");
                    }

                    int length = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(tempPathFile.getAbsolutePath());

                    int count;
                    byte[] buffer = new byte[512];
                    double totalLen = 0.0;
                    int temp = 0;
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        totalLen += count;
                        // Example: length 1,000,000 with 25,600 bytes read gives 2.56, cast to 2.
                        // The notification is re-posted only when the integer percent rises, which
                        // keeps it to at most about a hundred updates. When the server sends no
                        // length, `getContentLength` returns -1, the ratio is negative and the bar
                        // stays at 0.
                        int progress = (int) (totalLen / length * 100);
                        if (progress > temp) {
                            mNotifyBuilder.setContentInfo(progress + "%");
                            mNotifyBuilder.setProgress(100, progress, false);
                            mNotifyManager.notify(-777, mNotifyBuilder.build());
                            temp = progress;
                        }
                    }

                    tempPathFile.renameTo(apkFilePath);
                    // The message carries the final path, not the temp one, to `installApk` via
                    // handler code 2.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = apkFilePath.getAbsolutePath();
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-2);
                } finally {
                    // Streams are closed before disconnecting; an error while closing is only
                    // logged, because the result message has already been sent.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the remote version on a pool thread and posts 1 (newer), 0 (same or older) or -1
     * (failure) to the handler.
     */
    public void checkVersion() {
        // Only one download runs at a time; a check during a download just toasts, and only if
        // toasts are enabled.
        if (downloading) {
            if (showToast) {
                ToastUtil.show(mContext, R.string.update_is_downing);
            }

            return;
        }

        // With the spinner on, the check always runs, even after the user declined; with it off,
        // the check runs only if `update` is still true.
        if (showLoading) {
            showLoading();
        } else {
            if (!update) {
                return;
            }
        }

        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection conn = null;
                int responseCode = -1;
                InputStream is = null;
                ByteArrayOutputStream os = null;
                try {
                    URL url = new URL("http://app.example/w/version.html");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    responseCode = conn.getResponseCode();
                    if (responseCode == 200) { // 判断接口是否通
                        is = conn.getInputStream(); // 得到网络返回的输入流
                        os = new ByteArrayOutputStream();
                        int len = 0;
                        byte[] buff = new byte[1024];
                        while ((len = is.read(buff)) != -1) {
                            os.write(buff, 0, len);
                        }

                        // The whole body is trimmed and parsed as an integer, so anything else,
                        // such as extra text, throws `NumberFormatException`, which the catch
                        // below reports as -1.
                        String serviceVersion = new String(os.toByteArray()).trim();
                        LogUtils.i("版本号：" + serviceVersion);
                        int newVersionCode = Integer.parseInt(serviceVersion);
                        // Example: remote "15" with installed 14 posts 1 and opens the update
                        // dialog; remote "14" posts 0.
                        if (newVersionCode > EvdenexIMApp.getInstance().getVersionCode()) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // When no newer version exists, any cached APK is deleted so an
                            // outdated file is not offered for install later.
                            File externalFilesDir = mContext.getExternalCacheDir();
                            File apkFilePath;
                            if (externalFilesDir != null) {
                                apkFilePath = new File(externalFilesDir.getAbsolutePath() + "/weifeng.apk");
                            } else {
                                apkFilePath = new File(mContext.getFilesDir().getAbsolutePath() + "/weifeng.apk");
                            }
                            if (apkFilePath.exists()) {
                                apkFilePath.delete();
                            }

                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        LogUtils.e("检查版本失败");
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Controls both the spinner and whether a declined update blocks later checks; see
     * `checkVersion`.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Affects only the "latest version", "check failed" and "already downloading" toasts; download
     * failure always toasts.
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Setting true lets silent checks (spinner off) run again after the user pressed cancel.
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * The spinner can be cancelled by the user; the check keeps running and its result still
     * arrives. Exceptions, such as a context that cannot host the spinner, are only logged, so the
     * check goes on without one.
     */
    private void showLoading() {
        try {
            hud = KProgressHUD.create(mContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(mContext.getString(R.string.str_is_check_update_txt))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call with no spinner created or already dismissed; errors are only logged, so the
     * handler goes on to process its message.
     */
    private void dismissLoading() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
