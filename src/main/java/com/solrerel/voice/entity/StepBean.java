/*
 * Mutable record of one step-count entry: eight integer counters and two day/date strings, each
 * with a plain getter and setter, plus a toString that prints every field. No setter checks its
 * input, so any range or sign rules are up to the callers that fill the object.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class StepBean {
    public static final int $stable = 8;
    /**
     * hisCount and hisLength are only stored and returned here; nothing in this class ties them to
     * the step fields or uses them in a calculation.
     */
    private int hisCount;
    private int hisLength;
    private int sportMode;
    private int stepCalorie;
    private int stepMileage;
    private int stepNum;
    private int stepTime;
    private int stepType;
    /**
     * Both strings start empty rather than null, so getStepDay and getStepDate return "" on a
     * fresh object until a setter runs; the setters still accept null.
     */
    private String stepDay = "";
    private String stepDate = "";

    public final int getHisCount() {
        return this.hisCount;
    }

    public final int getHisLength() {
        return this.hisLength;
    }

    public final int getSportMode() {
        return this.sportMode;
    }

    public final int getStepCalorie() {
        return this.stepCalorie;
    }

    public final String getStepDate() {
        return this.stepDate;
    }

    public final String getStepDay() {
        return this.stepDay;
    }

    public final int getStepMileage() {
        return this.stepMileage;
    }

    public final int getStepNum() {
        return this.stepNum;
    }

    public final int getStepTime() {
        return this.stepTime;
    }

    public final int getStepType() {
        return this.stepType;
    }

    public final void setHisCount(int hisCount) {
        this.hisCount = hisCount;
    }

    public final void setHisLength(int hisLength) {
        this.hisLength = hisLength;
    }

    public final void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public final void setStepCalorie(int stepCalorie) {
        this.stepCalorie = stepCalorie;
    }

    public final void setStepDate(String stepDate) {
        this.stepDate = stepDate;
    }

    public final void setStepDay(String stepDay) {
        this.stepDay = stepDay;
    }

    public final void setStepMileage(int stepMileage) {
        this.stepMileage = stepMileage;
    }

    public final void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public final void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public final void setStepType(int stepType) {
        this.stepType = stepType;
    }

    /**
     * Fields are printed in a different order from their declaration, with stepType and sportMode
     * ahead of stepNum, and the two strings are wrapped in single quotes, so a null one shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "StepBean(hisCount=" + this.hisCount + ", hisLength=" + this.hisLength + ", stepType=" + this.stepType + ", sportMode=" + this.sportMode + ", stepNum=" + this.stepNum + ", stepTime=" + this.stepTime + ", stepMileage=" + this.stepMileage + ", stepCalorie=" + this.stepCalorie + ", stepDay='" + this.stepDay + "', stepDate='" + this.stepDate + "')";
    }
}
