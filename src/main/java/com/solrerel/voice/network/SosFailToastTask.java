package com.solrerel.voice.network;

import com.solrerel.voice.R;
import com.solrerel.voice.util.ToastUtils;

class SosFailToastTask implements Runnable {
    @Override
    public void run() {
        ToastUtils.show(owner.service,
                owner.service.getString(R.string.str_sos_send_fail_txt,
                        owner.service.getString(R.string.str_sos_alarm_txt)));
    }

    final NetWorkerService$26 owner;

    SosFailToastTask(NetWorkerService$26 owner) {
        this.owner = owner;
    }

}
