/*
 * One user's presence in a group: a user id held as a string, an online flag and a list of that
 * user's devices, each a nested LoggedInDevice. String fields start as empty strings, and every
 * String setter passes its argument to ObjectUtils2.checkParam before storing it. The devices list
 * has no such check and starts null. getUserId turns the string id into a long.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import unnamed.ObjectUtils2;

/**
 * 群内在线/离线状态用户信息
 */
@StabilityInferred(parameters = 0)
public final class OnlineStatus {
    /**
     * stable
     */
    public static final int $stable = 8;
    /**
     * 在线/离线设备信息
     */
    private List<LoggedInDevice> devices;
    /**
     * 当前用户在线状态
     */
    private boolean online;
    /**
     * 用户 ID
     */
    private String user = "";

    public final List<LoggedInDevice> getDevices() {
        return devices;
    }

    /**
     * Set independently of devices; no code here derives the flag from the device list.
     */
    public final boolean getOnline() {
        return online;
    }

    public final String getUser() {
        return user;
    }

    public final void setDevices(List<LoggedInDevice> devices) {
        this.devices = devices;
    }

    public final void setOnline(boolean online) {
        this.online = online;
    }

    public final void setUser(String user) {
        // The assignment follows the check, so if checkParam throws, the previous value stays.
        ObjectUtils2.checkParam(user, "<set-?>");
        this.user = user;
    }

    /**
     * Any parse failure yields 0. "1024" gives 1024, while the default empty string, "abc" or a
     * value beyond the long range all give 0, so a result of 0 cannot be told apart from a bad id.
     */
    public final long getUserId() {
        try {
            return Long.parseLong(user);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * One device entry; connTime is kept as a raw string and never parsed here, and devType is an
     * int code whose values this class does not define.
     */
    @StabilityInferred(parameters = 0)
    public static final class LoggedInDevice {
        /**
         * stable
         */
        public static final int $stable = 8;
        /**
         * 设备连接时间
         */
        private String connTime = "";
        /**
         * 设备 ID
         */
        private String devId = "";
        /**
         * 设备名称
         */
        private String devName = "";
        /**
         * 设备类型
         */
        private int devType;
        /**
         * 操作系统
         */
        private String os = "";
        /**
         * 操作系统版本
         */
        private String osVer = "";

        public final String getConnTime() {
            return connTime;
        }

        public final String getDevId() {
            return devId;
        }

        public final String getDevName() {
            return devName;
        }

        public final int getDevType() {
            return devType;
        }

        public final String getOs() {
            return os;
        }

        public final String getOsVer() {
            return osVer;
        }


        public final void setConnTime(String connTime) {
            ObjectUtils2.checkParam(connTime, "<set-?>");
            this.connTime = connTime;
        }

        public final void setDevId(String devId) {
            ObjectUtils2.checkParam(devId, "<set-?>");
            this.devId = devId;
        }

        public final void setDevName(String devName) {
            ObjectUtils2.checkParam(devName, "<set-?>");
            this.devName = devName;
        }

        public final void setDevType(int devType) {
            this.devType = devType;
        }

        public final void setOs(String os) {
            ObjectUtils2.checkParam(os, "<set-?>");
            this.os = os;
        }

        public final void setOsVer(String osVer) {
            ObjectUtils2.checkParam(osVer, "<set-?>");
            this.osVer = osVer;
        }

        @Override
        public String toString() {
            return "LoggedInDevice(devId='" + devId + "', devType=" + devType + ", os='" + os + "', osVer='" + osVer + "', connTime='" + connTime + "', devName='" + devName + "')";
        }
    }

    @Override
    public String toString() {
        // Prints the devices list through each LoggedInDevice.toString, or as null when unset.
        return "OnlineStatus(user='" + user + "', online=" + online + ", devices=" + devices + ")";
    }
}
