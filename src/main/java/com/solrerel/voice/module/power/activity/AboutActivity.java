/*
 * Shows the app's about screen: the version text, links to the license, privacy policy and filing
 * pages, and rows for update check, hotline dialing and QR-code sharing. initViews wires the
 * navigation bar, the click listeners and the lambdas, and hides the update row or the share
 * controls when AppUtils says so. onClick then routes the update, hotline and share rows by view
 * id to checkForUpdate, dialPhone and shareQrCode. The share path writes a bundled drawable to
 * app-private storage once and hands it to other apps through a FileProvider URI.
 */
package com.solrerel.voice.module.power.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.module.help.AssistBindingWiFiDevicesActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.view.NavView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppUpdater;
import unnamed.Logger3;

public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public long lastClickTime = 0;
    public int clickCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_content_about);
        initViews();
    }

    /**
     * Only the left icon closes the screen; other nav buttons are ignored.
     */
    private void onNavLeftClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }
    public final void dialPhone(String number) {
        // When AppUtils reports that calling is disabled, nothing is dialed. ACTION_DIAL only
        // opens the dialer with the number filled in, so the user still places the call.
        if (AppUtils.isCallDisabled()) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    public final void shareQrCode() {
        try {
            // The JPEG is cached in the internal files directory, so once it exists later shares
            // reuse it without decoding the drawable again.
            String imagePath = getFilesDir() + File.separator + "vf_download_qrcode.jpg";
            File file = new File(imagePath);
            if (!file.exists()) {
                Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_download_qrcode);
                FileOutputStream fout;
                fout = new FileOutputStream(file);
                // saved stays false if compress throws or returns false, and the finally block
                // then deletes the partial file; otherwise a broken image would be cached and
                // reused on every later share.
                boolean saved = false;
                try {
                    saved = bg.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                } finally {
                    fout.close();
                    if (!saved) file.delete();
                }
            }
            // Files in internal storage can't be handed to other apps by path, so a content URI is
            // built whose authority is the package name plus .fileprovider; that authority has to
            // match the provider declared in the manifest.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    getPackageName() + ".fileprovider",
                    file
            );
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.str_share_with_friends)));
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }
    public final void checkForUpdate() {
        // Loading and toasts are enabled before checkUpdate so a manual check shows a loading
        // state and toast feedback.
        AppUpdater appUpdater = AppUpdater.getInstance().init(context);
        appUpdater.setShowLoading(true);
        appUpdater.setShowToast(true);
        appUpdater.checkUpdate();
    }
    public void initViews() {
        final NavView navView = this.findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavLeftClick);
        //拨打热线电话功能
        findViewById(R.id.layout_hotline).setOnClickListener(this);
        RelativeLayout appUpdateLayout = findViewById(R.id.layout_update);
        appUpdateLayout.setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        TextView txVerName = findViewById(R.id.tx_version);

        // Debug builds get a -debug suffix inside the str_version format, e.g. name 1.2.3 becomes
        // 1.2.3-debug.
        txVerName.setText(getString(R.string.str_version, AppUtils.getVersionName(this) + (AppUtils.isDebugBuild(context) ? "-debug" : "")));
        // A long press on the version text opens the Wi-Fi device binding helper; returning true
        // consumes the event so no click follows.
        txVerName.setOnLongClickListener(view -> {
            AssistBindingWiFiDevicesActivity.Companion.start(this);
            return true;
        });

        findViewById(R.id.tv_software_license).setOnClickListener(view -> {
            WebActivity.startDisclaimer(this);
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(view -> {
            WebActivity.startPrivacyPolicy(this);
        });
        findViewById(R.id.tv_icp_filing).setOnClickListener(view -> {
            WebActivity.startWithUrl(this, "https://beian.miit.gov.cn/#/home", null);
        });
        // Either a hidden channel or a hidden build hides the update row; its click listener stays
        // attached but can't be reached.
        if (AppUtils.isUpdateHiddenChannel() || AppUtils.isUpdateHiddenBuild()) {
            appUpdateLayout.setVisibility(View.GONE);
        }
        // Hiding sharing removes both the QR image frame and the share button.
        if (AppUtils.isShareHidden()) {
            findViewById(R.id.fl_download_qrcode).setVisibility(View.GONE);
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Resource ids are used as case labels, which the NonConstantResourceId lint flags; the
        // annotation above suppresses it.
        int view_id = v.getId();
        switch (view_id) {
            case R.id.layout_update:
                checkForUpdate();
                break;
            case R.id.layout_hotline:
                dialPhone("4000000000");
                break;
            case R.id.btn_share:
                shareQrCode();
                break;
            default:
                break;
        }
    }
}
