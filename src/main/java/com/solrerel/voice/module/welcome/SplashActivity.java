/*
 * Shows a privacy-consent dialog on first launch, then starts push setup and sends the user to the
 * main screen or to login after a fixed delay. onCreate either finishes at once when the task is
 * only brought to the front, or shows the dialog (first run) or calls startSplashFlow directly.
 * Agreeing stores a flag in the global prefs and calls startSplashFlow. That method staggers the
 * push calls on mainHandler, then scheduleNavigation posts a delayed message whose handler calls
 * navigateToNextScreen. All pending work lives on mainHandler, which onDestroy clears.
 */
package com.solrerel.voice.module.welcome;

import kotlin.collections.CollectionsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.main.TrampolineActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.ActivityStackManager;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.DialogIOSAlert;

import unnamed.HttpHelper;
import unnamed.PushConfig;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    /**
     * The only message code handleMessage acts on; any other code is ignored.
     */
    public static final int MSG_SHOW_LELE_CLOUD = 2001;
    /**
     * Bound to the main looper, so every delayed step runs on the UI thread, and a single
     * removeCallbacksAndMessages in onDestroy cancels all of them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_LELE_CLOUD){
                navigateToNextScreen();
            }
        }
    };

    /**
     * Runs only after consent. When AppUtils.shouldInitSdks is true, push is registered at once,
     * initialised at 300 ms and registered by initStageTwo at 600 ms. Navigation is scheduled
     * whether or not that branch runs.
     */
    private void startSplashFlow() {
        if (AppUtils.shouldInitSdks()) {

            PushConfig.register(SplashActivity.this);

            // The delays count from this call; the method references keep this activity reachable
            // until the posts run or onDestroy removes them.
            mainHandler.postDelayed(this::initStageOne, 300L);

            mainHandler.postDelayed(this::initStageTwo, 600L);
        }

        scheduleNavigation();
    }

    /**
     * NEW_TASK lets a non-activity context start it, and CLEAR_TASK empties the existing task
     * first, so the splash becomes the only activity.
     */
    public static void launchFresh(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Two prefs flags make this a two-launch, one-time sequence. The first call adds the shortcut
     * and sets the first flag. The next call removes the "scan" shortcut and sets the second flag.
     * After that, both branches are skipped.
     */
    public final void addQrcodeShortcut() {
        if (!AppPrefs.getGlobalPrefs().getBoolean("keyMyQrcodeShortcutAdded", false)) {
            Intent intent = new Intent(this, TrampolineActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("shortcut_type", "qrcode");
            // The intent goes through TrampolineActivity with the extra shortcut_type=qrcode, so
            // that activity decides what the shortcut opens.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "qrcode")
                    .setShortLabel(getString(R.string.user_qrcode_key))
                    .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_shortcut_qrcode))
                    .setIntent(intent)
                    .build();

            ShortcutManagerCompat.addDynamicShortcuts(this, CollectionsKt.listOf(shortcut));
            AppPrefs.getGlobalPrefs().putBoolean("keyMyQrcodeShortcutAdded", true);
        } else if (!AppPrefs.getGlobalPrefs().getBoolean("removeDynamicShortcuts0", false)) {
            //删除id为"scan"的旧快捷方式
            ShortcutManagerCompat.removeDynamicShortcuts(this, CollectionsKt.listOf("scan"));
            AppPrefs.getGlobalPrefs().putBoolean("removeDynamicShortcuts0", true);
        }

    }

    /**
     * Opens the main screen only when the account is non-null and the token is non-empty; any
     * other case goes to login. The splash then leaves the stack manager's list and finishes, so
     * Back from the next screen does not return here.
     */
    public final void navigateToNextScreen() {
        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
        String token = EvdenexIMApp.getInstance().token;
        if (account != null && !TextUtils.isEmpty(token)) {
            MainActivity.start(this);
        } else {
            LoginActivity.start(this, false);
        }
        ActivityStackManager.getInstance().remove(this);
        finish();
    }

    public final void initStageOne() {
        PushConfig.init(this);
    }

    public final void initStageTwo() {
        PushConfig.register(SplashActivity.this);
    }

    /**
     * Only finishes; the consent flag stays unset, so the dialog appears again on the next launch.
     */
    public final void onPrivacyDecline(View view) {
        finish();
    }

    /**
     * The flag is written before the flow starts, so later launches go straight to
     * startSplashFlow.
     */
    public final void onPrivacyAgree(View view) {
        AppPrefs.getGlobalPrefs().putBoolean("HAS_SHOW_PRIVACY_POLICY_DIALOG", true);
        startSplashFlow();
    }
    /**
     * Joins msg1 and msg2 into one text and makes two links. Their positions are found in msg2 and
     * shifted by msg1's length. Example: msg1 has length 10 and the agreement title (length 6) is
     * at index 4 of msg2, so the link covers 14 to 20. If setSpan throws, the catch shows the same
     * text with no links.
     */
    public final void showPrivacyDialog() {
        final String privacyDialogMsg1 = getString(R.string.str_privacy_policy_dialog_msg_1);
        final String privacyDialogMsg2 = getString(R.string.str_privacy_policy_dialog_msg_2);
        final String licenseAgreement = getString(R.string.str_software_license_and_service_agreement);
        final String privacyPolicy = getString(R.string.str_privacy_policy);
        SpannableString privacyDialogSplit;
        try {
            final int len1 = privacyDialogMsg1.length();
            final int idxLicenseAgreement = privacyDialogMsg2.indexOf(licenseAgreement);
            final int endIdxLicenseAgreement = idxLicenseAgreement + licenseAgreement.length();
            final int idxPrivacyPolicy = privacyDialogMsg2.indexOf(privacyPolicy);
            final int endIdxPrivacyPolicy = idxPrivacyPolicy + privacyPolicy.length();
            final SpannableString spannable = new SpannableString(privacyDialogMsg1 + privacyDialogMsg2);
            ClickableSpan licenseAgreementClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    WebActivity.startDisclaimer(SplashActivity.this);
                }

                // Overridden without calling super, so the link only gets the primary colour and
                // not the default underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    //覆盖ClickableSpan的updateDrawState()方法来改变链接文字的颜色
                    ds.setColor(ContextCompat.getColor(SplashActivity.this, R.color.colorPrimary));
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either end.
            spannable.setSpan(licenseAgreementClick, len1 + idxLicenseAgreement, len1 + endIdxLicenseAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacyPolicyClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    WebActivity.startPrivacyPolicy(SplashActivity.this);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    //覆盖ClickableSpan的updateDrawState()方法来改变链接文字的颜色
                    ds.setColor(ContextCompat.getColor(SplashActivity.this, R.color.colorPrimary));
                }
            };
            spannable.setSpan(privacyPolicyClick, len1 + idxPrivacyPolicy, len1 + endIdxPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyDialogSplit = spannable;
        }catch (Exception e){
            privacyDialogSplit = new SpannableString(privacyDialogMsg1 + privacyDialogMsg2);
        }
        DialogIOSAlert dialog =  new DialogIOSAlert(this);
        dialog.setTitleText(getString(R.string.str_service_agreement_and_privacy_policy_txt));
        dialog.setMessageText(privacyDialogSplit);
        // ClickableSpan onClick only receives touches when the TextView uses LinkMovementMethod.
        dialog.setMessageMovementMethod(LinkMovementMethod.getInstance());
        dialog.setMessageGravity(Gravity.START);
        // Not cancelable, so the dialog can only be closed through one of the two buttons.
        dialog.setCancelable(false);
        dialog.setNegativeButton(getString(R.string.common_not_agree),this::onPrivacyDecline);
        dialog.setPositiveButton(getString(R.string.common_agree), this::onPrivacyAgree);
        dialog.showDialog();
    }

    /**
     * Resets the stack manager and posts navigation for 1000 ms later. With the same
     * account-and-token check that navigateToNextScreen uses, it starts the Bluetooth and network
     * services before the main screen opens.
     */
    public final void scheduleNavigation() {
        ActivityStackManager.getInstance().reset();
        mainHandler.sendEmptyMessageDelayed(MSG_SHOW_LELE_CLOUD, 1000);
        final AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
        final String token = EvdenexIMApp.getInstance().token;
        if (account != null && !TextUtils.isEmpty(token)) {
            BluetoothService.startBluetoothService(this);
            NetWorkerService.startNetWorkerService(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int flags = getIntent().getFlags();
        // A relaunch that only brings an existing task forward finishes here, so no second splash
        // is stacked on it.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 被带到前台时直接结束
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        AppUtils.setupStatusBar(
                this,
                null,
                0,
                0,
                false,
                false,
                true
        );
        // On first run, startSplashFlow is not called here; it waits for onPrivacyAgree.
        if (!AppPrefs.getGlobalPrefs().getBoolean("HAS_SHOW_PRIVACY_POLICY_DIALOG", false)) {
            showPrivacyDialog();
        }else {
            startSplashFlow();
        }

        // These fetches and the shortcut step run on every create that passes the brought-to-front
        // check, whether or not the dialog is shown.
        HttpHelper.getInstance2().fetchTelphoneConfigC();
        HttpHelper.getInstance2().fetchTelphoneConfigA();
        HttpHelper.getInstance2().fetchTelphoneConfigB();
        HttpHelper.getInstance2().fetchFraudWords();
        addQrcodeShortcut();
    }


    @Override
    public void onDestroy() {
        // Drops the staged push posts and the navigation message, so navigateToNextScreen cannot
        // run after the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
