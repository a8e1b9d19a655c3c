// Stand-in backend (stands in for the app's server): reads and writes the fields of the app's
// protobuf message network/Payload.EvdenexMsg by hand (wire format, field numbers 1-15).
package backend;

import java.io.ByteArrayOutputStream;

public final class Proto {

    public static final int TO_USER = 1, TO_GROUP = 2, TO_SERVER = 3, TO_CLIENT = 4, TO_OWN_OTHER = 5,
            TO_ANONYMOUS = 6, TO_NON_FRIEND_BUSINESS = 7;
    public static final int CLIENT_REPLY = 1, SERVER_REPLY = 2, REQUEST_HISTORY = 13,
            REQUEST_HISTORY_WITH_DEV = 17;

    public long sourceId, sourceDeviceId, sourceGroupId, targetId, targetDeviceId;
    public long sessionIdLeast, sessionIdMost, timeStamp;
    public int targetType, partNumber, payloadType, payloadLen;
    public boolean isNRT, isPrivileged;
    public byte[] payloadBytes = new byte[0];

    public static Proto parse(byte[] b) {
        Proto m = new Proto();
        int[] p = {0};
        while (p[0] < b.length) {
            long key = varint(b, p);
            int field = (int) (key >>> 3), wire = (int) (key & 7);
            long v = 0;
            byte[] bytes = null;
            if (wire == 0) v = varint(b, p);
            else if (wire == 1) { v = fixed64(b, p[0]); p[0] += 8; }
            else if (wire == 5) { v = fixed32(b, p[0]); p[0] += 4; }
            else if (wire == 2) {
                int n = (int) varint(b, p);
                bytes = new byte[n];
                System.arraycopy(b, p[0], bytes, 0, n);
                p[0] += n;
            } else throw new IllegalArgumentException("wire type " + wire);
            switch (field) {
                case 1: m.sourceId = v; break;
                case 2: m.sourceDeviceId = v; break;
                case 3: m.sourceGroupId = v; break;
                case 4: m.targetType = (int) v; break;
                case 5: m.isNRT = v != 0; break;
                case 6: m.targetId = v; break;
                case 7: m.targetDeviceId = v; break;
                case 8: m.sessionIdLeast = v; break;
                case 9: m.sessionIdMost = v; break;
                case 10: m.partNumber = (int) v; break;
                case 11: m.timeStamp = v; break;
                case 12: m.payloadType = (int) v; break;
                case 13: m.payloadLen = (int) v; break;
                case 14: m.payloadBytes = bytes; break;
                case 15: m.isPrivileged = v != 0; break;
                default: break;
            }
        }
        return m;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        f64(o, 1, sourceId); f64(o, 2, sourceDeviceId); f64(o, 3, sourceGroupId);
        var(o, 4, targetType); var(o, 5, isNRT ? 1 : 0);
        f64(o, 6, targetId); f64(o, 7, targetDeviceId);
        f64(o, 8, sessionIdLeast); f64(o, 9, sessionIdMost);
        var(o, 10, partNumber & 0xFFFFFFFFL); f64(o, 11, timeStamp);
        var(o, 12, payloadType); var(o, 13, payloadLen & 0xFFFFFFFFL);
        if (payloadBytes.length > 0) {
            writeVarint(o, (14 << 3) | 2);
            writeVarint(o, payloadBytes.length);
            o.write(payloadBytes, 0, payloadBytes.length);
        }
        var(o, 15, isPrivileged ? 1 : 0);
        return o.toByteArray();
    }

    /** True when the top nibble of partNumber marks the last part of a message. */
    public boolean isLastPart() {
        return ((partNumber >>> 28) & 0xF) == 0xF;
    }

    private static void f64(ByteArrayOutputStream o, int field, long v) {
        if (v == 0) return;
        writeVarint(o, (field << 3) | 1);
        for (int i = 0; i < 8; i++) o.write((int) (v >>> (8 * i)));
    }

    private static void var(ByteArrayOutputStream o, int field, long v) {
        if (v == 0) return;
        writeVarint(o, field << 3);
        writeVarint(o, v);
    }

    private static void writeVarint(ByteArrayOutputStream o, long v) {
        while ((v & ~0x7FL) != 0) {
            o.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        o.write((int) v);
    }

    private static long varint(byte[] b, int[] p) {
        long r = 0;
        for (int s = 0; s < 64; s += 7) {
            int c = b[p[0]++] & 0xFF;
            r |= (long) (c & 0x7F) << s;
            if ((c & 0x80) == 0) break;
        }
        return r;
    }

    private static long fixed64(byte[] b, int i) {
        long r = 0;
        for (int k = 7; k >= 0; k--) r = (r << 8) | (b[i + k] & 0xFF);
        return r;
    }

    private static long fixed32(byte[] b, int i) {
        long r = 0;
        for (int k = 3; k >= 0; k--) r = (r << 8) | (b[i + k] & 0xFF);
        return r;
    }
}
