package net.evdenex.app.telphone.core;

/**
 * 移动电源状态：充放电、灯、报警开关与电压/电流/电量，由设备状态包解析填入。
 */
public class PowerState {
    private boolean charing;          // 充电中
    private boolean disCharing;       // 放电中
    private boolean lightOpen;        // 照明灯
    private boolean beepAlarm;        // 蜂鸣报警
    private boolean flashAlarm;       // 闪光报警
    private boolean delayAlarm;       // 延时报警
    private boolean allowDisCharing;  // 允许放电
    private boolean allowAntiLost;    // 允许防丢
    private boolean allowBeepAlarm;   // 允许蜂鸣报警
    private boolean allowFlashAlarm;  // 允许闪光报警
    private boolean bindings;         // 已绑定
    private int mVoltage;             // 电压
    private int mElectricity;         // 电流
    private int mBatteryP;            // 电量百分比
    private int mMwhCumulant;         // 累计电量

    public void copyFrom(PowerState o) {
        charing = o.charing;
        disCharing = o.disCharing;
        lightOpen = o.lightOpen;
        beepAlarm = o.beepAlarm;
        flashAlarm = o.flashAlarm;
        delayAlarm = o.delayAlarm;
        allowDisCharing = o.allowDisCharing;
        allowAntiLost = o.allowAntiLost;
        allowBeepAlarm = o.allowBeepAlarm;
        allowFlashAlarm = o.allowFlashAlarm;
        bindings = o.bindings;
        mVoltage = o.mVoltage;
        mElectricity = o.mElectricity;
        mBatteryP = o.mBatteryP;
        mMwhCumulant = o.mMwhCumulant;
    }

    public boolean isCharing() { return charing; }
    public void setCharing(boolean charing) { this.charing = charing; }
    public boolean isDisCharing() { return disCharing; }
    public void setDisCharing(boolean disCharing) { this.disCharing = disCharing; }
    public boolean isLightOpen() { return lightOpen; }
    public void setLightOpen(boolean lightOpen) { this.lightOpen = lightOpen; }
    public boolean isBeepAlarm() { return beepAlarm; }
    public void setBeepAlarm(boolean beepAlarm) { this.beepAlarm = beepAlarm; }
    public boolean isFlashAlarm() { return flashAlarm; }
    public void setFlashAlarm(boolean flashAlarm) { this.flashAlarm = flashAlarm; }
    public boolean isDelayAlarm() { return delayAlarm; }
    public void setDelayAlarm(boolean delayAlarm) { this.delayAlarm = delayAlarm; }
    public boolean isAllowDisCharing() { return allowDisCharing; }
    public void setAllowDisCharing(boolean allowDisCharing) { this.allowDisCharing = allowDisCharing; }
    public boolean isAllowAntiLost() { return allowAntiLost; }
    public void setAllowAntiLost(boolean allowAntiLost) { this.allowAntiLost = allowAntiLost; }
    public boolean isAllowBeepAlarm() { return allowBeepAlarm; }
    public void setAllowBeepAlarm(boolean allowBeepAlarm) { this.allowBeepAlarm = allowBeepAlarm; }
    public boolean isAllowFlashAlarm() { return allowFlashAlarm; }
    public void setAllowFlashAlarm(boolean allowFlashAlarm) { this.allowFlashAlarm = allowFlashAlarm; }
    public boolean isBindings() { return bindings; }
    public void setBindings(boolean bindings) { this.bindings = bindings; }
    public int getmVoltage() { return mVoltage; }
    public void setmVoltage(int mVoltage) { this.mVoltage = mVoltage; }
    public int getmElectricity() { return mElectricity; }
    public void setmElectricity(int mElectricity) { this.mElectricity = mElectricity; }
    public int getmBatteryP() { return mBatteryP; }
    public void setmBatteryP(int mBatteryP) { this.mBatteryP = mBatteryP; }
    public int getmMwhCumulant() { return mMwhCumulant; }
    public void setmMwhCumulant(int mMwhCumulant) { this.mMwhCumulant = mMwhCumulant; }

    @Override
    public String toString() {
        return "PowerState{charing=" + charing + ", disCharing=" + disCharing + ", lightOpen=" + lightOpen
                + ", beepAlarm=" + beepAlarm + ", flashAlarm=" + flashAlarm + ", delayAlarm=" + delayAlarm
                + ", allowDisCharing=" + allowDisCharing + ", allowAntiLost=" + allowAntiLost
                + ", allowBeepAlarm=" + allowBeepAlarm + ", allowFlashAlarm=" + allowFlashAlarm
                + ", bindings=" + bindings + ", voltage=" + mVoltage + ", electricity=" + mElectricity
                + ", batteryP=" + mBatteryP + ", mwhCumulant=" + mMwhCumulant + '}';
    }
}
