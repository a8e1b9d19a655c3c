package com.lorretra.sdk_mrd2019;

import android.content.Context;

import com.lorretra.sdk_mrd2019.read.MrdRead;
import com.lorretra.sdk_mrd2019.send.MrdSend;

/**
 * Entry of the band SDK: builds command frames (getMrdSend) and reads the band's frames
 * (getMrdRead).
 */
public final class Lorretra {
    private static final MrdSend MRD_SEND = new MrdSend();
    private static final MrdRead MRD_READ = new MrdRead();
    private static Context appContext;

    private Lorretra() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static MrdSend getMrdSend() {
        return MRD_SEND;
    }

    public static MrdRead getMrdRead() {
        return MRD_READ;
    }
}
