/*
 * Checks whether a newer build of the app is available, downloads its package in the background
 * and hands it to the system installer. A check either calls the account API or fetches a
 * plain-text version file on an I/O thread. Both paths report back by sending a result code to a
 * main-looper handler, which dismisses the checking spinner and then shows a dialog or a toast.
 * Confirming the dialog starts a download that writes to a temporary file, renames it to the
 * cached package path and posts another code, after which the dialog is shown again and offers
 * installation. The singleton's boolean flags are shared between network threads and UI callbacks,
 * and they decide whether prompts, toasts and app exit happen.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.databinding.DialogItemDownloadProgressBinding;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.view.DialogIOSAlert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * 应用更新管理器
 * - 检查新版本
 * - 后台下载 apk
 * - 自动触发安装流程
 */
public class AppUpdater {

    /** 下载通知渠道id */
    public final static String CHANNEL_DOWNLOAD_ID = "com.solrerel.voice.channel_download";
    /**
     * Notification id shared by the notify calls in showDownloadNotification and publishProgress
     * and by the cancel in dismissDownloadUi, so all of them address the same notification.
     */
    private final static int NOTIFY_DOWNLOAD = -777;

    /**
     * Set only by init. Toasts, dialogs, the spinner and both package paths read it, so init has
     * to run before checkUpdate or startForcedCheck.
     */
    private Context appContext;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static AppUpdater instance;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private KProgressHUD loadingHud;

    /**
     * Selects the test version file and the test download URL, and switches hasNewerVersion to
     * comparing names. fetchVersionInfo clears it after a test-server timeout, so the retry no
     * longer uses the test URL.
     */
    private boolean isTestVersion = false;
    /**
     * True when the version file's seventh line is 1, or after startForcedCheck. Together with
     * versionTooLow it makes downloads show a modal progress dialog and makes cancelling exit the
     * app.
     */
    private boolean forceUpdate = false;
    /**
     * Set only by startForcedCheck. It selects the too-low message in the update dialog and, like
     * forceUpdate, makes cancel exit the app.
     */
    private boolean versionTooLow = false;
    /**
     * Cleared when the user cancels a dialog. While it is false, checks that run with showLoading
     * off return before contacting the server. resetDialogState and the confirm buttons set it
     * back to true.
     */
    private boolean isPromptFlag = true;
    /**
     * Set when installApk had to send the user to the unknown-sources settings page, so that
     * showUpdateDialog installs the cached package directly once permission is granted.
     */
    private boolean isNeedInstall = false;
    /**
     * Set in startDownload and cleared by the handler's download results 2 and -2. While it is
     * true, checkUpdate only toasts and startDownload does not start a second download.
     */
    private boolean downloading = false;
    /**
     * True while an update or failure dialog is on screen. showUpdateDialog does nothing while it
     * is set, and button clicks and resetDialogState clear it.
     */
    private boolean isAlertShow = false;

    /**
     * Controls whether checkUpdate shows the spinner, and also whether a check may run while
     * isPromptFlag is false. The value persists across checks until a setter or startForcedCheck
     * changes it.
     */
    private boolean showLoading = true;
    /**
     * Controls the downloading, latest-version and check-failed toasts. The download-failed toast
     * in the handler ignores it.
     */
    private boolean showToast = true;

    /**
     * Description for the current language from the version file. Each text-file check resets it
     * to null before reading.
     */
    private String updateDesc;
    /**
     * Package URL from the account API response. getDownloadUrl returns it only in account mode.
     */
    private String downloadUrl;

    /**
     * The last update dialog built, kept so that startForcedCheck can dismiss it.
     */
    private DialogIOSAlert updateDialog;
    private DialogIOSAlert progressDialog;
    /**
     * Non-null only after showProgressDialog has run, which happens only on the forced path.
     * publishProgress checks both views before posting an update.
     */
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * The unsynchronized check avoids locking once the instance exists. The second check inside
     * the lock stops two racing threads from both constructing one.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context and reads the test-build flag, then returns the shared instance for
     * chaining. Calling it again replaces the stored context.
     */
    public AppUpdater init(Context context) {
        appContext = context;
        isTestVersion = AppUtils.isTestVersion(context);
        return instance;
    }

    /**
     * 强制检查更新
     * - 关闭更新弹窗
     * - 以版本过低、强制更新的状态重新检查
     */
    public void startForcedCheck() {
        // A forced check whose dialog is already showing is left alone, so repeated calls neither
        // stack nor reset it. In any other state the check restarts.
        if (isAlertShow) {
            if (versionTooLow) {
                return;
            }
        }
        versionTooLow = true;
        forceUpdate = true;
        // Forced checks are silent, with no spinner and no toasts. These settings persist for
        // later checks until the setters change them.
        showLoading = false;
        showToast = false;
        dismissUpdateDialog();
        // Resetting isPromptFlag matters here: with showLoading off, checkUpdate would otherwise
        // return early after an earlier cancel. Clearing isAlertShow lets showUpdateDialog show
        // again.
        resetDialogState();
        checkUpdate();
    }

    /**
     * 检查软件更新
     */
    public void checkUpdate() {
        // A running download blocks new checks, and the toast is the only feedback.
        if (downloading) {
            if (showToast) {
                ToastUtil.showShort(appContext, R.string.update_is_downing);
            }
            return;
        }

        // Loading mode always proceeds. Silent mode proceeds only if the user has not cancelled a
        // prompt since the last reset.
        if (showLoading) {
            showCheckingHud();
        } else {
            if (!isPromptFlag) return;
        }

        // Account mode asks the account API, and other builds read a text file on the I/O
        // executor. Both report through handler codes 1 (newer), 0 (latest) and -1 (failed).
        if (AppUtils.isAccountMode()) {
            AccountApi.getInstance().checkAppVersion(new DefaultNetCallback(appContext) {
                @Override
                public void onBusinessResult(int code, String msg, String requestId, long timestamp, String hexStr) {
                    try {
                        // The response string is parsed as JSON holding an integer version and a
                        // download URL. Any parse or lookup exception becomes code -1.
                        JsonMap resultBody = JsonUtil.parse(hexStr);
                        int versionCode = resultBody.getInt("version");
                        // Passes the fixed name "0", so non-test builds decide on the integer
                        // alone.
                        if (hasNewerVersion(versionCode, "0")) {
                            downloadUrl = resultBody.getString("downloadApkUrl");
                            handler.sendEmptyMessage(1);
                        } else {
                            // With no newer version, any cached package is stale, so it is deleted
                            // before code 0 is reported.
                            File apkFile = getApkFile();
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
        } else {
            AppExecutors.getInstance().io().execute(this::fetchVersionInfo);
        }
    }

    /** 测试版本地址 */
    private static final String TEST_VERSION_URL =
            "https://share.vendorshare.example/AndroidApk/Vendor/1TestDownload/version.txt";
    /** 笔版本地址 */
    private static final String PEN_VERSION_URL =
            "https://app.vendor.example/downloads/vendor-pen/version.html";
    /** 手机版本地址 */
    private static final String PHONE_VERSION_URL =
            "https://app.vendor.example/downloads/vendor-phone/version.html";

    /**
     * 从网络获取云端版本信息
     * 版本信息文本格式
     * - 第一行：版本号
     * - 第二行：简体中文更新说明
     * - 第三行：英文更新说明
     * - 第四行：繁体中文更新说明
     * - 第五行：韩文更新说明
     * - 第六行：日文更新说明
     * - 第七行：强制更新标识，1 为强制，0 为非强制
     */
    private void fetchVersionInfo() {
        InputStream inputStream = null;
        HttpURLConnection httpCon = null;
        BufferedReader reader = null;
        try {
            String urlString = getVersionUrl();
            URL url = new URL(urlString);
            httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("GET");
            // Short connect and read timeouts keep the I/O thread from blocking for long, and a
            // timeout lands in the catch below.
            httpCon.setConnectTimeout(2000);
            httpCon.setReadTimeout(5000);
            httpCon.connect();

            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpCon.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                int lineNum = 1;

                // 未知语言时不读取更新说明
                int descLineNum = 0;

                // If the first line is missing or empty, the version string stays "0".
                String versionStr = "0";
                String lang;
                updateDesc = null;

                lang = AppUtils.getLanguage();

                switch (lang) {
                    case "zh-Hans":
                        descLineNum = 2;
                        break;
                    case "en":
                        descLineNum = 3;
                        break;
                    case "zh-Hant":
                        descLineNum = 4;
                        break;
                    case "ko":
                        descLineNum = 5;
                        break;
                    case "ja":
                        descLineNum = 6;
                        break;
                }

                while ((line = reader.readLine()) != null) {
                    if (lineNum == 1) {
                        if (!TextUtils.isEmpty(line)) {
                            versionStr = line;
                        }
                    } else if (lineNum == descLineNum) {
                        updateDesc = line;
                    } else if (lineNum == 7) {
                        try {
                            forceUpdate = Integer.parseInt(line) == 1;
                        } catch (NumberFormatException ignored) {
                            forceUpdate = false;
                        }
                    }
                    lineNum++;
                }

                // A non-integer first line such as "2.1.0" leaves the code at -1, but versionStr
                // still holds the text for the name comparison that test builds use.
                int netVersionCode = -1;
                try {
                    netVersionCode = Integer.parseInt(versionStr);
                } catch (NumberFormatException ignore) {
                }

                if (hasNewerVersion(netVersionCode, versionStr)) {
                    handler.sendEmptyMessage(1);
                } else {
                    // 没有新版本，删除已缓存的安装包（若存在）
                    File apkFile = getApkFile();
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    handler.sendEmptyMessage(0);
                }
            } else {
                // Any status other than 200 counts as a failed check.
                McsLogger.error("检查版本失败");
                handler.sendEmptyMessage(-1);
            }
        } catch (Exception e) {
            McsLogger.error(e.toString());
            // In test builds, a socket timeout clears isTestVersion and calls checkUpdate again on
            // this thread. The retry then avoids the test URL and compares integer codes. Every
            // other error reports code -1.
            if (isTestVersion && e instanceof SocketTimeoutException) {
                isTestVersion = false;
                checkUpdate();
            } else {
                handler.sendEmptyMessage(-1);
            }
        } finally {
            // Each resource is closed inside its own try, so a failure closing one does not skip
            // the others.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    McsLogger.error(e.toString());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    McsLogger.error(e.toString());
                }
            }
            if (httpCon != null) {
                try {
                    httpCon.disconnect();
                } catch (Exception e) {
                    McsLogger.error(e.toString());
                }
            }
        }
    }

    /**
     * 重置弹窗状态
     */
    public void resetDialogState() {
        // Lets a later check prompt again. It does not dismiss a dialog that is already on screen.
        isAlertShow = false;
        isPromptFlag = true;
    }

    /** 从后台下载最新版本apk */
    private void downloadApk() {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection httpCon = null;
        try {
            String urlString = getDownloadUrl();
            URL url = new URL(urlString);
            httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("GET");
            httpCon.setReadTimeout(5000);
            httpCon.connect();

            // A non-200 response reports download failure (-2) and returns before any file is
            // created.
            if (httpCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.sendEmptyMessage(-2);
                return;
            }
            // Publishing 0 first resets the notification and the progress dialog before any bytes
            // arrive.
            publishProgress(0);

            // Bytes go to a separate temporary file, and only a finished loop renames it to the
            // package path. An interrupted download therefore leaves no partial file where
            // showUpdateDialog looks.
            File tempFile = getTempApkFile();
            File apkFile = getApkFile();
            int fileLength = httpCon.getContentLength();
            inputStream = httpCon.getInputStream();
            outputStream = new FileOutputStream(tempFile);

            byte[] data = new byte[1024];
            int bytesRead;
            long totalWritten = 0;
            int lastProgress = 0;
            while ((bytesRead = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, bytesRead);
                totalWritten += bytesRead;

                double temp = totalWritten;
                // Gives the truncated percentage of the declared length, e.g. 512000 of 1024000
                // bytes is 50.0, which becomes 50.
                temp = temp / fileLength * 100;
                int progress = (int) temp;

                // 只有到每1%才会去更新进度
                if (progress > lastProgress) {
                    lastProgress = progress;
                    publishProgress(lastProgress);
                }
            }

            // Both paths share a directory because getApkFile and getTempApkFile pick the same
            // base. Code 2 makes the handler show the update dialog, which then verifies the
            // package.
            tempFile.renameTo(apkFile);
            handler.sendEmptyMessage(2);

        } catch (IOException e) {
            McsLogger.error(e.toString());
            handler.sendEmptyMessage(-2);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            } catch (IOException e) {
                McsLogger.error(e.toString());
            }
        }
    }

    /**
     * Runs on the main looper, so UI work triggered from network threads happens there. The codes
     * are 2 download done, -2 download failed, 1 newer version, 0 up to date and -1 check failed.
     * Every message first dismisses the checking spinner.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissHud();
            switch (msg.what) {
                case 2:
                    // Clearing the flag lets later checks and the retry button start a download
                    // again.
                    downloading = false;
                    dismissDownloadUi();
                    showUpdateDialog();
                    break;

                case -2:
                    downloading = false;
                    dismissDownloadUi();
                    ToastUtil.showShort(appContext, R.string.update_down_fail);
                    showFailDialog();
                    break;

                case 1:
                    showUpdateDialog();
                    break;

                case 0:
                    if (showToast) {
                        ToastUtil.showShort(appContext, R.string.str_is_latest_version_txt);
                    }
                    break;

                case -1:
                    if (showToast) {
                        ToastUtil.showShort(appContext, R.string.str_check_update_fail_txt);
                    }
                    break;
            }
        }
    };

    /** 关闭升级弹窗 */
    private void dismissUpdateDialog() {
        // Any exception from dismiss is logged and swallowed.
        try {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
            McsLogger.error(e.toString());
        }
    }

    /** 关闭检查中的加载对话框 */
    private void dismissHud() {
        try {
            if (loadingHud != null && loadingHud.isShowing()) {
                loadingHud.dismiss();
            }
        } catch (Exception e) {
            McsLogger.error(e.toString());
        }
    }

    /** 启动确认下载流程并展示相应进度提示 */
    private void startDownload() {
        // Forced updates block the UI with a modal progress dialog, while optional ones only show
        // a notification.
        if (versionTooLow || forceUpdate) {
            showProgressDialog();
        } else {
            showDownloadNotification();
        }
        // The progress UI is shown even while a download is running, but a second download is not
        // started.
        if (downloading) {
            return;
        }

        downloading = true;
        AppExecutors.getInstance().io().execute(this::downloadApk);
    }

    /**
     * 获取最新版本下载地址
     * - 账号模式返回动态地址
     */
    private String getDownloadUrl() {
        // The order matters. Pen builds always use the fixed pen URL, even in account or test
        // mode, and account mode uses the URL stored from the API response.
        if (AppUtils.isPenVersion()) {
            return PEN_DOWNLOAD_URL;
        } else if (AppUtils.isAccountMode()) {
            return downloadUrl;
        } else {
            return isTestVersion ? TEST_DOWNLOAD_URL : PHONE_DOWNLOAD_URL;
        }
    }

    /**
     * 提取最终apk文件
     * - 默认返回缓存目录 apk
     */
    private File getApkFile() {
        // Prefers the external cache directory and falls back to internal files when it is
        // unavailable. getTempApkFile makes the same choice, so the rename stays within one
        // directory.
        File extDir = appContext.getExternalCacheDir();
        if (extDir != null) {
            return new File(extDir.getAbsolutePath() + "/vendorapp.apk");
        }
        return new File(appContext.getFilesDir().getAbsolutePath() + "/vendorapp.apk");
    }

    /**
     * 准备临时缓存文件，以防下载中断
     * - 避免覆盖正式安装包
     */
    private File getTempApkFile() {
        File extDir = appContext.getExternalCacheDir();
        if (extDir != null) {
            return new File(extDir.getAbsolutePath() + "/vendorapptempfile.apk");
        }
        return new File(appContext.getFilesDir().getAbsolutePath() + "/vendorapptempfile.apk");
    }

    /**
     * 安装版本号更新 Apk文件
     * - 需要检查安装权限并引导跳转设置
     */
    private void installApk(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // Only an archive whose package name equals this app's is installed. Anything else,
        // including a file that cannot be parsed, is deleted.
        if (!isOwnPackageArchive(file)) {
            file.delete();
            return;
        }

        // On Android 8.0 and above without install permission, the user is sent to this app's
        // unknown-sources settings page. isNeedInstall is then set so the next showUpdateDialog
        // installs directly. NEW_TASK is needed because the stored context may not be an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages(appContext)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + appContext.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            isNeedInstall = true;
            return;
        }

        isNeedInstall = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The file is shared through a FileProvider under the authority packageName +
            // ".fileprovider", with read permission granted to the installer. Any exception from
            // building the URI or starting the installer is logged.
            Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            appContext.startActivity(intent);
        } catch (Exception e) {
            McsLogger.error(e.toString());
        }
    }

    /**
     * 判断安装包是否为本应用的包名（系统会校验同包名更新的签名一致性）
     */
    private boolean isOwnPackageArchive(File file) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and that
        // counts as not this app's.
        PackageInfo info = appContext.getPackageManager()
                .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        return info != null && appContext.getPackageName().equals(info.packageName);
    }

    /**
     * 判断手机是否允许安装未知来源应用（Android 8.0+行为）
     */
    private boolean canInstallPackages(Context context) {
        // Below Android 8.0 there is no per-app install permission, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 展示检查更新加载动画
     */
    private void showCheckingHud() {
        // A user can cancel the spinner. Failures while showing it are logged, and the check
        // continues without it.
        try {
            loadingHud = KProgressHUD
                    .create(appContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(appContext.getString(R.string.str_is_check_update_txt))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
            McsLogger.error(e.toString());
        }
    }

    /** 根据当前状态展示版本更新提示弹窗 */
    private void showUpdateDialog() {
        // Results that arrive while the app is in the background are dropped, as is any result
        // that arrives while another dialog is showing.
        if (!EvdenexIMApp.getInstance().isForeground()) {
            return;
        }
        if (isAlertShow) {
            return;
        }
        // A cached package is reused only if it belongs to this app and is newer than the
        // installed build. Otherwise it is deleted and the dialog offers a download.
        File apkFile = getApkFile();
        boolean hasNewVersion = false;
        if (apkFile.exists()) {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && appContext.getPackageName().equals(packageInfo.packageName)) {
                // Newer is judged the same way as for remote versions: by name in test builds and
                // by code otherwise.
                if (hasNewerVersion(packageInfo.versionCode, packageInfo.versionName)) {
                    // After the user returns from the settings page with permission now granted,
                    // installation starts without asking again.
                    if (isNeedInstall && canInstallPackages(appContext)) {
                        installApk(apkFile.getAbsolutePath());
                        return;
                    }
                    hasNewVersion = true;
                } else {
                    apkFile.delete();
                }
            } else {
                apkFile.delete();
            }
        }

        // Message priority is a ready package first, then the too-low notice, then the server
        // description, then the generic text.
        String content;
        if (hasNewVersion) {
            content = appContext.getString(R.string.new_version_installation_prompt);
        } else if (versionTooLow) {
            content = appContext.getString(R.string.app_version_too_low);
        } else if (!TextUtils.isEmpty(updateDesc)) {
            // The version file stores line breaks as the two characters backslash and n, which
            // become real newlines here.
            content = updateDesc.replace("\\n", "\n");
        } else {
            content = appContext.getString(R.string.str_version_update_tip_txt);
        }

        updateDialog = new DialogIOSAlert(appContext);
        updateDialog.setTitleText(appContext.getString(R.string.str_version_update_txt));
        updateDialog.setMessageText(content);
        updateDialog.setMessageGravity(Gravity.START);
        updateDialog.setMessageMovementMethod(LinkMovementMethod.getInstance());
        updateDialog.setCancelable(false);
        // A final copy is made because the lambda below needs an effectively final value.
        boolean finalHasNewVersion = hasNewVersion;
        updateDialog.setNegativeButton(appContext.getString(R.string.common_cancel),
                v -> onDismissClick(v));
        updateDialog.setPositiveButton(appContext.getString(R.string.common_confirm),
                v -> onInstallClick(finalHasNewVersion, apkFile, v));

        // isAlertShow is set only if showing succeeds, so a failed show does not block later
        // prompts.
        try {
            updateDialog.showDialog();
            isAlertShow = true;
        } catch (Exception e) {
            McsLogger.error(e.toString());
            isAlertShow = false;
        }
    }

    /**
     * 判断远端版本比当前更新
     * - 根据版本类型比较 code 或 名称
     */
    private boolean hasNewerVersion(int versionCode, String versionName) {
        boolean hasNewVersion = false;
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        // Test builds compare version names part by part, numerically where possible, for example
        // "1.10" beats "1.9"; other builds compare integer version codes.
        if (isTestVersion) {
            if (compareVersionNames(versionName, AppUtils.getVersionName(app)) > 0) {
                hasNewVersion = true;
            }
        } else {
            if (versionCode > app.getVersionCode()) {
                hasNewVersion = true;
            }
        }
        return hasNewVersion;
    }

    /** 按点分段比较版本名，段首数字按数值比较（如 "10-test" 大于 "9-test"），其余忽略大小写按字符串比较 */
    private static int compareVersionNames(String a, String b) {
        // For example, "1.10" vs "1.9" ties at 1 and 1, then 10 beats 9, so the result is
        // positive. Missing segments count as "0", so "1.2" equals "1.2.0".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            // Keeps only the leading digits: "10-test" gives "10" with the suffix "-test". "beta"
            // gives an empty string, whose parse fails, so the whole segments are compared as
            // text.
            String dx = x.replaceFirst("\\D.*", "");
            String dy = y.replaceFirst("\\D.*", "");
            int c;
            try {
                c = Long.compare(Long.parseLong(dx), Long.parseLong(dy));
                if (c == 0) {
                    // Equal numbers fall back to the rest of the segment, so "3-rc" vs "3-beta"
                    // compares "-rc" with "-beta" and is positive.
                    c = x.substring(dx.length()).compareToIgnoreCase(y.substring(dy.length()));
                }
            } catch (NumberFormatException e) {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** 发布下载进度，更新通知栏与进度弹窗 */
    private void publishProgress(int progress) {
        // Called from the download thread. The notification is updated directly, while the
        // progress views are updated by posting to the main-looper handler.
        if (notificationBuilder != null && notificationManager != null) {
            notificationBuilder.setContentInfo(progress + "%");
            notificationBuilder.setProgress(100, progress, false);
            // Reusing the same id replaces the notification rather than adding one per percent.
            notificationManager.notify(NOTIFY_DOWNLOAD, notificationBuilder.build());
        }
        if (progressBar != null && progressText != null) {
            handler.post(() -> updateProgress(progress));
        }
    }

    /** 更新进度条与百分比文本 */
    private void updateProgress(int progress) {
        // Runs on the main thread through handler.post, after publishProgress has checked that
        // both views exist.
        progressBar.setProgress(progress);
        progressText.setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    /**
     * The value persists for later checks, and startForcedCheck turns it off.
     */
    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public void setShowToast(boolean show) {
        this.showToast = show;
    }

    /** 展示下载进度弹窗 */
    private void showProgressDialog() {
        // Inflates the layout with the stored context and keeps the bar and percent text so
        // publishProgress can reach them. The dialog cannot be cancelled, so it stays until
        // dismissDownloadUi.
        DialogItemDownloadProgressBinding binding =
                DialogItemDownloadProgressBinding.inflate(LayoutInflater.from(appContext));
        progressBar = binding.pbDownload;
        progressText = binding.tvPercent;
        progressDialog = new DialogIOSAlert(appContext);
        progressDialog.setTitleText(appContext.getString(R.string.update_is_downing));
        progressDialog.setCancelable(false);
        progressDialog.setCustomContentView(binding.getRoot());
        progressDialog.showDialog();
    }

    /** 关闭下载提示与进度弹窗 */
    private void dismissDownloadUi() {
        // Cancels the notification and dismisses the dialog, whichever of the two startDownload
        // created.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_DOWNLOAD);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 点击取消更新按钮时调用，关闭状态并视需求退出应用 */
    private void onDismissClick(View v) {
        // Cancelling clears isPromptFlag, so later silent checks stop prompting. On a forced or
        // too-low update the app exits instead of continuing on the installed build.
        isAlertShow = false;
        isPromptFlag = false;
        if (versionTooLow || forceUpdate) {
            EvdenexIMApp.getInstance().exitApp();
        }
    }

    /** 点击安装确认按钮时调用，根据包是否就绪执行安装或下载 */
    private void onInstallClick(boolean hasNewVersion, File apkFile, View v) {
        // A verified cached package installs directly; otherwise the download starts.
        isAlertShow = false;
        isPromptFlag = true;
        if (hasNewVersion) {
            installApk(apkFile.getAbsolutePath());
        } else {
            startDownload();
        }
    }

    /** 展示下载失败提示弹窗，可选择重试或取消 */
    private void showFailDialog() {
        // Skipped while the app is in the background. isAlertShow is set only once the dialog
        // shows.
        if (!EvdenexIMApp.getInstance().isForeground()) {
            return;
        }

        DialogIOSAlert failDialog = new DialogIOSAlert(appContext);
        failDialog.setTitleText(appContext.getString(R.string.str_version_update_txt));
        failDialog.setMessageText(appContext.getString(R.string.str_download_new_version_fail_txt));
        failDialog.setMessageGravity(Gravity.CENTER);
        failDialog.setCancelable(false);
        failDialog.setNegativeButton(appContext.getString(R.string.common_cancel), v -> onCancelUpdate(v));
        failDialog.setPositiveButton(appContext.getString(R.string.common_confirm), v -> onConfirmDownload(v));
        try {
            failDialog.showDialog();
            isAlertShow = true;
        } catch (Exception e) {
            McsLogger.error(e.toString());
        }
    }

    /** 下载失败弹窗中点击取消升级，根据版本情况决定是否退出应用 */
    private void onCancelUpdate(View v) {
        // Has the same effect as cancelling the update dialog.
        isAlertShow = false;
        isPromptFlag = false;
        if (versionTooLow || forceUpdate) {
            EvdenexIMApp.getInstance().exitApp();
        }
    }

    /** 下载失败弹窗中点击重试下载，将弹窗状态标记为可展示并重新启动下载 */
    private void onConfirmDownload(View v) {
        // Retry goes through startDownload, which shows the progress UI again and starts a new
        // download because the handler cleared downloading.
        isAlertShow = false;
        isPromptFlag = true;
        startDownload();
    }

    /** 构建并展示下载通知，高版本 Android 需要创建通知渠道 */
    private void showDownloadNotification() {
        // Starts as an ongoing notification with an indeterminate bar, which publishProgress later
        // switches to a 0 to 100 bar.
        notificationBuilder = new NotificationCompat.Builder(appContext, CHANNEL_DOWNLOAD_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(appContext.getString(R.string.str_is_download_new_version_txt))
                .setTicker(appContext.getString(R.string.str_is_download_new_version_txt))
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(8)
                .setSound(null)
                .setVibrate(null)
                .setProgress(0, 0, true);

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and above need a channel for the builder's channel id. It is created at low
        // importance with sound, vibration, lights and badge turned off, so progress updates stay
        // quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.createChannel(
                    CHANNEL_DOWNLOAD_ID,
                    appContext.getString(R.string.notice_channel_download),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFY_DOWNLOAD, notificationBuilder.build());
    }

    /**
     * Pen builds take precedence over the test flag. Account mode does not use this, since
     * checkUpdate calls the API instead.
     */
    private String getVersionUrl() {
        if (AppUtils.isPenVersion()) {
            return PEN_VERSION_URL;
        } else if (isTestVersion) {
            return TEST_VERSION_URL;
        } else {
            return PHONE_VERSION_URL;
        }
    }
    /** 测试版下载地址 */
    private static final String TEST_DOWNLOAD_URL =
            "https://share.vendorshare.example/AndroidApk/Vendor/1TestDownload/vendor_alpha.apk";
    /** 笔版下载地址 */
    private static final String PEN_DOWNLOAD_URL =
            "https://app.vendor.example/downloads/vendor-pen/vendor_pen.apk";
    /** 手机版下载地址 */
    private static final String PHONE_DOWNLOAD_URL =
            "https://app.vendor.example/downloads/vendor-phone/vendorapp.apk";

}
