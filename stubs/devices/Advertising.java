// Stand-in for what the wristband, sound box, power bank and U-disk broadcast over the air while not
// yet bound: their Bluetooth LE advertising data (flags, complete local name, one 16-bit service UUID
// of those net.evdenex.app.telphone.core.BleManager scans for, and manufacturer data whose first two
// payload bytes are the capability code and next two the model, as unnamed.BleDevice.fillScanData
// reads them; the code is the key of the device's entry in its maker's ability table). Tests hand
// these bytes to Robolectric's Bluetooth LE scanner as scan records.
package devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Advertising {
    /** One advertising device: its address, the bytes it broadcasts and its signal strength. */
    public static final class Device {
        public final String address;
        public final String name;
        public final byte[] scanRecord;
        public final int rssi;
        /** The capability code, four hex digits. */
        public final String code;
        private final int serviceUuid16;
        private final int model;

        Device(String address, String name, int serviceUuid16, int code, int model, int rssi) {
            this.address = address;
            this.name = name;
            this.scanRecord = record(name, serviceUuid16, 0xD605, code, model);
            this.rssi = rssi;
            this.code = String.format("%04X", code);
            this.serviceUuid16 = serviceUuid16;
            this.model = model;
        }

        /** A device of the same kind at another address, under another name. */
        public Device at(String address, String name) {
            return new Device(address, name, serviceUuid16, Integer.parseInt(code, 16), model, rssi);
        }

        /** Another model of the same kind: another capability code. */
        public Device withCode(String code) {
            return new Device(address, name, serviceUuid16, Integer.parseInt(code, 16), model, rssi);
        }
    }

    public static final Device WRISTBAND = new Device("C0:11:22:33:44:01", "Wristband", 0xFEE7, 0x6B01, 1, -55);
    public static final Device SOUND_BOX = new Device("C0:11:22:33:44:02", "SoundBox", 0xFE04, 0x83B1, 2013, -60);
    public static final Device POWER_BANK = new Device("C0:11:22:33:44:03", "PowerBank", 0xC5A8, 0x5A01, 1, -70);
    public static final Device U_DISK = new Device("C0:11:22:33:44:04", "U-disk", 0xC5A8, 0x5A04, 1, -70);

    private Advertising() {
    }

    /** AD structures: length, type, data (Bluetooth Core Supplement, part A). */
    static byte[] record(String name, int serviceUuid16, int companyId, int code, int model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        structure(out, 0x01, new byte[]{0x06});
        structure(out, 0x03, new byte[]{(byte) serviceUuid16, (byte) (serviceUuid16 >> 8)});
        structure(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        structure(out, 0xFF, new byte[]{(byte) companyId, (byte) (companyId >> 8),
                (byte) (code >> 8), (byte) code, (byte) (model >> 8), (byte) model});
        return out.toByteArray();
    }

    private static void structure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }
}
