package com.lorretra.sdk_mrd2019.read;

/**
 * What a frame read from the band holds; Failure marks a frame of a known command that could
 * not be read.
 */
public enum MrdReadEnum {
    Failure,
    version, battery, brightness,
    FindLostDevice, HangUpPhone,
    DoNotDisturbCmd, Wrist, TimingHrTest, TimingTempTest, SettingUnit, Bp_Calibration, LightTime, HourSelect,
    SettingSportTarget, SportTarget, Dial_Index,
    FEMALE_DUE_INFO, FEMALE_MENSTRUATION, FEMALE_DUE_DATE, FEMALE_DUE_INFO_CLEAN,
    Step_realTime, StepSection_history_num, StepSection_history,
    SleepDay, SleepNum, SleepHistory,
    HrLast, HrNum, HrHistory, HrTest,
    BpLast, BpNum, BpHistory, BpTest,
    BoLast, BoNum, BoHistory, BoTest,
    TempLast, TempNum, TempHistory, TempTest,
    TestStop
}
