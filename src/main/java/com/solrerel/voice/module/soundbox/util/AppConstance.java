/*
 * Holds app-wide constants and mutable static state: request codes, message type ids, key strings,
 * plus globals for the EQ list, play state, product info, gain values and the connection flag. Of
 * these, only setNeedState is synchronized; every other field is read and written directly.
 */
package com.solrerel.voice.module.soundbox.util;

import com.solrerel.voice.module.soundbox.bean.EQBean;

import java.util.ArrayList;
import java.util.Random;

public class AppConstance {
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    // Message types
    public static final int MESSAGE_SIGNAL = 1;
    public static final int MESSAGE_POWER = 2;
    public static final int MESSAGE_MUSIC = 3;
    // Key names
    public static final String DEVICE_NAME = "Device Name";
    public static final String TOAST = "TOAST";
    public static final String TAG = "BlueM";
    public static final boolean D = true;

    public static ArrayList<EQBean> sEQList = new ArrayList<EQBean>();
    /**
     * -1 means no state has been set yet; BTRUtil.cGetMode records a TF play mode when this is 3
     * and a USB play mode when it is 1.
     */
    public static int sPlayState = -1;
    public static int sNeedState = -1;

    public static synchronized void setNeedState(
            int mNeedState) {
        AppConstance.sNeedState = mNeedState;
    }

    public static String productName = "";
    public static String productVersion = "";

    public static int sZengYiNum  = 0;

    public static int sWholeGain = 0;

    public static boolean isDeviceConnected = false;
    public static Random sRandom = new Random();
}
