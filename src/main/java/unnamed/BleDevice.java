package unnamed;

import android.util.SparseArray;

import com.solrerel.voice.EvdenexIMApp;

import net.evdenex.app.telphone.core.BleManager;

/**
 * A Bluetooth device as the scanner and BleManager see it: name, address, signal, and what its
 * advertised manufacturer data says (ability code, model, protocol type).
 */
public class BleDevice {

    private String name;
    private String address;
    private int rssi;
    /** Protocol type: -1001 power bank (protocols 2 and 4), -2001 / -3001 / -3501 protocol 1, -4001 protocol 3. */
    private int type;
    private int model;
    /** Ability code: the key of the device's entry in the ability table, uppercase hex. */
    private String code;
    /** Model code as four hex digits, e.g. "0002". */
    private String modelCode;
    /** Where a screen has it: "ble_connected" (already the app's), "temp_ble_connect" (connected just for setup). */
    private String state;

    /**
     * Reads the manufacturer data under key (uppercase hex, e.g. "4E4D"): bytes 0-1 are the
     * ability code, bytes 2-3 the model. Chip key "4E4D" marks the -2001 family; under any other
     * key the type is the one of the protocol the ability table gives the code.
     */
    public BleDevice fillScanData(BleDevice device, String key, SparseArray<byte[]> data) {
        if (key == null || data == null) {
            return device;
        }
        byte[] payload = data.get(Integer.parseInt(key, 16));
        if ("4E4D".equals(key)) {
            device.setType(-2001);
        }
        if (payload != null && payload.length >= 2) {
            device.setCode(String.format("%02X%02X", payload[0], payload[1]));
            if (!"4E4D".equals(key)) {
                switch (BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getDeviceAbility(device.getCode()).getProtocol()) {
                    case 1: device.setType(-2001); break;
                    case 2: case 4: device.setType(-1001); break;
                    case 3: device.setType(-4001); break;
                }
            }
        }
        if (payload != null && payload.length >= 4) {
            device.setModel(((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF));
            device.modelCode = String.format("%02X%02X", payload[2], payload[3]);
        }
        return device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceType() {
        return type;
    }

    public void setDeviceType(int type) {
        this.type = type;
    }

    public int getProtocolType() {
        return type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCapabilityId() {
        return code;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "BleDevice{name='" + name + "', address='" + address + "', rssi=" + rssi + ", type=" + type
                + ", model=" + model + ", code='" + code + "', modelCode='" + modelCode + "'}";
    }
}
