/*
 * Mutable holder for one temperature entry: two integer counters, a float temperature and two
 * day/date strings, each exposed through an unchecked getter and setter.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class TempModel {
    public static final int $stable = 8;
    private int tempLength;
    private int tempNum;
    private float userTemp;
    /**
     * Both strings start as empty rather than null, so the getters return "" until a setter runs;
     * the field and its accessors keep the spelling temptDay.
     */
    private String temptDay = "";
    private String tempDate = "";

    public final String getTempDate() {
        return this.tempDate;
    }

    public final int getTempLength() {
        return this.tempLength;
    }

    public final int getTempNum() {
        return this.tempNum;
    }

    public final String getTemptDay() {
        return this.temptDay;
    }

    public final float getUserTemp() {
        return this.userTemp;
    }

    public final void setTempDate(String tempDate) {
        this.tempDate = tempDate;
    }

    public final void setTempLength(int tempLength) {
        this.tempLength = tempLength;
    }

    public final void setTempNum(int tempNum) {
        this.tempNum = tempNum;
    }

    public final void setTemptDay(String temptDay) {
        this.temptDay = temptDay;
    }

    public final void setUserTemp(float userTemp) {
        this.userTemp = userTemp;
    }
}
