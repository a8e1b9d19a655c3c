/*
 * An abstract connection listener whose four hooks have empty bodies, so a subclass overrides only
 * the events it needs.
 */
package net.evdenex.app.telphone.core;

public abstract class BleConnectCallback {

    public void onStartConnect(BleDevice device) {

    }

    public void onConnectFail(BleDevice device) {

    }

    public void onConnectSuccess(BleDevice device) {

    }

    public void onDisConnected(boolean isActiveDisConnected, BleDevice device) {

    }
}
