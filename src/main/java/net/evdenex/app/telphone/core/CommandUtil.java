/*
 * Builds one framed protocol command from a command byte and optional parameter bytes, and splits
 * an int into two low-first bytes. completeCommand lays out a 3-byte prefix, a 7-byte header
 * (start marker, length, command, a zero byte, parameter count), the parameters, then a 2-byte sum
 * and an end marker. It then escapes any marker byte found between the two markers.
 */
package net.evdenex.app.telphone.core;

import java.util.Arrays;

public class CommandUtil {

    private static final int packetHead = 0xFE;
    private static final int packetTail = 0xFD;

    /**
     * 组成协议指令
     */
    public static byte[] completeCommand(byte cmd, byte[] param) {
        // A null parameter array is treated as empty, which gives a 13-byte frame before escaping.
        if (param == null) {
            param = new byte[]{};
        }
        byte[] head = new byte[7];
        // LEN(2B)
        int len = 6 + param.length;
        // LEN is 6 plus the parameter count, stored low byte first; for example 4 parameter bytes
        // give 10, stored as 0x0A, 0x00.
        head[0] = (byte) packetHead;
        head[1] = (byte) (len & 0xFF);
        head[2] = (byte) ((len >> 8) & 0xFF);
        // CMD(1B)
        head[3] = cmd;
        head[4] = (byte) (0 & 0xFF);
        // VALUE(2B)
        head[5] = (byte) (param.length & 0xFF);
        head[6] = (byte) ((param.length >> 8) & 0xFF);

        // SUM(2B)
        int sum = 0;
        // The sum covers header bytes 1 to 6 (not the 0xFE marker) plus every parameter byte, each
        // taken unsigned. It is stored low byte first in two bytes, so it wraps above 65535.
        for (int i = 1; i < head.length; i++) {
            sum += head[i] & 0xFF;
        }
        if (param.length > 0) {
            for (byte b : param) {
                sum += b & 0xFF;
            }
        }
        byte[] tail = new byte[3];
        tail[0] = (byte) (sum & 0xFF);
        tail[1] = (byte) ((sum >> 8) & 0xFF);
        tail[2] = (byte) (packetTail & 0xFF);

        // 前缀(3B): 0, 0, 总长度
        byte[] crc = new byte[3];
        Arrays.fill(crc, (byte) 0);
        // The third prefix byte is the unescaped frame length minus the 3 tail bytes, that is 10
        // plus the parameter count, kept to 8 bits.
        crc[2] = (byte) (((3 + 7 + param.length) & 0xFF) & 0xFF);

        len = crc.length + head.length + ((param.length > 0) ? param.length : 0) + tail.length;
        byte[] content = new byte[len];
        Arrays.fill(content, (byte) 0);
        System.arraycopy(crc, 0, content, 0, crc.length);
        System.arraycopy(head, 0, content, 3, head.length);
        int tmp = 3 + head.length;
        if (param.length > 0) {
            System.arraycopy(param, 0, content, tmp, param.length);
            tmp += param.length;
        }
        System.arraycopy(tail, 0, content, tmp, tail.length);


        int specCount = 0;
        // Counts 0xFE, 0xFD and 0xFC from index 4, just after the start marker, up to but not
        // including the final end marker; each one needs one extra byte.
        for (int i = 4; i < len - 1; i++) {
            if (content[i] == (byte) 0xFE
                    || content[i] == (byte) 0xFD
                    || content[i] == (byte) 0xFC) {
                specCount++;
            }
        }
        if (specCount > 0) {
            int len2 = len + specCount;
            byte[] content2 = new byte[len2];
            Arrays.fill(content2, (byte) 0);
            // head
            System.arraycopy(content, 0, content2, 0, 4);
            // The prefix length byte grows by one for each escaped byte.
            content2[2] = (byte) ((content[2] & 0xFF) + specCount);
            // tail
            content2[len2 - 1] = content[len - 1];
            // content2
            int offset = 4;
            // Each 0xFE, 0xFD or 0xFC becomes 0xFC followed by 0x24, 0x25 or 0x26; for example a
            // sum low byte of 0xFD is sent as 0xFC 0x25.
            for (int i = 4; i < len - 1; i++) {
                switch (content[i] & 0xff) {
                    case packetHead:
                        content2[offset++] = (byte) 0xFC;
                        content2[offset++] = (byte) 0x24;
                        break;
                    case packetTail:
                        content2[offset++] = (byte) 0xFC;
                        content2[offset++] = (byte) 0x25;
                        break;
                    case 0xFC:
                        content2[offset++] = (byte) 0xFC;
                        content2[offset++] = (byte) 0x26;
                        break;
                    default:
                        content2[offset++] = content[i];
                        break;
                }
            }
            return content2;
        }
        return content;
    }

    /**
     * Returns the low 16 bits of a, low byte first; for example 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] intToByte2(int a) {
        byte[] bs = new byte[2];
        bs[0] = (byte) (a & 0xFF);
        bs[1] = (byte) ((a & 0xFF00) >> 8);
        return bs;
    }
}
