/*
 * Carries deep-sleep time, light-sleep time and a state code, each 0 until set. Every setter
 * returns this, so calls chain, as in new
 * SleepReportBean().setSleepDeepTime(90).setSleepLightTime(240).setState(1).
 */
package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

public class SleepReportBean extends MrdBean{

    private int sleepDeepTime;
    private int sleepLightTime;
    private int state;

    public int getSleepDeepTime() {
        return sleepDeepTime;
    }

    public int getSleepLightTime() {
        return sleepLightTime;
    }

    public int getState() {
        return state;
    }

    public SleepReportBean setSleepDeepTime(int sleepDeepTime) {
        this.sleepDeepTime = sleepDeepTime;
        return this;
    }

    public SleepReportBean setSleepLightTime(int sleepLightTime) {
        this.sleepLightTime = sleepLightTime;
        return this;
    }

    public SleepReportBean setState(int state) {
        this.state = state;
        return this;
    }
}
