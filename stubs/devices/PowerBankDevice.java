// Stands in for the power bank (the Bluetooth power bank the app drives over protocol 2). The app
// writes 0xFE, type<<4 | (len+5), counter, 4 key bytes, len data bytes, sum of bytes 1.. ; the bank
// answers 0xFC, type<<4 | len, counter, len data bytes, sum of the bytes between, as
// unnamed.BleController.parseProtocol2Data reads it. Type 0 answers carry the state below; type 3
// sets a parameter (id, value) that a type 4 query (id) reads back; type 10 asks the firmware version.
package devices;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PowerBankDevice {

    public boolean charging;
    public boolean discharging = true;
    public boolean lightOpen;
    public boolean beepAlarm;
    public boolean flashAlarm;
    public boolean allowDischarging = true;
    public boolean allowAntiLost;
    public boolean allowBeepAlarm = true;
    public boolean allowFlashAlarm;
    public int voltage = 502;        // hundredths of a volt
    public int current = 120;        // hundredths of an ampere
    public int batteryPercent = 76;
    public int mwhTotal = 12345;
    public int workMode;             // 0 off, 1 night light, 2 fortification
    /** Parameters by id: 0 brightness, 1 sleep minutes, 16 charge limit, 17 and 18 discharge limits (tens of mA). */
    public final Map<Integer, Integer> params = new HashMap<>(Map.of(1, 30, 16, 100, 17, 50, 18, 200));
    public int versionMajor = 1;
    public int versionMinor = 7;
    private int counter = 1;

    /** The bank's entry in its maker's ability table (BleManager.saveDeviceAbilityJson), under its code. */
    public static String ability(String code) {
        return "\"0x" + code + "\":{\"category\":2,\"name\":\"Power bank\",\"identifier\":\"" + code
                + "\",\"type\":2,\"protocol\":2,\"payloadsize\":20,\"antiloss\":1,\"buzzer\":1,\"infopage\":1,\"radar\":1,\"secretary\":1,\"related\":1,"
                + "\"mpcaps\":{\"name\":\"Power bank\",\"model\":\"1\",\"charge\":1,\"discharge\":1,\"outputkey\":1,"
                + "\"beepkey\":1,\"lightkey\":1,\"connstatus\":1,\"balance\":1,\"voltage\":1,\"ampere\":1,\"watts\":1,\"capacity\":1}}";
    }

    /** Takes the bytes the app wrote and returns the bytes the bank notifies back. */
    public byte[] onWrite(byte[] w) {
        if (w.length < 8 || w[0] != (byte) 0xFE) {
            return new byte[0];
        }
        int type = (w[1] & 0xFF) >> 4;
        int len = (w[1] & 0x0F) - 5;
        byte[] data = new byte[Math.max(len, 0)];
        System.arraycopy(w, 7, data, 0, data.length);
        if (type == 2 && data.length >= 2) { // feature flag: id, on/off
            boolean on = data[1] == 1;
            switch (data[0]) {
                case 1: allowDischarging = on; discharging = on; break;
                case 2: allowAntiLost = on; break;
                case 3: allowBeepAlarm = on; break;
                case 4: allowFlashAlarm = on; break;
                case 5: lightOpen = on; break;
                case 7: beepAlarm = on; flashAlarm = false; break;
                default: break;
            }
        } else if (type == 3 && data.length >= 2 && data[0] == 0x17) { // work mode
            workMode = data[1] & 0xFF;
        } else if (type == 3 && data.length >= 2) {
            params.put(data[0] & 0xFF, data[1] & 0xFF);
        } else if (type == 4 && data.length >= 1 && data[0] != 0x17) {
            return frame(4, new byte[]{data[0], (byte) params.getOrDefault(data[0] & 0xFF, 0).intValue()});
        } else if (type == 10) {
            return frame(10, new byte[]{(byte) versionMajor, (byte) versionMinor});
        }
        if (type == 4 && data.length >= 1 && data[0] == 0x17 || type == 3 && data.length >= 1 && data[0] == 0x17) {
            byte[] mode = new byte[12];
            mode[0] = 0x17;
            mode[1] = (byte) workMode;
            return cat(frame(4, mode), state());
        }
        return state();
    }

    /** The type 0 state frame. */
    public byte[] state() {
        byte[] d = new byte[11];
        d[0] = (byte) ((charging ? 1 : 0) | (discharging ? 2 : 0) | (lightOpen ? 4 : 0) | (beepAlarm ? 8 : 0) | (flashAlarm ? 16 : 0));
        d[1] = (byte) ((allowDischarging ? 1 : 0) | (allowAntiLost ? 2 : 0) | (allowBeepAlarm ? 4 : 0) | (allowFlashAlarm ? 8 : 0));
        d[2] = (byte) voltage;
        d[3] = (byte) (voltage >> 8);
        d[4] = (byte) current;
        d[5] = (byte) (current >> 8);
        d[6] = (byte) batteryPercent;
        for (int i = 0; i < 4; i++) {
            d[7 + i] = (byte) (mwhTotal >> (8 * i));
        }
        return frame(0, d);
    }

    public byte[] frame(int type, byte[] data) {
        byte[] f = new byte[3 + data.length + 1];
        f[0] = (byte) 0xFC;
        f[1] = (byte) (type << 4 | data.length);
        f[2] = (byte) counter;
        counter = counter % 255 + 1;
        System.arraycopy(data, 0, f, 3, data.length);
        byte sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = sum;
        return f;
    }

    static byte[] cat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }
}
