/*
 * Runs a camera QR scanner screen that classifies each decoded string and routes it to friend,
 * group, temporary-code chat, device, login or web flows. Codes arrive either from the live camera
 * through onScanResult or from a gallery image through decodeLocalMedia, and both feed
 * handleQrContent, which tries JSON first and then URL patterns before handing off to
 * handleQrBean, handleUrlQr, handleTempQrCode and the other handlers. Live analysis is switched
 * off as soon as a code is read and switched back on when the user confirms the error dialog from
 * showScanError, or directly when a group or user lookup fails. Temporary codes may detour through
 * a location permission request and a location fix before startTempSession writes local session
 * state and sends greeting messages. onCreate sets isRestricted and accountId before the scanner
 * is built, and the group, login and user lookups read them.
 */
package com.solrerel.voice.module.speaker.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.BaseCameraScan;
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
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.QrcodeContentBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TempQrCode;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.AuthorizedLoginActivity;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.CreateTempQrCodeActivity;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.group.GroupQrcodeResultActivity;
import com.solrerel.voice.module.speaker.user.UserQrcodeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.LocationHelper;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.DialogIOSAlert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AccountApi;
import unnamed.GroupApi;
import unnamed.ImageEngineFactory;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.PictureUiStyleFactory;
import unnamed.QrCodeAnalyzer;
import unnamed.QrCodeDetector;
import unnamed.ScanCameraConfig;
import unnamed.SessionCleaner;
import unnamed.TempSessionDao;
import unnamed.UserApi;

/**
 * Most handlers end by calling finish, so each accepted code closes the scanner. Rejections
 * instead leave the screen open with analysis paused behind a dialog. Permission results come back
 * through onRequestPermissionsResult under request code 256 for the camera and 257 for location.
 */
public class ScanQRCodeActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Tracks the torch state for toggleFlashlight; it starts off and flips on every press, whether
     * or not a camera is bound.
     */
    public boolean flashlightOn = false;
    public ImageView flashlightButton;
    public TextView flashlightTips;
    /**
     * Built in initViews, so it is null before onCreate reaches that call; each analysis result is
     * a list of decoded strings, of which only the first is used.
     */
    public BaseCameraScan<List<String>> scanner;
    /**
     * Set in onCreate; when true, handleQrContent and handleUrlQr reject Wi-Fi, login,
     * device-address and plain web codes, but vendor URLs, dimensional pages, JSON codes and
     * temporary codes still go through.
     */
    public boolean isRestricted;
    /**
     * Token passed to the group, login and user lookups; sub-account themes use the sub-account
     * token instead of the app token.
     */
    public String accountId;
    /**
     * Only one location client is kept; checkLocationAndJoin destroys the old one before creating
     * another, and onDestroy destroys the last.
     */
    public LocationHelper locator;
    /**
     * Holds the temporary code while the location permission dialog is up, so a grant under
     * request code 257 can rerun checkLocationAndJoin with it.
     */
    public TempQrCode pendingQrCode;
    /**
     * Spinner shown during the location fix; onLocationResult dismisses it, and onDestroy
     * dismisses it if it is still set.
     */
    public KProgressHUD progressHud;

    private void closeActivity(View view) {
        finish();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ScanQRCodeActivity.class));
    }

    /**
     * The keyNeedReturnResult extra makes the device-address branch of handleUrlQr return the
     * address as the activity result instead of opening account management.
     */
    public static void launchForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        intent.putExtra("keyNeedReturnResult", true);
        activity.startActivityForVfResult(intent, requestCode);
    }

    /**
     * role is the scanned type minus one, so types 2, 3 and 4 arrive here as 1, 2 and 3. The
     * result screen opens with the id from the server's group record, not with the scanned
     * groupId.
     */
    public final void joinGroup(String groupId, int role, long inviterId) {
        GroupApi.getInstance().getGroupInfo(accountId, groupId, new DefaultNetCallback(context) {
            @Override
            public void handleError(int statusCode, String errorMessage) {
                super.handleError(statusCode, errorMessage);
                // Failure only turns analysis back on, with no dialog added here, so the camera
                // can read the next code at once.
                scanner.setAnalyzeImage(true);
            }

            @Override
            public void onBusinessResult(int businessStatus, String businessMessage, String businessCode, long requestTime, String data) {
                super.onBusinessResult(businessStatus, businessMessage, businessCode, requestTime, data);
                GroupBean groupBean = JsonUtil.parseObject(data, GroupBean.class);
                // A response that does not parse into a group shows the error dialog and also
                // resumes analysis directly, without waiting for the dialog to be confirmed.
                if (groupBean == null) {
                    showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                    scanner.setAnalyzeImage(true);
                    return;
                }

                GroupQrcodeResultActivity.start((Activity) ScanQRCodeActivity.this.context, groupBean.getgId(), role, inviterId);
                finish();
            }
        });
    }

    /**
     * The SN value from a code starting with VF?SN is returned as RESULT_OK under wifi_sn; this
     * happens whether or not the caller asked for a result.
     */
    public final void handleWifiConfig(String qrContent) {
        String sn = CommonUtils.getUrlParam(qrContent, "SN");
        if (!TextUtils.isEmpty(sn)) {
            Intent intent = new Intent();
            intent.putExtra("wifi_sn", sn);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
    }

    /**
     * The imzgc_login parameter is itself a JSON object whose target field is the login key sent
     * to the server. A successful response must carry a url, which opens in the web screen.
     */
    public final void handleImLoginCode(String qrContent) {
        try {
            String imzgc = CommonUtils.getUrlParam(qrContent, "imzgc_login");
            if (!TextUtils.isEmpty(imzgc)) {
                JsonMap json = JsonUtil.parse(imzgc);
                String loginKey = json.getString("target");
                AccountApi.getInstance().loginByQrCode(accountId, loginKey, new DefaultNetCallback(context, true) {
                    @Override
                    public void handleError(int statusCode, String errorMessage) {
                        showScanError(errorMessage);
                    }

                    @Override
                    public void onBusinessResult(int businessStatus, String businessMessage, String businessCode, long requestTime, String data) {
                        try {
                            JsonMap json = JsonUtil.parse(data);
                            String url = json.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                WebActivity.Launcher.startWithUrl((Activity) ScanQRCodeActivity.this.context, url, null);
                                finish();
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                    }
                });

                // Returning here keeps the generic error below for an empty parameter or a JSON
                // parse failure; the network outcome is reported by the callback.
                return;
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }

        showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
    }

    /**
     * Appends the app language and the account region as extra query parameters, so the scanned
     * URL is expected to already contain a query part. Any exception is swallowed, and this
     * activity is not finished.
     */
    public final void openDimensionalPage(String qrContent) {
        try {
            String urlWithLan = String.format(Locale.getDefault(), "%s&lan=%s&domain=%s", qrContent, AppUtils.getLanguage(), EvdenexIMApp.getInstance().getAccountOrDefault().getRegion());
            WebActivity.Launcher.startWithUrl((Activity) context, urlWithLan, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the first picked image in two passes, because the first stream is consumed by the
     * bounds-only decode and a second stream is opened for the real decode. Every failure,
     * including an exception, ends in the generic error dialog.
     */
    public final void decodeLocalMedia(ArrayList<LocalMedia> result) {
        try {
            Uri uri = StorageUtils.parseUri(result.get(0).getPath());
            if (uri == null) {
                showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                return;
            }

            InputStream boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                return;
            }
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
            // bitmap.
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            // Halve the sample size until both sides fit within 400 px
            int rawHeight = boundsOptions.outHeight;
            // Worked example: for 3000 by 2000 the halves are 1500 and 1000; sampleSize goes 1, 2,
            // 4, stopping at 4 where 375 and 250 are both at most 400, so the bitmap decodes at
            // about 750 by 500. Images whose longer side is at most 400 keep sampleSize 1.
            int rawWidth = boundsOptions.outWidth;
            int sampleSize = 1;
            if (Math.max(rawHeight, rawWidth) > 400) {
                int halfWidth = rawWidth / 2;
                int halfHeight = rawHeight / 2;
                while ((halfWidth / sampleSize) > 400 || (halfHeight / sampleSize) > 400) {
                    sampleSize *= 2;
                }
            }
            // The same options object is reused, so inJustDecodeBounds must be cleared or the
            // second decode would also return no bitmap.
            boundsOptions.inSampleSize = sampleSize;
            boundsOptions.inJustDecodeBounds = false;

            InputStream bitmapStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, boundsOptions);
            if (bitmapStream != null) {
                bitmapStream.close();
            }
            if (bitmap == null) {
                showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                return;
            }

            // Only the first decoded string is handled, matching the live camera path.
            List<String> results = QrCodeDetector.decode(bitmap);
            if (!results.isEmpty()) {
                handleQrContent(results.get(0));
            } else {
                showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
        }
    }

    /**
     * Dispatch order matters: JSON content is tried first, then vendor URLs and dimensional pages,
     * which pass even in restricted mode, then the restricted gate, then Wi-Fi and IM-login
     * prefixes, and finally any other text is opened as a web URL.
     */
    public final void handleQrContent(String qrContent) {
        if (qrContent == null) {
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
            return;
        }

        try {
            // Content that is not JSON throws or yields null here and falls through to the URL
            // checks below.
            QrcodeContentBean qrcodeContentBean = JsonUtil.parseObject(qrContent, QrcodeContentBean.class);
            if (qrcodeContentBean != null) {
                try {
                    handleQrBean(qrcodeContentBean);
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                }
                // Once the content parses as a bean, any failure in handling it shows an error
                // instead of falling through to the URL rules.
                return;
            }
        } catch (Exception ignored) {
        }

        try {
            if (qrContent.contains("http://app.vendor.example") || qrContent.contains("http://app.vendor-two.example/w")) {
                handleUrlQr(qrContent);
                return;
            }

            if (qrContent.contains("/admin/dimensional")) {
                openDimensionalPage(qrContent);
                return;
            }

            // Restricted accounts stop here, so they never reach the Wi-Fi, login or web fallback
            // branches.
            if (isRestricted) {
                showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                return;
            }

            if (qrContent.startsWith("VF?SN")) {
                handleWifiConfig(qrContent);
                return;
            }

            if (qrContent.startsWith("imzgc_login")) {
                handleImLoginCode(qrContent);
                return;
            }

            // Any content no rule above claimed is opened as a URL and the scanner closes.
            WebActivity.Launcher.startWithUrl((Activity) context, qrContent, null);
            finish();
        } catch (Exception e) {
            Logger3.log(e.toString());
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
        }
    }

    public void initData() {
    }

    /**
     * Checks run in a fixed order: an unbound code owned by nobody opens the bind flow, the
     * caller's own code opens the update flow, and sub-account themes are rejected. An existing
     * friend goes straight to chat; everyone else must pass the enabled-state, time-window,
     * session-length and optional location checks before startTempSession.
     */
    public final void handleTempQrCode(String codeId) {
        if (TextUtils.isEmpty(codeId)) {
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
            return;
        }

        // The raw HashMap carries only codeId.
        HashMap params = new HashMap<>();
        params.put("codeId", codeId);
        UserApi.getInstance().getUserCodeDetails(params, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int statusCode, String errorMessage) {
                showScanError(errorMessage);
            }

            @Override
            public void onBusinessResult(int businessStatus, String businessMessage, String businessCode, long requestTime, String data) {
                TempQrCode qrCode = JsonUtil.parseObject(data, TempQrCode.class);
                // codeType 0 with isBind other than 1 counts as an unbound code.
                if (qrCode.getCodeType() == 0 && qrCode.getIsBind() != 1) {
                    CreateTempQrCodeActivity.Companion.startBind((Activity) ScanQRCodeActivity.this.context, qrCode);
                    finish();
                    return;
                }

                if (qrCode.getUserId() == EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong()) {
                    CreateTempQrCodeActivity.Companion.startUpdate((Activity) ScanQRCodeActivity.this.context, qrCode);
                    finish();
                    return;
                }

                if (isSubAccountTheme) {
                    showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
                    return;
                }

                // Friends skip the state, time and location checks below and are greeted and taken
                // to chat directly.
                if (new DBManager(ScanQRCodeActivity.this.context).getSessionDao().findUserByUidAndFriendFlag(qrCode.getUserId(), true) != null) {
                    sendScanGreeting(qrCode);
                    FriendChatActivity.launchChat(ScanQRCodeActivity.this.context, qrCode.getUserId());
                    finish();
                    return;
                }

                if (qrCode.getCodeState() != 1) {
                    showScanError(getString(R.string.str_the_qr_code_is_not_enabled));
                    return;
                }

                // effectiveDur is in hours and startTime is compared with the clock in seconds.
                // For example, startTime 1000 and effectiveDur 2 give end 1000 + 7200 = 8200, so a
                // scan at second 8201 is refused. A duration of 0 or below means no time window is
                // enforced.
                if (qrCode.getEffectiveDur() > 0) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    long end = qrCode.getStartTime() + qrCode.getEffectiveDur() * 3600L;
                    if (currentTime > end) {
                        showScanError(getString(R.string.str_not_in_the_current_qr_code_valid_time));
                        return;
                    }
                }

                // A session length of 0 is refused with the same time-window message.
                if (qrCode.getSessionDur() == 0) {
                    showScanError(getString(R.string.str_not_in_the_current_qr_code_valid_time));
                    return;
                }

                // The location check runs only when both stored coordinates are above zero;
                // otherwise the session starts without one.
                if (qrCode.getLongitude() > 0 && qrCode.getLatitude() > 0) {
                    checkLocationAndJoin(qrCode.getLatitude(), qrCode.getLongitude(), qrCode);
                } else {
                    startTempSession(qrCode);
                }
            }
        });
    }

    /**
     * Handles three cases. With no stored session it creates one, adds a recent-chat entry and
     * schedules cleanup. When a session exists for a different code it cancels the old cleanup and
     * rewrites and reschedules. The same code again changes nothing stored. In every case the
     * greeting is sent and chat opens.
     */
    public final void startTempSession(TempQrCode qrCode) {
        DBManager dbManager = new DBManager(context);
        TempSessionDao tempSessionDao = dbManager.getTagDao();
        TempSessionInfo sessionInfo = tempSessionDao.findByUserId(qrCode.getUserId());

        if (sessionInfo == null) {
            sessionInfo = new TempSessionInfo();
            sessionInfo.setUserId(qrCode.getUserId());
            sessionInfo.setScanTime(System.currentTimeMillis());
            sessionInfo.setSessionDuration(qrCode.getSessionDur());
            sessionInfo.setQrCodeId(qrCode.getCodeId());
            sessionInfo.setCodeCategory(qrCode.getCodeCategory());
            tempSessionDao.save(sessionInfo);

            // Registers the code owner in the recent chat list only when the session is first
            // created.
            RecentChatBean recentChatBean = new RecentChatBean(qrCode.getUserId(), 1);
            dbManager.getGroupDao().saveRecentChat(recentChatBean);

            // sessionDur is multiplied by 60 before scheduling, so a sessionDur of 30 passes 1800.
            SessionCleaner.getInstance().scheduleCleanup(qrCode.getUserId(), qrCode.getSessionDur() * 60);
        } else if (!Objects.equals(sessionInfo.getQrCodeId(), qrCode.getCodeId())) {
            // The pending cleanup for this user is cancelled before a new one is scheduled for the
            // replacement code.
            SessionCleaner.getInstance().cancelCleanup(qrCode.getUserId());
            sessionInfo.setQrCodeId(qrCode.getCodeId());
            sessionInfo.setScanTime(System.currentTimeMillis());
            sessionInfo.setSessionDuration(qrCode.getSessionDur());
            sessionInfo.setCodeCategory(qrCode.getCodeCategory());
            tempSessionDao.save(sessionInfo);
            SessionCleaner.getInstance().scheduleCleanup(qrCode.getUserId(), qrCode.getSessionDur() * 60);
        }

        sendScanGreeting(qrCode);
        FriendChatActivity.startChat(this, qrCode.getUserId());
        finish();
    }

    /**
     * Parameters are checked in order: join_group, then p, then the restricted gate, then t, login
     * and sub_login, and finally the whole URL opens in the web screen.
     */
    public final void handleUrlQr(String qrContent) {
        String joinGroup = CommonUtils.getUrlParam(qrContent, "join_group");
        if (!TextUtils.isEmpty(joinGroup)) {
            // A join_group value that does not parse into a bean falls through to the later
            // parameter checks.
            QrcodeContentBean qrcodeContentBean = JsonUtil.parseObject(joinGroup, QrcodeContentBean.class);
            if (qrcodeContentBean != null) {
                handleQrBean(qrcodeContentBean);
                return;
            }
        }

        String pParam = CommonUtils.getUrlParam(qrContent, "p");
        if (!TextUtils.isEmpty(pParam)) {
            // The p parameter is a JSON object whose codeId field identifies a temporary code.
            String codeId = JsonUtil.parse(pParam).getString("codeId");
            handleTempQrCode(codeId);
            return;
        }

        if (isRestricted) {
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
            return;
        }

        String t = CommonUtils.getUrlParam(qrContent, "t");
        if (!TextUtils.isEmpty(t)) {
            // Insert ':' after every two characters to form a device address
            String replaced = t.replaceAll("(.{2})", "$1:");
            // Drops the trailing colon left by the replacement, so A1B2C3 becomes A1:B2:C3: and
            // then A1:B2:C3.
            String dropLast = replaced.substring(0, replaced.length() - 1);
            // Callers that used launchForResult receive the address as the result; other callers
            // are sent to account management with it.
            if (getIntent().getBooleanExtra("keyNeedReturnResult", false)) {
                Intent intent = new Intent();
                intent.putExtra("extraKeyDeviceBleAddress", dropLast);
                setResult(Activity.RESULT_OK, intent);
            } else {
                AccountManagementActivity.Companion.startWithBleAddress((Activity) context, dropLast);
            }

            finish();
            return;
        }

        String loginKey = CommonUtils.getUrlParam(qrContent, "login");
        if (!TextUtils.isEmpty(loginKey)) {
            // login starts the bind flow and sub_login the authorize flow; both hand the key to
            // AuthorizedLoginActivity and close the scanner.
            AuthorizedLoginActivity.startBindForResult((Activity) context, loginKey);
            finish();
            return;
        }

        String subLoginKey = CommonUtils.getUrlParam(qrContent, "sub_login");
        if (!TextUtils.isEmpty(subLoginKey)) {
            AuthorizedLoginActivity.startAuthorizeForResult((Activity) context, subLoginKey);
            finish();
            return;
        }

        WebActivity.Launcher.startWithUrl((Activity) context, qrContent, null);
        finish();
    }

    /**
     * Type 1 is a user card, and types 2 to 4 are group invitations that require the scanned
     * region to equal the app's region. Any other number shows the generic error, and a type that
     * is not numeric throws out of Integer.parseInt to the caller.
     */
    public final void handleQrBean(QrcodeContentBean qrcodeContentBean) {
        if (qrcodeContentBean == null || qrcodeContentBean.getType() == null) {
            showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
            return;
        }

        int type = Integer.parseInt(qrcodeContentBean.getType());
        if (type == 1) {
            // Same-region users open directly; for other regions the server is asked first.
            if (Objects.equals(qrcodeContentBean.getRegion(), EvdenexIMApp.getInstance().region)) {
                FriendInfoActivity.openFriendInfoByNmId((Activity) context, qrcodeContentBean.getNmId(), Integer.parseInt(qrcodeContentBean.getUid()));
                finish();
                return;
            }

            String deviceId = qrcodeContentBean.getUid();
            String nmId = qrcodeContentBean.getNmId();
            UserApi.getInstance().getUserWithNmId(accountId, deviceId, nmId, new DefaultNetCallback(context, true) {
                @Override
                public void handleError(int statusCode, String errorMessage) {
                    super.handleError(statusCode, errorMessage);
                    scanner.setAnalyzeImage(true);
                }

                @Override
                public void onBusinessResult(int businessStatus, String businessMessage, String businessCode, long requestTime, String data) {
                    UserBean userBean = JsonUtil.parseObject(data, UserBean.class);
                    // An empty phone number in the lookup result is taken as a cross-region user
                    // who cannot be added, so the region tip is shown instead of the profile.
                    if (TextUtils.isEmpty(userBean.getPhoneNum())) {
                        showScanError(getString(R.string.different_regions_add_friend_tips));
                    } else {
                        FriendInfoActivity.openFriendInfoByNmId((Activity) ScanQRCodeActivity.this.context, nmId, Integer.parseInt(deviceId));
                        finish();
                    }
                }
            });
            return;
        }

        if (type == 2 || type == 3 || type == 4) {
            if (!Objects.equals(qrcodeContentBean.getRegion(), EvdenexIMApp.getInstance().region)) {
                showScanError(getString(R.string.different_regions_join_group_tips));
                return;
            }

            // The uid field carries the group id here, and inviterId must parse as a long.
            joinGroup(String.valueOf(qrcodeContentBean.getUid()), type - 1, Long.parseLong(qrcodeContentBean.getInviterId()));
            return;
        }

        showScanError(getString(R.string.str_unable_to_identify_the_qr_code));
    }

    /**
     * Wires the buttons and builds the scanner on the preview. Analysis starts enabled, but the
     * camera itself is started later by checkCameraPermission from onStart. The lux values set the
     * thresholds the scanner uses for dark and bright light.
     */
    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::closeActivity);
        ImageView myQrcodeButton = findViewById(R.id.btn_my_qrcode);
        myQrcodeButton.setOnClickListener(this);
        ImageView pictureButton = findViewById(R.id.btn_picture);
        pictureButton.setOnClickListener(this);
        flashlightButton = findViewById(R.id.btn_flashlight);
        flashlightButton.setOnClickListener(this);
        flashlightTips = findViewById(R.id.tv_flashlight_tips);
        PreviewView previewView = findViewById(R.id.previewView);
        scanner = new BaseCameraScan<>(this, previewView);

        scanner.setNeedTouchZoom(true)
                .setVibrate(true)
                .setAnalyzer(new QrCodeAnalyzer())
                .setPlayBeep(true)
                .setDarkLightLux(60.0f)
                .setBrightLightLux(100.0f)
                .setCameraConfig(new ScanCameraConfig())
                .setAnalyzeImage(true)
                .setOnScanResultCallback(this::onScanResult);
    }

    /**
     * Turns analysis off before handling so the next frames cannot start a second flow; an empty
     * result list leaves analysis running.
     */
    public final void onScanResult(AnalyzeResult<List<String>> imageResult) {
        List<String> results = (List<String>) imageResult.getResult();
        if (!results.isEmpty()) {
            scanner.setAnalyzeImage(false);
            String qrContent = results.get(0);
            new StringBuilder().append("扫码结果：").append(qrContent);
            handleQrContent(qrContent);
        }
    }

    /**
     * Runs on every onStart, so returning from settings re-checks the permission. Without it an
     * explanation dialog appears first: cancel finishes the screen and confirm requests the camera
     * under code 256.
     */
    public final void checkCameraPermission() {
        if (AppUtils.hasPermission(Manifest.permission.CAMERA)) {
            scanner.startCamera();
        } else {
            new DialogIOSAlert(context)
                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.scan_qrcode_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), (view) -> onCameraPermissionCancel(view))
                    .setPositiveButton(getString(R.string.common_confirm), (view) -> requestCameraPermission(view))
                    .showDialog();
        }
    }

    public final void onCameraPermissionCancel(View view) {
        finish();
    }

    public final void requestCameraPermission(View view) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 256);
    }

    /**
     * Without location permission the code is parked in pendingQrCode and the user is asked; the
     * grant path in onRequestPermissionsResult calls back in here. With permission, a spinner
     * shows and a fresh locator reports to onLocationResult with the target coordinates captured
     * in the lambda.
     */
    public final void checkLocationAndJoin(double latitude, double longitude, TempQrCode qrCode) {
        String[] permissions = AppUtils.getLocationPermissions();
        if (!AppUtils.hasPermissions(permissions)) {
            pendingQrCode = qrCode;
            new DialogIOSAlert(context)
                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.location_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.common_confirm), this::requestLocationPermission)
                    .showDialog();
        } else {
            progressHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
            // Destroying the previous client first keeps a repeated scan from leaving two location
            // clients running.
            if (locator != null) {
                locator.destroyClient();
            }
            locator = LocationHelper.create(context)
                    .configure(true, true, false)
                    .setLocationCallback((latLngStatus, latLngMessage, currentLatitude, currentLongitude, latLng, latLngInfo) ->
                            onLocationResult(
                                    latitude,
                                    longitude,
                                    qrCode,
                                    latLngStatus,
                                    latLngMessage,
                                    currentLatitude,
                                    currentLongitude,
                                    latLng,
                                    latLngInfo));
            locator.startLocation();
        }
    }

    public final void requestLocationPermission(View view) {
        ActivityCompat.requestPermissions(this, AppUtils.getLocationPermissions(), 257);
    }

    /**
     * Status 0 is the only case that compares distances; any other status is reported as an
     * invalid location.
     */
    public final void onLocationResult(
            double targetLatitude,
            double targetLongitude,
            TempQrCode qrCode,
            int status,
            String location,
            double currentLatitude,
            double currentLongitude,
            String latLng,
            String message) {
        // The spinner and location updates are stopped before the result is judged, so one fix
        // decides the outcome.
        progressHud.dismiss();
        locator.stopLocation();

        if (status == 0) {
            // LocationHelper's callback hands the longitude before the latitude, so
            // currentLatitude holds the longitude and currentLongitude the latitude.
            float distance = LocationHelper.calculateDistance(
                    targetLatitude,
                    targetLongitude,
                    currentLongitude,
                    currentLatitude
            );
            // A distance above 100 is refused and exactly 100 still passes.
            if (distance > 100) {
                showScanError(getString(R.string.str_not_in_the_current_qr_code_valid_location));
            } else {
                startTempSession(qrCode);
            }
        } else {
            showScanError(getString(R.string.str_not_in_the_current_qr_code_valid_location));
        }
    }

    /**
     * Confirm handler of the error dialog; turning analysis back on is what lets the camera read
     * another code.
     */
    public final void resumeScan(View view) {
        scanner.setAnalyzeImage(true);
    }

    /**
     * Sends two messages to the code owner in order: a structured payload whose JSON holds
     * targetid and type, then a text greeting. Code category 1 and 2 pick their own localized
     * text, and any other category sends the built-in default string.
     */
    public final void sendScanGreeting(TempQrCode qrCode) {
        long myId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        long targetId = qrCode.getUserId();

        int codeCategory = qrCode.getCodeCategory();
        JsonMap targetJson = new JsonMap();
        targetJson.put("targetid", targetId);
        targetJson.put("type", codeCategory);
        MessageSender.dispatchMessage(targetJson.toJSONString(), myId, targetId, false, Payload.EvdenexMsg.PayloadType.WeChatAppletRequest, false, null);

        String defaultMsg = "您好!";
        if (codeCategory == 1) {
            defaultMsg = getString(R.string.str_move_car_default_msg);
        } else if (codeCategory == 2) {
            defaultMsg = getString(R.string.str_doorbell_default_msg);
        }

        MessageSender.sendTextMessage(context, defaultMsg, targetId, false, Payload.EvdenexMsg.PayloadType.Text, IMessage.MessageType.SEND_TEXT);
    }

    public final void onCameraSettingsCancel(View view) {
        finish();
    }

    public final void openAppSettings(View view) {
        // Uses request code 256, the same code as the camera permission request.
        AppUtils.openAppSettings(context, 256);
    }

    /**
     * An empty message falls back to the generic error text. The dialog cannot be dismissed
     * without its button, so the user must confirm, which resumes analysis.
     */
    public final void showScanError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.str_unable_to_identify_the_qr_code);
        }

        new DialogIOSAlert(context)
                .setCancelable(false)
                .setTitleText(message)
                .setPositiveButtonTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setPositiveButton(getString(R.string.str_confirm), (view) -> resumeScan(view))
                .showDialog();
    }

    /**
     * Shown after the camera permission is refused; cancel closes the scanner and the other button
     * opens app settings.
     */
    public final void showCameraPermissionDenied() {
        new DialogIOSAlert(this)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.str_request_camera_permission_txt))
                .setNegativeButton(getString(R.string.common_cancel), (view) -> onCameraSettingsCancel(view))
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), (view) -> openAppSettings(view))
                .showDialog();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_my_qrcode) {
            UserQrcodeActivity.start((Activity) context);
        } else if (id == R.id.btn_picture) {
            openGallery();
        } else if (id == R.id.btn_flashlight) {
            toggleFlashlight();
        }
    }

    /**
     * Opens a single-image picker without a camera tile and routes its permission requests through
     * the dialog flow below. Picked images are decoded half a second later on the main thread via
     * the flashlight button's handler.
     */
    public final void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(PictureUiStyleFactory.createStyle())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setImageEngine(ImageEngineFactory.createEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .isDisplayCamera(false)
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissions) {
                        return PermissionChecker.checkSelfPermission(fragment.getContext(), permissions);
                    }

                    @Override
                    public void requestPermission(Fragment fragment, String[] permissions, OnRequestPermissionListener requestPermissionListener) {
                        // Already granted permissions are reported back at once without a dialog.
                        if (hasPermissions(fragment, permissions)) {
                            requestPermissionListener.onCall(permissions, true);
                            return;
                        }

                        // The explanation text depends on whether the CAMERA permission name
                        // appears in the joined list of requested permissions.
                        String message = !Arrays.toString(permissions).contains(Manifest.permission.CAMERA)
                                ? getString(R.string.photo_album_request_permission_tips)
                                : getString(R.string.capture_request_permission_tips);

                        new DialogIOSAlert(fragment.getContext())
                                .setTitleText(getString(R.string.str_request_permission_title_txt))
                                .setMessageText(message)
                                .setPositiveButtonTextColor(AppUtils.getThemeColor())
                                .setNegativeButton(getString(R.string.common_cancel), null)
                                .setPositiveButton(getString(R.string.common_confirm), (view) -> confirmPermissionRequest(fragment, permissions, requestPermissionListener, view))
                                .showDialog();
                    }

                    private void confirmPermissionRequest(Fragment fragment, String[] permissions, OnRequestPermissionListener listener, View view) {
                        requestPermissionsWithCallback(fragment, permissions, listener);
                    }

                    // Maps the checker's outcome onto the picker's listener: denied reports false
                    // and granted reports true for the same permission array.
                    private void requestPermissionsWithCallback(Fragment fragment, String[] permissions, OnRequestPermissionListener listener) {
                        PermissionChecker.getInstance().requestPermissions(fragment, permissions, new PermissionResultCallback() {
                            @Override
                            public void onDenied() {
                                listener.onCall(permissions, false);
                            }

                            @Override
                            public void onGranted() {
                                listener.onCall(permissions, true);
                            }
                        });
                    }
                })
                .setPermissionDeniedListener(ScanQRCodeActivity::handlePermissionDenied)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        flashlightButton.postDelayed(() -> deliverResult(result), 500L);
                    }

                    @Override
                    public void onCancel() {
                    }

                    public final void deliverResult(ArrayList<LocalMedia> result) {
                        decodeLocalMedia(result);
                    }
                });
    }

    /**
     * Without a context the picker is told true and no dialog is shown. Otherwise it is told false
     * and a settings dialog is shown for the first permission in the array.
     */
    public static void handlePermissionDenied(Fragment fragment, String[] permissions, int requestCode, OnCallbackListener<Boolean> callback) {
        Context context = fragment.getContext();
        if (context == null) {
            callback.onCall(true);
            return;
        }

        callback.onCall(false);
        AppUtils.showPermissionSettingDialog(context, permissions[0]);
    }

    /**
     * The icon and tip text always follow the flag, while the torch is switched only when a camera
     * is currently bound.
     */
    public final void toggleFlashlight() {
        flashlightOn = !flashlightOn;
        Camera camera = scanner.getCamera();
        if (flashlightOn) {
            flashlightButton.setImageResource(R.drawable.ic_scan_flashlight_on);
            flashlightTips.setText(R.string.str_flashlight_turn_off);
            if (camera != null) {
                camera.getCameraControl().enableTorch(true);
            }
        } else {
            flashlightButton.setImageResource(R.drawable.ic_scan_flashlight_off);
            flashlightTips.setText(R.string.str_flashlight_turn_on);
            if (camera != null) {
                camera.getCameraControl().enableTorch(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The two bar views are passed to the shared system-bar setup together with the fixed
        // flags used here.
        AppUtils.initSystemBars(this, findViewById(R.id.v_status_bar), findViewById(R.id.v_navigation_bar), 0, 0, false, false, true);

        // Sub-account themes are always restricted and use the sub-account token. Otherwise the
        // restriction follows the account's isDeriveSub flag and the app token is used.
        if (isSubAccountTheme) {
            isRestricted = true;
            accountId = SubAccountActivity.Companion.getToken();
        } else {
            isRestricted = EvdenexIMApp.getInstance().getAccountOrDefault().isDeriveSub();
            accountId = EvdenexIMApp.getInstance().token;
        }

        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the scanner, then closes the spinner and location client if a location check
        // had created them.
        scanner.release();
        if (progressHud != null) {
            progressHud.dismiss();
        }
        if (locator != null) {
            locator.destroyClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array is ignored for both codes, and only the first result is
        // inspected.
        if (requestCode == 256) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanner.startCamera();
                } else {
                    showCameraPermissionDenied();
                }
            }
        } else if (requestCode == 257 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the parked temporary code now that location access is granted; nothing
                // happens if no code was parked.
                if (pendingQrCode != null) {
                    checkLocationAndJoin(pendingQrCode.getLatitude(), pendingQrCode.getLongitude(), pendingQrCode);
                }
            } else {
                // A refused location permission leads to the settings dialog for fine location.
                AppUtils.showPermissionSettingDialog(context, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera check runs on each start rather than in onCreate, so the preview restarts
        // after the app comes back to the foreground.
        checkCameraPermission();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
