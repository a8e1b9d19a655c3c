package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * <p>文件描述：血压记录model</p>
 * bpHp is the systolic, bpLp the diastolic pressure in mmHg.
 */
public class BpModel extends MrdBean {
    private int bpLength;
    private int bpNum;
    private int bpHp;
    private int bpLp;
    private String bpDate = "";
    private String bpDay = "";

    public int getBpLength() { return bpLength; }
    public void setBpLength(int bpLength) { this.bpLength = bpLength; }
    public int getBpNum() { return bpNum; }
    public void setBpNum(int bpNum) { this.bpNum = bpNum; }
    public int getBpHp() { return bpHp; }
    public void setBpHp(int bpHp) { this.bpHp = bpHp; }
    public int getBpLp() { return bpLp; }
    public void setBpLp(int bpLp) { this.bpLp = bpLp; }
    public String getBpDate() { return bpDate; }
    public void setBpDate(String bpDate) { this.bpDate = bpDate; }
    public String getBpDay() { return bpDay; }
    public void setBpDay(String bpDay) { this.bpDay = bpDay; }

    @Override
    public String toString() {
        return "BpModel{bpLength=" + bpLength + ", bpNum=" + bpNum + ", bpHp=" + bpHp + ", bpLp=" + bpLp
                + ", bpDate='" + bpDate + "'}";
    }
}
