/*
 * Shows a QR code for either the signed-in account or, when isSubAccountTheme is set, the
 * sub-account from SubAccountActivity, next to that user's avatar, nickname and nmId. The code
 * holds a JSON payload built from the user's fields. onCreate must call initViews before
 * loadUserInfo, because showQrcode draws the bitmap at qrCodeSize, and initViews is what sets it
 * from the screen size. A long press on the QR image opens a one-item menu. That item snapshots
 * the ll_qr_code container on the UI thread, writes it to Pictures on a background executor, and
 * posts a success or failure dialog back to the UI thread.
 */
package com.solrerel.voice.module.speaker.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.maning.mndialoglibrary.MStatusDialog;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.QrcodeContentBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.DimenUtils;
import unnamed.GlideImageLoader;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.QrCodeUtil;
import unnamed.ScreenUtils;

public class UserQrcodeActivity extends BaseSwipeBackActivity {
    public ImageView iconView;
    public TextView nickNameView;
    public TextView nmIdView;
    public ImageView qrCodeView;
    public LinearLayout llQrCode;
    /**
     * Side length in pixels of the QR bitmap and of its ImageView; stays 0 until initViews
     * computes it.
     */
    public int qrCodeSize;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserQrcodeActivity.class));
    }

    /**
     * Only the left icon button is handled; any other nav button falls through and does nothing.
     */
    private void onNavClick(NavView.NavButton navBtnNum) {
        switch (navBtnNum) {
            case LeftBtnIcon:
                finish();
                break;
        }
    }

    /**
     * The fields start as empty strings, so if getAccountOrDefault returns null the views and the
     * payload are filled with empty values instead of failing.
     */
    public void loadUserInfo() {
        String uid = "";
        String headUrl = "";
        String name  = "";
        String nmId  = "";
        String region  = "";
        if (isSubAccountTheme) {
            UserBean user = SubAccountActivity.Companion.getCurrentUser();
            uid = user.getId();
            headUrl = user.getIcon();
            name = user.getNickName();
            nmId = user.getNmId();
            region = user.getRegion();
        } else {
            AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
            if (account != null) {
                uid = account.getUid();
                headUrl = account.getIcon();
                name = account.getNickName();
                nmId = account.getNmId();
                region = account.getRegion();
            }
        }
        nickNameView.setText(name);
        nmIdView.setText(nmId);
        GlideImageLoader.loadImage(context, headUrl, iconView);
        // The payload carries type "1", uid, nmId, region and the current epoch milliseconds as a
        // decimal string, so every call produces a different code even for the same user.
        QrcodeContentBean qrcodeContent = new QrcodeContentBean();
        qrcodeContent.setType("1");
        qrcodeContent.setUid(uid);
        qrcodeContent.setNmId(nmId);
        qrcodeContent.setRegion(region);
        qrcodeContent.setTimestamp(System.currentTimeMillis()+"");
        String content = JsonUtil.toJson(qrcodeContent);
        showQrcode(content);
    }

    /**
     * The drawing cache is read on the UI thread because it renders the view; only the finished
     * bitmap copy is handed to the background thread.
     */
    private void saveQrcode() {
        final Bitmap tmp;
        try {
            llQrCode.setDrawingCacheEnabled(true);
            llQrCode.buildDrawingCache();
            Bitmap cache = llQrCode.getDrawingCache();
            // The cache is copied as an immutable bitmap (false) because destroyDrawingCache on
            // the next line frees the cached one, while the copy must outlive it for the
            // background write.
            tmp = cache == null ? null : cache.copy(cache.getConfig(), false);
            llQrCode.destroyDrawingCache();
        } catch (Exception e) {
            Logger3.log(e.toString());
            return;
        }
        // A null cache, such as from a view with no size yet, ends the save silently with no
        // dialog.
        if (tmp == null)
            return;
        // Exceptions thrown inside this task are only logged, so in that case the user sees
        // neither dialog.
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            try {
                // The millisecond time in the name keeps repeated saves apart, giving names of the
                // form vf_save_<millis>.jpg.
                final String fileName = "vf_save_" + System.currentTimeMillis() + ".jpg";
                final String absPath = StorageUtils.saveBitmapToPictures(fileName, tmp);
                runOnUiThread(() -> showSaveResult(absPath, fileName));
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        });
    }

    private void showSaveResult(String filePath, String fileName) {
        // A null or empty path from saveBitmapToPictures counts as failure. On success the message
        // shows only the file name, not the full path.
        if (TextUtils.isEmpty(filePath))
            new MStatusDialog(context).show(
                    getString(R.string.str_save_failed), ContextCompat.getDrawable(context, R.drawable.icon_save_fail));
        else
            new MStatusDialog(context).show(getString(R.string.str_saved_picture_to, fileName),
                    ContextCompat.getDrawable(context, R.drawable.icon_save_success));
    }

    private boolean onQrcodeLongClick(View view) {
        showSaveMenu();
        // Returning true consumes the long press, so no click or other handler runs after it.
        return true;
    }

    private void showSaveMenu() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.common_save_picture));
        ListBottomPushMenu menu = new ListBottomPushMenu(context, list);
        menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int itemPos) {
                menu.dismiss();
                saveQrcode();
            }

            @Override
            public void onCancel() {
                menu.dismiss();
            }
        });
        menu.show(this);
    }

    private void showQrcode(String content) {
        // The logo is decoded from resources on each call and passed to QrCodeUtil with the square
        // size computed in initViews.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.vf_logo_qrcode);
        Bitmap outBitmap = QrCodeUtil.createQrCode(content, qrCodeSize, qrCodeSize, logo);
        qrCodeView.setImageBitmap(outBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);
        initViews();
        loadUserInfo();
    }

    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(navBtnNum -> onNavClick(navBtnNum));
        llQrCode = findViewById(R.id.ll_qr_code);
        iconView = findViewById(R.id.ImageView_icon);
        nickNameView = findViewById(R.id.TextView_nickname);
        nmIdView = findViewById(R.id.TextView_nmId);
        qrCodeView = findViewById(R.id.ImageView_qrcode);
        qrCodeView.setOnLongClickListener(view -> onQrcodeLongClick(view));
        // The shorter screen side is used so the code fits in either orientation. Example: on a
        // 1080×2340 phone at density 3, 90dp is 270px, so qrCodeSize = 1080 − 270 = 810; tablets
        // subtract 110dp instead.
        int minScreenWidth = Math.min(ScreenUtils.getScreenWidth(context),
                ScreenUtils.getScreenHeight(context));
        if (AppUtils.isTablet()) {
            qrCodeSize = minScreenWidth - DimenUtils.dp2px(context, 110.0F);
        } else {
            qrCodeSize = minScreenWidth - DimenUtils.dp2px(context, 90.0F);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(qrCodeSize, qrCodeSize);
        int padding = DimenUtils.dp2px(context, 15.0F);
        // Tablets get only a 15dp left margin, while phones get 15dp on all four sides.
        if (AppUtils.isTablet()) {
            layoutParams.setMargins(padding, 0, 0, 0);
        } else {
            layoutParams.setMargins(padding, padding, padding, padding);
        }
        qrCodeView.setLayoutParams(layoutParams);
    }
}
