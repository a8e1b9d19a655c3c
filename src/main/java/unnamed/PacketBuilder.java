package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds a command frame in the layout BleController.parseFrames reads (packet size 0: the data
 * follows its own length):
 * 0xFE, 0x00, total-3, 0x00, then [body length lo, hi, command, 0, data length lo, hi, data...,
 * sum lo, hi] with 0xFE/0xFD/0xFC escaped as 0xFC 0x24/0x25/0x26, then 0xFD. The sum is the byte
 * sum of the body before it; the body length counts the body without the sum.
 */
public final class PacketBuilder {

    private PacketBuilder() {
    }

    public static byte[] build(byte command, byte[] data) {
        if (data == null) data = new byte[0];
        byte[] sub = new byte[6 + data.length + 2];
        int bodyLength = sub.length - 2;
        sub[0] = (byte) bodyLength;
        sub[1] = (byte) (bodyLength >> 8);
        sub[2] = command;
        sub[3] = 0;
        sub[4] = (byte) data.length;
        sub[5] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, sub, 6, data.length);
        int sum = 0;
        for (int i = 0; i < bodyLength; i++) sum += sub[i] & 0xFF;
        sub[sub.length - 2] = (byte) sum;
        sub[sub.length - 1] = (byte) (sum >> 8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte b : sub) {
            if (b == (byte) 0xFE || b == (byte) 0xFD || b == (byte) 0xFC) {
                body.write(0xFC);
                body.write(b == (byte) 0xFE ? 0x24 : b == (byte) 0xFD ? 0x25 : 0x26);
            } else {
                body.write(b);
            }
        }
        byte[] escaped = body.toByteArray();
        byte[] out = new byte[4 + escaped.length + 1];
        out[0] = (byte) 0xFE;
        out[2] = (byte) (out.length - 3);
        System.arraycopy(escaped, 0, out, 4, escaped.length);
        out[out.length - 1] = (byte) 0xFD;
        return out;
    }
}
