/*
 * User profile model that is Serializable and also serves as an IndexableEntity and an IUser. Most
 * members are plain accessors. The ones with logic pick which name to show, resolve the icon field
 * to a URL, and parse the week list from JSON. getNickName and getName replace the name of uid
 * 1000 with a resource string. getName, getDisplayName and getFieldIndexBy prefer a non-blank
 * friend alias over nickName.
 */
package com.solrerel.voice.entity;

import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.util.StringChecks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.commons.models.IUser;

import unnamed.IndexableEntity;
import unnamed.JsonUtil;

/**
 * Serialization writes every field, userFriend included, so UserFriendBean has to be Serializable
 * as well for writing an object with a friend set to succeed.
 */
public class UserBean implements Serializable, IndexableEntity, IUser {

    private long uid;
    private String nmId;
    private String phoneNum;
    private String nickName;
    private String avatar;
    private int role;

    private String signature;
    private String icon;
    private String letter;
    private int gender;
    private int seachSet;
    private int friendSet;
    private int state;
    private int onlineState;
    private long regTime;
    private long lastLoginTime;

    private int wifiState;
    private int dialState;     //拨打状态
    private int disturbState;

    private String areaCode;
    private String region;
    private int devType;
    private int onlineSet;
    private String devCode;
    private String devModel;
    private int isderiveSub;//1是衍生用户
    private int isMySub;//1是母卡关联用户
    private int autoAddSub;
    private UserFriendBean userFriend;
    private boolean isSel;
    private int distributionSystem;

    private int isExtensionCable ;
    private int motionTrajectory;
    private boolean displayPosition;
    private String displayPositionTime;
    private String displayPositionWeek;

    private int isOutRegionUser;
    private int isVisitUser;

    private int headsetMode;


    /**
     * Any field the constructors don't set stays at 0, false or null; the short constructors leave
     * role at 0.
     */
    public UserBean() {
    }

    public UserBean(long uid, String nickName, String avatar) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    public UserBean(long uid, String nickName, String avatar, int role) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.role = role;
    }

    /**
     * Only a subset of fields is printed: device, region, display-position and the int flag fields
     * are left out.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "uid=" + uid +
                ", nmId='" + nmId + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", nickName='" + nickName + '\'' +
                ", signature='" + signature + '\'' +
                ", icon='" + icon + '\'' +
                ", letter='" + letter + '\'' +
                ", gender=" + gender +
                ", seachSet=" + seachSet +
                ", friendSet=" + friendSet +
                ", state=" + state +
                ", onlineState=" + onlineState +
                ", regTime=" + regTime +
                ", lastLoginTime=" + lastLoginTime +
                ", userFriend=" + userFriend +
                ", isSel=" + isSel +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * uid 1000 is checked before nickName, so that user's name always comes from the
     * solrerel_assistant resource, whatever nickName holds. The resource is read through the
     * application instance.
     */
    public String getNickName() {
        if (uid == 1000) {
            return EvdenexIMApp.getInstance().getApplicationContext().getString(R.string.solrerel_assistant);
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * A value starting with "http", which includes "https", is returned unchanged. Anything else,
     * including null or empty, goes to JsonUtil.parseObject as ImageBean JSON, and that bean's URL
     * is returned. A null parse result or any exception gives "" instead.
     */
    public String getIcon() {
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            return icon;
        } else {
            try {
                ImageBean imageBean = (ImageBean) JsonUtil.parseObject(icon, ImageBean.class);
                if (imageBean != null) {
                    return imageBean.getUrl();
                }
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSeachSet() {
        return seachSet;
    }

    public void setSeachSet(int seachSet) {
        this.seachSet = seachSet;
    }

    public int getFriendSet() {
        return friendSet;
    }

    public void setFriendSet(int friendSet) {
        this.friendSet = friendSet;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public long getRegTime() {
        return regTime;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getWifiState() {
        return wifiState;
    }

    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    public int getDialState() {
        return dialState;
    }

    public void setDialState(int dialState) {
        this.dialState = dialState;
    }

    public int getDisturbState() {
        return disturbState;
    }

    public void setDisturbState(int disturbState) {
        this.disturbState = disturbState;
    }


    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public UserFriendBean getUserFriend() {
        return userFriend;
    }

    public void setUserFriend(UserFriendBean userFriend) {
        this.userFriend = userFriend;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getAvatarFilePath() {
        return avatar;
    }

    /**
     * The index value overwrites nickName, the same field that getNickName, getName and
     * getDisplayName fall back to.
     */
    @Override
    public void setFieldIndexBy(String indexBy) {
        nickName = indexBy;
    }

    /**
     * Empty body, so any pinyin passed in is dropped.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

    /**
     * Alias first, then nickName. Unlike getName there is no uid 1000 case, so that user is
     * indexed under its stored nickName.
     */
    @Override
    public String getFieldIndexBy() {
        if (userFriend != null && !StringChecks.isBlank(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return nickName;
    }

    @Override
    public int getRole() {
        return role;
    }

    /**
     * isderiveSub, isMySub, isExtensionCable and headsetMode are stored as ints and read as
     * booleans that are true only for exactly 1.
     */
    public boolean isDeriveSub() {
        return isderiveSub == 1;
    }

    public void setIsderiveSub(int isderiveSub) {
        this.isderiveSub = isderiveSub;
    }

    public boolean isMySub() {
        return isMySub == 1;
    }

    public void setIsMySub(int isMySub) {
        this.isMySub = isMySub;
    }


    public int getOnlineSet() {
        return onlineSet;
    }

    public void setOnlineSet(int onlineSet) {
        this.onlineSet = onlineSet;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }


    public int getAutoAddSub() {
        return autoAddSub;
    }

    public void setAutoAddSub(int autoAddSub) {
        this.autoAddSub = autoAddSub;
    }

    public String getNmId() {
        return nmId;
    }

    public void setNmId(String nmId) {
        this.nmId = nmId;
    }

    /**
     * Checks run in order: uid 1000 gives the resource string, then a non-blank alias, then
     * nickName, which may be null.
     */
    public String getName() {
        if (uid == 1000) {
            return EvdenexIMApp.getInstance().getApplicationContext().getString(R.string.solrerel_assistant);
        }
        if (userFriend != null && !StringChecks.isBlank(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return nickName;
    }

    public int getDistributionSystem() {
        return distributionSystem;
    }

    public void setDistributionSystem(int distributionSystem) {
        this.distributionSystem = distributionSystem;
    }

    /**
     * The IUser id is the decimal uid as text; uid 42 gives "42".
     */
    @Override
    public String getId() {
        return String.valueOf(uid);
    }

    public boolean isExtensionCable() {
        return isExtensionCable == 1;
    }

    public void setIsExtensionCable(int isExtensionCable) {
        this.isExtensionCable = isExtensionCable;
    }

    public int getMotionTrajectory() {
        return motionTrajectory;
    }

    public void setMotionTrajectory(int motionTrajectory) {
        this.motionTrajectory = motionTrajectory;
    }

    public boolean isDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(boolean displayPosition) {
        this.displayPosition = displayPosition;
    }

    public String getDisplayPositionTime() {
        return displayPositionTime;
    }

    public void setDisplayPositionTime(String displayPositionTime) {
        this.displayPositionTime = displayPositionTime;
    }

    /**
     * The stored JSON array text is parsed into Integers on every call. A null field, a parse
     * exception or a null parse result each give an empty ArrayList, so callers never receive
     * null.
     */
    public List<Integer> getDisplayPositionWeek() {
        List<Integer> list = null;
        try {
            list = JsonUtil.parseArray(displayPositionWeek, Integer.class);
        } catch (Exception e) {
        }
        if (list == null) {
            return new ArrayList<>();
        }

        return list;
    }

    /**
     * Stores the raw text only; parsing waits until getDisplayPositionWeek, so malformed JSON is
     * not caught here.
     */
    public void setDisplayPositionWeek(String displayPositionWeek) {
        this.displayPositionWeek = displayPositionWeek;
    }

    public int getIsOutRegionUser() {
        return isOutRegionUser;
    }

    public void setIsOutRegionUser(int isOutRegionUser) {
        this.isOutRegionUser = isOutRegionUser;
    }

    public int getIsVisitUser() {
        return isVisitUser;
    }

    public void setIsVisitUser(int isVisitUser) {
        this.isVisitUser = isVisitUser;
    }

    /**
     * Same rule as getFieldIndexBy, so the IUser display name also skips the uid 1000 case.
     */
    @Override
    public String getDisplayName() {
        if (userFriend != null && !StringChecks.isBlank(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return nickName;
    }

    /**
     * Returns the stored icon text as is, URL or JSON, unlike getIcon, which resolves it to a URL.
     */
    public String getIconJson() {
        return icon;
    }

    public boolean isHeadsetMode() {
        return headsetMode == 1;
    }

    public void setHeadsetMode(int headsetMode) {
        this.headsetMode = headsetMode;
    }
}
