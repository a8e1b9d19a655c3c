/*
 * Holds one device's identity codes, alarm and ignore settings, and a rolling window of at most
 * five recent negative signal readings. Readings enter through addNewSignal. getNewSignal and
 * getAveSignal reduce the window to a single value, isStable tests whether it has settled, and
 * clearSignal empties it. When the window holds some samples but fewer than they need, both value
 * methods return the separate rssi field, which only setRssi changes; when it is empty they return
 * -90. The whole object, window included, is Serializable.
 */
package com.solrerel.voice.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements Serializable {


    public String devCode = "";
    public String devName = "";
    public String devAddr = "";
    /**
     * Unlike the three string fields above, this starts as null until setDevBtAddress is called.
     */
    public String devBtAddress;
    public int devType;
    public int devModel;
    /**
     * Written only by setRssi; addNewSignal takes a parameter of the same name and leaves this
     * field alone.
     */
    public int rssi;

    public boolean allowBell = true;
    public boolean allowVibrate;


    public int sensitivityLevel = 3;
    public String alarmPath = "";
    public boolean deleted;
    /**
     * Sliding window of readings, oldest first; addNewSignal trims it back to five entries after
     * each add.
     */
    private final CopyOnWriteArrayList<Integer> mSignalList = new CopyOnWriteArrayList<>();


    public boolean ignoreAlarm;
    public long ignoreTime;
    public long ignoreDuration;
    public boolean allowAntiLost;
    public boolean allowBeepAlarm = true;
    public boolean allowFlashAlarm = true;
    /**
     * Defaults to 10, while ignoreDuration defaults to 0; toString prints this field under the
     * label delayTime.
     */
    public long devIgnoreDuration = 10L;


    public void addNewSignal(int rssi) {
        // Zero and positive readings are dropped, but the size check below still runs.
        if (rssi < 0) {
            mSignalList.add(rssi);
        }
        // Trims back to five after an add by discarding the oldest reading, so a sixth sample
        // pushes out the first.
        if (mSignalList.size() > 5) {
            mSignalList.remove(0);
        }
    }

    public void clearSignal() {
        mSignalList.clear();
    }

    public boolean isStable() {
        int size = mSignalList.size();
        // Needs a full window of five samples; anything less counts as unstable.
        if (size < 5) {
            return false;
        }
        int totalSignal = 0;
        for (int i = 0; i < size; i++) {
            totalSignal += mSignalList.get(i);
        }
        // Integer division truncates toward zero, e.g. a total of -301 over 5 gives -60 rather
        // than -60.2.
        int avgSignal = totalSignal / size;
        boolean isStable = false;
        // The result is true once any single sample lies within 10 of the average. The samples
        // -60, -62, -58, -61, -59 average to -60 and the first already matches; -40, -40, -90,
        // -90, -90 average to -70 with every distance 20 or 30, so the result is false.
        for (int i = 0; i < size; i++) {
            if (Math.abs(mSignalList.get(i) - avgSignal) < 10) {
                isStable = true;
            }
        }
        return isStable;
    }

    public int getNewSignal() {
        int signal;
        if (mSignalList.size() >= 3) {
            int size = mSignalList.size();
            signal = mSignalList.get(size - 1);
            int pre = mSignalList.get(size - 2);
            int prePre = mSignalList.get(size - 3);
            // When the oldest of the last three is higher than both newer ones and those two lie
            // within 5 of each other, the newest is returned unaveraged: for -50, -70, -72 the
            // result is -72 at once.
            if (prePre > signal && prePre > pre && Math.abs(pre - signal) <= 5) {
                return signal;
            }
            // Otherwise the last three are averaged with truncation, e.g. -70, -60, -65 gives -195
            // / 3 = -65.
            signal = (signal + pre + prePre) / 3;
        } else if (!mSignalList.isEmpty()) {
            // One or two samples are too few to smooth, so the rssi field is returned instead of
            // any window value.
            signal = rssi;
        } else {
            signal = -90;
        }
        return signal;
    }

    public int getAveSignal() {
        int signal;
        if (mSignalList.size() >= 5) {
            int totalSignal = 0;
            int size = mSignalList.size();
            for (int i = size - 1; i >= 0; i--) {
                totalSignal += mSignalList.get(i);
            }
            signal = totalSignal / size;
        } else if (!mSignalList.isEmpty()) {
            signal = rssi;
        } else {
            signal = -90;
        }
        return signal;
    }

    public boolean isAllowFlashAlarm() {
        return allowFlashAlarm;
    }

    public void setAllowFlashAlarm(boolean allowFlashAlarm) {
        this.allowFlashAlarm = allowFlashAlarm;
    }

    public boolean isAllowBeepAlarm() {
        return allowBeepAlarm;
    }

    public void setAllowBeepAlarm(boolean allowBeepAlarm) {
        this.allowBeepAlarm = allowBeepAlarm;
    }

    public boolean isAllowAntiLost() {
        return allowAntiLost;
    }

    public void setAllowAntiLost(boolean allowAntiLost) {
        this.allowAntiLost = allowAntiLost;
    }

    public long getIgnoreDuration() {
        return ignoreDuration;
    }

    public void setIgnoreDuration(long ignoreDuration) {
        this.ignoreDuration = ignoreDuration;
    }

    public String getAlarmPath() {
        // TextUtils.isEmpty treats null and the empty string alike; the default is written back
        // into the field, so toString shows it after the first call.
        if (TextUtils.isEmpty(alarmPath)) {
            alarmPath = "Ariel.ogg";
        }
        return alarmPath;
    }

    public void setAlarmPath(String alarmPath) {
        this.alarmPath = alarmPath;
    }

    public boolean isAllowBell() {
        return allowBell;
    }

    public void setAllowBell(boolean allowBell) {
        this.allowBell = allowBell;
    }

    public boolean isAllowVibrate() {
        return allowVibrate;
    }

    public void setAllowVibrate(boolean allowVibrate) {
        this.allowVibrate = allowVibrate;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getIgnoreTime() {
        return ignoreTime;
    }

    public void setIgnoreTime(long ignoreTime) {
        this.ignoreTime = ignoreTime;
    }

    public String getDevBtAddress() {
        return devBtAddress;
    }

    public void setDevBtAddress(String devBtAddress) {
        this.devBtAddress = devBtAddress;
    }

    public boolean isIgnoreAlarm() {
        return ignoreAlarm;
    }

    public void setIgnoreAlarm(boolean ignoreAlarm) {
        this.ignoreAlarm = ignoreAlarm;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevAddr() {
        return devAddr;
    }

    public void setDevAddr(String devAddr) {
        this.devAddr = devAddr;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevModel() {
        return devModel;
    }

    public void setDevModel(int devModel) {
        this.devModel = devModel;
    }

    public long getDevIgnoreDuration() {
        return devIgnoreDuration;
    }

    public void setDevIgnoreDuration(long devIgnoreDuration) {
        this.devIgnoreDuration = devIgnoreDuration;
    }

    @NonNull
    @Override
    public String toString() {
        // Some labels differ from the field names: allowBeel is allowBell, allowShock is
        // allowVibrate, isIgnore is ignoreAlarm and delayTime is devIgnoreDuration. devBtAddress,
        // deleted and ignoreDuration are not printed.
        return "Device{" +
                "devCode='" + devCode + '\'' +
                ", devName='" + devName + '\'' +
                ", devAddr='" + devAddr + '\'' +
                ", devType=" + devType +
                ", devModel=" + devModel +
                ", rssi=" + rssi +
                ", allowBeel=" + allowBell +
                ", allowShock=" + allowVibrate +
                ", sensitivityLevel=" + sensitivityLevel +
                ", alarmPath='" + alarmPath + '\'' +
                ", isIgnore=" + ignoreAlarm +
                ", ignoreTime=" + ignoreTime +
                ", allowAntiLost=" + allowAntiLost +
                ", allowBeepAlarm=" + allowBeepAlarm +
                ", allowFlashAlarm=" + allowFlashAlarm +
                ", delayTime=" + devIgnoreDuration +
                ", mSignalList=" + mSignalList +
                '}';
    }
}
