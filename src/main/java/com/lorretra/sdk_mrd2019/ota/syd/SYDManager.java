/*
 * Runs a firmware update through the shared SYDPushManager instance and reports its progress to
 * the OTAListener. The constructor registers a listener with the manager. A start method then sets
 * the target address and firmware source and connects to the device. When the manager reports
 * state 1024, the push begins, and the push events that follow are translated into OTAEnum states.
 * onDestroy should be called once the update is no longer needed, to release the manager.
 */
package com.lorretra.sdk_mrd2019.ota.syd;

import android.content.Context;

import com.lorretra.sdk_mrd2019.ota.OTAEnum;
import com.lorretra.sdk_mrd2019.ota.OTAListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SYDManager {
    private OTAListener otaListener;
    private Context context;
    public SYDManager(final Context context, final OTAListener otaListener) {
        this.context = context;
        this.otaListener = otaListener;
        SYDPushManager.getInstance(context).initialize(new SYDListener() {
            @Override
            public void onStateChanged(int i) {
                if(i == 1024){
                    // Connecting alone does not send the firmware; sending starts only when this
                    // state arrives.
                    SYDPushManager.getInstance(context).startPush();
                }
            }

            @Override
            public void onProgressChanged(float progress) {
                otaListener.onProgress(progress);
            }

            @Override
            public void onSYDPushChanged(SYDPushType type) {
                // Push types other than these four produce no callback.
                switch (type){
                    case Start:
                        otaListener.onState(OTAEnum.DfuProcessStarting);
                        break;
                    case Successful:
                        otaListener.onState(OTAEnum.OTAComplete);
                        break;
                    case Error:
                        otaListener.onState(OTAEnum.OTAError);
                        break;
                    case ConnectDevice:
                        otaListener.onState(OTAEnum.DeviceConnecting);
                        break;
                }
            }
        });

    }

    public void onDestroy(){
        SYDPushManager.getInstance(context).destroy();
    }

    public void start(String address, String pathName,long size) {
        SYDPushManager.getInstance(context).setAddress(address);
        SYDPushManager.getInstance(context).setFile(new File(pathName),size);
        // The address and file must be set before connecting, because a successful connection
        // leads straight to the push.
        SYDPushManager.getInstance(context).connectDevice(address);
    }
    public void startAssets(String address, String otaAssets,long size) {
        SYDPushManager.getInstance(context).setAddress(address);
        try {
            // If the asset cannot be opened, OTAError is reported and no connection is attempted.
            InputStream open = context.getAssets().open(otaAssets);
            SYDPushManager.getInstance(context).setFile(open,size);
            SYDPushManager.getInstance(context).connectDevice(address);
        } catch (IOException e) {
            otaListener.onState(OTAEnum.OTAError);
        }
    }

}
