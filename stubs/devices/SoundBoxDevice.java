// Stands in for the sound box (the Bluetooth speaker the app drives over protocol 1): it takes the
// frames the app writes and answers with frames in the layout unnamed.BleController reads:
//   0xFE, 0x00, total-3, 0x00, cmdLen lo, cmdLen hi, command, packetSize, body..., sum lo, sum hi, 0xFD
// packetSize 2: body = status byte (0x55 report / 0x00 answer) + data; packetSize 0: body = data
// length (lo, hi) + data. 0xFE/0xFD/0xFC inside a frame are escaped as 0xFC 0x24/0x25/0x26.
// App frames are read the same way. State lives here; each answer comes from that state.
package devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundBoxDevice {

    public int mode;                 // 0 Bluetooth, 3 TF card, 5 FM, 7 record
    public boolean tfCard = true;
    public int volume = 8;
    public int battery = 80;
    public boolean playing;
    public int cycleMode;
    public int songIndex;            // index into songs
    public int positionMs;
    public int fmFrequency = 1017;   // 101.7 MHz in 0.1 MHz steps
    public final int[] led = {1, 0, 50, 50};
    public final List<String> songs = new ArrayList<>(Arrays.asList("Song One.mp3", "Song Two.mp3", "Song Three.mp3"));
    public final int[] songLengthsMs = {180000, 200000, 240000};

    /** Takes the bytes the app wrote and returns the bytes the box notifies back. */
    public byte[] onWrite(byte[] written) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 0;
        for (int i = 0; i < written.length; i++) {
            if (written[i] == (byte) 0xFD) {
                byte[] frame = unescape(Arrays.copyOfRange(written, start, i + 1));
                start = i + 1;
                if (frame.length < 10) {
                    continue;
                }
                int command = frame[6] & 0xFF;
                int size = frame[7] & 7;
                byte[] data = size == 2 ? Arrays.copyOfRange(frame, 9, frame.length - 3)
                        : Arrays.copyOfRange(frame, 10, frame.length - 3);
                out.writeBytes(answer(command, data));
            }
        }
        return out.toByteArray();
    }

    public byte[] answer(int command, byte[] data) {
        switch (command) {
            case 0x00: // switch mode
                int want = data.length > 0 ? data[0] & 0xFF : 0;
                if (want != 0 && want != 7 && !tfCard) {
                    return frame(0x00, 0x00, (byte) 0xAC);
                }
                mode = want;
                return frame(0x00, 0x00, (byte) mode);
            case 0x12: // state: mode, -, -, battery, -, protocol version, sub-version, -, features (bit 0 LED)
                return frame(0x12, 0x55, (byte) mode, (byte) 0, (byte) 0, (byte) battery, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 1);
            case 0x14:
            case 0x15: // TF card present
                return frame(command, 0x55, (byte) (tfCard ? 1 : 0));
            case 0x02: // current song: id (lo, hi) + name
                return frame(0x02, 0x00, cat(le(songIndex + 1, 2), songs.get(songIndex).getBytes(StandardCharsets.UTF_16LE)));
            case 0x03: { // song list from..to: an answer to 3, one 85 frame per song, then 19
                int from = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : 1;
                int to = data.length >= 4 ? (data[2] & 0xFF) | (data[3] & 0xFF) << 8 : songs.size();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes(frame(0x03, 0x00));
                for (int i = Math.max(from, 1); i <= Math.min(to, songs.size()); i++) {
                    out.writeBytes(frame(0x55, 0x00, cat(le(i, 2), songs.get(i - 1).getBytes(StandardCharsets.UTF_16LE))));
                }
                out.writeBytes(frame(0x13, 0x00));
                return out.toByteArray();
            }
            case 0x04: // previous
                songIndex = (songIndex + songs.size() - 1) % songs.size();
                positionMs = 0;
                return frame(0x02, 0x00, cat(le(songIndex + 1, 2), songs.get(songIndex).getBytes(StandardCharsets.UTF_16LE)));
            case 0x05: // next
            case 0x10:
                songIndex = (songIndex + 1) % songs.size();
                positionMs = 0;
                return frame(0x02, 0x00, cat(le(songIndex + 1, 2), songs.get(songIndex).getBytes(StandardCharsets.UTF_16LE)));
            case 0x06: // volume: 0 asks, otherwise sets
                if (data.length > 0 && data[0] != 0) {
                    volume = data[0] & 0xFF;
                }
                return frame(0x06, 0x55, (byte) volume);
            case 0x07: // play / pause toggle
                playing = !playing;
                return frame(0x08, 0x55, (byte) (playing ? 1 : 0));
            case 0x08: // play state
                return frame(0x08, 0x55, (byte) (playing ? 1 : 0));
            case 0x0E: // cycle mode: empty asks, otherwise sets
                if (data.length > 0) {
                    cycleMode = data[0] & 0xFF;
                }
                return frame(0x0E, 0x55, (byte) cycleMode);
            case 0x13: // FM frequency
                if (data.length >= 2) {
                    fmFrequency = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                }
                return frame(0x13, 0x55, le(fmFrequency, 2));
            case 0x31: // song length
                return frame(0x31, 0x00, le(songLengthsMs[songIndex % songLengthsMs.length], 4));
            case 0x32: // position
                return frame(0x32, 0x00, le(positionMs, 4));
            case 0xDC: // LED: switch, mode, brightness, speed
                if (data.length >= 4) {
                    for (int i = 0; i < 4; i++) {
                        led[i] = data[i] & 0xFF;
                    }
                }
                return frame(0xDD, 0x00, (byte) led[0], (byte) led[1], (byte) led[2], (byte) led[3]);
            case 0xDD:
                return frame(0xDD, 0x00, (byte) led[0], (byte) led[1], (byte) led[2], (byte) led[3]);
            default: // anything else: acknowledged with the data it carried
                return frame(command, 0x00, data);
        }
    }

    /** One answer frame in packetSize-2 layout. */
    public static byte[] frame(int command, int status, byte... data) {
        byte[] sub = new byte[5 + data.length + 2];
        sub[0] = (byte) (5 + data.length);
        sub[1] = (byte) ((5 + data.length) >> 8);
        sub[2] = (byte) command;
        sub[3] = 2;
        sub[4] = (byte) status;
        System.arraycopy(data, 0, sub, 5, data.length);
        int sum = 0;
        for (int i = 0; i < sub.length - 2; i++) {
            sum += sub[i] & 0xFF;
        }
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

    static byte[] unescape(byte[] f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < f.length; i++) {
            if (i >= 4 && i < f.length - 2 && f[i] == (byte) 0xFC && f[i + 1] >= 0x24 && f[i + 1] <= 0x26) {
                out.write(f[i + 1] == 0x24 ? 0xFE : f[i + 1] == 0x25 ? 0xFD : 0xFC);
                i++;
            } else {
                out.write(f[i]);
            }
        }
        return out.toByteArray();
    }

    static byte[] le(int value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
