/*
 * Shows a QR code for logging in from another device and waits on a websocket for the outcome. On
 * create, requestQrCode fetches a random value from the account API, and generateQrCode uses it to
 * encrypt the device UUID, draws the QR code and opens a websocket carrying the same encrypted
 * value. The nested SocketListener reaches the activity through a weak reference and, on the UI
 * thread, switches the view between the ready state and the expired state. A text message with
 * rescode 100 and a non-empty token saves the account and opens the main screen. Once the socket
 * opens, TimeoutHandler closes it after two minutes; the webSocket field is shared by onDestroy,
 * the server switch and that timeout.
 */
package com.solrerel.voice.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.databinding.ActivityQrCodeLoginBinding;
import com.solrerel.voice.databinding.DialogItemSwitchApiServerBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.LocalNumberLoginActivity;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.NotificationUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import unnamed.ApiConfig;
import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import com.solrerel.voice.util.DeviceUtil;
import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.QrCodeUtil;
import unnamed.ScreenUtils;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import okio.ByteString;

/**
 * Screen state lives in lazily created helpers read through the getters below, so each is built on
 * first use and reused for the activity's lifetime.
 */
@StabilityInferred(parameters = 0)
public final class QrCodeLoginActivity extends AppCompatActivity {
    /**
     * Holder for the static start helper and the two nested callback classes.
     */
    public static final Companion Companion = new Companion();
    /**
     * Inflated once; every view access in this class and its nested listeners goes through
     * getBinding.
     */
    public final Lazy bindingLazy = LazyKt.lazy(() -> ActivityQrCodeLoginBinding.inflate(getLayoutInflater()));
    /**
     * Yields this same activity, used as the context for screen metrics, the device UUID and the
     * network callback.
     */
    public final Lazy activityLazy = LazyKt.lazy(() -> this);
    /**
     * Created on first use, which is in showOpened or showClosed/showFailed, and bound to the main
     * looper.
     */
    public final Lazy timeoutHandlerLazy = LazyKt.lazy(() -> new Companion.TimeoutHandler(this));
    /**
     * Side length of the square QR code: the smaller screen dimension minus a dp2px margin of 120,
     * or 90 in compact layout. For example, with a 1080 px width and a margin converting to 360
     * px, the side is 720 px.
     */
    public final Lazy qrCodeSizeLazy = LazyKt.lazy(() -> Integer.valueOf(Math.min(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity())) - ScreenUtils.dp2px(getActivity(), AppUtils.isCompactLayout() ? 90.0f : 120.0f)));
    /**
     * Null until generateQrCode enqueues the first socket, then replaced on each refresh; only the
     * most recent socket can be closed through it.
     */
    public WebSocket webSocket;
    /**
     * One listener instance serves every socket this activity opens, so events from any of them
     * update the same views.
     */
    public final Lazy socketListenerLazy = LazyKt.lazy(() -> new Companion.SocketListener(this));
    public final Lazy rotateAnimationLazy = LazyKt.lazy(() -> {
        // 0.5/0.5 relative to self pivots on the view's centre, and the spin runs until cancelled.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 800 ms, restarting from 0 each cycle at constant speed.
        rotateAnimation.setDuration(800L);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    });

    /**
     * Static shortcut that forwards to Companion.start.
     */
    public static final void start(Activity activity) {
        Companion.start(activity);
    }

    /**
     * The argument is the random value returned by requestQrCode. The encrypted UUID goes both
     * into the QR payload and into the socket's u parameter, so the scanned code and the open
     * socket carry the same value.
     */
    private final void generateQrCode(String aesKey) {
        ActivityQrCodeLoginBinding binding = getBinding();
        try {
            String deviceUUID = DeviceUtil.getDeviceUUID(getActivity());
            Logger3.log("deviceUUID:" + deviceUUID);
            String encryptUUID = ByteXorCipher.encrypt(deviceUUID, aesKey);
            Logger3.log("encryptUUID:" + encryptUUID);
            // The query key is login in the main app and sub_login otherwise; the bitmap is square
            // at getQrCodeSize per side, with the logo drawable passed in.
            Bitmap bitmap = QrCodeUtil.createQrCode(AppUtils.isMainApp() ? "http://app.vendor.example?login=" + encryptUUID : "http://app.vendor.example?sub_login=" + encryptUUID, getQrCodeSize(), getQrCodeSize(), BitmapFactory.decodeResource(getResources(), R.drawable.vf_logo_qrcode));
            binding.ivQrCode.setImageBitmap(bitmap);
            String socketUrl = "wss://" + ApiConfig.domain + "/app/websocket";
            // The JSON-encoded device id is URL-encoded so it can sit safely in the query string.
            String deviceInfo = JsonUtil.encodeParam(DeviceUtil.getDeviceUUID(getActivity()));
            String encodedDeviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
            new StringBuilder().append(socketUrl).append("?u=").append(encryptUUID).append("&device=").append(deviceInfo);
            String socketUrlWithParams = socketUrl + "?u=" + encryptUUID + "&device=" + encodedDeviceInfo;
            // The returned socket is kept so that destroy, the server switch and the timeout can
            // close it; its events go to the shared listener.
            this.webSocket = HttpHelper.getInstance2().enqueueCall(socketUrlWithParams, null, getSocketListener());
        } catch (Throwable th) {
            // Any failure, including the checked exception URLEncoder.encode declares, is rethrown
            // unchecked to whoever called the network callback.
            throw sneakyThrow(th);
        }
    }

    private final void initViews() {
        if (AppUtils.isMainApp()) {
            // The main app has no return button, and back still works through the dispatcher.
            getBinding().btnReturn.setVisibility(View.GONE);
        }
        // The button routes through the back dispatcher, so it takes the same path as the system
        // back key.
        getBinding().btnReturn.setOnClickListener(this::onBackPressClick);
        TextView textView = getBinding().tvVersion;
        String format = String.format("v%s", AppUtils.getVersionName(this));
        textView.setText(format);
        // A long press on the logo opens the server-switch dialog and consumes the event.
        getBinding().ivLogo.setOnLongClickListener(this::onApiServerLongClick);
        // The QR image and the mask get the same square size, so the mask covers the code exactly
        // when it is shown.
        ViewGroup.LayoutParams qrcodeLayoutParams = getBinding().ivQrCode.getLayoutParams();
        qrcodeLayoutParams.width = getQrCodeSize();
        qrcodeLayoutParams.height = getQrCodeSize();
        ViewGroup.LayoutParams maskLayoutParams = getBinding().vMask.getLayoutParams();
        maskLayoutParams.width = getQrCodeSize();
        maskLayoutParams.height = getQrCodeSize();
        getBinding().ivRefresh.setOnClickListener(this::onRefreshClick);
    }

    /**
     * Builds a dialog that shows the current API address and offers two server choices; it is
     * pinned near the top of the window.
     */
    private final void showApiServerDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        DialogItemSwitchApiServerBinding dialogBinding = DialogItemSwitchApiServerBinding.inflate(getLayoutInflater());
        // Only the first two server buttons are offered.
        dialogBinding.button4.setVisibility(View.GONE);
        dialogBinding.llInput.setVisibility(View.GONE);
        TextView textView = dialogBinding.tvCurrentServer;
        String format = String.format("%s%s", "当前服务器：", ApiConfig.apiAddress);
        textView.setText(format);
        // button1 selects the cn host and button2 the test host; both handlers dismiss the dialog
        // themselves.
        dialogBinding.button1.setOnClickListener(view -> switchToCnServer(this, dialog, view));
        dialogBinding.button2.setOnClickListener(view -> switchToTestServer(this, dialog, view));
        dialog.setView(dialogBinding.getRoot());
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the dialog layout draw its own shape, and
            // verticalMargin 0.1 moves the dialog down by a tenth of the screen height.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.verticalMargin = 0.1f;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Points the HTTP and global APIs at the test host, clears the cached countryJson and resets
     * the country prefs to China, +86 and cn. It then closes the current socket; once the close
     * completes, showClosed lets the user refresh against the new host.
     */
    private static void switchToTestServer(QrCodeLoginActivity activity, AlertDialog dialog, View view) {
        ApiConfig.setHttpApi("https", "test.voiceapp.example", "443");
        ApiConfig.setGlobalApiAddress("https://test.voiceapp.example/proxy/global");
        AppPrefs.getGlobalPrefs().putString("countryJson", null);
        AppPrefs.getGlobalPrefs().putString("countryName", activity.getString(R.string.str_china));
        AppPrefs.getGlobalPrefs().putString("countryCode", "+86");
        AppPrefs.getGlobalPrefs().putString("countryRegion", "cn");
        dialog.dismiss();
        WebSocket socket = activity.webSocket;
        if (socket != null) {
            socket.close(1000, "CLOSE_NORMAL");
        }
    }

    /**
     * Same steps as switchToTestServer, differing only in the HTTP host and the global address.
     */
    private static void switchToCnServer(QrCodeLoginActivity activity, AlertDialog dialog, View view) {
        ApiConfig.setHttpApi("https", "cn.voiceapp.example", "443");
        ApiConfig.setGlobalApiAddress("https://global.voiceapp.example");
        AppPrefs.getGlobalPrefs().putString("countryJson", null);
        AppPrefs.getGlobalPrefs().putString("countryName", activity.getString(R.string.str_china));
        AppPrefs.getGlobalPrefs().putString("countryCode", "+86");
        AppPrefs.getGlobalPrefs().putString("countryRegion", "cn");
        dialog.dismiss();
        WebSocket socket = activity.webSocket;
        if (socket != null) {
            socket.close(1000, "CLOSE_NORMAL");
        }
    }

    /**
     * Starts a QR cycle: a spinner while the random is fetched, then generateQrCode on success or
     * the failure tip on error. On success the spinner keeps turning until the socket opens or
     * fails.
     */
    public final void requestQrCode() {
        AccountApi.getInstance().fetchWebsocketRandom(new DefaultNetCallback(getActivity()) {
            @Override
            public void onStart() {
                // Refresh is disabled during the request so extra taps cannot start overlapping
                // requests.
                getBinding().ivRefresh.setEnabled(false);
                getBinding().vMask.setVisibility(View.VISIBLE);
                getBinding().ivRefresh.setVisibility(View.VISIBLE);
                getBinding().ivRefresh.startAnimation(getRotateAnimation());
            }

            @Override
            public void handleError(int code, String message) {
                // On error the mask stays visible and refresh is re-enabled so the user can retry.
                getRotateAnimation().cancel();
                getBinding().ivRefresh.clearAnimation();
                getBinding().tvTips.setText(R.string.str_qr_code_failure);
                getBinding().ivRefresh.setEnabled(true);
            }

            @Override
            public void onBusinessResult(int code, String message, String extra, long timestamp, String data) {
                // Reads the random field of the data JSON and hands it to generateQrCode as the
                // key.
                String random = JsonUtil.parseObject(data).getString("random");
                generateQrCode(random);
            }
        });
    }

    public final ActivityQrCodeLoginBinding getBinding() {
        return (ActivityQrCodeLoginBinding) this.bindingLazy.getValue();
    }

    public final QrCodeLoginActivity getActivity() {
        return (QrCodeLoginActivity) this.activityLazy.getValue();
    }

    public final Companion.TimeoutHandler getTimeoutHandler() {
        return (Companion.TimeoutHandler) this.timeoutHandlerLazy.getValue();
    }

    /**
     * Unboxes the lazily computed size; the value is fixed after first use even if the screen
     * changes.
     */
    public final int getQrCodeSize() {
        return ((Number) this.qrCodeSizeLazy.getValue()).intValue();
    }

    public final Companion.SocketListener getSocketListener() {
        return (Companion.SocketListener) this.socketListenerLazy.getValue();
    }

    public final RotateAnimation getRotateAnimation() {
        return (RotateAnimation) this.rotateAnimationLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        AppUtils.setupStatusBar(this, getBinding().vStatusBar, 0, -1, true, true, false);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Outside the main app, when no LoginActivity is on the stack, a local-number
                // login screen is opened first so back still leads to a login screen; the activity
                // finishes in every case.
                if (!AppUtils.isMainApp() && EvdenexIMApp.getInstance().findActivity(LoginActivity.class) == null) {
                    LocalNumberLoginActivity.Companion.start(QrCodeLoginActivity.this);
                }
                QrCodeLoginActivity.this.finish();
            }
        });
        initViews();
        requestQrCode();
    }

    @Override
    public void onDestroy() {
        // Closing here ends the login socket when the screen goes away; nothing else stops it on
        // exit.
        super.onDestroy();
        WebSocket socket = this.webSocket;
        if (socket != null) {
            socket.close(1000, "CLOSE_NORMAL");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pending notice and notifications each time the screen returns to the
        // foreground.
        EvdenexIMApp.getInstance().removeNotice(1L);
        NotificationUtils.clearNotification(getActivity());
    }

    private final void onBackPressClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private final boolean onApiServerLongClick(View view) {
        showApiServerDialog();
        return true;
    }

    private final void onRefreshClick(View view) {
        requestQrCode();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Launches this activity with a plain explicit intent and no extras.
         */
        public final void start(Activity activity) {
            activity.startActivity(new Intent(activity, QrCodeLoginActivity.class));
        }

        /**
         * Runs on the main looper, so handleMessage executes on the UI thread; the weak reference
         * lets a delayed message outlive the activity without holding it.
         */
        public static final class TimeoutHandler extends Handler {
            public final WeakReference<QrCodeLoginActivity> activityRef;

            public TimeoutHandler(QrCodeLoginActivity activity) {
                super(Looper.getMainLooper());
                this.activityRef = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 101: the QR code has expired
                if (msg.what == 101) {
                    QrCodeLoginActivity activity = this.activityRef.get();
                    if (activity != null) {
                        WebSocket webSocket = activity.webSocket;
                        if (webSocket != null) {
                            // Closing with reason TIMEOUT leads, once the close completes, to
                            // onClosed and the expired view.
                            webSocket.close(1000, "TIMEOUT");
                        }
                    }
                }
            }
        }

        /**
         * OkHttp calls these methods off the UI thread, so view changes are posted with
         * runOnUiThread and skipped once the activity has been collected.
         */
        public static final class SocketListener extends WebSocketListener {
            public final WeakReference<QrCodeLoginActivity> activityRef;

            public SocketListener(QrCodeLoginActivity activity) {
                super();
                this.activityRef = new WeakReference<>(activity);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                int code = response.code();
                new StringBuilder().append("WebSocket->onOpen code:").append(code);
                QrCodeLoginActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(() -> showOpened(activity));
                }
            }

            public static final void showOpened(QrCodeLoginActivity activity) {
                activity.getRotateAnimation().cancel();
                activity.getBinding().ivRefresh.clearAnimation();
                activity.getBinding().ivRefresh.setVisibility(View.GONE);
                activity.getBinding().vMask.setVisibility(View.GONE);
                activity.getBinding().tvTips.setText(R.string.str_use_solrerel_scan_qr_code_login);
                // Schedules message 101 for 120000 ms, which is two minutes; showClosed and
                // showFailed remove it.
                activity.getTimeoutHandler().sendEmptyMessageDelayed(101, 120000L);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                new StringBuilder().append("WebSocket->onMessage text:").append(text);
                QrCodeLoginActivity activity = this.activityRef.get();
                try {
                    // Malformed JSON or missing fields throw into the catch below, so such a
                    // message is dropped and the screen stays as it is.
                    JsonMap json = JsonUtil.parseObject(text);
                    // Only rescode 100 is acted on; any other code is ignored.
                    if (json.getInt("rescode") == 100) {
                        Logger3.log("登录成功，跳转到主页");
                        AccountBean account = JsonUtil.parseObject(json.getString("data"), AccountBean.class);
                        CharSequence token = account.getToken();
                        // A null or empty token leaves the user on this screen with the socket
                        // still open.
                        if (token != null && token.length() != 0) {
                            EvdenexIMApp.getInstance().saveAccount(account);
                            EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200);
                            MainActivity.start(activity);
                            // Closes any LoginActivity instances before this one finishes, so back
                            // from the main screen does not return to a login screen.
                            EvdenexIMApp.getInstance().finishActivitiesOfClass(LoginActivity.class);
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    // malformed messages are ignored
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                new StringBuilder().append("WebSocket->onMessage bytes:").append(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                new StringBuilder().append("WebSocket->onClosing code:").append(code).append(" reason:").append(reason);
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                new StringBuilder().append("WebSocket->onClosed code:").append(code).append(" reason:").append(reason);
                QrCodeLoginActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(() -> showClosed(activity));
                }
            }

            /**
             * Shows the expired state: spinner stopped, mask and refresh visible, refresh enabled.
             * Removing message 101 stops an old timer from closing a later socket.
             */
            public static final void showClosed(QrCodeLoginActivity activity) {
                activity.getRotateAnimation().cancel();
                activity.getBinding().ivRefresh.clearAnimation();
                activity.getBinding().ivRefresh.setVisibility(View.VISIBLE);
                activity.getBinding().vMask.setVisibility(View.VISIBLE);
                activity.getBinding().tvTips.setText(R.string.str_qr_code_failure);
                activity.getBinding().ivRefresh.setEnabled(true);
                activity.getTimeoutHandler().removeMessages(101);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                Logger3.log("WebSocket->onFailure error:" + t.getMessage() + " code:" + (response != null ? Integer.valueOf(response.code()) : null));
                QrCodeLoginActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(() -> showFailed(activity));
                }
            }

            /**
             * Same view changes as showClosed, so a failed connection and a closed one look
             * identical to the user.
             */
            public static final void showFailed(QrCodeLoginActivity activity) {
                activity.getRotateAnimation().cancel();
                activity.getBinding().ivRefresh.clearAnimation();
                activity.getBinding().ivRefresh.setVisibility(View.VISIBLE);
                activity.getBinding().vMask.setVisibility(View.VISIBLE);
                activity.getBinding().tvTips.setText(R.string.str_qr_code_failure);
                activity.getBinding().ivRefresh.setEnabled(true);
                activity.getTimeoutHandler().removeMessages(101);
            }
        }
    }
}
