package com.solrerel.voice.entity;

/**
 * Per-session auto-play settings, one row of tb_chat_set. Begin and end times are minutes of the
 * day.
 */
public class ChatSet {
    private boolean bleAutoPlay = true;
    private boolean phoneAutoPlay;
    private boolean prohibitAutoPlay;
    private int prohibitAutoPlayBeginTime;
    private int prohibitAutoPlayEndTime;

    public boolean isBleAutoPlay() {
        return bleAutoPlay;
    }

    public void setBleAutoPlay(boolean bleAutoPlay) {
        this.bleAutoPlay = bleAutoPlay;
    }

    public boolean isPhoneAutoPlay() {
        return phoneAutoPlay;
    }

    public void setPhoneAutoPlay(boolean phoneAutoPlay) {
        this.phoneAutoPlay = phoneAutoPlay;
    }

    public boolean isProhibitAutoPlay() {
        return prohibitAutoPlay;
    }

    public void setProhibitAutoPlay(boolean prohibitAutoPlay) {
        this.prohibitAutoPlay = prohibitAutoPlay;
    }

    public int getProhibitAutoPlayBeginTime() {
        return prohibitAutoPlayBeginTime;
    }

    public void setProhibitAutoPlayBeginTime(int prohibitAutoPlayBeginTime) {
        this.prohibitAutoPlayBeginTime = prohibitAutoPlayBeginTime;
    }

    public int getProhibitAutoPlayEndTime() {
        return prohibitAutoPlayEndTime;
    }

    public void setProhibitAutoPlayEndTime(int prohibitAutoPlayEndTime) {
        this.prohibitAutoPlayEndTime = prohibitAutoPlayEndTime;
    }
}
