package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * <p>文件描述：血氧记录model</p>
 * boRate is the oxygen saturation in percent, as text.
 */
public class BoModel extends MrdBean {
    private int boLength;
    private int boNum;
    private String boRate = "";
    private String boDate = "";
    private String boDay = "";

    public int getboLength() { return boLength; }
    public void setboLength(int boLength) { this.boLength = boLength; }
    public int getboNum() { return boNum; }
    public void setboNum(int boNum) { this.boNum = boNum; }
    public String getboRate() { return boRate; }
    public void setboRate(String boRate) { this.boRate = boRate; }
    public String getboDate() { return boDate; }
    public void setboDate(String boDate) { this.boDate = boDate; }
    public String getboDay() { return boDay; }
    public void setboDay(String boDay) { this.boDay = boDay; }

    @Override
    public String toString() {
        return "BoModel{boLength=" + boLength + ", boNum=" + boNum + ", boRate='" + boRate + "', boDate='" + boDate + "'}";
    }
}
