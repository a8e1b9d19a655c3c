/*
 * Shows a fixed Chinese toast saying recording is unavailable or held by another app.
 */
package com.solrerel.voice.network;

import unnamed.ToastUtil;

class RecordUnavailableToast implements Runnable {
    @Override
    public void run() {

        ToastUtil.show(owner.service, "录音功能不可用或被其它应用占用");
    }

    final NetWorkerService$29 owner;

    RecordUnavailableToast(NetWorkerService$29 owner) {
        this.owner = owner;
    }

}
