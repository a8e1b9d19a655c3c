package com.solrerel.voice.module.main.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.MessageActivity;
import com.solrerel.voice.module.main.SettingActivity;
import com.solrerel.voice.module.main.SosActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.user.UserInfoActivity;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.IconKeyValueItemView;

import unnamed.GlideImageLoader;

/**
 * Drawer layout whose second child is treated as the side panel. It fills that panel with the
 * current account's profile, shows unread points, and opens one top-level screen per item click.
 */
public class SlidingDrawer extends DrawerLayout implements View.OnClickListener, DrawerLayout.DrawerListener {

    public final Context context;
    public IconKeyValueItemView intercomItem;
    public IconKeyValueItemView sosMessageItem;

    public SlidingDrawer(@NonNull Context context) {
        this(context, null);
    }

    public SlidingDrawer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDrawer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Deferred to a posted runnable so inflation has added the children before refreshUserInfo
        // looks up getChildAt(1).
        post(this::init);
    }

    public DBManager dbManager;

    public final void init() {
        // dbManager must exist before refreshUserInfo, because updatePoints reads it on every
        // refresh.
        if (dbManager == null) dbManager = new DBManager(context);
        refreshUserInfo();
        // Registered after the first fill, so later refreshes come only from onDrawerStateChanged.
        addDrawerListener(this);
    }

    public final void refreshUserInfo() {
        final AccountBean accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();
        // With no account, nothing is bound. The item fields stay unassigned and updatePoints is
        // not reached.
        if (accountBean == null) return;
        // Index 1 is taken as the drawer panel. A layout with fewer children leaves this method as
        // a no-op.
        View view = getChildAt(1);
        if (view == null) return;
        ImageView avatarView = view.findViewById(R.id.iv_avatar);
        GlideImageLoader.loadImage(context, accountBean.getIcon(), avatarView);
        avatarView.setOnClickListener(this);

        ImageView doNotDisturbView = view.findViewById(R.id.iv_do_not_disturb);
        doNotDisturbView.setVisibility(accountBean.isDoNotDisturb() ? VISIBLE : GONE);


        TextView nickNameView = view.findViewById(R.id.tv_name);
        nickNameView.setText(accountBean.getNickName());

        ImageView genderView = view.findViewById(R.id.iv_gender);
        int gender = accountBean.getGender();
        // Gender code 1 shows the male icon and 2 the female icon. Any other value hides the icon.
        if (gender == 1) {
            genderView.setImageResource(R.drawable.user_gender_man);
        } else if (gender == 2) {
            genderView.setImageResource(R.drawable.user_gender_women);
        } else {
            genderView.setVisibility(GONE);
        }

        TextView signatureView = view.findViewById(R.id.tv_signature);
        String signature = accountBean.getSignature();
        if (TextUtils.isEmpty(signature)) {
            signature = context.getString(R.string.user_info_default_signature);
        }
        signatureView.setText(signature);

        TextView nmIDView = view.findViewById(R.id.tv_nmID);
        // The prefix uses a full-width colon, so nmId 12345 renders as "ID：12345".
        nmIDView.setText(String.format("ID：%s", accountBean.getNmId()));
        intercomItem = view.findViewById(R.id.iks_intercom);
        intercomItem.setOnClickListener(this);
        sosMessageItem = view.findViewById(R.id.iks_sos_message);
        sosMessageItem.setOnClickListener(this);
        IconKeyValueItemView sosItem = view.findViewById(R.id.iks_sos);
        sosItem.setOnClickListener(this);
        IconKeyValueItemView deviceListItem = view.findViewById(R.id.iks_ble_device_list);
        deviceListItem.setOnClickListener(this);
        IconKeyValueItemView wifiManagementItem = view.findViewById(R.id.iks_wifi_management);
        wifiManagementItem.setOnClickListener(this);
        IconKeyValueItemView settingsItem = view.findViewById(R.id.iks_settings);
        settingsItem.setOnClickListener(this);
        // Runs only after both point-bearing items are assigned, since updatePoints dereferences
        // them.
        updatePoints();
        // The blocks below only ever set GONE and can overlap. Divider 2 is hidden by either the
        // device-management or the SOS rule, and divider 3 by device management or a derived
        // sub-account. Their order does not matter.
        if (AppUtils.isDeviceManagementDisabled()) {
            view.findViewById(R.id.v_divider_2).setVisibility(GONE);
            deviceListItem.setVisibility(GONE);
            view.findViewById(R.id.v_divider_3).setVisibility(GONE);
            wifiManagementItem.setVisibility(GONE);
        }
        if (AppUtils.isSosDisabled() || AppUtils.isSosUnsupported()) {
            sosMessageItem.setVisibility(GONE);
            view.findViewById(R.id.v_divider_1).setVisibility(GONE);
            sosItem.setVisibility(GONE);
            view.findViewById(R.id.v_divider_2).setVisibility(GONE);
        }
        if (accountBean.isDeriveSub()) {
            view.findViewById(R.id.v_divider_3).setVisibility(GONE);
            wifiManagementItem.setVisibility(GONE);
        }
        if (AppUtils.isHeaderSectionHidden()) {
            view.findViewById(R.id.ll_1).setVisibility(View.GONE);
        }
    }

    /**
     * The intercom point shows when unread group requests plus notices is above zero, or when the
     * add-friend flag is set. For example, 0 requests and 2 notices shows it. The SOS-message
     * point follows unread friend messages.
     */
    public final void updatePoints(){
        int count1 = dbManager.getGroupDao().countUnreadVoiceMessages();
        int count2 = dbManager.getGroupDao().countUnreadLeaveMessages();
        boolean notice = AppPrefs.getCurrentUserPrefs().getBoolean("KEY_NOTICE_ADD_FRIEND_POINT");
        intercomItem.setPointVisible(count1 + count2 > 0|| notice);

        boolean hasUnreadMsg = dbManager.getFriendDao().isUntreatedSosMsg();
        sosMessageItem.setPointVisible(hasUnreadMsg);
    }

    @Override
    public void destroyDrawingCache() {
        // Drops the self-registered listener added in init.
        removeDrawerListener(this);
        super.destroyDrawingCache();
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Fires when the start drawer begins settling from a not-fully-open state, such as opening
        // from a tap or a released drag. The panel data is refreshed before it becomes visible.
        if (newState == STATE_SETTLING) {
            if (!isDrawerOpen(Gravity.START)) {
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch casts context to Activity, so this view must be hosted by an Activity
        // context.
        switch (v.getId()) {
            case R.id.iv_avatar:
                UserInfoActivity.startWithFlag((Activity) context,false);
                break;
            case R.id.iks_intercom:
                MainActivity.start((Activity) context);
                break;
            case R.id.iks_wifi_management:
                AccountManagementActivity.Companion.start((Activity) context);
                // Each destination finishes the other top-level screens so only one of them stays
                // in the back stack. The intercom and avatar targets finish nothing.
                EvdenexIMApp.getInstance().finishActivitiesOfClass(MessageActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SosActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(DeviceListActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SettingActivity.class);
                break;
            case R.id.iks_sos_message:
                MessageActivity.launch((Activity) context);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SosActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(DeviceListActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SettingActivity.class);
                break;
            case R.id.iks_ble_device_list:
                DeviceListActivity.start((Activity) context, true);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(MessageActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SosActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SettingActivity.class);
                break;
            case R.id.iks_sos:
                SosActivity.launch((Activity) context);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(MessageActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(DeviceListActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SettingActivity.class);
                break;
            case R.id.iks_settings:
                SettingActivity.start((Activity) context);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(MessageActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(SosActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(DeviceListActivity.class);
                EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);
                break;
        }
        // Closes instantly for every click, including ids with no case above.
        closeDrawer(Gravity.START, false);
    }
}
