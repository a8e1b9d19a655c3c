/*
 * Holds one account's identity, profile, token, TCP endpoints, SOS settings and Bluetooth
 * device-association settings. Most int settings are flags that the is... methods treat as on only
 * when they equal 1. The icon field stores JSON, which getIcon parses for its URL. getTcpService
 * picks one endpoint from serviceInfos by its SSL requirement. The SOS contact id list and the
 * SosContact list are two views of one set: each setter rebuilds the other list, so only one of
 * them should be set. hasConnectedAssociationDevice combines the association flag and stored
 * serial with the live connections held by BluetoothService.
 */
package com.solrerel.voice.entity;

import android.text.TextUtils;

import com.solrerel.voice.service.BluetoothService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.JsonUtil;

public class AccountBean implements Serializable {

    private long uid;
    private long regTime;
    private long lastLoginTime;
    private long devid;

    private int deviceAssociationStatus; // 1 开启 0 关闭
    private int isderiveSub;
    private int isBindIdCard; // 1 证件已绑定
    private String associatedDeviceSerial;
    private int integral;
    private int gender;
    private String region;
    private String phoneNum;
    private String nickName;
    private String nmId;
    private String letter;
    private String signature;
    private String token;
    private String icon;
    private String tcpUrl;
    private String tcpPort;
    private List<TcpService> serviceInfos;
    private int sosRingSet;
    private int sosSet;
    private int headsetMode;
    private int disturbState;
    /**
     * friendSet starts at 1, so an account whose data never sets it reads as 1 rather than 0.
     */
    private int friendSet = 1;
    private String sosRemarks;
    private List<Long> sosContactIds;

    private List<SosContact> userSosFriends;


    public int getIsBindIdCard() {
        return isBindIdCard;
    }

    public void setIsBindIdCard(int isBindIdCard) {
        this.isBindIdCard = isBindIdCard;
    }

    public String getAssociatedDeviceSerial() {
        return associatedDeviceSerial;
    }

    public long getDevid() {
        return devid;
    }

    public int getFriendSet() {
        return friendSet;
    }

    public int getGender() {
        return gender;
    }

    public String getIcon() {
        // icon holds JSON, not a URL; it is parsed into ImageBean and only its url is returned. A
        // null parse result or any exception while parsing yields "", though a parsed bean may
        // still return a null url.
        try {
            ImageBean imageBean = (ImageBean) JsonUtil.fromJson(icon, ImageBean.class);
            if (imageBean != null) {
                return imageBean.getUrl();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public int getIntegral() {
        return integral;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLetter() {
        return letter;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNmId() {
        return nmId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getRegion() {
        return region;
    }

    public List<TcpService> getServiceInfos() {
        return serviceInfos;
    }

    public String getSignature() {
        return signature;
    }

    public List<Long> getSosContactIds() {
        // A null list is replaced by a new empty list on each call; that list is not stored, so
        // adding to it does not change the account.
        return sosContactIds == null ? new ArrayList<>() : sosContactIds;
    }

    public String getSosRemarks() {
        return sosRemarks;
    }

    public String getTcpPort() {
        return tcpPort;
    }

    public List<TcpService> getTcpService() {
        return serviceInfos;
    }

    /**
     * Scans in order: every service that does not require SSL becomes the fallback, and the first
     * one whose SSL requirement equals sslEnable is returned at once. With [plain A, plain B] and
     * true, it returns B, the last plain one. With [SSL A, plain B] and false, it returns B. With
     * only SSL services and false, or an empty or null list, it returns null.
     */
    public TcpService getTcpService(boolean sslEnable) {
        TcpService service = null;
        if (serviceInfos != null && !serviceInfos.isEmpty()) {
            for (TcpService serviceInfo : serviceInfos) {
                if (!serviceInfo.isRequireSSL()) {
                    service = serviceInfo;
                }
                if (serviceInfo.isRequireSSL() == sslEnable) {
                    service = serviceInfo;
                    break;
                }
            }
        }

        return service;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return String.valueOf(uid);
    }

    public long getUidLong() {
        return uid;
    }

    public List<SosContact> getUserSosFriends() {
        return userSosFriends == null ? new ArrayList<>() : userSosFriends;
    }

    public boolean hasConnectedAssociationDevice() {
        // Association must be switched on before any live connection counts.
        if (!isDeviceAssociationOpened()) {
            return false;
        }

        BluetoothService service = BluetoothService.getInstance();
        // getInstance can give null here, and then the result is false.
        if (service != null) {
            // Compares each connected device's address with the stored serial, ignoring case; a
            // null serial matches none of them.
            for (Device value : (Collection<Device>) service.connectedDevices.values()) {
                if (value.getDevAddr().equalsIgnoreCase(associatedDeviceSerial)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeriveSub() {
        return isderiveSub == 1;
    }

    /**
     * 是否有蓝牙设备关联功能
     *
     * @return true 打开了有蓝牙设备关联功能
     */
    public boolean isDeviceAssociationOpened() {
        return deviceAssociationStatus == 1;
    }

    public boolean isDoNotDisturb() {
        return disturbState == 1;
    }

    public boolean isEmailAccount() {
        // An account counts as email-based whenever its phone number is null or empty.
        return TextUtils.isEmpty(phoneNum);
    }

    public boolean isHeadsetMode() {
        return headsetMode == 1;
    }

    public boolean isSosOpened() {
        return sosSet == 1;
    }

    public boolean isSosRing() {
        return sosRingSet == 1;
    }

    public void setAssociatedDeviceSerial(String associatedDeviceSerial) {
        this.associatedDeviceSerial = associatedDeviceSerial;
    }

    public void setDeviceAssociationStatus(int deviceAssociationStatus) {
        this.deviceAssociationStatus = deviceAssociationStatus;
    }

    public void setDevid(long devid) {
        this.devid = devid;
    }

    public void setDisturbState(int disturbState) {
        this.disturbState = disturbState;
    }

    public void setFriendSet(int friendSet) {
        this.friendSet = friendSet;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadsetMode(int headsetMode) {
        this.headsetMode = headsetMode;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setIsderiveSub(int isderiveSub) {
        this.isderiveSub = isderiveSub;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNmId(String nmId) {
        this.nmId = nmId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServiceInfos(List<TcpService> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSosContactIds(List<Long> sosContactIds) {
        // Rebuilds userSosFriends as one SosContact per id, with only the friend user id set, so
        // other data in the previous contact list is dropped. A null argument leaves sosContactIds
        // null but sets userSosFriends to an empty list.
        this.sosContactIds = sosContactIds;

        List<SosContact> contactList = new ArrayList<>();
        for (Long userId : getSosContactIds()) {
            SosContact contact = new SosContact();
            contact.setFriendUserId(userId);
            contactList.add(contact);
        }
        this.userSosFriends = contactList;
    }

    public void setSosRemarks(String sosRemarks) {
        this.sosRemarks = sosRemarks;
    }

    public void setSosRingSet(int sosRingSet) {
        this.sosRingSet = sosRingSet;
    }

    public void setSosSet(int sosSet) {
        this.sosSet = sosSet;
    }

    public void setTcpPort(String tcpPort) {
        this.tcpPort = tcpPort;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserSosFriends(List<SosContact> userSosFriends) {
        // Mirror of setSosContactIds: rederives sosContactIds from the contacts' friend user ids
        // in list order, keeping duplicates. A null argument yields an empty id list.
        this.userSosFriends = userSosFriends;
        List<Long> temps = new ArrayList<>();
        for (SosContact contact : getUserSosFriends()) {
            temps.add(contact.getFriendUserId());
        }
        this.sosContactIds = temps;
    }

}
