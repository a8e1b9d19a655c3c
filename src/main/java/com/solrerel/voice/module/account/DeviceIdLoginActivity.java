/*
 * Logs the device in with one tap: the login button collapses through a scale animation into a
 * progress indicator while a login request carrying the device info runs. On success the account
 * is stored, a background message load starts and MainActivity replaces this screen. On an empty
 * reply or an error the button expands back. The two animation listeners swap the button and the
 * progress indicator at the start and end of each animation. The animations, binding and dialog
 * helper are created lazily in the constructor and shared by every handler. A long press on the
 * logo opens a dialog that rewrites the API address in memory and in preferences.
 */
package com.solrerel.voice.module.account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.databinding.ActivityDeviceIdLoginBinding;
import com.solrerel.voice.databinding.DialogItemSwitchApiServerBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.PopDialogUtil;
import com.solrerel.voice.view.DialogIOSAlert;

import unnamed.AccountApi;
import unnamed.ApiConfig;
import unnamed.AppUpdater;
import com.solrerel.voice.util.DeviceUtil;
import unnamed.JsonUtil;
import unnamed.ToastUtil;
import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class DeviceIdLoginActivity extends AppCompatActivity {

    /**
     * Resolves to this same activity instance, which getActivity() hands to callbacks that need a
     * context.
     */
    public final Lazy activityLazy;

    public final Lazy bindingLazy;

    /**
     * Created on first use, so every login attempt reuses one ScaleAnimation, and the cancel()
     * calls in the callbacks act on the instance that onNetStart started.
     */
    public final Lazy hideAnimationLazy;

    /**
     * PopDialogUtil bound to this activity; onCreate asks it to handle notices.
     */
    public final Lazy popDialogLazy;

    public final Lazy showAnimationLazy;

    public static final Companion Companion = new Companion();
    public static final int $stable = 8;

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Only builds the lazy holders here. The binding is first read in onCreate's setContentView,
     * and the animations are first read when a login starts.
     */
    public DeviceIdLoginActivity() {
        final DeviceIdLoginActivity activity = this;
        this.popDialogLazy = LazyKt.lazy(() -> new PopDialogUtil(activity));
        this.activityLazy = LazyKt.lazy(() -> activity);
        // Collapses the login button horizontally before the progress indicator is shown
        this.hideAnimationLazy = LazyKt.lazy(() -> {
            // Scales the width from full to zero around the button's centre (pivot 0.5 relative
            // to the view). The height stays at 1.
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Linear 150 ms collapse, while the expand below takes 200 ms.
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(150L);
            // The listener disables the button while it shrinks, and at the end swaps it for
            // pbLoading.
            animation.setAnimationListener(new HideAnimationListener(activity));
            return animation;
        });
        // Expands the login button back again
        this.showAnimationLazy = LazyKt.lazy(() -> {
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(200L);
            // ShowAnimationListener makes the button visible at the start, so it can grow back,
            // and re-enables it only when the expand ends.
            animation.setAnimationListener(new ShowAnimationListener(activity));
            return animation;
        });
        // Inflated with the activity's inflater on first access, so every later getBinding()
        // returns the same views that were set as content.
        this.bindingLazy = LazyKt.lazy(() -> ActivityDeviceIdLoginBinding.inflate(activity.getLayoutInflater()));
    }

    /**
     * Runs an update check with no loading indicator and no toast; onDestroy later resets the
     * updater's dialog state.
     */
    private final void checkUpdateSilently() {
        AppUpdater updater = AppUpdater.getInstance().init(getActivity());
        updater.setShowLoading(false);
        updater.setShowToast(false);
        updater.checkUpdate();
    }

    private final void initViews() {
        // Shows the version name with a leading v, e.g. 2.3.1 becomes v2.3.1.
        getBinding().tvVersion.setText(String.format("v%s", AppUtils.getVersionName(this)));
        // Long press on the logo opens the API server dialog
        getBinding().ivLogo.setOnLongClickListener(view -> DeviceIdLoginActivity.onLogoLongClick(this, view));
        getBinding().btnLogin.setOnClickListener(view -> DeviceIdLoginActivity.onLoginClick(this, view));
    }

    /**
     * Returning true marks the long press as consumed.
     */
    public static final boolean onLogoLongClick(DeviceIdLoginActivity activity, View it) {
        activity.showApiServerDialog();
        return true;
    }

    /**
     * Login is blocked only when the build is a trial and its trial has expired. In that case an
     * alert says the trial period is over, and its confirm button has no listener attached.
     */
    public static final void onLoginClick(DeviceIdLoginActivity activity, View it) {
        if (AppUtils.isTrialVersion() && AppUtils.isTrialExpired(activity)) {
            new DialogIOSAlert(activity).setTitleText("温馨提示").setMessageText("已到达产品试用期限，如需继续合作，请与我们联系！").setPositiveButton("确认", null).showDialog();
        } else {
            activity.login();
        }
    }

    public final PopDialogUtil getPopDialog() {
        return (PopDialogUtil) this.popDialogLazy.getValue();
    }

    public final DeviceIdLoginActivity getActivity() {
        return (DeviceIdLoginActivity) this.activityLazy.getValue();
    }

    public final ScaleAnimation getHideAnimation() {
        return (ScaleAnimation) this.hideAnimationLazy.getValue();
    }

    public final ScaleAnimation getShowAnimation() {
        return (ScaleAnimation) this.showAnimationLazy.getValue();
    }

    public final ActivityDeviceIdLoginBinding getBinding() {
        return (ActivityDeviceIdLoginBinding) this.bindingLazy.getValue();
    }

    /**
     * Serializes the device info to JSON and sends it as the login payload.
     */
    public final void login() {
        String deviceStr = JsonUtil.toJson(DeviceUtil.loadDeviceInfo(this));
        AccountApi.getInstance().deviceLogin(deviceStr, new DefaultNetCallback(this) {
            @Override
            public void onNetStart() {
                // Starts the collapse; the button only turns into the spinner when this animation
                // ends.
                DeviceIdLoginActivity.this.getBinding().btnLogin.startAnimation(DeviceIdLoginActivity.this.getHideAnimation());
            }

            @Override
            public void onBusinessResult(int retCode, String retMsg, String signType, long timestamp, String businessJson) {
                AccountBean accountBean = JsonUtil.fromJson(businessJson, AccountBean.class);
                // A reply that parses to null is handled like a failure: a retry toast is shown
                // and the button comes back.
                if (accountBean == null) {
                    ToastUtil.showToast(DeviceIdLoginActivity.this.getActivity(), "登录失败，请重试");
                    // The collapse is cancelled and cleared from the button before the expand
                    // starts, so the two animations are not stacked on the view.
                    DeviceIdLoginActivity.this.getHideAnimation().cancel();
                    DeviceIdLoginActivity.this.getBinding().btnLogin.clearAnimation();
                    DeviceIdLoginActivity.this.getBinding().btnLogin.startAnimation(DeviceIdLoginActivity.this.getShowAnimation());
                } else {
                    DeviceIdLoginActivity.this.getHideAnimation().cancel();
                    DeviceIdLoginActivity.this.getBinding().btnLogin.clearAnimation();
                    // The account is saved before the background message load and the MainActivity
                    // start. finish() then removes the login screen, so back does not return to
                    // it.
                    EvdenexIMApp.getInstance().saveAccount(accountBean);
                    EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200);
                    MainActivity.start(DeviceIdLoginActivity.this.getActivity());
                    DeviceIdLoginActivity.this.finish();
                }
            }

            @Override
            public void handleError(int retCode, String retMsg) {
                // The superclass's error handling runs first, then the button is restored the same
                // way as for an empty reply.
                super.handleError(retCode, retMsg);
                DeviceIdLoginActivity.this.getHideAnimation().cancel();
                DeviceIdLoginActivity.this.getBinding().btnLogin.clearAnimation();
                DeviceIdLoginActivity.this.getBinding().btnLogin.startAnimation(DeviceIdLoginActivity.this.getShowAnimation());
            }
        });
    }

    public final void registerBackHandler() {
        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // replaces the default back behaviour for this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int progressVisibility = DeviceIdLoginActivity.this.getBinding().pbLoading.getVisibility();
                // With no login in progress, back closes the screen. While the progress indicator
                // shows, back only brings the button back.
                if (progressVisibility != View.VISIBLE) {
                    DeviceIdLoginActivity.this.finish();
                } else {
                    DeviceIdLoginActivity.this.getBinding().btnLogin.startAnimation(DeviceIdLoginActivity.this.getShowAnimation());
                }
            }
        });
    }

    /**
     * Reuses the shared server-switch layout and hides seven of its controls. The current-address
     * label, edit2 prefilled with ApiConfig.apiAddress, and the button3 confirm stay in use.
     */
    public final void showApiServerDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        DialogItemSwitchApiServerBinding binding = DialogItemSwitchApiServerBinding.inflate(getLayoutInflater());
        binding.tvCurrentServer.setText(String.format("%s%s", "当前服务器：", ApiConfig.apiAddress));
        binding.button1.setVisibility(View.GONE);
        binding.button2.setVisibility(View.GONE);
        binding.button4.setVisibility(View.GONE);
        binding.edit1.setVisibility(View.GONE);
        binding.edit3.setVisibility(View.GONE);
        binding.text4.setVisibility(View.GONE);
        binding.text5.setVisibility(View.GONE);
        binding.edit2.setText(ApiConfig.apiAddress);
        binding.button3.setOnClickListener(view -> DeviceIdLoginActivity.onApiServerConfirm(binding, this, dialog, view));
        dialog.setView(binding.getRoot());
        dialog.show();
        // The window is fetched after show(), and a null window simply skips the styling.
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show, and a
            // verticalMargin of 0.1 places the dialog 10% of the screen height below the top.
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
     * An empty field keeps the dialog open and shows a toast. Otherwise the address takes effect
     * in ApiConfig at once, is stored under psKeyHttpApiAddress for later launches, and the dialog
     * closes.
     */
    public static final void onApiServerConfirm(DialogItemSwitchApiServerBinding binding, DeviceIdLoginActivity activity, AlertDialog dialog, View it) {
        String httpApi = String.valueOf(binding.edit2.getText());
        if (TextUtils.isEmpty(httpApi)) {
            ToastUtil.showToast(activity, "不能为空!!!");
            return;
        }
        ApiConfig.apiAddress = httpApi;
        AppPrefs.getGlobalPrefs().putString("psKeyHttpApiAddress", httpApi);
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getBinding() inflates the layout, which is set as content before the status
        // bar, back handler and views are set up. The update check and notices run last.
        setContentView(getBinding().getRoot());
        AppUtils.initStatusBar(this, getBinding().vStatusBar, 0, -1, true, true, false);
        registerBackHandler();
        initViews();
        checkUpdateSilently();
        getPopDialog().handleNotices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AppUpdater is reached through getInstance(), so its dialog state is reset here rather
        // than being dropped with the activity.
        AppUpdater.getInstance().resetDialogState();
    }
}
