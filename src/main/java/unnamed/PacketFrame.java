/*
 * Builds one command frame from a command byte and an optional n-byte payload, then escapes marker
 * bytes inside it. Unescaped, the frame is 13 + n bytes: three prefix bytes, a 0xFE start, a
 * six-byte header, the payload, a two-byte checksum and a 0xFD end.
 */
package unnamed;

import java.util.Arrays;

public abstract class PacketFrame {

    public static byte[] buildPacket(byte cmdCode, byte[] contentData) {
        // A null payload counts as empty, which gives a 13-byte frame.
        if (contentData == null) {
            contentData = new byte[0];
        }

        var body = new byte[7];
        body[0] = (byte) 0xFE;
        body[1] = (byte) (contentData.length + 6);
        body[2] = (byte) ((contentData.length + 6) >> 8);
        body[3] = cmdCode;
        body[4] = 0;
        body[5] = (byte) contentData.length;
        body[6] = (byte) (contentData.length >> 8);


        // Sums the six header bytes after 0xFE plus each payload byte as unsigned values, storing
        // the low 16 bits low byte first; command 0x01 with no payload gives 6 + 1 = 7, stored as
        // 07 00.
        int checkSum = 0;
        for (int i = 1; i < 7; ++i) {
            checkSum += body[i] & 0xFF;
        }
        if (contentData.length > 0) {
            for (byte b : contentData) {
                checkSum += b & 0xFF;
            }
        }

        var fcs = new byte[3];
        fcs[0] = (byte) checkSum;
        fcs[1] = (byte) (checkSum >> 8);
        fcs[2] = (byte) 0xFD;

        var bytesForReadSize = new byte[3];
        Arrays.fill(bytesForReadSize, (byte) 0);
        // The last prefix byte is the frame length after the prefix, 10 + n, e.g. 0x0A for an
        // empty payload.
        bytesForReadSize[2] = (byte) (10 + contentData.length & 0xFF);

        var frameBytes = new byte[13 + contentData.length];
        Arrays.fill(frameBytes, (byte) 0);

        System.arraycopy(bytesForReadSize, 0, frameBytes, 0, 3);
        System.arraycopy(body, 0, frameBytes, 3, 7);
        if (contentData.length > 0) {
            System.arraycopy(contentData, 0, frameBytes, 10, contentData.length);
            System.arraycopy(fcs, 0, frameBytes, 10 + contentData.length, 3);
        } else {
            System.arraycopy(fcs, 0, frameBytes, 10, 3);
        }

        // Count the bytes that collide with the frame markers (0xFC, 0xFD, 0xFE)
        var escapeCount = 0;
        // Only bytes between the start and end markers are examined, so both markers stay
        // unescaped.
        for (int i = 4; i < 12 + contentData.length; ++i) {
            var value = frameBytes[i];
            if (value == -2 || value == -3 || value == -4) {
                ++escapeCount;
            }
        }

        if (escapeCount == 0) {
            return frameBytes;
        }

        byte[] escapedFrame = new byte[13 + contentData.length + escapeCount];
        Arrays.fill(escapedFrame, (byte) 0);

        System.arraycopy(frameBytes, 0, escapedFrame, 0, 4);
        // Each escape adds one byte, so the prefix length grows by the escape count; the end byte
        // comes from the unescaped frame's last position.
        escapedFrame[2] = (byte) ((frameBytes[2] & 255) + escapeCount);
        escapedFrame[escapedFrame.length - 1] = frameBytes[escapedFrame.length - escapeCount - 1];

        var writeIndex = 4;

        // Replace each marker byte by 0xFC followed by an escape code
        for (int i = 4; i < 12 + contentData.length; ++i) {
            var value = frameBytes[i];
            // Each marker becomes 0xFC plus a code (hex): FC to FC 26, FD to FC 25, FE to FC 24; a
            // payload byte 0xFD thus takes two bytes.
            switch (value & 255) {
                case 252:
                    escapedFrame[writeIndex] = -4;
                    escapedFrame[writeIndex + 1] = 38;
                    writeIndex += 2;
                    break;
                case 253:
                    escapedFrame[writeIndex] = -4;
                    escapedFrame[writeIndex + 1] = 37;
                    writeIndex += 2;
                    break;
                case 254:
                    escapedFrame[writeIndex] = -4;
                    escapedFrame[writeIndex + 1] = 36;
                    writeIndex += 2;
                    break;
                default:
                    escapedFrame[writeIndex++] = value;
            }
        }

        return escapedFrame;
    }


}
