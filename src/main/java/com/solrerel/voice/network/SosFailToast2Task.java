/*
 * Shows a toast from the str_sos_send_fail_2_txt format string, with the SOS alarm string filled
 * in as its argument, using the owner's service as context.
 */
package com.solrerel.voice.network;

import com.solrerel.voice.R;
import unnamed.ToastUtil;

class SosFailToast2Task implements Runnable {
    @Override
    public void run() {
        ToastUtil.show(
                owner.service,
                owner.service.getString(
                        R.string.str_sos_send_fail_2_txt,
                        owner.service.getString(R.string.str_sos_alarm_txt)));
    }

    final NetWorkerService$26 owner;

    SosFailToast2Task(NetWorkerService$26 owner) {
        this.owner = owner;
    }

}
