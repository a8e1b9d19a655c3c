package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 单位：unit 0 公制 1 英制；tempUnit 0 摄氏 1 华氏。
 */
public class UnitBean extends MrdBean {
    public int unit;
    public int tempUnit;

    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public int getTempUnit() { return tempUnit; }
    public void setTempUnit(int tempUnit) { this.tempUnit = tempUnit; }
}
