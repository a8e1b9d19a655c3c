/*
 * Drives a fixed series of device requests, built by the Lorretra SDK and sent through the
 * BleController, one step at a time. startSync resets step to 0, sends at once and starts a 100 ms
 * timer. Each tick that sees no send in the last 100 ms calls sendNext, which bumps step and sends
 * again. All fields are read and written under this object's monitor, which the timer thread takes
 * too.
 */
package unnamed;

import android.util.Log;

import com.lorretra.sdk_mrd2019.Lorretra;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceSyncTask {
    public final String logTag = DeviceSyncTask.class.getName();

    public final BleController sender;

    public boolean syncing = false;
    /**
     * Set on every send; the timer only advances once more than 100 ms have passed since this
     * time.
     */
    public long lastSendTime = 0;

    /**
     * Values 0 to 18 select a request in sendCurrent; any higher value ends the sync.
     */
    public int step = 0;
    public Timer timer;

    public DeviceSyncTask(BleController sender) {
        this.sender = sender;
    }

    public final synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final synchronized void sendNext() {
        Log.e(logTag, "next");
        step++;
        sendCurrent();
    }

    public synchronized void stop() {
        cancelTimer();
        syncing = false;
    }

    public final synchronized void sendCurrent() {
        Log.e(logTag, "send=" + step);
        lastSendTime = System.currentTimeMillis();

        // Steps 4 to 18 form five groups that each repeat one request with arguments 0, 2 and 1,
        // in that order.
        switch (step) {
            // 运动目标
            case 0:  sender.sendBytes(Lorretra.getMrdSend().getSportTarget().getDatas());  break;
            // 运动数据
            case 1:  sender.sendBytes(Lorretra.getMrdSend().getStep(3).getDatas());  break;
            // 运动分段数量
            case 2:  sender.sendBytes(Lorretra.getMrdSend().getStepSectionNum().getDatas());  break;
            // 运动分段历史
            case 3:  sender.sendBytes(Lorretra.getMrdSend().getStepSectionHistroy().getDatas());  break;
            // 心率
            case 4:  sender.sendBytes(Lorretra.getMrdSend().getHrData(0).getDatas());  break;
            // 心率
            case 5:  sender.sendBytes(Lorretra.getMrdSend().getHrData(2).getDatas());  break;
            // 心率
            case 6:  sender.sendBytes(Lorretra.getMrdSend().getHrData(1).getDatas());  break;
            // 血压
            case 7:  sender.sendBytes(Lorretra.getMrdSend().getBpData(0).getDatas());  break;
            // 血压
            case 8:  sender.sendBytes(Lorretra.getMrdSend().getBpData(2).getDatas());  break;
            // 血压
            case 9:  sender.sendBytes(Lorretra.getMrdSend().getBpData(1).getDatas());  break;
            // 睡眠
            case 10:  sender.sendBytes(Lorretra.getMrdSend().getSleep(0).getDatas());  break;
            // 睡眠
            case 11:  sender.sendBytes(Lorretra.getMrdSend().getSleep(2).getDatas());  break;
            // 睡眠
            case 12:  sender.sendBytes(Lorretra.getMrdSend().getSleep(1).getDatas());  break;
            // 体温
            case 13:  sender.sendBytes(Lorretra.getMrdSend().getTempData(0).getDatas());  break;
            // 体温
            case 14:  sender.sendBytes(Lorretra.getMrdSend().getTempData(2).getDatas());  break;
            // 体温
            case 15:  sender.sendBytes(Lorretra.getMrdSend().getTempData(1).getDatas());  break;

            // 血氧
            case 16:  sender.sendBytes(Lorretra.getMrdSend().getBoData(0).getDatas());  break;
            // 血氧
            case 17:  sender.sendBytes(Lorretra.getMrdSend().getBoData(2).getDatas());  break;
            // 血氧
            case 18:  sender.sendBytes(Lorretra.getMrdSend().getBoData(1).getDatas());  break;

            // Reached once step passes 18: stops the timer and clears syncing, so a later
            // startSync starts again from step 0.
            default:
                cancelTimer();
                Log.e(logTag, "同步完成");
                syncing = false;
                break;
        }
    }

    public final synchronized void startTimer() {
        cancelTimer();
        final Timer t = new Timer();
        timer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DeviceSyncTask.this) {
                    // Comparing with t makes a tick from a replaced or cancelled timer do nothing;
                    // e.g. with lastSendTime 1000, a tick at 1100 waits and one at 1101 sends.
                    if (timer == t && lastSendTime + 100 < System.currentTimeMillis()) {
                        sendNext();
                    }
                }
            }
        }, 100, 100);
    }

    public synchronized void startSync() {
        Log.e(logTag, "sync");

        if (syncing) {
            return;
        }

        syncing = true;
        step = 0;

        sendCurrent();

        startTimer();
    }
}
