/*
 * Mutable settings object with two delays, a send interval and duration, a feedback user id and
 * type, a list of receiving user ids and two flags. The constructor and field initializers supply
 * the defaults, and every other member is a plain getter or setter.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

@StabilityInferred(parameters = 0)
public final class TestStatus {
    public static final int $stable = 8;
    private int arrivedDelay;
    private boolean blankSpeech;
    private long feedbackUId;
    private int feedbackUType;
    private List<Long> receiveUsers;
    private boolean test;
    private int sendInterval = 20;
    private int sendDuration = 20;

    /**
     * A new object starts with arrivedDelay 30, blankSpeech true, sendInterval 20, sendDuration
     * 20, test false, both feedback fields 0 and receiveUsers null.
     */
    public TestStatus() {
        this.arrivedDelay = 30;
        this.blankSpeech = true;
    }

    public final int getArrivedDelay() {
        return this.arrivedDelay;
    }

    public final boolean getBlankSpeech() {
        return this.blankSpeech;
    }

    public final long getFeedbackUId() {
        return this.feedbackUId;
    }

    public final int getFeedbackUType() {
        return this.feedbackUType;
    }

    /**
     * Returns null until a list is set. The setter stores the caller's reference, so later changes
     * to that list show up here.
     */
    public final List<Long> getReceiveUsers() {
        return this.receiveUsers;
    }

    public final int getSendDuration() {
        return this.sendDuration;
    }

    public final int getSendInterval() {
        return this.sendInterval;
    }

    public final boolean getTest() {
        return this.test;
    }

    public final void setArrivedDelay(int arrivedDelay) {
        this.arrivedDelay = arrivedDelay;
    }

    public final void setBlankSpeech(boolean blankSpeech) {
        this.blankSpeech = blankSpeech;
    }

    public final void setFeedbackUId(long feedbackUId) {
        this.feedbackUId = feedbackUId;
    }

    public final void setFeedbackUType(int feedbackUType) {
        this.feedbackUType = feedbackUType;
    }

    public final void setReceiveUsers(List<Long> receiveUsers) {
        this.receiveUsers = receiveUsers;
    }

    public final void setSendDuration(int sendDuration) {
        this.sendDuration = sendDuration;
    }

    public final void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public final void setTest(boolean test) {
        this.test = test;
    }
}
