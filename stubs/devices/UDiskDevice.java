// Stands in for the Bluetooth U-disk (protocol 4: its owner, the users it authorises and its locks).
// The app writes 0xFE, n+3, seed, then cmd, sub and n data bytes XORed with (sum of the address bytes
// ^ seed), then the sum of bytes 1.. before the XOR; the disk answers 0xFC, n+3, seed, cmd, sub, n data
// bytes XORed the same way, and the sum of the plain bytes after the 0xFC, as
// unnamed.BleController.parseProtocol4Data reads it.
package devices;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

public class UDiskDevice {

    /** Permissions as the disk reports them: 1 administrator, 2 read-write, 3 read-only, 4 none, 5 no owner, 6 owner. */
    public long owner;
    public long currentUser;
    public int maxUsers = 30;
    public byte[] password = new byte[0];
    public boolean report;           // password protection
    public boolean pin;              // only a verified password opens the disk
    public boolean lockOnDisconnect;
    public boolean verified;
    public int defaultState = 5;     // as the app writes it: 5 read-write, 6 read-only, 3 none, 4 not set
    /** Authorised users by slot (1..maxUsers): uid, permission, validity. */
    public final long[] uids = new long[31];
    public final int[] permissions = new int[31];
    public final long[] validities = new long[31];
    private final int addressSum;
    private final Random random = new Random(7);

    public UDiskDevice(String address) {
        int sum = 0;
        for (String part : address.split(":")) {
            sum += Integer.parseInt(part, 16);
        }
        addressSum = sum;
    }

    /** The disk's entry in its maker's ability table (BleManager.saveDeviceAbilityJson), under its code. */
    public static String ability(String code) {
        return "\"0x" + code + "\":{\"category\":7,\"name\":\"U-disk\",\"identifier\":\"" + code
                + "\",\"type\":3,\"protocol\":4,\"payloadsize\":20,\"balance\":1,\"infopage\":1}";
    }

    /** Takes the bytes the app wrote and returns the frames the disk notifies back, one after another. */
    public byte[] onWrite(byte[] w) {
        if (w.length < 6 || w[0] != (byte) 0xFE) {
            return new byte[0];
        }
        int key = (addressSum ^ (w[2] & 0xFF)) & 0xFF;
        byte[] plain = w.clone();
        for (int i = 3; i < plain.length - 1; i++) {
            plain[i] ^= key;
        }
        int cmd = plain[3] & 0xFF;
        int sub = plain[4] & 0xFF;
        byte[] data = Arrays.copyOfRange(plain, 5, plain.length - 1);
        switch (cmd) {
            case 0:
                return sub == 0 ? state() : frame(0, 1, new byte[]{1, 0, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            case 1:
                return userList();
            case 4:
                if (sub == 1) {
                    owner = uid(data, 0);
                    currentUser = owner;
                } else {
                    owner = 0;
                    Arrays.fill(uids, 0);
                }
                return frame(4, sub, new byte[]{1});
            case 5:
                return frame(5, sub, new byte[]{(byte) (sub == 1 ? add(data) : delete(data[0] & 0xFF))});
            case 6:
                if (sub == 1) {
                    currentUser = uid(data, 0);
                    verified = false;
                } else if (sub == 3) {
                    verified = Arrays.equals(password, data);
                    return frame(6, 3, new byte[]{(byte) (verified ? 1 : 0)});
                }
                return frame(6, sub, new byte[]{1});
            case 7:
                if (sub == 1) {
                    lockOnDisconnect = data[0] == 1;
                } else if (sub == 3) {
                    defaultState = data[0] & 0xFF;
                }
                return frame(7, sub, new byte[]{1});
            case 8:
                if (sub == 1) {
                    password = data;
                } else if (sub == 3) {
                    report = data[0] == 1;
                } else if (sub == 4) {
                    pin = data[0] == 1;
                }
                return frame(8, sub, new byte[]{1});
            case 9:
                return frame(9, 0, new byte[]{88});
            default:
                return frame(cmd, sub, new byte[]{0});
        }
    }

    /** The current user's permission. */
    public int permission() {
        if (owner == 0) {
            return 5;
        }
        if (currentUser == owner) {
            return 6;
        }
        for (int slot = 1; slot <= maxUsers; slot++) {
            if (uids[slot] == currentUser && currentUser != 0) {
                return permissions[slot] & 0x7F;    // an added user is listed with 0x80 over its permission
            }
        }
        return 4;
    }

    private byte[] state() {
        int reported = defaultState == 5 ? 2 : defaultState == 6 ? 3 : defaultState == 3 ? 1 : 0;
        int flags = (lockOnDisconnect ? 0 : 1) | (report ? 2 : 0) | (pin ? 4 : 0) | (password.length > 0 ? 8 : 0);
        return frame(0, 0, new byte[]{1, (byte) maxUsers, 1, 2, 0, (byte) permission(), (byte) flags, (byte) reported, 2});
    }

    private byte[] userList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int slot = 1; slot <= maxUsers; slot++) {
            if (uids[slot] != 0) {
                byte[] entry = new byte[13];
                System.arraycopy(longBytes(uids[slot]), 0, entry, 0, 8);
                entry[8] = (byte) (0x80 | permissions[slot]);
                for (int i = 0; i < 4; i++) {
                    entry[9 + i] = (byte) (validities[slot] >> (24 - 8 * i));
                }
                out.writeBytes(frame(1, slot, entry));
            }
        }
        out.writeBytes(frame(1, 31, Arrays.copyOf(longBytes(owner), 13)));
        out.writeBytes(frame(1, 0, new byte[0]));
        return out.toByteArray();
    }

    private int add(byte[] data) {
        long uid = uid(data, 0);
        int slot = 0;
        for (int s = 1; s <= maxUsers && slot == 0; s++) {
            slot = uids[s] == uid ? s : 0;
        }
        for (int s = 1; s <= maxUsers && slot == 0; s++) {
            slot = uids[s] == 0 ? s : 0;
        }
        if (slot == 0) {
            return 0;
        }
        uids[slot] = uid;
        permissions[slot] = data[8] & 0xFF;
        validities[slot] = (data[9] & 0xFFL) << 24 | (data[10] & 0xFF) << 16 | (data[11] & 0xFF) << 8 | data[12] & 0xFF;
        return 1;
    }

    private int delete(int slot) {
        if (slot == 0) {              // the app asks for every user at once
            Arrays.fill(uids, 0);
            return 1;
        }
        if (slot < 1 || slot > maxUsers || uids[slot] == 0) {
            return 0;
        }
        uids[slot] = 0;
        return 1;
    }

    private static long uid(byte[] data, int from) {
        long v = 0;
        for (int i = 0; i < 8 && from + i < data.length; i++) {
            v = v << 8 | data[from + i] & 0xFF;
        }
        return v;
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> (56 - 8 * i));
        }
        return b;
    }

    /** One answer frame: 0xFC, n+3, seed, then cmd, sub, data XORed with the key, then the plain sum. */
    public byte[] frame(int cmd, int sub, byte[] data) {
        int seed = random.nextInt(255);
        int key = (addressSum ^ seed) & 0xFF;
        byte[] f = new byte[data.length + 6];
        f[0] = (byte) 0xFC;
        f[1] = (byte) (data.length + 3);
        f[2] = (byte) seed;
        f[3] = (byte) cmd;
        f[4] = (byte) sub;
        System.arraycopy(data, 0, f, 5, data.length);
        byte sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = sum;
        for (int i = 3; i < f.length - 1; i++) {
            f[i] ^= key;
        }
        return f;
    }
}
