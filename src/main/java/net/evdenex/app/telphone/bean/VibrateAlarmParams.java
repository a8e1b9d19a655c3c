/*
 * Holds the vibration alarm settings as public fields: both alarms start off, with a delay of 600,
 * an interval of 30 and sensitivities of 3.
 */
package net.evdenex.app.telphone.bean;

/*defence force parms*/
public class VibrateAlarmParams {
    public boolean enableVibrateAlarm = false;
    public int alarmStartDelayTime = 600;
    public int vibrateDetectionIntervalTime = 30;
    public int vibrateSensitivity = 3;
    public boolean enableAntiLostDetectingVibration = false;
    public boolean enableAlarmLight = false;
    public boolean enableAlarmSound = false;
    public int antiLostVibrateSensitivity = 3;
}
