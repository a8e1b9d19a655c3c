/*
 * Record of one received one-way voice transmission: the sending group member's id, its length in
 * seconds and when it arrived. The fields are plain values with no checks, and receivedTime
 * carries no unit here.
 */
package com.solrerel.voice.entity;

/**
 * 1.传呼记录
 * 2.语音讲话
 */
public class OnewayIntercom {
    /**
     * 群成员ID
     */
    private long userId;
    /**
     * 时长，单位second
     */
    private int onewayDuration;
    /**
     * 收到时间
     */
    private long receivedTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getOnewayDuration() {
        return onewayDuration;
    }

    public void setOnewayDuration(int onewayDuration) {
        this.onewayDuration = onewayDuration;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }
}
