// Stands in for a Wi-Fi device (the intercom behind a sub-account) while the app sets it up over
// BLE. It takes the protocol 1 frames the app writes (layout in SoundBoxDevice) and answers with
// frames in the layout unnamed.BleController reads:
//   app 120 [00]                    -> 0x78 its 24-byte serial, then 0x7A [3, 0] (send the Wi-Fi)
//   app 120 ssid(32) + pwd + 0      -> joins the network when it is in reach with that password:
//                                      0x7A [3, 1] (bind me by the serial), else 0x7A [2] (failed)
//   app 121 {"type":1,"random":k,"data":{"UUID":..,"webUrl":..}}
//                                   -> 0x7A [3, 3] when UUID is Base64 (the phone number XORed
//                                      with k, as ByteXorCipher writes it); it keeps neither field
//   app 120 [FF FF], 121 {"type":2}, 121 {} -> no answer
//   any other command               -> acknowledged with the data it carried, as SoundBoxDevice's
//                                      default branch does (the Bluetooth service's sync of a
//                                      connected device drops one that answers nothing)
// Tests feed its answers to the app as notifications of the device's characteristic.
package devices;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WifiDevice {

    /** 24 characters: the app binds the device by exactly these bytes. */
    public String serial = "WD0000000000000000000001";
    /** The networks in reach: SSID -> password ("" for an open one). */
    public final Map<String, String> networks = new LinkedHashMap<>();
    public String joinedSsid;

    /** Takes the bytes the app wrote and returns the bytes the device notifies back. */
    public byte[] onWrite(byte[] written) {
        return SoundBoxDevice.onFrames(written, this::answer);
    }

    public byte[] answer(int command, byte[] data) {
        if (command == 120 && data.length == 1 && data[0] == 0) {
            byte[] name = Arrays.copyOf(serial.getBytes(StandardCharsets.UTF_8), 24);
            return cat(SoundBoxDevice.frame(0x78, 0x00, name), status(3, 0));
        }
        if (command == 120 && data.length >= 33) {
            String ssid = text(Arrays.copyOfRange(data, 0, 32));
            String pwd = text(Arrays.copyOfRange(data, 32, data.length));
            if (pwd.equals(networks.get(ssid))) {
                joinedSsid = ssid;
                return status(3, 1);
            }
            return status(2);
        }
        if (command == 121 && joinedSsid != null) {
            try {
                JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
                if (message.optInt("type") == 1) {
                    Base64.getDecoder().decode(message.getJSONObject("data").getString("UUID"));
                    return status(3, 3);
                }
            } catch (Exception e) {
                return new byte[0];
            }
        }
        if (command != 120 && command != 121) {
            return SoundBoxDevice.frame(command, 0x00, data);
        }
        return new byte[0];
    }

    static byte[] status(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return SoundBoxDevice.frame(0x7A, 0x00, b);
    }

    /** Text up to its first 0 byte (the SSID is padded to 32 bytes, the password ends in 0). */
    static String text(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
