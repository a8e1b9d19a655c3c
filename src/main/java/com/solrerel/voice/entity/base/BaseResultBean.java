package com.solrerel.voice.entity.base;

/**
 * The envelope of every HTTP API reply: {rescode, msg, sysTime, data}. rescode 100 is success.
 */
public class BaseResultBean {
    private int rescode;
    private String msg;
    private long sysTime;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }
}
