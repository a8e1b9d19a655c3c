/*
 * Shows a group's QR card: name, ID, a composite avatar of up to nine members, and a QR code
 * encoding a JSON invite. Long-pressing the code lets the user save the card as an image. onCreate
 * prepares the image loader and a DBManager scoped to the sub-account when that theme is active.
 * initViews then sizes the QR view, and loadData fills the card from the intent's group and role.
 * Saving runs long-press, bottom menu, a snapshot of the container on the UI thread, a file write
 * on a background executor, then a status dialog posted back to the UI thread.
 */
package com.solrerel.voice.module.speaker.group;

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

import com.galrania.mutiimgloader.util.JImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.maning.mndialoglibrary.MStatusDialog;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.QrcodeContentBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.DensityUtil;
import unnamed.GridOptions;
import unnamed.IconResolver;
import unnamed.JsonUtil;
import unnamed.LogUtils;
import unnamed.QrCodeUtil;
import unnamed.ScreenUtils;

/**
 * 指挥组二维码
 */
public class GroupQrcodeActivity extends BaseSwipeBackActivity {

    /**
     * myRole is read back by loadData, which encodes it in the QR payload and uses it to choose
     * between bare JSON and a URL-prefixed form.
     */
    public static void start(Activity activity, GroupBean groupBean, int myRole) {
        Intent intent = new Intent(activity, GroupQrcodeActivity.class);
        intent.putExtra("KEY_DATA", groupBean);
        intent.putExtra("KEY_ROLE", myRole);
        activity.startActivity(intent);
    }

    public GroupBean groupBean;
    public LinearLayout qrcodeContainer;
    public RoundedImageView avatarImage;
    public TextView nicknameText;
    public TextView idText;
    public ImageView qrcodeImage;
    public JImageLoader imageLoader;
    /**
     * Square side in pixels for both the QR view and the generated bitmap; initViews sets it, so
     * it must run before loadData reaches showQrcode.
     */
    public int qrcodeSize;
    public DBManager dbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode);

        imageLoader = new JImageLoader(context);
        imageLoader.setDefaultImage(R.drawable.user_header_default);

        if (isSubAccountTheme) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }

        initViews();
        loadData();
    }

    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);

        qrcodeContainer = findViewById(R.id.ll_qr_code);
        avatarImage = findViewById(R.id.ImageView_icon);
        nicknameText = findViewById(R.id.TextView_nickname);
        idText = findViewById(R.id.TextView_nmId);

        qrcodeImage = findViewById(R.id.ImageView_qrcode);
        qrcodeImage.setOnLongClickListener(this::onQrcodeLongClick);

        // Using the smaller screen dimension keeps the square inside either orientation; e.g. a
        // 1080x2340 narrow screen where 90 dp is 270 px gives 810 px.
        int minWidth = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        if (AppUtils.isWideScreen()) {
            qrcodeSize = minWidth - DensityUtil.dp2px(context, 110.0f);
        } else {
            qrcodeSize = minWidth - DensityUtil.dp2px(context, 90.0f);
        }
        LinearLayout.LayoutParams qrcodeParams = new LinearLayout.LayoutParams(
                qrcodeSize, qrcodeSize );
        int margin = DensityUtil.dp2px(context, 15);
        // Wide screens get only a left margin; narrow ones get 15 dp on all sides.
        if (AppUtils.isWideScreen()) {
            qrcodeParams.setMargins(margin,0,0,0);
        } else {
            qrcodeParams.setMargins(margin,margin,margin,margin);
        }
        qrcodeImage.setLayoutParams(qrcodeParams);
    }

    private void onNavClick(NavView.NavButton clickPart) {
        if (clickPart == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    /**
     * Returning true consumes the long press so no further click handling runs.
     */
    private boolean onQrcodeLongClick(View view) {
        showSaveMenu();
        return true;
    }

    public final void showSaveMenu() {
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.common_save_picture));
        ListBottomPushMenu pushMenu = new ListBottomPushMenu(context, menuItems);
        pushMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int index) {
                // The menu has a single entry, so any index means save.
                pushMenu.dismiss();
                startSaveQrcode();
            }

            @Override
            public void onCancel() {
                pushMenu.dismiss();
            }
        });
        pushMenu.show(this);
    }

    public final void startSaveQrcode() {
        // Capture runs on the UI thread. File writing runs on the executor, and the result dialog
        // is posted back to the UI thread.
        Bitmap bitmap;
        try {
            // The snapshot is copied because the cache bitmap is destroyed in finally while the
            // background task still needs it. A null cache returns without any dialog, whereas an
            // exception shows the failure dialog. The finally block runs on every path, including
            // that early return.
            qrcodeContainer.setDrawingCacheEnabled(true);
            qrcodeContainer.buildDrawingCache();
            Bitmap cache = qrcodeContainer.getDrawingCache();
            if (cache == null) {
                return;
            }
            bitmap = cache.copy(cache.getConfig(), false);
        } catch (Exception e) {
            LogUtils.log(e.toString());
            showSaveResult(null, null);
            return;
        } finally {
            qrcodeContainer.destroyDrawingCache();
            qrcodeContainer.setDrawingCacheEnabled(false);
        }
        AppExecutors.getInstance().getExecutor().execute(() -> {
            try {
                // Names the file vf_save_<millis>.jpg so repeated saves do not share a name.
                String fileName = "vf_save_" + System.currentTimeMillis() + ".jpg";
                String follow = StorageUtils.saveBitmapToPictures(fileName, bitmap);
                runOnUiThread(() -> showSaveResult(follow, fileName));
            } catch (Exception e) {
                LogUtils.log(e.toString());
                runOnUiThread(() -> showSaveResult(null, null));
            }
        });
    }

    /**
     * A null or empty path shows the failure dialog; otherwise the success message includes the
     * file name.
     */
    public final void showSaveResult(String filePath, String fileName) {
        // An empty path from saveBitmapToPictures is shown as a failed save.
        if (TextUtils.isEmpty(filePath)) {
            MStatusDialog mStatusDialog = new MStatusDialog(context);
            mStatusDialog.show(
                    getString(R.string.str_save_failed),
                    ContextCompat.getDrawable(context, R.drawable.icon_save_fail));
        } else {
            MStatusDialog mStatusDialog = new MStatusDialog(context);
            String tip = getString(R.string.str_saved_picture_to, fileName);
            mStatusDialog.show(
                    tip,
                    ContextCompat.getDrawable(context, R.drawable.icon_save_success));
        }
    }

    public void loadData() {
        if (getIntent().hasExtra("KEY_DATA")) {
            groupBean = (GroupBean) getIntent().getSerializableExtra("KEY_DATA");
        }

        if (groupBean == null) {
            return;
        }
        // Without a role extra the role defaults to 1, which yields type "2" and no URL prefix
        // below.
        int selfRole = getIntent().getIntExtra("KEY_ROLE", 1);

        String groupName = groupBean.getName();
        // Falls back to the name stored by the message DAO when the group bean has none.
        if (TextUtils.isEmpty(groupName)) {
            groupName = dbManager.getMessageDao().getInitialName(groupBean.getgId());
        }
        nicknameText.setText(groupName);
        idText.setText(String.valueOf(groupBean.getgId()));

        // show avatar
        List<String> avatarUrl = new ArrayList<>();
        // Page 1 with size 9 takes at most nine members for the avatar grid; with none, the plain
        // group icon is shown.
        List<GroupMemberBean> members = dbManager.getDeviceDao().getMemberPage(
                groupBean.getgId(), 1, 9);
        for (GroupMemberBean member : members) {
            String url = IconResolver.getIconUrl(member.getIcon());
            avatarUrl.add(url);
        }
        if (!avatarUrl.isEmpty()) {
            imageLoader.displayImages(avatarUrl, avatarImage, new GridOptions());
        } else {
            avatarImage.setImageResource(R.drawable.contact_group_icon);
        }

        QrcodeContentBean contentBean = new QrcodeContentBean();
        // The type field is role plus one, e.g. role 2 encodes "3".
        contentBean.setType(String.valueOf(selfRole + 1));
        contentBean.setUid(groupBean.getgId() + "");
        contentBean.setInviterId(EvdenexIMApp.getInstance().uid);
        contentBean.setTimestamp( System.currentTimeMillis() + "");
        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
        // Region is set only when an account is available; otherwise it is left unset in the JSON.
        if (account != null) {
            contentBean.setRegion(account.getRegion());
        }
        String contentJson = JsonUtil.toJson(contentBean);

        // add url prefix
        if (selfRole > 1) {
            contentJson = "http://app.example?join_group=" + contentJson;
        }
        showQrcode(contentJson);
    }

    /**
     * The logo is decoded on each call and passed to the generator, which draws a qrcodeSize
     * square.
     */
    public final void showQrcode(String content) {
        Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.vf_logo_qrcode);
        Bitmap bitmap = QrCodeUtil.createQrCode(
                content, qrcodeSize, qrcodeSize, logoBmp);
        qrcodeImage.setImageBitmap(bitmap);
    }
}
