package com.lorretra.sdk_mrd2019.bean.send;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 勿扰模式：开关与起止时间（HH:mm）。
 */
public class MrdNotDisturb extends MrdBean {
    private boolean onOff;
    private String startTime = "00:00";
    private String endTime = "00:00";

    public MrdNotDisturb() {
    }

    public MrdNotDisturb(boolean onOff, String startTime, String endTime) {
        this.onOff = onOff;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isOnOff() { return onOff; }
    public void setOnOff(boolean onOff) { this.onOff = onOff; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
