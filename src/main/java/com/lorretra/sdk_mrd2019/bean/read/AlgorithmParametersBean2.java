/*
 * Holds eight integer thresholds for a step-counting algorithm as four lower/upper pairs. They are
 * filled either one at a time through the setters or all at once through the eight-argument
 * constructor, and read back through the getters. Values are stored exactly as given, and nothing
 * checks that a MIN value stays at or below its MAX partner.
 */
package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * <p>文件描述：独立计步算法</p>
 */
public class AlgorithmParametersBean2 extends MrdBean{

    /**
     * All eight fields start at 0, so after the no-argument constructor every pair reads as 0 to 0
     * until a setter runs.
     */
    private int MIN_AC;
    private int MAX_AC;
    // standard deviation
    private int MIN_WALK_SD;
    private int MAX_WALK_SD;
    // Ratio (percentage value)
    private int MIN_FF_AC;
    private int MAX_FF_AC;
    // Strong acceleration
    private int MIN_MOTION_AC;
    private int MAX_MOTION_AC;

    /**
     * Leaves every threshold at 0, so callers must set each pair before reading it.
     */
    public AlgorithmParametersBean2() {}


    public int getMAX_AC() {
        return MAX_AC;
    }

    public int getMAX_FF_AC() {
        return MAX_FF_AC;
    }

    public int getMAX_MOTION_AC() {
        return MAX_MOTION_AC;
    }

    public int getMAX_WALK_SD() {
        return MAX_WALK_SD;
    }

    public int getMIN_AC() {
        return MIN_AC;
    }

    public int getMIN_FF_AC() {
        return MIN_FF_AC;
    }

    public int getMIN_MOTION_AC() {
        return MIN_MOTION_AC;
    }

    public int getMIN_WALK_SD() {
        return MIN_WALK_SD;
    }

    public void setMAX_AC(int MAX_AC) {
        this.MAX_AC = MAX_AC;
    }

    public void setMAX_FF_AC(int MAX_FF_AC) {
        this.MAX_FF_AC = MAX_FF_AC;
    }

    public void setMAX_MOTION_AC(int MAX_MOTION_AC) {
        this.MAX_MOTION_AC = MAX_MOTION_AC;
    }

    public void setMAX_WALK_SD(int MAX_WALK_SD) {
        this.MAX_WALK_SD = MAX_WALK_SD;
    }

    public void setMIN_AC(int MIN_AC) {
        this.MIN_AC = MIN_AC;
    }

    public void setMIN_FF_AC(int MIN_FF_AC) {
        this.MIN_FF_AC = MIN_FF_AC;
    }

    public void setMIN_MOTION_AC(int MIN_MOTION_AC) {
        this.MIN_MOTION_AC = MIN_MOTION_AC;
    }

    public void setMIN_WALK_SD(int MIN_WALK_SD) {
        this.MIN_WALK_SD = MIN_WALK_SD;
    }

    /**
     * Every parameter is an int, so the compiler cannot catch swapped arguments. The order is MIN
     * then MAX for AC, WALK_SD, FF_AC and MOTION_AC, matching the declaration order above, so new
     * SleepModel-style positional mistakes here silently invert a pair.
     */
    public AlgorithmParametersBean2(int MIN_AC, int MAX_AC, int MIN_WALK_SD, int MAX_WALK_SD, int MIN_FF_AC, int MAX_FF_AC, int MIN_MOTION_AC, int MAX_MOTION_AC) {
        this.MIN_AC = MIN_AC;
        this.MAX_AC = MAX_AC;
        this.MIN_WALK_SD = MIN_WALK_SD;
        this.MAX_WALK_SD = MAX_WALK_SD;
        this.MIN_FF_AC = MIN_FF_AC;
        this.MAX_FF_AC = MAX_FF_AC;
        this.MIN_MOTION_AC = MIN_MOTION_AC;
        this.MAX_MOTION_AC = MAX_MOTION_AC;
    }
}
