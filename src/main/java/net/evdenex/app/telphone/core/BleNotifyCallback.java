/*
 * An abstract listener whose three notification hooks (intercom, power bank, alarm) have empty
 * bodies, so subclasses override only the ones they need.
 */
package net.evdenex.app.telphone.core;

public abstract class BleNotifyCallback {

    public void onIntercomNotify(BleDevice device, int batteryLevel, int volumeLevel, byte[] gattData) {

    }

    public void onMobilePowerNotify(BleDevice device, byte[] gattData) {

    }

    public void onAlarmNotify(BleDevice device, int value) {

    }
}
