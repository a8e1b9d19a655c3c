package com.solrerel.voice.util;

import android.content.Context;

/**
 * Commands to the bound sub-account device over the TCP link (TcpMessageUtils), answered by the
 * device's reply.
 */
public final class DeviceCommandUtil {

    private DeviceCommandUtil() {
    }

    public interface ResultListener {
        void onResult(boolean isSuccess);
    }

    public interface ResponseListener {
        void onResponse(boolean isSuccess, String data);
    }

    public static void sendCommand(Context context, int type, Object data, ResultListener listener) {
        TcpMessageUtils.notifyWifiDeviceUpdate(context, type, data,
                listener == null ? null : listener::onResult);
    }

    /** Asks the device for data of the given type; the reply's state reaches the listener. */
    public static void requestData(Context context, int type, ResponseListener listener) {
        TcpMessageUtils.notifyWifiDeviceUpdate(context, type, null,
                listener == null ? null : ok -> listener.onResponse(ok, null));
    }
}
