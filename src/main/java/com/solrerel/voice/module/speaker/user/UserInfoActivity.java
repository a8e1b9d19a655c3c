/*
 * Shows and edits the signed-in profile: avatar, nickname, ID, gender, signature and points. It
 * reads either the sub-account user held by SubAccountActivity or the app account, chosen by the
 * inherited isSubAccountTheme flag. refreshUserInfo sets the token field that every later server
 * call uses, so onCreate runs it before any request. The avatar flows from picker to uploadAvatar
 * to QiNiuUploader, then to saveAvatar on the server, then to the local record, and finally to the
 * on-screen image. Gender changes follow a similar path through updateGender. The shared fields
 * (token, the links, progressHud, genderMenu) are written by callbacks and read by click handlers.
 */
package com.solrerel.voice.module.speaker.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionResultCallback;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.ActivityBean;
import com.solrerel.voice.entity.ImageBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountApi;
import unnamed.CompressEngineFactory;
import unnamed.CropEngineFactory;
import unnamed.ImageEngineFactory;
import unnamed.GlideImageLoader;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.PictureUiStyleFactory;
import unnamed.QiNiuUploader;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class UserInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    public SlidingDrawer slidingDrawer;

    /**
     * Set from the "KEY_DATA" extra in onCreate before initView reads it. When true, the back
     * button opens the side drawer and swipe-back is turned off instead of finishing the screen.
     */
    public boolean fromMenu=false;

    public ImageView headIcon;
    public IconKeyValueItemView nicknameItem;
    public IconKeyValueItemView nmIdItem;
    public IconKeyValueItemView genderItem;
    public IconKeyValueItemView signatureItem;
    public IconKeyValueItemView integralItem;
    public ListBottomPushMenu genderMenu;
    public KProgressHUD progressHud;

    /**
     * Filled by refreshUserInfo from either the sub-account or the app account. It is sent with
     * every account update and as the "token" header for the points web pages.
     */
    public String token;
    public String integralLink;
    public String integralRuleLink;

    /**
     * True only when the activity info state equals 1. Together with a non-empty integralLink, it
     * decides whether tapping the points row does anything.
     */
    public boolean integralEnabled;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,UserInfoActivity.class));
    }
    /**
     * The flag is stored under "KEY_DATA" and ends up in fromMenu, so true gives the drawer-style
     * navigation.
     */
    public static void startWithFlag(Activity activity, boolean locked) {
        Intent intent = new Intent(activity,UserInfoActivity.class);
        intent.putExtra("KEY_DATA", locked);
        activity.startActivity(intent);
    }

    /**
     * The menu is built once and then reused. Its two entries map positions to gender codes:
     * position 0 sends 1 and position 1 sends 2. The success and failure helpers dismiss it once
     * the server answers.
     */
    public final void showGenderMenu(){
        if(genderMenu ==null){
            List<String> itemList=new ArrayList<>();
            itemList.add(getString(R.string.friend_info_gender_man_key));
            itemList.add(getString(R.string.friend_info_gender_women_key));

            genderMenu = new ListBottomPushMenu(context,itemList);
            genderMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    // menu positions map to gender codes 1 (male) and 2 (female)
                    if(position ==0){
                        updateGender(1);
                    }else if(position ==1){
                        updateGender(2);
                    }
                }

                @Override
                public void onCancel() {
                    genderMenu.dismiss();
                }
            });
        }
        genderMenu.show((Activity)context);
    }

    /**
     * Codes 0 and 1 both show the male label and 2 shows the female label. Any other code leaves
     * the item's text unchanged.
     */
    public final void setGenderValue(int gender){
        if(gender ==0){
            genderItem.setValue(getString(R.string.friend_info_gender_man_key));
        }else if(gender ==1){
            genderItem.setValue(getString(R.string.friend_info_gender_man_key));
        }else if(gender ==2){
            genderItem.setValue(getString(R.string.friend_info_gender_women_key));
        }
    }

    /**
     * 保存头像
     */
    public final void saveAvatar(ImageBean imageBean) {
        // The server receives the image as a JSON string with key, width, height and the origin
        // URL. The same string is what gets stored on the app account below.
        JsonMap jsonMap = new JsonMap();
        jsonMap.put("key", imageBean.getKey());
        jsonMap.put("width", imageBean.getWidth());
        jsonMap.put("height", imageBean.getHeight());
        jsonMap.put("url", imageBean.getOriginUrl());
        String icon = jsonMap.toJsonString();
        AccountApi.getInstance().update2Icon(token, icon, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int status, String msg, String requestSign, long reqStartTS, String businessData) {
                super.onBusinessResult(status, msg, requestSign, reqStartTS, businessData);
                // A sub-account stores the whole ImageBean serialized to JSON. The app account
                // instead stores the four-field string built above and is saved through
                // EvdenexIMApp.
                if (isSubAccountForIcon()) {
                    SubAccountActivity.Companion.getCurrentUser().setIcon(unnamed.JsonUtil.toJson(imageBean));
                } else {
                    AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                    if (account != null) {
                        account.setIcon(icon);
                        EvdenexIMApp.getInstance().saveAccount(account);
                    }
                }
                // The new image is shown from imageBean's url, the one set from the upload result,
                // not from the origin URL sent to the server.
                callShowAvatar(UserInfoActivity.this, imageBean.getUrl());
            }
        });
    }

    public final void showAvatar(String avatar) {
        GlideImageLoader.loadImage(context, avatar, headIcon);
    }

    private void openImagePicker() {
        // Opens a single-image gallery in portrait with crop and compress engines.
        // isDirectReturnSingle returns the first pick straight to onResult. Permissions go through
        // the custom interceptor below, and denials go through onPermissionDenied.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(PictureUiStyleFactory.create()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setImageEngine(ImageEngineFactory.create()).setCompressEngine(CompressEngineFactory.create()).setCropEngine(CropEngineFactory.create()).setSelectionMode(SelectModeConfig.SINGLE).isDirectReturnSingle(true).setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
            private void requestSystemPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                PermissionChecker.getInstance().requestPermissions(fragment, permissionArray, new PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        call.onCall(permissionArray, true);
                    }

                    @Override
                    public void onDenied() {
                        call.onCall(permissionArray, false);
                    }
                });
            }

            private void confirmRequest(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call, View view) {
                requestSystemPermission(fragment, permissionArray, call);
            }

            @Override
            public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                return PermissionChecker.checkSelfPermission(fragment.getContext(), permissionArray);
            }

            @Override
            public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                // When permissions are already held, the callback is answered true at once.
                // Otherwise a dialog explains why, and only its confirm button starts the system
                // request. Cancel passes null, so it only closes the dialog.
                if (hasPermissions(fragment, permissionArray)) {
                    call.onCall(permissionArray, true);
                } else {
                    // The camera tip is chosen when the requested array mentions the camera
                    // permission, and the album tip in every other case.
                    String message = Arrays.toString(permissionArray).contains(Manifest.permission.CAMERA) ? getString(R.string.capture_request_permission_tips) : getString(R.string.photo_album_request_permission_tips);
                    new DialogIOSAlert(fragment.getContext()).setTitleText(getString(R.string.str_request_permission_title_txt)).setMessageText(message).setStyle(AppUtils.getDialogStyle()).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.common_confirm), v -> confirmRequest(fragment, permissionArray, call, v)).showDialog();
                }
            }
        }).setPermissionDeniedListener((fragment, permissionArray, requestCode, denniedCall) -> onPermissionDenied(fragment, permissionArray, requestCode, denniedCall)).forResult(new OnResultCallbackListener() {
            @Override
            public void onResult(ArrayList list) {
                // Single selection mode means only the first entry is read.
                LocalMedia media = (LocalMedia) list.get(0);
                String path;
                // The compressed file is preferred, then the cropped file, then the original. Each
                // is used only if its flag is set and its path is non-empty.
                if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                    path = media.getCompressPath();
                } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                    path = media.getCutPath();
                } else {
                    path = media.getPath();
                }
                UserInfoActivity.callUploadAvatar(UserInfoActivity.this, StorageUtils.parseUri(path));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * With a live context, the picker is told false and a tip names the first denied permission.
     * When the fragment is detached, it is told true and no tip is shown.
     */
    public static void onPermissionDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> denniedCall) {
        Context context = fragment.getContext();
        if (context != null) {
            denniedCall.onCall(false);
            AppUtils.showPermissionDeniedTip(context, permissionArray[0]);
        } else {
            denniedCall.onCall(true);
        }
    }


    /**
     * The progress dialog is shown before the upload starts, because onProgress writes to
     * progressHud. Success and error both close it through callDismissProgress.
     */
    public final void uploadAvatar(Uri uri) {
        showUploadProgress();
        QiNiuUploader.getInstance().upload(context, uri.getPath(), new QiNiuUploader.UploadCallback() {
            @Override
            public void onSuccess(QiNiuUploader.UploadResult result) {
                ImageBean imageBean = new ImageBean();
                imageBean.setUrl(result.getUrl());
                imageBean.setWidth(result.getImageWidth());
                imageBean.setHeight(result.getImageHeight());
                imageBean.setKey(result.getFilePath());
                imageBean.toString();
                // An empty upload URL skips saving to the server, but the progress dialog is still
                // closed below.
                if (!TextUtils.isEmpty(imageBean.getUrl())) {
                    callSaveAvatar(UserInfoActivity.this, imageBean);
                }
                // This runs straight after callSaveAvatar issues the request, so the dialog closes
                // without waiting for the server's reply.
                callDismissProgress(UserInfoActivity.this);
            }

            @Override
            public void onError(String message) {
                // Only the error path is posted with runOnUiThread before touching the toast and
                // the dialog.
                runOnUiThread(() -> showUploadFailure());
            }

            @Override
            public void onProgress(double progress) {
                // The fractional progress is scaled to the dialog's 0–100 range and truncated, so
                // 0.456 becomes 45.
                progressHud.setProgress((int) (progress * 100));
            }

            public final void showUploadFailure() {
                ToastUtil.show(context, getString(R.string.str_upload_fail_txt));
                callDismissProgress(UserInfoActivity.this);
            }
        });
    }

    private void showUploadProgress() {
        // The dialog is cancellable, so the user can close it while the upload continues.
        progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).setLabel(getString(R.string.str_uploading_txt)).setCancellable(true).setMaxProgress(100).show();
    }

    public final void dismissProgress() {
        // The isShowing check lets this run after the user has already cancelled the dialog.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * All three sub-account checks below return the same inherited flag.
     */
    private boolean isSubAccountMode() {
        return isSubAccountTheme;
    }

    private boolean isSubAccountForIcon() {
        return isSubAccountTheme;
    }

    private boolean isSubAccountForGender() {
        return isSubAccountTheme;
    }

    /**
     * Fills the points links and the enabled flag used by onClick. Until the reply arrives, taps
     * on those rows do nothing. Any exception during parsing is caught inside the callback.
     */
    public final void loadActivityLinks() {
        UserApi.getInstance().getActivityInfo(new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int status, String msg, String requestSign, long reqStartTS, String businessData) {
                super.onBusinessResult(status, msg, requestSign, reqStartTS, businessData);
                try {
                    ActivityBean activityBean = unnamed.JsonUtil.parseObject(businessData, ActivityBean.class);
                    integralLink = activityBean.getActivityLink();
                    integralRuleLink = activityBean.getActivityRuleLink();
                    integralEnabled = activityBean.getState() == 1;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Called on every resume. In app-account mode it saves the fetched account first, so
     * refreshUserInfo then shows edits made on the nickname or signature screens. In sub-account
     * mode it only redraws.
     */
    public final void refreshAccount() {
        AccountApi.getInstance().getAccount(token, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int status, String msg, String requestSign, long reqStartTS, String businessData) {
                if (!isSubAccountMode()) {
                    AccountBean account = unnamed.JsonUtil.parseObject(businessData, AccountBean.class);
                    if (account != null) {
                        EvdenexIMApp.getInstance().saveAccount(account);
                    }
                }
                refreshUserInfo();
            }
        });
    }

    /**
     * Each field starts empty and gender at 0, so with no account the screen shows an empty avatar
     * path, empty texts, the default signature and the male label. Region stays empty in
     * sub-account mode.
     */
    public void refreshUserInfo() {
        String icon = "", nickname = "", nmId = "", signature = "", region = "";
        int gender = 0;
        if (isSubAccountMode()) {
            // The token is chosen here, so updateGender, saveAvatar and refreshAccount all depend
            // on this method having run first.
            token = SubAccountActivity.Companion.getToken();
            UserBean user = SubAccountActivity.Companion.getCurrentUser();
            icon = user.getIcon();
            nickname = user.getNickName();
            nmId = user.getNmId();
            signature = user.getSignature();
            gender = user.getGender();
        } else {
            token = EvdenexIMApp.getInstance().token;
            AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
            if (account != null) {
                icon = account.getIcon();
                nickname = account.getNickName();
                nmId = account.getNmId();
                signature = account.getSignature();
                gender = account.getGender();
                integralItem.setValue(String.valueOf(account.getIntegral()));
                region = account.getRegion();
            }
        }
        showAvatar(icon);
        nicknameItem.setValue(nickname);
        nmIdItem.setValue(nmId);
        // A null or empty signature is replaced by the default text for display only. The stored
        // value is not changed.
        if (signature == null || signature.isEmpty()) {
            signature = getString(R.string.user_info_default_signature);
        }
        signatureItem.setValue(signature);
        setGenderValue(gender);
        // The points row is hidden unless region is exactly "cn". An empty region, as in
        // sub-account mode, hides it too, and nothing here makes it visible again.
        if (!"cn".equals(region)) findViewById(R.id.ll_integral).setVisibility(View.GONE);
    }

    /**
     * With fromMenu, the left button reopens the side drawer instead of closing the screen.
     */
    private void onNavLeftClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            if (fromMenu) {
                slidingDrawer.openDrawer(Gravity.START);
            } else {
                finish();
            }
        }
    }

    public void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavLeftClick);

        slidingDrawer = findViewById(R.id.slidingDrawer);
        // Outside the menu flow, the drawer is locked closed so it cannot be swiped open, and a
        // back icon is shown.
        if (fromMenu) {
            setSwipeBackEnabled(false);
            navView.setLeftIcon(R.drawable.nav_menu_icon);
        } else {
            slidingDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            navView.setLeftIcon(R.drawable.nav_back_icon);
        }
        headIcon = findViewById(R.id.HeadIcon);
        headIcon.setOnClickListener(this);

        nicknameItem = findViewById(R.id.Item_user_nickname);
        nicknameItem.setOnClickListener(this);

        nmIdItem = findViewById(R.id.Item_user_nmId);

        genderItem = findViewById(R.id.Item_user_gender);
        genderItem.setOnClickListener(this);

        signatureItem = findViewById(R.id.Item_user_signature);
        signatureItem.setOnClickListener(this);

        IconKeyValueItemView itemUserQrcode = findViewById(R.id.Item_user_qrcode2);
        itemUserQrcode.setOnClickListener(this);

        integralItem = findViewById(R.id.ikv_integral);
        integralItem.setOnClickListener(this);

        findViewById(R.id.ikv_Integral_rules).setOnClickListener(this);

        // These conditions hide the points row when the view is set up. refreshUserInfo may hide
        // it again based on region.
        if (isSubAccountTheme || AppUtils.isIntegralHidden() || AppUtils.isRestrictedMode()) findViewById(R.id.ll_integral).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_content);
        // fromMenu must be read before initView, which uses it to choose the icon and the drawer
        // mode.
        if (getIntent().hasExtra("KEY_DATA")) {
            fromMenu = getIntent().getBooleanExtra("KEY_DATA", false);
        }
        initView();
        // This first refresh draws cached data and sets the token before onResume's refreshAccount
        // sends a request with it.
        refreshUserInfo();
        loadActivityLinks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is refetched on each resume so that edits made on child screens appear here.
        refreshAccount();
    }

    /**
     * On a business result, the local user record is updated and the label set. On a network or
     * handler error, the menu is only dismissed and the shown gender stays the same.
     */
    public final void updateGender(final int gender) {
        AccountApi.getInstance().update2Gender(token, gender, new DefaultNetCallback(context) {
            @Override
            public void handleError(int code, String error) {
                super.handleError(code, error);
                callUpdateGenderFailed(UserInfoActivity.this);
            }

            @Override
            public void onBusinessResult(int status, String msg, String requestSign, long reqStartTS, String businessData) {
                super.onBusinessResult(status, msg, requestSign, reqStartTS, businessData);
                if (isSubAccountForGender()) {
                    SubAccountActivity.Companion.getCurrentUser().setGender(gender);
                } else {
                    AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                    if (account != null) {
                        account.setGender(gender);
                        EvdenexIMApp.getInstance().saveAccount(account);
                    }
                }
                callUpdateGenderSuccess(UserInfoActivity.this, gender);
            }
        });
    }

    /**
     * These static helpers reach the activity's members from inside the callbacks. Both gender
     * helpers assume genderMenu was created by showGenderMenu.
     */
    private static void callUpdateGenderFailed(UserInfoActivity activity) {
        activity.genderMenu.dismiss();
    }

    private static void callUpdateGenderSuccess(UserInfoActivity activity, int gender) {
        activity.genderMenu.dismiss();
        activity.setGenderValue(gender);
    }

    private static void callDismissProgress(UserInfoActivity activity) {
        activity.dismissProgress();
    }

    private static void callSaveAvatar(UserInfoActivity activity, ImageBean imageBean) {
        activity.saveAvatar(imageBean);
    }

    private static void callShowAvatar(UserInfoActivity activity, String avatar) {
        activity.showAvatar(avatar);
    }

    private static void callUploadAvatar(UserInfoActivity activity, Uri uri) {
        activity.uploadAvatar(uri);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.HeadIcon) {
            if (AppUtils.isRestrictedMode()) return;
            openImagePicker();
        } else if(view.getId() == R.id.Item_user_nickname){
            EditNicknameActivity.start((Activity) context);
        }else if(view.getId() == R.id.Item_user_signature){
            EditSignatureActivity.start((Activity) context);
        }else if(view.getId() == R.id.Item_user_qrcode2){
            UserQrcodeActivity.start((Activity) context);
        }else if(view.getId() == R.id.Item_user_gender){
            showGenderMenu();
        }else if (view.getId() == R.id.ikv_integral) {
            // The page opens only after loadActivityLinks has supplied a link and the state was 1.
            // The token goes along as a request header.
            if (!TextUtils.isEmpty(integralLink) && integralEnabled) {
                HashMap<String, String> header = new HashMap<>();
                header.put("token", token);
                WebActivity.Launcher.startWithUrl(this, integralLink, header);
            }
        } else if (view.getId() == R.id.ikv_Integral_rules) {
            // The rules page needs only a non-empty link, not the enabled flag.
            if (!TextUtils.isEmpty(integralRuleLink)) {
                HashMap<String, String> header = new HashMap<>();
                header.put("token", token);
                WebActivity.Launcher.startWithUrl(this, integralRuleLink, header);
            }
        }
    }
}
