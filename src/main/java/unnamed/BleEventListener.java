package unnamed;

import com.lorretra.sdk_mrd2019.read.MrdReadEnum;

/**
 * What BleController hands a data listener: an event code, a read result, a command answer
 * (protocol 1: command and sub-command), a raw frame (protocol 2) or a sub-command frame
 * (protocol 4). Listeners override what they use.
 */
public abstract class BleEventListener {

    public void onEvent(BleDevice device, int event) {
    }

    public void onReadData(BleDevice device, MrdReadEnum readEnum, String json) {
    }

    public void onCommandData(BleDevice device, int cmd, int subCmd, byte[] data) {
    }

    public void onRawData(BleDevice device, int type, byte[] data) {
    }

    public void onSubData(BleDevice device, int cmd, int subCmd, byte[] data) {
    }
}
