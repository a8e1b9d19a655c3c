/*
 * Pairs a Bluetooth device with an int state. Both fields are public and mutable.
 */
package com.solrerel.voice.module.soundbox.bean;

import android.bluetooth.BluetoothDevice;

public class PairedDevice {
	
	public BluetoothDevice device;

	public int state;

	public PairedDevice(BluetoothDevice device, int state) {
		this.device = device;
		this.state = state;
	}

}
