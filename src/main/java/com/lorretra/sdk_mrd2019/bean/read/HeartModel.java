package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * <p>文件描述：心率记录model</p>
 * heartLength is the number of records in a history batch, heartNum the index of this record.
 */
public class HeartModel extends MrdBean {
    private int heartLength;
    private int heartNum;
    private int heartRate;
    private String heartDate = "";   // yyyy-MM-dd HH:mm:ss
    private String heartDay = "";    // yyyy-MM-dd

    public int getHeartLength() { return heartLength; }
    public void setHeartLength(int heartLength) { this.heartLength = heartLength; }
    public int getHeartNum() { return heartNum; }
    public void setHeartNum(int heartNum) { this.heartNum = heartNum; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public String getHeartDate() { return heartDate; }
    public void setHeartDate(String heartDate) { this.heartDate = heartDate; }
    public String getHeartDay() { return heartDay; }
    public void setHeartDay(String heartDay) { this.heartDay = heartDay; }

    @Override
    public String toString() {
        return "HeartModel{heartLength=" + heartLength + ", heartNum=" + heartNum + ", heartRate=" + heartRate
                + ", heartDate='" + heartDate + "'}";
    }
}
