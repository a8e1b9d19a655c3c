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
import java.util.function.BiFunction;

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
    public final List<String> songs = new ArrayList<>(Arrays.asList("Song One", "Song Two", "Song Three"));
    public final int[] songLengthsMs = {180000, 200000, 240000};
    public boolean bluetoothOn = true;   // the box's own Bluetooth (A2DP) side
    public int eqMode;                   // preset 0..6
    /** Sound settings by number (1-11: volumes, reverb, mic/music preset, switches); 9 is the effect in use. */
    public final int[] sound = {0, 8, 8, 8, 5, 0, 0, 0, 0, 0, 5, 5};
    /** Frequencies (10 kHz steps) the box can receive; a scan stores them as stations 1..n. */
    public final int[] onAir = {8800, 9390, 10170, 10680};
    public final List<Integer> stations = new ArrayList<>();
    public int station;                  // current station id, 0 none
    public final List<String> recordings = new ArrayList<>(Arrays.asList("REC0001", "REC0002"));
    public final List<String> notes = new ArrayList<>(Arrays.asList("", ""));
    /** When each recording began (yyyyMMddHHmmss) and its length in seconds. */
    public final List<String> recordTimes = new ArrayList<>(Arrays.asList("20260105093000", "20260106140000"));
    public final List<Integer> recordSeconds = new ArrayList<>(Arrays.asList(30, 90));
    public boolean recording;
    private long recordStart;
    public int recordQuality = 1;

    /** Takes the bytes the app wrote and returns the bytes the box notifies back. */
    public byte[] onWrite(byte[] written) {
        return onFrames(written, this::answer);
    }

    /** Splits what the app wrote into its frames and joins answer's reply to each command and its data. */
    static byte[] onFrames(byte[] written, BiFunction<Integer, byte[], byte[]> answer) {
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
                out.writeBytes(answer.apply(command, data));
            }
        }
        return out.toByteArray();
    }

    public byte[] answer(int command, byte[] data) {
        switch (command) {
            case 0x00: // switch mode
                int want = data.length > 0 ? data[0] & 0xFF : 0;
                if ((want == 3 || want == 7) && !tfCard) { // card playback and recording need the card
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
                return currentSong();
            case 0x03: { // list from..to: an answer to 3, one frame per entry, then 19
                int from = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : 1;
                int to = data.length >= 4 ? (data[2] & 0xFF) | (data[3] & 0xFF) << 8 : songs.size();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes(frame(0x03, 0x00));
                if (mode == 7) { // recordings, numbered from 0: 85 frames of id + name (29 characters) + note
                    for (int i = from; i <= Math.min(to, recordings.size() - 1); i++) {
                        out.writeBytes(frame(0x55, 0x00, recording(i)));
                    }
                } else { // the card's songs, numbered from 1: 4 frames in TF mode, 85 frames otherwise
                    for (int i = Math.max(from, 1); i <= Math.min(to, songs.size()); i++) {
                        out.writeBytes(frame(mode == 3 ? 0x04 : 0x55, 0x00, cat(le(i, 2), songs.get(i - 1).getBytes(StandardCharsets.UTF_16LE))));
                    }
                }
                out.writeBytes(frame(0x13, 0x00));
                return out.toByteArray();
            }
            case 0x01: // what is playing
                return currentSong();
            case 0x05: // volume set: 0, level; the box reports the level
                if (data.length >= 2) {
                    volume = data[1] & 0xFF;
                }
                return frame(0x05, 0x00, (byte) volume);
            case 0x09: // EQ preset
                if (data.length > 0) {
                    eqMode = data[0] & 0xFF;
                }
                return frame(0x09, 0x55, (byte) eqMode);
            case 0x0A:
                return frame(0x0A, 0x55, (byte) eqMode);
            case 0x0B: // one sound setting: number, value; reported back as 12
                if (data.length >= 2 && (data[0] & 0xFF) < sound.length) {
                    sound[data[0] & 0xFF] = data[1] & 0xFF;
                    return frame(0x0C, 0x00, data[0], data[1]);
                }
                return frame(0x0B, 0x00);
            case 0x0C: { // sound settings: 0 all of them, otherwise the one asked
                int which = data.length > 0 ? data[0] & 0xFF : 0;
                if (which != 0 && which < sound.length) {
                    return frame(0x0C, 0x00, (byte) which, (byte) sound[which]);
                }
                byte[] all = new byte[sound.length];
                for (int i = 1; i < sound.length; i++) {
                    all[i] = (byte) sound[i];
                }
                return frame(0x0C, 0x00, all);
            }
            case 0x0D: // cycle mode set
                if (data.length > 0) {
                    cycleMode = data[0] & 0xFF;
                }
                return frame(0x0D, 0x55, (byte) cycleMode);
            case 0x16: { // FM stations: 1 scans (stores what is on air), 0 lists; one 22 frame each, then 19
                if (data.length > 0 && data[0] == 1) {
                    stations.clear();
                    for (int f : onAir) {
                        stations.add(f);
                    }
                    station = stations.isEmpty() ? 0 : 1; // left tuned to the first one found
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < stations.size(); i++) {
                    out.writeBytes(frame(0x16, 0x00, cat(new byte[]{(byte) (i + 1)}, le(stations.get(i), 2))));
                }
                out.writeBytes(frame(0x13, 0x00));
                return out.toByteArray();
            }
            case 0x18: // tune to station id
                if (data.length > 0 && (data[0] & 0xFF) >= 1 && (data[0] & 0xFF) <= stations.size()) {
                    station = data[0] & 0xFF;
                    playing = true;
                }
                return currentStation();
            case 0x17: // current station: id, frequency
                return currentStation();
            case 0x36: // the box's Bluetooth on (1) / off (0)
                if (data.length > 0) {
                    bluetoothOn = data[0] == 1;
                }
                return frame(0x36, 0x55, (byte) (bluetoothOn ? 1 : 0));
            case 0x37:
                return frame(0x37, 0x55, (byte) (bluetoothOn ? 1 : 0));
            case 0x50: // start recording
                recording = true;
                recordStart = System.currentTimeMillis();
                return frame(0x50, 0x55);
            case 0x51:
            case 0x52: { // stop recording: the new file is reported as an 85 frame
                if (!recording) {
                    return frame(command, 0x00);
                }
                recording = false;
                recordings.add(String.format("REC%04d", recordings.size() + 1));
                notes.add("");
                recordTimes.add(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(recordStart)));
                recordSeconds.add((int) ((System.currentTimeMillis() - recordStart) / 1000));
                return cat(frame(command, 0x55), frame(0x55, 0x00, recording(recordings.size() - 1)));
            }
            case 0x53: // recording state: 2 recording, 1 ready; seconds
                return frame(0x53, 0x00, (byte) (recording ? 2 : 1), (byte) 0, (byte) 0);
            case 0x56: { // note of a recording: id + note; answered with id + name + note
                int id = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : -1;
                if (id < 0 || id >= recordings.size()) {
                    return frame(0x56, 0x00);
                }
                notes.set(id, new String(Arrays.copyOfRange(data, 2, data.length), StandardCharsets.UTF_16LE));
                return frame(0x56, 0x00, recording(id));
            }
            case 0x57: { // play recording id (lo, hi): accepted, then the recording now playing and the play state
                int id = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : -1;
                if (id < 0 || id >= recordings.size()) {
                    return frame(0x57, 0x00);
                }
                songIndex = id;
                positionMs = 0;
                playing = true;
                return cat(cat(frame(0x57, 0x55), currentSong()), frame(0x07, 0x00, (byte) 1));
            }
            case 0x58: { // delete a recording
                int id = data.length >= 2 ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8 : -1;
                if (id < 0 || id >= recordings.size()) {
                    return frame(0x58, 0x00);
                }
                recordings.remove(id);
                notes.remove(id);
                recordTimes.remove(id);
                recordSeconds.remove(id);
                return frame(0x58, 0x55);
            }
            case 0x54: { // search: 8, 2, 1, then the query text: begin (14 digits), shortest seconds (4), end (14),
                         // longest seconds (4), keyword; the recordings that fit, as a list answer
                String q = new String(Arrays.copyOfRange(data, Math.min(3, data.length), data.length), StandardCharsets.UTF_16LE);
                if (q.length() < 36) {
                    return frame(0x54, 0x00);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes(frame(0x54, 0x00));
                for (int i = 0; i < recordings.size(); i++) {
                    String at = recordTimes.get(i);
                    int seconds = recordSeconds.get(i);
                    if (at.compareTo(q.substring(0, 14)) >= 0 && at.compareTo(q.substring(18, 32)) <= 0
                            && seconds >= Integer.parseInt(q.substring(14, 18)) && seconds <= Integer.parseInt(q.substring(32, 36))
                            && (recordings.get(i) + notes.get(i)).contains(q.substring(36))) {
                        out.writeBytes(frame(0x55, 0x00, recording(i)));
                    }
                }
                out.writeBytes(frame(0x13, 0x00));
                return out.toByteArray();
            }
            case 0x5C: // record quality
                if (data.length > 0) {
                    recordQuality = data[0] & 0xFF;
                }
                return frame(0x5C, 0x55, (byte) recordQuality);
            case 0x5D:
                return frame(0x5D, 0x00, (byte) recordQuality);
            case 0x10: // play song id (lo, hi)
                if (data.length >= 2) {
                    int id = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                    if (id >= 1 && id <= songs.size()) {
                        songIndex = id - 1;
                        positionMs = 0;
                        playing = true;
                        return cat(frame(0x10, 0x55), currentSong());
                    }
                    return frame(0x10, 0x00);
                }
                return frame(0x10, 0x00);
            case 0x11: // previous (0) / next (1)
                if (data.length > 0 && data[0] == 0) {
                    songIndex = (songIndex + list() - 1) % list();
                } else {
                    songIndex = (songIndex + 1) % list();
                }
                positionMs = 0;
                return currentSong();
            case 0x06: // volume: 0 asks, otherwise sets
                if (data.length > 0 && data[0] != 0) {
                    volume = data[0] & 0xFF;
                }
                return frame(0x06, 0x55, (byte) volume);
            case 0x07: // play (1) / pause (0); without data a toggle; answered with the play state
                playing = data.length > 0 ? data[0] == 1 : !playing;
                return frame(0x07, 0x00, (byte) (playing ? 1 : 0));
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
            case 0x31: // length of the song or recording playing
                return frame(0x31, 0x00, le(mode == 7 ? recordSeconds.get(songIndex % recordings.size()) * 1000
                        : songLengthsMs[songIndex % songLengthsMs.length], 4));
            case 0x32: // position
                return frame(0x32, 0x00, le(positionMs, 4));
            case 0xDC: // LED: switch, mode, brightness, speed
                if (data.length >= 4) {
                    for (int i = 0; i < 4; i++) {
                        led[i] = data[i] & 0xFF;
                    }
                }
                return frame(0xDD, 0x00, (byte) led[0], (byte) led[1], (byte) led[2], (byte) led[3]);
            case 0xDD: // asked: the LED report (0x55) tells the app the box has one
                return frame(0xDD, 0x55, (byte) led[0], (byte) led[1], (byte) led[2], (byte) led[3]);
            default: // anything else: acknowledged with the data it carried
                return frame(command, 0x00, data);
        }
    }

    /** The song playing (ids from 1), or in record mode the recording (ids from 0). */
    private byte[] currentSong() {
        if (mode == 7) {
            return frame(0x02, 0x00, recording(songIndex % recordings.size()));
        }
        return frame(0x02, 0x00, cat(le(songIndex + 1, 2), songs.get(songIndex).getBytes(StandardCharsets.UTF_16LE)));
    }

    /** Station id (0: none stored) and the frequency tuned, in 10 kHz steps. */
    private byte[] currentStation() {
        int f = station > 0 ? stations.get(station - 1) : fmFrequency * 10;
        return frame(0x17, 0x00, cat(new byte[]{(byte) station}, le(f, 2)));
    }

    private int list() {
        return mode == 7 ? recordings.size() : songs.size();
    }

    /** Recording id: id (lo, hi), name (padded to 29 characters when a note follows), note. */
    private byte[] recording(int id) {
        StringBuilder name = new StringBuilder(recordings.get(id));
        while (!notes.get(id).isEmpty() && name.length() < 29) {
            name.append(' ');
        }
        return cat(le(id, 2), (name + notes.get(id)).getBytes(StandardCharsets.UTF_16LE));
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
