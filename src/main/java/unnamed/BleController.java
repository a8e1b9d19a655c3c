/*
 * Drives one BLE device over one of four wire protocols. The protocol comes from the device
 * ability when the device has a code, and from its protocol type otherwise. Incoming bytes enter
 * dispatchPacket, which hands them to the matching parser; each parser checks framing and
 * checksums, updates the public state fields, braceletInfo or powerState, and then notifies the
 * BleEventListener list. Outgoing commands use the sender of the same protocol (sendRawCommand and
 * sendCommandBatch, sendCommand, sendBytes, sendEncrypted), and each sender returns true without
 * writing when the device speaks another protocol. Batches run in order on a single-thread
 * executor, and most multi-frame writes pause 50 ms between frames.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.solrerel.voice.util.PreferenceStore;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.read.BpCalibrationBean;
import com.lorretra.sdk_mrd2019.bean.read.DialIndexBean;
import com.lorretra.sdk_mrd2019.bean.read.FemalePhysiologyInfoBean;
import com.lorretra.sdk_mrd2019.bean.read.GetSportTargetBean;
import com.lorretra.sdk_mrd2019.bean.read.MrdFindLostDevice;
import com.lorretra.sdk_mrd2019.bean.read.UnitBean;
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb;
import com.lorretra.sdk_mrd2019.bean.send.SystemEnum;
import com.lorretra.sdk_mrd2019.read.MrdReadEnum;
import com.lorretra.sdk_mrd2019.read.MrdReadRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import net.evdenex.app.telphone.bean.BraceletInfo;
import net.evdenex.app.telphone.bean.TimingTest;
import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.PowerState;
import net.evdenex.app.telphone.core.SongBean;

import org.json.JSONObject;

public class BleController {

    /**
     * Owns the link: connection checks, writes, disconnects, the Android context and the current
     * user id all come from it.
     */
    public final BleManager bleManager;

    /**
     * Outgoing data the protocol 2 parser hands out on request, from offsets 8 and 16, with
     * bufferLength as its filled length; the parser zero-fills it once the exchange ends or the
     * stored length is too short.
     */
    public final byte[] rxBuffer = new byte[32];
    /**
     * Collects a protocol 2 device name sent in two 12-byte parts, the first at offset 0 and the
     * second at offset 12; the name ends at the first zero byte.
     */
    public final byte[] nameBuffer = new byte[32];
    public int bufferLength = 0;
    /**
     * Gate for sendCommand: it refuses to write while this is false and clears it for the duration
     * of a write; protocol 2 answers of types 0, 2, 3, 4 and 10 and most type 12 answers set it
     * again.
     */
    public boolean sendReady = true;
    /**
     * Sequence byte of each protocol 2 frame; it advances only after a successful write and runs
     * from 1 to 255, wrapping from 255 back to 1.
     */
    public int commandCounter = 1;
    /**
     * Value of a fresh CRC32; its four low bytes, least significant first, fill bytes 3 to 6 of
     * every protocol 2 frame.
     */
    public final long crcSeed;

    /**
     * Consecutive failed writes through sendFrameTracked or sendBytes; any success resets it, and
     * the tenth failure in a row disconnects the device and resets it.
     */
    public int sendFailCount = 0;

    /**
     * Classic Bluetooth address of a protocol 1 device, taken from six reversed bytes of variable
     * 33 and written as hex.
     */
    public String btMacAddress;

    /**
     * Song list entries from protocol 1 variable 85, filled page by page; its size decides whether
     * an entry that arrives without an opened page is accepted.
     */
    public List<SongBean> songList;
    /**
     * Playlist entries from protocol 1 variable 4.
     */
    public List<SongBean> playlistSongs;
    /**
     * Entries from protocol 1 variable 22, whose name field holds a dotted version number rather
     * than a title.
     */
    public List<SongBean> songInfoList;
    /**
     * Capabilities looked up by the device code; whenever the device has a code, its protocol
     * number picks both the parser and the sender.
     */
    public BleDeviceAbility bleAbility;
    public String deviceAddress;
    /**
     * Device this controller was built for; its code, protocol type and device type decide
     * protocol and Wi-Fi handling.
     */
    public BleDevice deviceInfo;

    /**
     * Cache of the protocol 3 settings answered through parseReadData; null or -1 means not yet
     * read, which is what syncSettings checks before asking the watch.
     */
    public final BraceletInfo braceletInfo = new BraceletInfo();
    /**
     * Runs command batches one at a time in submission order, so frames from two batches never
     * interleave.
     */
    public final ExecutorService executor;

    /**
     * Mode byte reported by protocol 1 variables 0 and 18; the values 3 and 7 decide whether
     * variables 2, 7 and 8 describe a dial or a song and play mode.
     */
    public byte lastCommand;
    /**
     * Power bank state decoded by parseBatteryInfo from protocol 2 type 0 frames.
     */
    public PowerState powerState;

    public String deviceName;
    public String firmwareVersion;
    public String wifiVersion;
    /**
     * Value of protocol 2 type 4, sub type 1 answers, logged as minutes.
     */
    public int sleepMinutes;
    /**
     * Raw values of protocol 2 type 4 answers with sub types 16, 17 and 18, as asked for by
     * queryMode16 to queryMode18; -1 until answered.
     */
    public int cmd16Value;
    public int cmd17Value;
    public int cmd18Value;
    /**
     * Battery percentage from whichever protocol reported it last; -1 until the first report.
     */
    public int batteryLevel;
    /**
     * Interval from protocol 1 variable 59, set to 0 once a reset command has been written.
     */
    public int reportInterval = 0;

    /**
     * Protocol 1 variable 74: hasFlag74 records that a flagged answer came, and the flag is on for
     * a non-zero first byte.
     */
    public boolean flag74Enabled;
    public boolean hasFlag74;
    public boolean wifiSettingFlag;
    public int wifiSetting;
    /**
     * Protocol 1 variable 203 sets featureFlagA from a non-zero first byte; featureFlagC and
     * ledEnabled come from bits 1 and 0 of the feature byte of variable 18.
     */
    public boolean featureFlagA;
    public boolean featureFlagC;
    public boolean ledEnabled;
    public boolean extraFlag;
    /**
     * Set by protocol 1 variables 3, 81 and 84 so that the next variable 85 entry is accepted even
     * when the song list holds a whole number of 20-entry pages.
     */
    public boolean awaitingSongList;
    /**
     * Set when a protocol 4 device answers 6/3 with 1, together with passwordVerified.
     */
    public boolean userSwitchDone;
    /**
     * True when the high nibble of the version byte of protocol 1 variable 18 is 8.
     */
    public boolean radarFlag;
    /**
     * Protocol 1 variable 76: on when its first byte is zero, the reverse of variable 74.
     */
    public boolean hasFlag76;
    public boolean flag76Enabled;
    /** A protocol 4 device (U-disk) accepted the password (answer 6/3). */
    public boolean passwordVerified;

    /**
     * Version byte of protocol 1 variable 18, default 1; subVersion comes from the next byte and
     * is forced to 2 by variable 74.
     */
    public int protocolVersion;
    public int subVersion;
    /**
     * Dial index: 1 after a flagged variable 16 answer, otherwise the first byte of variable 7 or
     * 8 while lastCommand is 3.
     */
    public int dialIndex;
    /**
     * First data byte of protocol 1 variables 5 and 6, or the second byte of variable 12 when the
     * first is 2.
     */
    public int selectedValue;
    /**
     * Position of the song now playing, from protocol 1 variable 2 in mode 7; -1 when none.
     */
    public int currentIndex;
    public int currentSongId;
    /**
     * Play mode from protocol 1 variable 7 or 8 while lastCommand is 7; with 1, reaching the end
     * of songList writes command 7 with a zero byte and clears the current song.
     */
    public int playMode;
    public byte lastFormat;
    /**
     * Set from the first byte of variable 5 or 6 when its second byte is 1; default 10.
     */
    public int dataInterval;
    /**
     * Song id and name from protocol 1 variable 2 while lastCommand is 3.
     */
    public int pendingSongId;
    public int pendingSongIndex;
    public int songIndex;
    public String songName;
    public String songTitle;

    /**
     * Every numeric field that starts at -1 and every string that starts empty means not reported
     * yet. deviceInfo must not be null, since its address and code are read at once.
     */
    public BleController(BleManager bleManager, BleDevice deviceInfo) {
        this.bleManager = bleManager;

        powerState = new PowerState();
        lastCommand = -1;
        deviceName = "";
        firmwareVersion = "";
        wifiVersion = "";
        sleepMinutes = -1;
        cmd16Value = -1;
        cmd17Value = -1;
        cmd18Value = -1;
        batteryLevel = -1;
        dialIndex = -1;
        selectedValue = -1;
        dataInterval = 10;
        protocolVersion = 1;
        subVersion = 2;
        lastFormat = -1;
        currentSongId = -1;
        pendingSongId = -1;
        pendingSongIndex = -1;
        songName = "";
        songTitle = "";
        songIndex = -1;
        currentIndex = -1;
        playMode = -1;

        executor = Executors.newSingleThreadExecutor();

        crcSeed = new CRC32().getValue();

        deviceAddress = deviceInfo.getAddress();
        this.deviceInfo = deviceInfo;
        bleAbility = bleManager.getDeviceAbility(deviceInfo.getCode());
    }

    /**
     * Static twin of the framing in parseProtocol1Data: it splits the input on 0xFD terminators,
     * checks each frame's length byte, undoes byte stuffing, then gives the listener the variable
     * byte and the payload without touching any controller state. For input 01 02 FD 03 04 05 FD
     * 06, the frames are the first three bytes and the next four; the trailing 06 has no
     * terminator and is dropped.
     */
    public static void parseFrames(byte[] data, PacketListener listener) {
        int startPos = 0;

        ArrayList<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == -3) {
                packets.add(Arrays.copyOfRange(data, startPos, i + 1));
                startPos = i + 1;
            }
        }

        for (byte[] packet : packets) {
            // Frames shorter than 3 bytes have no length byte and are skipped.
            if (packet.length < 3) {
                continue;
            }

            // Byte 2 must count the bytes after it, so a 12-byte frame needs 9 there; frames that
            // fail are skipped.
            if ((packet[2] & 255) != packet.length - 3) {
                String lengthError = "whole data package length verification failed! " + (packet[2] & 255) + " != " + (packet.length - 3);
                continue;
            }
            int escapeCount = 0;

            // Count escape sequences (0xFC followed by 0x24..0x26)
            for (int i = 4; i < packet.length - 1; i++) {
                // A 0xFC at the position just before the trailer is not counted, so a counted pair
                // never reaches into the trailer byte.
                if (i < packet.length - 2 &&
                        packet[i] == -4) {
                    byte next = packet[i + 1];
                    if (next == 36 || next == 37 || next == 38) {
                        escapeCount++;
                    }
                }
            }
            // Each stuffed pair becomes one byte: FC 24 becomes FE, FC 25 becomes FD and FC 26
            // becomes FC, while the four header bytes and the trailer are copied as they are. A
            // 10-byte frame with FC 25 at offsets 5 and 6 becomes 9 bytes with FD at offset 5.
            if (escapeCount > 0) {
                byte[] tmp = new byte[packet.length - escapeCount];
                Arrays.fill(tmp, (byte) 0);
                System.arraycopy(packet, 0, tmp, 0, 4);
                tmp[tmp.length - 1] = packet[packet.length - 1];
                int src = 4;
                for (int j = 4; src < packet.length - 1 && j < tmp.length - 1; j++) {
                    byte current = packet[src];
                    if (current == -4) {
                        int nextIndex = src + 1;
                        switch (packet[nextIndex]) {
                            case 36:
                                tmp[j] = -2;
                                break;
                            case 37:
                                tmp[j] = -3;
                                break;
                            case 38:
                                tmp[j] = -4;
                                break;
                            // A 0xFC followed by any other byte is kept, and the byte after it is
                            // read on the next pass.
                            default:
                                tmp[j] = current;
                                src = nextIndex;
                                continue;
                        }
                        src += 2;
                    } else {
                        tmp[j] = current;
                        src++;
                    }
                }
                packet = tmp;
            }

            // The body drops the four header bytes and the trailer.
            byte[] sub = Arrays.copyOfRange(packet, 4, packet.length - 1);

            String subHex = "" + ByteUtils.toHex(sub, true);

            // Command is little-endian in the first two body bytes, so 08 00 gives 8.
            int command = ((sub[1] & 255) << 8) | (sub[0] & 255);
            int variable = sub[2] & 255;
            byte packetSize = sub[3];
            // The low three bits of the size byte choose the layout and bits 3 and 4 give
            // unitSize: 0x0A gives layout 2 and unit size 1.
            int lengthBits = packetSize & 7;
            int unitSize = 3 & (packetSize & 255) >> 3;

            // The last two body bytes form number, little-endian, and total is the byte sum of
            // everything before them; both only go into the describe string.
            int number = (sub[sub.length - 1] << 8 & 65280) | (sub[sub.length - 2] & 255);
            int total = 0;
            for (int i = 0; i < sub.length - 2; i++) {
                total += sub[i] & 255;
            }

            String describe = String.format(Locale.getDefault(),
                    "",
                    Integer.valueOf(command), Integer.valueOf(variable),
                    Byte.valueOf(packetSize),
                    Integer.valueOf(lengthBits),
                    Integer.valueOf(unitSize),
                    Integer.valueOf(number), Integer.valueOf(total));

            byte[] newData = null;

            // Layout 0 carries a 16-bit little-endian length in body bytes 4 and 5 and data from
            // byte 6; a length of 0 yields no data.
            if (lengthBits == 0) {
                int length = ((sub[5] & 255) << 8) | (sub[4] & 255);
                if (length > 0) {
                    newData = Arrays.copyOfRange(sub, 6, sub.length - 2);
                }
            } else if (lengthBits == 2) {
                int fm = sub[4] & 255;
                newData = Arrays.copyOfRange(sub, 5, sub.length - 2);
                if (fm > 0 && fm == 172) {
                    newData = new byte[]{-84};
                }

                if (command - 5 > 0) {
                    newData = Arrays.copyOfRange(sub, 5, sub.length - 2);
                }
            }

            // Other layouts, and layout 0 with zero length, deliver an empty array, never null.
            if (newData == null) {
                newData = new byte[0];
            }

            String seriesData = ByteUtils.toHex(newData, false);

            String packetLog = variable +
                    ", data[" +
                    seriesData + "]";
            // A null listener still parses every frame; the result is just discarded.
            if (listener != null) {
                listener.onPacket(variable, newData);
            }
        }
    }

    /**
     * Reads a JSON string stored for the current user and returns its secretary boolean; a missing
     * or empty entry counts as false.
     */
    public boolean hasSecretary() {
        String secretaryFunctionJson = PreferenceProvider.getInstance(bleManager.getContext())
                .withUser(bleManager.getUserId()).getString("keySecretaryFunctionInfo", "");

        if (TextUtils.isEmpty(secretaryFunctionJson)) {
            return false;
        } else {
            JsonFieldReader jsonReader = new JsonFieldReader(secretaryFunctionJson);
            return jsonReader.getBoolean("secretary");
        }
    }

    public boolean isProtocolFour() {
        return bleAbility.getProtocol() == 4;
    }

    public boolean isConnected() {
        return bleManager.isDeviceConnected(deviceAddress);
    }

    /**
     * With a device code the ability decides; without one, only the five listed device types count
     * as Wi-Fi. dispatchEvent sends nothing for Wi-Fi devices.
     */
    public boolean isWifiDevice() {
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            return bleAbility.isWifi();
        } else {
            int deviceType = deviceInfo.getDeviceType();
            return deviceType == 2023 ||
                    deviceType == 2009 ||
                    deviceType == 2016 ||
                    deviceType == 2015 ||
                    deviceType == 2014;
        }
    }

    /**
     * Sends the title, then the content, as UTF-16BE text in 20-byte frames of 12 text bytes each.
     * It goes through sendBytes, so it only writes for protocol 3 devices. Frames start FC 5E 01,
     * byte 3 is C1 for the title and 01 for the content, byte 4 holds the chunk length and bytes 5
     * to 16 the text. A 7-character content gives 14 bytes: one full frame and one frame of length
     * 2. It sleeps 50 ms after every frame, so it must run off the main thread.
     */
    public final void sendTextChunks(String title, String content) {

        if (!TextUtils.isEmpty(title)) {

            byte[] titleBytes = title.getBytes(StandardCharsets.UTF_16BE);
            int titleFrameCount = titleBytes.length / 12;
            int titleRemainder = titleBytes.length % 12;

            byte[] titleFrameTemplate = new byte[20];
            titleFrameTemplate[0] = -4;   // Frame header: 0xFC
            titleFrameTemplate[1] = 94;   // Command: 0x5E
            titleFrameTemplate[2] = 1;
            titleFrameTemplate[3] = -63;
            // Full frames of 12 bytes
            int i;
            for (i = 0; i < titleFrameCount; i++) {
                // Clearing bytes 4 to 19 before each chunk keeps a short last chunk padded with
                // zeros instead of the previous chunk's bytes.
                Arrays.fill(titleFrameTemplate, 4, titleFrameTemplate.length, (byte) 0);
                titleFrameTemplate[4] = (byte) 12;
                System.arraycopy(titleBytes, i * 12, titleFrameTemplate, 5, 12);
                sendBytes(titleFrameTemplate);
                SystemClock.sleep(50);
            }
            // Remaining title bytes
            if (titleRemainder > 0) {
                // i now equals titleFrameCount, so the copy starts right after the last full
                // chunk.
                Arrays.fill(titleFrameTemplate, 4, titleFrameTemplate.length, (byte) 0);
                titleFrameTemplate[4] = (byte) titleRemainder;
                System.arraycopy(titleBytes, i * 12, titleFrameTemplate, 5, titleRemainder);
                sendBytes(titleFrameTemplate);
                SystemClock.sleep(50);
            }
        }

        // Each part is skipped on its own when empty, so an empty title and content send nothing.
        if (!TextUtils.isEmpty(content)) {

            byte[] contentBytes = content.getBytes(StandardCharsets.UTF_16BE);
            int contentFrameCount = contentBytes.length / 12;
            int contentRemainder = contentBytes.length % 12;

            byte[] frameTemplate = new byte[20];
            frameTemplate[0] = -4;  // Frame header: 0xFC
            frameTemplate[1] = 94;  // Command: 0x5E
            frameTemplate[2] = 1;
            frameTemplate[3] = 1;
            // Full frames of 12 bytes
            int i;
            for (i = 0; i < contentFrameCount; i++) {
                Arrays.fill(frameTemplate, 4, frameTemplate.length, (byte) 0);
                frameTemplate[4] = (byte) 12;
                System.arraycopy(contentBytes, i * 12, frameTemplate, 5, 12);
                sendBytes(frameTemplate);
                SystemClock.sleep(50);
            }
            // Remaining bytes
            if (contentRemainder > 0) {
                Arrays.fill(frameTemplate, 4, frameTemplate.length, (byte) 0);
                frameTemplate[4] = (byte) contentRemainder;
                System.arraycopy(contentBytes, i * 12, frameTemplate, 5, contentRemainder);
                sendBytes(frameTemplate);
                SystemClock.sleep(50);
            }
        }
    }

    /**
     * For each setting the cache lacks, writes one read request through sendBytes and waits 50 ms.
     * The answers arrive later in parseReadData, which fills braceletInfo, so a second call only
     * asks again for settings still missing. It can block for about half a second and belongs off
     * the main thread, as syncSettingsAsync runs it.
     */
    public final void syncSettings() {

        // A missing do-not-disturb setting also triggers the wrist status request.
        if (braceletInfo.getMrdNotDisturb() == null) {
            sendBytes(Lorretra.getMrdSend().getDoNotDisturbCmd().getDatas());
            SystemClock.sleep(50);

            sendBytes(Lorretra.getMrdSend().loadWristStatus().getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getTimingHrTest() == null) {
            sendBytes(Lorretra.getMrdSend().getTimingHrTest().getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getTimingTempTest() == null) {
            sendBytes(Lorretra.getMrdSend().getTimingTempTest().getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getUnitBean() == null) {
            sendBytes(Lorretra.getMrdSend().getUnit().getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getBpCalibrationBean() == null) {
            sendBytes(Lorretra.getMrdSend().getBpCalibration().getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getLightTime() == -1) {
            sendBytes(Lorretra.getMrdSend().getLightTime().getDatas());
            SystemClock.sleep(50);
        }

        // Brightness is kept 1-based on the phone and 0-based on the watch: a stored 3 is cached
        // as 3 and written as 2, and parseReadData adds 1 back to the watch's answer.
        if (braceletInfo.getBrightness() == -1) {
            int brightness = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                    .getInt("brightness", 1);
            braceletInfo.setBrightness(brightness);

            sendBytes(Lorretra.getMrdSend().getSystem(SystemEnum.brightness, brightness - 1).getDatas());
            SystemClock.sleep(50);
        }

        if (braceletInfo.getSportTargetBean() == null) {
            sendBytes(Lorretra.getMrdSend().getSportTarget().getDatas());
            SystemClock.sleep(50);
        }

        // The sleep target is only restored from preferences, default 8; no request is sent for
        // it.
        if (braceletInfo.getSleepTarget() == -1) {
            int sleepTarget = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                    .getInt("sleepTarget", 8);
            braceletInfo.setSleepTarget(sleepTarget);
        }

        if (braceletInfo.getTimeFormat() == -1) {
            sendBytes(Lorretra.getMrdSend().getHourSelect().getDatas());
            SystemClock.sleep(50);
        }

        // The female physiology record is first restored from preferences, then a due-info request
        // asks the watch, whose answer may replace it.
        if (braceletInfo.getFemalePhysiologyInfoBean() == null) {
            String femalePhysiologyInfoJson = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                    .getString("femalePhysiologyInfo", "");
            if (!TextUtils.isEmpty(femalePhysiologyInfoJson)) {
                FemalePhysiologyInfoBean femalePhysiologyInfoBean = (FemalePhysiologyInfoBean) JsonUtils.fromJson(femalePhysiologyInfoJson, FemalePhysiologyInfoBean.class);
                braceletInfo.setFemalePhysiologyInfoBean(femalePhysiologyInfoBean);
            }

            boolean femalePhysiologyInfoWatchDisplay = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).getBoolean("femalePhysiologyInfoWatchDisplay", false);
            braceletInfo.setFpiWatchDisplay(femalePhysiologyInfoWatchDisplay);

            sendBytes(Lorretra.getMrdSend().getDueInfo().getDatas());
            SystemClock.sleep(50);
        }
    }

    /**
     * Packs protocol 1 frames built by PacketBuilder into writes of fewer than 120 bytes and sends
     * each through sendFrameTracked. With frames of 50 bytes, the first two share a 100-byte
     * write; adding the third would make 150, so the 100 bytes are flushed and the third starts a
     * new buffer, which the last command flushes. A single frame of 120 bytes or more still goes
     * out alone.
     */
    public final void sendCommandBatch(CommandRequest[] commands) {
        byte[] buffer = new byte[0];
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < commands.length; i++) {
            boolean isLast = i == commands.length - 1;
            CommandRequest command = commands[i];
            boolean shouldSend = false;

            // A null entry is skipped, but as the last entry it still flushes what has been
            // packed.
            if (command == null) {
                if (isLast) {
                    shouldSend = true;
                } else {
                    continue;
                }
            }

            Integer commandCode = command != null ? (Integer) command.getCode() : null;
            if (commandCode == null) {
                if (isLast) {
                    shouldSend = true;
                } else {
                    continue;
                }
            }

            if (!shouldSend) {
                byte[] dataBytes = (byte[]) command.getData();
                byte[] dataChunk = dataBytes != null ? dataBytes : new byte[0];
                byte[] packet = PacketBuilder.build(commandCode.byteValue(), dataChunk);

                int currentLength = buffer.length + packet.length;
                // An empty buffer always takes the frame, so an oversized frame cannot loop
                // forever through the retry below.
                if (currentLength < 120 || buffer.length == 0) {
                    String packetHex = ByteUtils.toHex(dataChunk, true);

                    if (i == 0) {
                        builder.append("-----------------------------------------------------------------------");
                    } else {
                        builder.append("");
                    }
                    builder.append("\nsend data -> ").append(deviceAddress).append("\n").append(commandCode).append(": [").append(packetHex).append("]");

                    byte[] mergedBuffer = Arrays.copyOf(buffer, currentLength);
                    System.arraycopy(packet, 0, mergedBuffer, buffer.length, packet.length);
                    buffer = mergedBuffer;

                    if (isLast) {
                        shouldSend = true;
                    }
                } else {
                    // Buffer is full, send it and retry the current command
                    i--;
                    shouldSend = true;
                }
            }

            if (shouldSend) {
                boolean sendResult = false;
                int attempts = 0;

                // Makes up to four writes, the first try plus three retries 50 ms apart; a buffer
                // that still fails is dropped and packing moves on.
                while (true) {
                    sendResult = sendFrameTracked(buffer);
                    if (sendResult) {
                        break;
                    }

                    attempts++;
                    if (attempts > 3) {
                        break;
                    }
                    SystemClock.sleep(50);
                }

                builder.append("\nsend result: ").append(sendResult).append("");

                // Reset buffer for next batch
                buffer = new byte[0];
                builder = new StringBuilder();
            }
        }
    }

    /**
     * Decodes protocol 3 frames with the SDK reader. Status 0 falls back to the raw bytes: a frame
     * FC 5D with byte 3 equal to 3 raises event 1, and any other FC 5D frame forwards bytes 3 and
     * 4 as raw type 93. A Failure result is only logged. Every other result updates braceletInfo
     * or preferences according to its enum and is then passed to onReadData with its JSON, whether
     * or not the switch handled that enum.
     */
    public final void parseReadData(BleDevice device, byte[] data, CopyOnWriteArrayList listeners) {
        Log.e("BleController", "original data: [" + ByteUtils.toHex(data, true) + "]");
        MrdReadRequest readResult = Lorretra.getMrdRead().read(data);
        int status = readResult.getStatus();
        MrdReadEnum commandEnum = readResult.getMrdReadEnum();
        String jsonString = readResult.getJson();

        new StringBuilder().append("read enum type: ").append(commandEnum).append(", status: ").append(status)
                .append(", body: ").append(jsonString);

        if (status == 0) {
            try {
                // An index error from a short frame, or an exception from a listener, is caught
                // and logged here.
                if (252 == (data[0] & 255)) {
                    if (data[1] == 93) {
                        if (3 == data[3]) {
                            dispatchEvent(device, listeners, 1);
                        } else {
                            byte[] payload = Arrays.copyOfRange(data, 3, 5);
                            dispatchRawData(device, listeners, 93, payload);
                        }
                    }
                } else {
                    Log.e("BleController", "bracelet parse the data error.");
                }
            } catch (Exception e) {
                Log.e("BleController", "bracelet parse the data error.");
            }
        } else if (commandEnum == MrdReadEnum.Failure) {
            Log.e("BleController", "bracelet do not support parse command.");
        } else {
            // An empty body is logged and then still handled by the switch below.
            if (TextUtils.isEmpty(jsonString)) {
                Log.e("BleController", "bracelet body is empty.");
            }
            switch (commandEnum) {
                case battery:
                    try {
                        // A bad or missing battery field leaves batteryLevel unchanged.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.has("battery")) {
                            batteryLevel = jsonObject.getInt("battery");
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case version:
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonString);
                        if (jsonObject2.has("firmwareVersion")) {
                            firmwareVersion = jsonObject2.getString("firmwareVersion");
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                // Event 6 goes out only when the device asks to find the phone.
                case FindLostDevice:
                    MrdFindLostDevice mrdFindLostDevice = (MrdFindLostDevice) JsonUtils.fromJson(jsonString, MrdFindLostDevice.class);
                    if (mrdFindLostDevice.isFindApp()) {
                        dispatchEvent(device, listeners, 6);
                    }
                    break;
                case DoNotDisturbCmd:
                    MrdNotDisturb mrdNotDisturb = (MrdNotDisturb) JsonUtils.fromJson(jsonString, MrdNotDisturb.class);
                    braceletInfo.setMrdNotDisturb(mrdNotDisturb);
                    break;
                case Wrist:
                    JsonFieldReader jsonReader = new JsonFieldReader(jsonString);
                    boolean wrist = jsonReader.getBoolean("wrist");
                    braceletInfo.setWrist(wrist);
                    break;
                case TimingHrTest:
                    TimingTest timingHrTest = (TimingTest) JsonUtils.fromJson(jsonString, TimingTest.class);
                    braceletInfo.setTimingHrTest(timingHrTest);
                    break;
                case TimingTempTest:
                    TimingTest timingTempTest = (TimingTest) JsonUtils.fromJson(jsonString, TimingTest.class);
                    braceletInfo.setTimingTempTest(timingTempTest);
                    break;
                case SettingUnit:
                    UnitBean unitBean = (UnitBean) JsonUtils.fromJson(jsonString, UnitBean.class);
                    // The temperature unit comes from preferences, default 0, and replaces the one
                    // the watch reported.
                    int unit = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).getInt("tempUnit", 0);
                    unitBean.setTempUnit(unit);
                    braceletInfo.setUnitBean(unitBean);
                    break;
                case Bp_Calibration:
                    BpCalibrationBean bpCalibrationBean = (BpCalibrationBean) JsonUtils.fromJson(jsonString, BpCalibrationBean.class);
                    braceletInfo.setBpCalibrationBean(bpCalibrationBean);
                    break;
                // When the answer is not a read, the time is halved before caching, so 10 becomes
                // 5.
                case LightTime:
                    JsonFieldReader jsonReader2 = new JsonFieldReader(jsonString);
                    boolean isRead = jsonReader2.getBoolean("isRead");
                    int time = jsonReader2.getInt("time");
                    if (!isRead) {
                        time = time / 2;
                    }
                    braceletInfo.setLightTime(time);
                    break;
                // The watch's 0-based value is cached and stored 1-based, so 2 becomes 3.
                case brightness:
                    JsonFieldReader jsonReader3 = new JsonFieldReader(jsonString);
                    int brightness = jsonReader3.getInt("brightness") + 1;
                    braceletInfo.setBrightness(brightness);
                    PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                            .putInt("brightness", brightness);
                    break;
                case Dial_Index:
                    DialIndexBean dialIndexBean = (DialIndexBean) JsonUtils.fromJson(jsonString, DialIndexBean.class);
                    braceletInfo.setDialIndexBean(dialIndexBean);
                    break;
                case SettingSportTarget:
                    GetSportTargetBean getSportTargetBean = (GetSportTargetBean) JsonUtils.fromJson(jsonString, GetSportTargetBean.class);
                    braceletInfo.setSportTargetBean(getSportTargetBean);
                    break;
                // A successful write of the targets persists the sleep target currently cached in
                // braceletInfo.
                case SportTarget:
                    JsonFieldReader jsonReader4 = new JsonFieldReader(jsonString);
                    boolean isSuccess = jsonReader4.getBoolean("isSuccess");
                    if (isSuccess) {
                        PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                                .putInt("sleepTarget", braceletInfo.getSleepTarget());
                    }
                    break;
                case HourSelect:
                    JsonFieldReader jsonReader6 = new JsonFieldReader(jsonString);
                    int HourSelect = jsonReader6.getInt("HourSelect");
                    braceletInfo.setTimeFormat(HourSelect);
                    break;
                case FEMALE_DUE_INFO_CLEAN:
                    braceletInfo.setFpiWatchDisplay(false);
                    PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).putBoolean("femalePhysiologyInfoWatchDisplay", false);
                    break;
                // After a cycle or due date change, asks for the due info again so the cache
                // reflects the new values.
                case FEMALE_MENSTRUATION:
                case FEMALE_DUE_DATE:
                    sendBytes(Lorretra.getMrdSend().getDueInfo().getDatas());
                    break;
                // A date with any non-positive part means the watch shows nothing: display is
                // switched off and the stored record, if any, is cached instead. A full date is
                // cached, stored and marked as shown.
                case FEMALE_DUE_INFO:
                    FemalePhysiologyInfoBean femalePhysiologyInfoBean = (FemalePhysiologyInfoBean) JsonUtils.fromJson(jsonString, FemalePhysiologyInfoBean.class);
                    if (femalePhysiologyInfoBean.year <= 0 || femalePhysiologyInfoBean.month <= 0 || femalePhysiologyInfoBean.day <= 0) {
                        braceletInfo.setFpiWatchDisplay(false);
                        PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).putBoolean("femalePhysiologyInfoWatchDisplay", false);
                        String localJson = PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress)
                                .getString("femalePhysiologyInfo", "");
                        if (!TextUtils.isEmpty(localJson)) {
                            femalePhysiologyInfoBean = (FemalePhysiologyInfoBean) JsonUtils.fromJson(localJson, FemalePhysiologyInfoBean.class);
                        }
                    } else {
                        braceletInfo.setFpiWatchDisplay(true);
                        PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).putBoolean("femalePhysiologyInfoWatchDisplay", true);
                        PreferenceStore.getInstance(bleManager.getContext()).scope(deviceAddress).putString("femalePhysiologyInfo", jsonString);
                    }
                    braceletInfo.setFemalePhysiologyInfoBean(femalePhysiologyInfoBean);
                    break;
                default:
                    break;
            }
            // Runs for every decoded enum, including those the switch ignores.
            dispatchReadEvent(device, listeners, commandEnum, jsonString);
        }
    }

    /**
     * Uses the same framing, unstuffing and layout rules as parseFrames, then switches on the
     * variable byte to update controller state before dispatchCommandData gets the variable, flag
     * and data. Variable 22 with fewer than 3 data bytes, and variable 7 in layout 2 with flag
     * 0x55, return before that dispatch; the return leaves the whole method, so later frames in
     * the same input are dropped too.
     */
    public final void parseProtocol1Data(BleDevice device, byte[] data, CopyOnWriteArrayList listeners) {
        int startPos = 0;

        ArrayList<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == -3) {
                packets.add(Arrays.copyOfRange(data, startPos, i + 1));
                startPos = i + 1;
            }
        }

        for (byte[] packet : packets) {
            if (packet.length < 3) {
                continue;
            }

            if ((packet[2] & 255) != packet.length - 3) {
                String lengthError = "whole data package length verification failed! " + (packet[2] & 255) + " != " + (packet.length - 3);
                continue;
            }
            int escapeCount = 0;

            // Count escape sequences (0xFC followed by 0x24..0x26)
            for (int i = 4; i < packet.length - 1; i++) {
                if (i < packet.length - 2 &&
                        packet[i] == -4) {
                    byte next = packet[i + 1];
                    if (next == 36 || next == 37 || next == 38) {
                        escapeCount++;
                    }
                }
            }
            if (escapeCount > 0) {
                byte[] tmp = new byte[packet.length - escapeCount];
                Arrays.fill(tmp, (byte) 0);
                System.arraycopy(packet, 0, tmp, 0, 4);
                tmp[tmp.length - 1] = packet[packet.length - 1];
                int src = 4;
                for (int j = 4; src < packet.length - 1 && j < tmp.length - 1; j++) {
                    byte current = packet[src];
                    if (current == -4) {
                        int nextIndex = src + 1;
                        switch (packet[nextIndex]) {
                            case 36:
                                tmp[j] = -2;
                                break;
                            case 37:
                                tmp[j] = -3;
                                break;
                            case 38:
                                tmp[j] = -4;
                                break;
                            default:
                                tmp[j] = current;
                                src = nextIndex;
                                continue;
                        }
                        src += 2;
                    } else {
                        tmp[j] = current;
                        src++;
                    }
                }
                packet = tmp;
            }

            byte[] sub = Arrays.copyOfRange(packet, 4, packet.length - 1);

            String subHex = "" + ByteUtils.toHex(sub, true);

            int command = ((sub[1] & 255) << 8) | (sub[0] & 255);
            int variable = sub[2] & 255;
            byte packetSize = sub[3];
            int lengthBits = packetSize & 7;
            int unitSize = (packetSize & 255) >> 3 & 3;

            int number = (sub[sub.length - 1] << 8 & 65280) | (sub[sub.length - 2] & 255);
            int total = 0;
            for (int i = 0; i < sub.length - 2; i++) {
                total += sub[i] & 255;
            }

            String describe = String.format(Locale.getDefault(),
                    "",
                    Integer.valueOf(command), Integer.valueOf(variable),
                    Byte.valueOf(packetSize),
                    Integer.valueOf(lengthBits),
                    Integer.valueOf(unitSize),
                    Integer.valueOf(number), Integer.valueOf(total));

            byte[] newData = null;
            int dataLength;
            int subCmd;

            // subCmd is the layout 2 flag byte, and 0x55 (85) marks the answers several variables
            // react to; other layouts give 0. dataLength is the 16-bit length for layout 0 and
            // command minus 5 for layout 2.
            if (lengthBits != 0) {
                if (lengthBits == 2) {
                    subCmd = sub[4] & 255;
                    newData = Arrays.copyOfRange(sub, 5, sub.length - 2);
                    if (subCmd > 0 && subCmd == 172) {
                        newData = new byte[]{-84};
                    }
                    dataLength = command - 5;
                    if (dataLength > 0) {
                        newData = Arrays.copyOfRange(sub, 5, sub.length - 2);
                    }
                } else {
                    dataLength = 0;
                    subCmd = 0;
                }
            } else {
                dataLength = ((sub[5] & 255) << 8) | (sub[4] & 255);
                if (dataLength > 0) {
                    newData = Arrays.copyOfRange(sub, 6, sub.length - 2);
                }
                subCmd = 0;
            }

            if (newData == null) {
                newData = new byte[0];
            }

            String seriesData = ByteUtils.toHex(newData, false);

            String packetLog = variable +
                    ", data[" +
                    seriesData + "]";

            switch (variable) {
                // Variable 0 reports the mode byte that decides how variables 2, 7 and 8 are read.
                case 0:
                    if (newData.length > 0) {
                        lastCommand = newData[0];
                    }
                    break;
                case 12:
                    if (newData.length > 1 && newData[0] == 2) {
                        selectedValue = newData[1] & 255;
                    }
                    break;
                case 13:
                    if (newData.length > 0) {
                        lastFormat = newData[0];
                    }
                    break;
                case 42:
                    if (newData[0] == 0) {
                        dispatchEvent(device, listeners, 4);
                    }
                    break;
                case 43:
                    if (dataLength > 0 && newData[0] == 1) {
                        dispatchEvent(device, listeners, 1);
                    }
                    break;
                // These variables open a song list page, so the next variable 85 entry is taken.
                case 3:
                case 81:
                case 84:
                    awaitingSongList = true;
                    break;
                // An entry is accepted when a page was opened, or when the list already exists and
                // its size is not a multiple of 20. With 20 entries stored and no new page, the
                // entry is dropped; with 7 it is added. A null list with no open page drops it.
                case 85: {
                    if (!awaitingSongList) {
                        if (songList == null || songList.size() % 20 == 0) {
                            break;
                        }
                    }
                    awaitingSongList = false;

                    String singer = "";

                    // The entry id is little-endian in the first two data bytes; the name is the
                    // trimmed text after them.
                    int dataIndex14 = (newData[1] & 0xFF) << 8 | (newData[0] & 0xFF);

                    String name14 = ByteUtils.toText(ByteUtils.trim(Arrays.copyOfRange(newData, 2, newData.length)));

                    // Names longer than 29 characters carry the singer after that point
                    if (name14.length() > 29) {
                        // A 35-character text gives a 29-character name and a 6-character singer.
                        singer = name14.substring(29);
                        name14 = name14.substring(0, 29);
                    }
                    String songLog = ("" + dataIndex14 + " | name >> " + name14 + singer);

                    SongBean songBean = new SongBean();
                    songBean.setId(dataIndex14);
                    songBean.setSongName(name14);
                    songBean.setSinger(singer);

                    if (songList == null) {
                        songList = new ArrayList<>();
                    }
                    songList.add(songBean);
                    break;
                }
                case 16:
                    if (lengthBits == 2 && subCmd == 85) {
                        dialIndex = 1;
                    }
                    break;
                // Status frame: byte 0 is the mode, byte 3 the battery (below 2 raises event 5),
                // byte 5 the version, byte 6 the sub-version and byte 8 the feature bits. Each
                // later field is read only when the frame is long enough, but byte 0 is always
                // read. A version byte 0x83 gives version 131 and sets radarFlag.
                case 18: {
                    this.lastCommand = newData[0];
                    if (newData.length > 3 && (batteryLevel = newData[3] & 255) < 2) {
                        dispatchEvent(device, listeners, 5);
                    }
                    if (newData.length > 5) {
                        byte versionByte = newData[5];
                        protocolVersion = versionByte & 255;
                        radarFlag = ((versionByte & 255) >> 4) == 8;
                    }
                    if (newData.length > 6) {
                        subVersion = newData[6] & 255;
                    }
                    if (newData.length > 8) {
                        byte featureMask = newData[8];
                        ledEnabled = (featureMask & 1) == 1;
                        featureFlagC = ((featureMask & 255) >> 1 & 1) == 1;
                    }
                    break;
                }
                // A first byte of 0 empties both song lists before a new listing.
                case 20:
                    if (newData[0] == 0) {
                        if (playlistSongs != null) {
                            playlistSongs.clear();
                        }
                        if (songList != null) {
                            songList.clear();
                        }
                    }
                    break;
                case 22: {
                    if (newData.length < 3) {
                        return;
                    }
                    SongBean item = new SongBean();
                    int songId = newData[0] & 255;
                    // The version is little-endian in bytes 1 and 2 and shown with a dot before
                    // its last two digits: 123 becomes 1.23 and 1034 becomes 10.34.
                    int versionValue = (newData[2] & 255) << 8 | newData[1] & 255;

                    item.setId(songId);
                    StringBuilder versionBuilder = new StringBuilder(String.valueOf(versionValue));
                    versionBuilder.insert(versionBuilder.length() - 2, ".");
                    item.setSongName(versionBuilder.toString());
                    String songLog = ("" + item.getId() + " | name >> " + item.getSongName());

                    if (songInfoList == null) {
                        songInfoList = new ArrayList<>();
                    }
                    songInfoList.add(item);
                    break;
                }
                // Bytes 8 to 13, reversed, are the classic Bluetooth address, saved together with
                // this BLE address. The firmware version is bytes 0 to 6 as text, or bytes 16 to
                // 21 when the frame is longer than 16 bytes, in which case the Wi-Fi version is
                // bytes 24 up to the last one. Any index error is logged and leaves the fields set
                // so far.
                case 33:
                    try {
                        if (newData.length > 8) {
                            btMacAddress = ByteUtils.toHex(ByteUtils.reverse(Arrays.copyOfRange(newData, 8, 14)), false);
                            new StringBuilder().append("").append(deviceAddress)
                                    .append(", BT MAC: ").append(btMacAddress);
                            bleManager.saveSppDevice(btMacAddress, deviceAddress, bleAbility.isSpp());
                        }
                        firmwareVersion = new String(Arrays.copyOfRange(newData, 0, 7));
                        if (newData.length > 16) {
                            firmwareVersion = new String(Arrays.copyOfRange(newData, 16, 22));
                            wifiVersion = new String(Arrays.copyOfRange(newData, 24, newData.length - 1));
                            new StringBuilder().append("WiFi Version: ").append(firmwareVersion)
                                    .append("").append(wifiVersion);
                        }
                    } catch (Exception e) {
                        Log.e("BleController", e.toString());
                    }
                    break;
                // An interval other than 0 or 60, on a device type that needs it, is reset by
                // command 58 with two zero bytes, tried up to three times 50 ms apart;
                // reportInterval becomes 0 only after a write succeeds.
                case 59:
                    if (subCmd == 85) {
                        int interval = (newData[1] & 0xFF) << 8 | newData[0] & 0xFF;
                        this.reportInterval = interval;
                        if (interval != 0 && interval != 60 && DeviceTypeUtils.needsIntervalReset(device.getDeviceType())) {
                            for (int attempt = 0; attempt < 3; attempt++) {
                                if (sendRawCommand(58, (byte) 0, (byte) 0)) {
                                    this.reportInterval = 0;
                                    break;
                                }
                                SystemClock.sleep(50L);
                            }
                        }
                    }
                    break;
                case 68:
                    if (newData[0] == 30) {
                        dispatchEvent(device, listeners, 4);
                    }
                    break;
                case 74:
                    if (subCmd == 85) {
                        hasFlag74 = true;
                        subVersion = 2;
                        flag74Enabled = (newData[0] & 255) != 0;
                    }
                    break;
                case 76:
                    if (subCmd == 85) {
                        hasFlag76 = true;
                        flag76Enabled = (newData[0] & 255) == 0;
                    }
                    break;
                // For radar-capable devices, bytes 8 to 15 form a little-endian 64-bit number, and
                // radar stays enabled only when its decimal form equals the current user id. A
                // frame shorter than 16 bytes compares 0.
                case 100:
                    if (bleManager.getDeviceAbility(device.getCode()).isRadar()) {
                        long reserved = newData.length > 15
                                ? (long) (newData[15] & 255) << 56
                                | (long) (newData[14] & 255) << 48
                                | (long) (newData[13] & 255) << 40
                                | (long) (newData[12] & 255) << 32
                                | (long) (newData[11] & 255) << 24
                                | (newData[10] & 255) << 16
                                | (newData[9] & 255) << 8
                                | newData[8] & 255 : 0L;
                        boolean ratesMatch = String.valueOf(reserved).equals(bleManager.getUserId());
                        bleAbility.setRadar(ratesMatch);
                    }
                    break;
                case 203:
                    if (newData.length > 0) {
                        featureFlagA = (newData[0] & 255) != 0;
                    }
                    break;
                // A flagged answer marks the ability as LED-capable.
                case 221:
                    if (subCmd == 85) {
                        bleAbility.setLed(true);
                    }
                    break;
                case 225:
                    if (newData[0] == 1) {
                        dispatchEvent(device, listeners, 7);
                    } else {
                        dispatchEvent(device, listeners, 8);
                    }
                    break;
                // Song frame: in mode 3 the id and name become pending, and in mode 7 they become
                // the song now playing, with a line break after 29 characters. In play mode 1,
                // once currentIndex has reached the last index of songList, command 7 with a zero
                // byte is written instead and the current song is cleared.
                case 2: {
                    int songId = (newData[1] & 0xFF) << 8 | newData[0] & 0xFF;
                    String name2 = ByteUtils.toText(ByteUtils.trim(Arrays.copyOfRange(newData, 2, newData.length)));
                    byte mode = this.lastCommand;
                    if (mode == 3) {
                        pendingSongId = songId;
                        songName = name2;
                    } else if (mode == 7) {
                        if (songList != null && playMode == 1 && currentIndex >= songList.size() - 1) {
                            sendRawCommand(7, (byte) 0);
                            currentIndex = -1;
                            songIndex = -1;
                            songTitle = "";
                        } else {
                            currentIndex = songId;
                            songIndex = songId;
                            if (name2.length() > 29) {
                                name2 = name2.substring(0, 29) + "\n" + name2.substring(29);
                            }
                            songTitle = name2;
                        }
                    }
                    break;
                }
                case 4: {
                    SongBean mQueryDistance = new SongBean();
                    int dataIndex4 = (newData[1] & 0xFF) << 8 | (newData[0] & 0xFF);
                    String name = ByteUtils.toText(ByteUtils.trim(Arrays.copyOfRange(newData, 2, newData.length)));

                    mQueryDistance.setId(dataIndex4);
                    mQueryDistance.setSongName(name);
                    String songLog = ("" + mQueryDistance.getId() + " | name >> " + mQueryDistance.getSongName());
                    if (playlistSongs == null) {
                        playlistSongs = new ArrayList<>();
                    }

                    playlistSongs.add(mQueryDistance);
                    break;
                }
                // Byte 0 is always the selection; when byte 1 is 1 and a third byte exists, byte 0
                // is also the data interval, and a byte 2 of 1 turns extraFlag on.
                case 5: {
                    byte typeValue = newData[0];
                    selectedValue = typeValue & 0xFF;
                    if (newData.length > 2 && (newData[1] & 0xFF) == 1) {
                        dataInterval = typeValue & 0xFF;
                        extraFlag = newData[2] == 1;
                    }
                    break;
                }
                // Same fields as variable 5, but only for a flagged layout 2 answer.
                case 6:
                    if (lengthBits == 2 && subCmd == 85) {
                        byte typeValue6 = newData[0];
                        selectedValue = typeValue6 & 0xFF;
                        if (newData.length > 2 && (newData[1] & 0xFF) == 1) {
                            dataInterval = typeValue6 & 0xFF;
                            extraFlag = newData[2] == 1;
                        }
                    }
                    break;
                // Variable 7 acts only when not flagged and variable 8 only when flagged; both
                // store byte 0 as the dial index in mode 3 or as the play mode in mode 7.
                case 7:
                    if (lengthBits == 2 && subCmd == 85) {
                        return;
                    }
                    if (lastCommand == 3) {
                        dialIndex = newData[0] & 0xFF;
                    } else if (lastCommand == 7) {
                        playMode = newData[0] & 0xFF;
                    }
                    break;
                case 8:
                    if (lengthBits == 2 && subCmd == 85) {
                        if (lastCommand == 3) {
                            dialIndex = newData[0] & 0xFF;
                        } else if (lastCommand == 7) {
                            playMode = newData[0] & 0xFF;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every frame that reaches here is forwarded, including those the switch ignored.
            dispatchCommandData(device, listeners, variable, subCmd, newData);
        }
    }

    /**
     * Checks and decodes one protocol 2 frame. Byte 0 is the command; then come a header byte, the
     * data, and a last checksum byte equal to the 8-bit sum of the bytes between command and
     * checksum. The header's high nibble is the type and its low nibble the data length, and the
     * data starts one byte after the header; only command 0xFC is acted on. For FC 12 07 0A 0B 2E,
     * the sum 12+07+0A+0B is 2E, the type is 1 and the data is 0A 0B.
     */
    public final void parseProtocol2Data(BleDevice device, byte[] data, CopyOnWriteArrayList listeners) {
        StringBuilder builder = new StringBuilder().append("");
        builder.append(ByteUtils.toHex(data, true));

        byte[] buffer = new byte[256];
        // Null and one-byte frames are ignored, as are frames longer than 257 bytes, since the
        // body must fit the 256-byte buffer.
        if (data == null || data.length < 2 || data.length - 1 > buffer.length) {
            return;
        }
        short command = (short) (data[0] & 0xff);
        int length = data.length;
        System.arraycopy(data, 1, buffer, 0, length - 1);
        int checksumIndex = length - 2;
        byte checksum = (byte) (buffer[checksumIndex] & 0xff);
        byte sum = 0;
        for (int i = 0; i < checksumIndex; i++) {
            sum += buffer[i];
        }
        if (sum != checksum) {
            String.format("\u6821\u9a8c\u548c\u4e0d\u7b26,\u6570\u636e\u65e0\u6548 sum:%d val:%d",
                    Byte.valueOf(sum), Byte.valueOf(checksum));
            return;
        }

        byte header = buffer[0];
        int type = (header & 0xf0) >> 4 & 255;
        int dataLength = header & 15;

        if (command == 252) {
            // tmp holds exactly the data bytes named by the header.
            int end = dataLength + 2;
            byte[] tmp = Arrays.copyOfRange(buffer, 2, end);
            new StringBuilder().append("").append(type).append(", data[").append(dataLength == 0 ? "" : ByteUtils.toHex(tmp, true)).append("]");
            switch (type) {
                // Type 0 is the power bank state.
                case 0:
                    parseBatteryInfo(Arrays.copyOfRange(buffer, 2, end), device, listeners);
                    sendReady = true;
                    break;
                // Type 1 reports keys and alarms: device type 1003 raises event 1 when data byte 2
                // is 4, type 1007 does so when data bytes 0 and 1 are both 4, and anything else is
                // forwarded raw.
                case 1: {
                    int deviceType = device.getDeviceType();
                    if (deviceType == 1003) {
                        if (tmp.length > 2 && tmp[2] == 4) {
                            dispatchEvent(device, listeners, 1);
                        } else {
                            dispatchRawData(device, listeners, type, tmp);
                        }
                    } else if (deviceType == 1007) {
                        byte realArrayLen = tmp.length > 0 ? tmp[0] : 0;
                        byte frameType = tmp.length > 1 ? tmp[1] : 0;
                        if (realArrayLen == 4 && frameType == 4) {
                            dispatchEvent(device, listeners, 1);
                        } else {
                            dispatchRawData(device, listeners, type, tmp);
                        }
                    } else {
                        // Other devices read data byte 0 as the event code; codes of 64 and up are
                        // ignored.
                        int frameType2 = buffer[2] & 0xff;
                        if (frameType2 >> 4 <= 3) {
                            // Codes 1 to 4 map to events 1 to 4, and 20 and 21 map to events 7 and
                            // 8, all without a raw copy. The listed codes fall through to a raw
                            // forward, and any unlisted code below 64 is dropped.
                            switch (frameType2) {
                                case 0:
                                case 5:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                    break;
                                case 1:
                                    dispatchEvent(device, listeners, 1);
                                    onSilentAck((byte) frameType2);
                                    return;
                                case 2:
                                    dispatchEvent(device, listeners, 2);
                                    return;
                                case 3:
                                    dispatchEvent(device, listeners, 3);
                                    return;
                                case 4:
                                    dispatchEvent(device, listeners, 4);
                                    return;
                                // Code 6 outside category 6: if both the device and the user have
                                // the secretary feature, the data goes out raw; otherwise event 1
                                // fires only when the stored SOS click count is 2, its default.
                                case 6:
                                    if (bleAbility.getCategory() != 6) {
                                        if (bleAbility.isSecretary() && hasSecretary()) {
                                            dispatchRawData(device, listeners, type, tmp);
                                            return;
                                        }
                                        if (getSosClickCount() == 2) {
                                            dispatchEvent(device, listeners, 1);
                                        }
                                        return;
                                    }
                                    break;
                                case 20:
                                    dispatchEvent(device, listeners, 7);
                                    return;
                                case 21:
                                    dispatchEvent(device, listeners, 8);
                                    return;
                                default:
                                    return;
                            }
                            dispatchRawData(device, listeners, type, tmp);
                            if (frameType2 == 5 || frameType2 == 6) {
                                onSilentAck((byte) frameType2);
                            }
                        }
                    }
                    break;
                }
                // Types 2 and 3 only reopen sendCommand.
                case 2:
                case 3:
                    sendReady = true;
                    break;
                // Type 4 answers a query by sub type in data byte 0, with the value in data byte
                // 1. Sub type 1 is the sleep time, 24 a Wi-Fi setting ignored when 255, and 16 to
                // 18 the raw queryMode values; 23 and 24 are also forwarded raw.
                case 4: {
                    int subType = buffer[2] & 0xff;
                    if (subType == 1) {
                        String.format("\u4f11\u7720\u65f6\u95f4:%d \u5206\u949f",
                                Integer.valueOf(sleepMinutes = buffer[3] & 255));
                    } else if (subType == 23) {
                        dispatchRawData(device, listeners, type, tmp);
                    } else if (subType == 24) {
                        int setting = buffer[3] & 255;
                        if (setting != 255) {
                            wifiSettingFlag = true;
                            wifiSetting = setting;
                        }
                        dispatchRawData(device, listeners, type, tmp);
                    } else if (subType == 16) {
                        String.format("", Integer.valueOf((cmd16Value = buffer[3] & 255) * 10));
                    } else if (subType == 17) {
                        String.format("", Integer.valueOf((cmd17Value = buffer[3] & 255) * 10));
                    } else if (subType == 18) {
                        String.format("", Integer.valueOf((cmd18Value = buffer[3] & 255) * 10));
                    }
                    sendReady = true;
                    break;
                }
                // Type 10 answers requestVersion; the two data bytes are forwarded raw.
                case 10:
                    firmwareVersion = String.format(
                            Locale.getDefault(), "", Short.valueOf((short) (tmp[0] & 255)),
                            Short.valueOf((short) (tmp[1] & 255)));
                    sendReady = true;
                    dispatchRawData(device, listeners, type, tmp);
                    break;
                // Type 12 is a two-part exchange: in sub type 0 the device sends its name, and in
                // sub type 1 the device asks for rxBuffer in parts.
                case 12: {
                    short subValue = (short) buffer[2];
                    if (subValue == 0) {
                        short part = (short) (buffer[3] & 255);
                        // When the frame holds at most 12 name bytes and the byte after them is
                        // zero, the name is complete; otherwise part 2 is asked for with 02 0C 00
                        // 02.
                        if (part == 1) {
                            System.arraycopy(buffer, 4, nameBuffer, 0, 12);
                            byte[] tmp8 = new byte[8];
                            tmp8[0] = 2;
                            tmp8[1] = 12;
                            tmp8[2] = 0;
                            tmp8[3] = 2;
                            if (dataLength - 2 <= 12 && buffer[16] == 0) {
                                // The name ends at the first zero byte
                                int nameLength = 0;
                                while (nameLength < nameBuffer.length && nameBuffer[nameLength] != 0) {
                                    nameLength++;
                                }
                                // Without a zero byte in the whole buffer, the name is left empty.
                                if (nameLength >= nameBuffer.length) {
                                    nameLength = 0;
                                }
                                deviceName = new String(nameBuffer, 0, nameLength);
                                new StringBuilder().append("").append(deviceName);
                            } else {
                                sendCommand(tmp8);
                            }
                        } else if (part == 2) {
                            System.arraycopy(buffer, 4, nameBuffer, 12, 12);
                            // The name ends at the first zero byte
                            int nameLength = 0;
                            while (nameLength < nameBuffer.length && nameBuffer[nameLength] != 0) {
                                nameLength++;
                            }
                            if (nameLength >= nameBuffer.length) {
                                nameLength = 0;
                            }
                            deviceName = new String(nameBuffer, 0, nameLength);
                            new StringBuilder().append("").append(deviceName);
                        }
                        sendReady = true;
                    } else if (subValue == 1) {
                        short part = (short) (buffer[3] & 255);
                        byte[] reply = new byte[16];
                        if (part == 1) {
                            sendReady = true;
                            reply[0] = 10;
                            reply[1] = 12;
                            reply[2] = 1;
                            reply[3] = 2;
                            int storedLength = bufferLength;
                            int remaining = storedLength - 8;
                            if (remaining == 0) {
                                reply[0] = 3;
                                System.arraycopy(rxBuffer, 8, reply, 4, 1);
                            } else if (remaining > 0 && remaining < 8) {
                                reply[0] = (byte) (storedLength - 5);
                                System.arraycopy(rxBuffer, 8, reply, 4, remaining);
                            } else {
                                if (remaining < 0) {
                                    Arrays.fill(rxBuffer, (byte) 0);
                                    return;
                                }
                                if (remaining > 8) {
                                    System.arraycopy(rxBuffer, 8, reply, 4, 8);
                                }
                            }
                            sendCommand(reply);
                        } else if (part == 2) {
                            sendReady = true;
                            reply[0] = 10;
                            reply[1] = 12;
                            reply[2] = 1;
                            reply[3] = 3;
                            int storedLength = bufferLength;
                            int remaining = storedLength - 16;
                            if (remaining < 0) {
                                Arrays.fill(rxBuffer, (byte) 0);
                                return;
                            }
                            if (remaining == 0) {
                                reply[0] = 3;
                                System.arraycopy(rxBuffer, 16, reply, 4, 1);
                            } else {
                                reply[0] = (byte) (storedLength - 13);
                                System.arraycopy(rxBuffer, 16, reply, 4, remaining);
                            }
                            sendCommand(reply);
                        } else if (part == 3) {
                            Arrays.fill(rxBuffer, (byte) 0);
                            sendReady = true;
                        }
                    } else {
                        sendReady = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Checks and decrypts one protocol 4 frame: 0xFC, a length byte, a key byte, the encrypted
     * command, sub-command and data, and a checksum. The key is the key byte XOR the sum of the
     * address octets, and only its low byte acts on the data. Each decoded frame updates a few
     * fields and always ends in dispatchSubData with command, sub-command and data.
     */
    public final void parseProtocol4Data(BleDevice device, byte[] rawData, CopyOnWriteArrayList listeners) {
        new StringBuilder().append("").append(ByteUtils.toHex(rawData, true));

        if ((rawData[0] & 255) != 252) {
            return;
        }

        int length = rawData.length;
        byte[] frameData = new byte[length - 1];
        System.arraycopy(rawData, 1, frameData, 0, length - 1);
        int checksumIndex = length - 2;
        byte expectedChecksum = frameData[checksumIndex];

        // Calculate base value from device address
        String[] addressParts = deviceAddress.split(":");
        int baseValue = 0;
        for (String part : addressParts) {
            baseValue += Integer.parseInt(part, 16);
        }
        int decryptionKey = (frameData[1] & 255) ^ baseValue;

        byte checksum = 0;

        // Decrypt data and calculate checksum
        for (int i = 2; i < checksumIndex; i++) {
            byte decryptedByte = (byte) (frameData[i] ^ decryptionKey);
            frameData[i] = decryptedByte;
            checksum = (byte) (checksum + decryptedByte);
        }

        // The checksum is the 8-bit sum of the decrypted bytes plus the length and key bytes, so
        // it is checked over plain data.
        checksum = (byte) ((byte) (checksum + frameData[0]) + frameData[1]);

        byte verifyChecksum = checksum;
        new StringBuilder().append("").append(expectedChecksum).append("").append(verifyChecksum);

        if (verifyChecksum != expectedChecksum) {
            Log.e("BleController",
                    String.format("\u6821\u9a8c\u548c\u4e0d\u7b26,\u6570\u636e\u65e0\u6548 sum:%d val:%d",
                            Byte.valueOf(verifyChecksum), Byte.valueOf(expectedChecksum)));
            return;
        }

        // Parse frame structure
        int dwLength = frameData[0] - 3 & 255;
        byte dwSAvsCRC = frameData[1];
        int dwCmd1 = frameData[2] & 255;
        int dwCmd2 = frameData[3] & 255;
        int offset = 4;

        byte[] dataTmp = Arrays.copyOfRange(frameData, offset, offset + dwLength);

        new StringBuilder().append("dwCmd1: ").append(dwCmd1).append(", dwCmd2: ").append(dwCmd2).append(", data[")
                .append(dwLength == 0 ? "" : ByteUtils.toHex(dataTmp, true)).append("");

        switch (dwCmd1) {
            // 0/0 with at least 4 data bytes assigns firmwareVersion from a format call over data
            // bytes 2 and 3.
            case 0:
                if (dwCmd2 == 0 && dataTmp.length > 3) {
                    firmwareVersion = String.format(Locale.getDefault(), "", Short.valueOf((short) (dataTmp[2] & 255)), Short.valueOf((short) (dataTmp[3] & 255)));
                }
                break;
            // 6/1 confirms the current user, with a failure only logged; 6/3 with 1 accepts the
            // password.
            case 6:
                if (dwCmd2 == 1) {
                    if (dataTmp[0] != 1) {
                        Log.e("BleController", "U\u76d8\u8bbe\u7f6e\u5f53\u524d\u7528\u6237\uff0c\u5931\u8d25");
                    }
                } else if (dwCmd2 == 3 && dataTmp[0] == 1) {
                    userSwitchDone = true;
                    passwordVerified = true;
                }
                break;
            // 9/0 reports the battery percentage in data byte 0.
            case 9:
                if (dwCmd2 == 0) {
                    batteryLevel = dataTmp[0] & 0xFF;
                }
                break;
            // 11/0 maps 0 to event 4 and 1 to event 1.
            case 11:
                if (dwCmd2 == 0) {
                    if (dataTmp[0] == 0) {
                        dispatchEvent(device, listeners, 4);
                    } else if (dataTmp[0] == 1) {
                        dispatchEvent(device, listeners, 1);
                    }
                }
                break;
            default:
                break;
        }
        dispatchSubData(device, listeners, dwCmd1, dwCmd2, dataTmp);
    }

    /** Asks a power bank for its state frame (type 0: battery, voltage, current...). */
    public boolean requestBattery() {
        return sendCommand(new byte[]{0, 0});
    }

    /** Asks a power bank for its firmware version (answer type 10). */
    public boolean requestVersion() {
        return sendCommand(new byte[]{0, 10});
    }

    /**
     * Protocol 2 type 4 query for sub type 16, whose answer parseProtocol2Data stores in
     * cmd16Value; the frame is FE 46, the counter, the seed bytes, 10 and a checksum.
     */
    public boolean queryMode16() {
        byte[] payload = new byte[]{1, 4, 16};
        return sendCommand(payload);
    }

    /**
     * Same query for sub type 17, stored in cmd17Value.
     */
    public boolean queryMode17() {
        byte[] payload = new byte[]{1, 4, 17};
        return sendCommand(payload);
    }

    /**
     * Same query for sub type 18, stored in cmd18Value.
     */
    public boolean queryMode18() {
        byte[] payload = new byte[]{1, 4, 18};
        return sendCommand(payload);
    }

    public boolean requestStatus() {
        byte[] payload = {};
        return sendCommand(payload);
    }

    /**
     * Type 4 query for sub type 1, the sleep time.
     */
    public boolean queryMode1() {
        byte[] payload = new byte[]{1, 4, 1};
        return sendCommand(payload);
    }

    /**
     * Type 0 request with no data, the same frame as requestBattery.
     */
    public boolean sendZeroPayload() {
        byte[] payload = new byte[]{0, 0};
        return sendCommand(payload);
    }

    /** Asks a protocol 4 device (U-disk) for its device information (answer 0/1). */
    public boolean requestDeviceInfo() {
        return sendSubCommand(0, 1);
    }

    public final void onSilentAck(byte eventType) {
    }

    /**
     * Sends nothing for Wi-Fi devices or a null list; every element must be a BleEventListener.
     */
    public final void dispatchEvent(BleDevice device, CopyOnWriteArrayList list, int event) {
        if (isWifiDevice()) {
            return;
        }
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            ((BleEventListener) listener).onEvent(device, event);
        }
    }

    /**
     * Unlike dispatchEvent, this also runs for Wi-Fi devices.
     */
    public final void dispatchReadEvent(BleDevice device, CopyOnWriteArrayList list, MrdReadEnum mrdReadEnum, String str) {
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            ((BleEventListener) listener).onReadData(device, mrdReadEnum, str);
        }
    }

    /**
     * Checks protocol and connection at call time, then packs and writes the commands on the
     * executor; for a device of another protocol or a lost link the commands are dropped, the
     * latter with a log line.
     */
    public final void sendCommandsAsync(CommandRequest... commands) {
        if (commands == null) {
            return;
        }
        if (!isProtocol1Device()) {
            return;
        }
        if (!bleManager.isDeviceConnected(deviceAddress)) {
            Log.e("BleController", "send data: " + deviceAddress + " device is not connected");
            return;
        }
        executor.execute(() -> sendCommandBatch(commands));
    }

    /**
     * Writes one PacketBuilder frame for protocol 1 devices. Other protocols get true without a
     * write, and a lost link gives false; a null payload becomes empty.
     */
    public boolean sendRawCommand(int commandCode, byte... payload) {
        if (!isProtocol1Device()) {
            return true;
        }
        if (!bleManager.isDeviceConnected(deviceAddress)) {
            Log.e("BleController", "send data: " + deviceAddress + " device is not connected");
            return false;
        }
        if (payload == null) {
            payload = new byte[0];
        }
        byte[] frame = PacketBuilder.build((byte) commandCode, payload);
        boolean sendResult = sendFrameTracked(frame);
        try {
            String dataHex = ByteUtils.toHex(payload, true);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("-----------------------------------------------------------------------").append("\nsend data -> ").append(deviceAddress).append("\n").append(commandCode).append(": [").append(dataHex).append("]").append("\n").append("send result: ").append(sendResult).append("");
        } catch (Exception ignored) {
        }
        return sendResult;
    }

    /**
     * Every protocol 1 write goes through here so that the failure count sees it.
     */
    public final boolean sendFrameTracked(byte[] frame) {
        boolean sendResult = bleManager.writeData(deviceAddress, frame);
        if (sendResult) {
            sendFailCount = 0;
        } else {
            sendFailCount++;
            // Drop the connection after 10 consecutive failures
            if (sendFailCount == 10) {
                bleManager.disconnectDevice(deviceAddress, false);
                sendFailCount = 0;
                Log.e("BleController", "" + deviceAddress);
            }
        }
        return sendResult;
    }

    /**
     * Listeners get the variable, the layout 2 flag (0 otherwise) and the payload.
     */
    public final void dispatchCommandData(BleDevice device, CopyOnWriteArrayList list, int cmd, int subCmd, byte[] data) {
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            ((BleEventListener) listener).onCommandData(device, cmd, subCmd, data);
        }
    }

    /**
     * Raw forward used by the protocol 2 and protocol 3 parsers.
     */
    public final void dispatchRawData(BleDevice device, CopyOnWriteArrayList list, int type, byte[] data) {
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            ((BleEventListener) listener).onRawData(device, type, data);
        }
    }

    /**
     * Protocol 4 forward with command and sub-command.
     */
    public final void dispatchSubData(BleDevice device, CopyOnWriteArrayList list, int cmd, int subCmd, byte[] data) {
        if (list == null) {
            return;
        }
        for (Object listener : list) {
            ((BleEventListener) listener).onSubData(device, cmd, subCmd, data);
        }
    }

    /**
     * Encrypted command 7 with sub-command 1 for on or 2 for off, and no data.
     */
    public boolean setSwitchState(boolean enabled) {
        byte value = (byte) (enabled ? 1 : 2);
        byte[] payload = {0, 7, value};
        return sendEncrypted(payload);
    }

    /**
     * Protocol 2 type 2 write of two bytes, the switch id and 1 or 0; only the first four of the
     * 16 bytes are used.
     */
    public boolean setFeatureFlag(byte flagId, boolean enabled) {
        byte[] payload = new byte[16];
        payload[0] = 2;
        payload[1] = 2;
        payload[2] = flagId;
        payload[3] = (byte) (enabled ? 1 : 0);
        return sendCommand(payload);
    }

    /**
     * Type 3 write of id 16 and a value truncated to its low byte.
     */
    public boolean setParam16(int value) {
        byte[] payload = new byte[]{2, 3, 16, (byte) value};
        return sendCommand(payload);
    }

    public boolean sendEmptyLong(long ignored1, int ignored2, long ignored3) {
        return sendEncrypted(new byte[]{});
    }

    /**
     * Type 3 write of two bytes, each truncated to its low byte.
     */
    public boolean sendParam(int param1, int param2) {
        byte[] payload = {2, 3, (byte) param1, (byte) param2};
        return sendCommand(payload);
    }

    /**
     * Runs sendTextChunks on a new thread so its 50 ms pauses never block the caller.
     */
    public void sendNotification(String appName, String content) {
        new StringBuilder().append("appName: ").append(appName).append(", \ncontent: ").append(content);
        new Thread(() -> sendTextChunks(appName, content)).start();
    }

    public boolean sendEmptyBool(boolean ignored) {
        return sendEncrypted(new byte[]{});
    }

    /**
     * Protocol 3 frame of 20 bytes: FC, the command, and the data from byte 2, zero padded.
     */
    public boolean sendExtendedFrame(int commandByte, byte... data) {
        if (!isProtocol3Device()) return true;
        byte[] payload = new byte[20];
        payload[0] = (byte) 0xFC;
        payload[1] = (byte) commandByte;
        if (data != null) {
            System.arraycopy(data, 0, payload, 2, data.length);
        }
        return sendBytes(payload);
    }

    /**
     * Builds a protocol 2 payload of length, type 3, command and data: syncTime at 14:05 gives 3,
     * 3, 30, 14, 5.
     */
    public boolean sendWithCommand(int commandByte, byte... data) {
        byte[] payload = new byte[data.length + 3];
        payload[0] = (byte) (data.length + 1);
        payload[1] = 3;
        payload[2] = (byte) commandByte;
        System.arraycopy(data, 0, payload, 3, data.length);
        return sendCommand(payload);
    }

    /**
     * Protocol 3 writer: other protocols get true without a write, a lost link or null data gives
     * false, and failures count towards the disconnect.
     */
    public boolean sendBytes(byte[] data) {

        if (!isProtocol3Device()) return true;

        if (!bleManager.isDeviceConnected(deviceAddress)) {
            Log.e("BleController", "send data: " + deviceAddress + " device is not connected");
            return false;
        }

        if (data == null) {
            Log.e("BleController", "\u624b\u73af\u6570\u636e\u53c2\u6570\u6216\u5bc6\u94a5\u4e0d\u6b63\u786e!");
            return false;
        }

        boolean isSend = bleManager.writeData(deviceAddress, data);
        try {
            String dataHex = ByteUtils.toHex(data, true);
            new StringBuilder().append("\t\n bracelet send data -> ").append(deviceAddress).append("\n data: [").append(dataHex).append("]\nsend result: ").append(isSend);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (isSend) {
            sendFailCount = 0;
        } else {
            sendFailCount++;
            if (sendFailCount == 10) {
                bleManager.disconnectDevice(deviceAddress, false);
                sendFailCount = 0;
                Log.e("BleController", "" + deviceAddress);
            }
        }
        return isSend;
    }

    /**
     * Stored in app preferences, not per device or user; getSosClickCount reads it back with
     * default 2.
     */
    public void saveSosClickCount(int value) {
        SpUtils.putInt(bleManager.getContext(), "KeyClickNumberForSOS", value);
    }

    public boolean queryMode5() {
        byte[] payload = new byte[]{1, 5, 1};
        return sendCommand(payload);
    }

    /**
     * Clamps the level: non-zero values below 5, negatives included, become 5, values above 255
     * become 255, and fractions are dropped, so 3.2 gives 5, 120.9 gives 120 and 0 stays 0. It is
     * sent as type 3, id 0.
     */
    public boolean setBrightnessLevel(double value) {
        double adjusted = value;
        if (adjusted != 0.0 && adjusted < 5.0) {
            adjusted = 5.0;
        }
        if (adjusted > 255.0) {
            adjusted = 255.0;
        }
        byte[] payload = new byte[]{2, 3, 0, (byte) (int) adjusted};
        return sendCommand(payload);
    }

    /**
     * Protocol 4 writer; data is a length, command, sub-command and that many data bytes. The
     * packet is FE, data.length, a random seed, command, sub-command, data and a checksum over
     * bytes 1 up to it, taken before encryption. Bytes from the command on are XORed with the low
     * byte of the seed XOR the address octet sum. It makes up to four writes 50 ms apart, and its
     * failures do not touch sendFailCount.
     */
    public final boolean sendEncrypted(byte[] data) {
        if (!isProtocolFour()) {
            return true;
        }

        if (!bleManager.isDeviceConnected(deviceAddress)) {
            Log.e("BleController", "send data: " + deviceAddress + " device is not connected");
            return false;
        }

        StringBuilder builder = new StringBuilder();
        boolean sendResult;
        // The seed is 0 to 254 and travels in clear in byte 2; together with the address sum it
        // yields the key.
        int randomSeed = new Random().nextInt(255);

        // Calculate base value from device address
        String[] addressParts = deviceAddress.split(":");
        int baseValue = 0;
        for (String part : addressParts) {
            baseValue += Integer.parseInt(part, 16);
        }
        int privateKey = baseValue ^ randomSeed;

        builder.append("privateKey: ").append(privateKey);

        int payloadLength = data[0];
        // sendSubCommand(6, 3) with a 4-byte key gives data of 7 bytes and a 10-byte packet: FE
        // 07, seed, 06 03, four key bytes and the checksum.
        byte[] packet = new byte[data.length + 3];
        packet[0] = (byte) 0xFE;
        packet[1] = (byte) data.length;
        packet[2] = (byte) randomSeed;
        System.arraycopy(data, 1, packet, 3, payloadLength + 2);

        // Calculate checksum
        int checksumEndIndex = packet.length - 1;
        byte checksum = 0;
        for (int i = 1; i < checksumEndIndex; i++) {
            checksum += packet[i];
        }
        packet[checksumEndIndex] = checksum;

        builder.append("").append(ByteUtils.toHex(packet, true));

        // Apply encryption
        for (int i = 3; i < checksumEndIndex; i++) {
            // The compound XOR narrows to a byte, so only the key's low 8 bits matter.
            packet[i] ^= privateKey;
        }

        builder.append("").append(ByteUtils.toHex(packet, true));

        int maxRetries = 3;
        int retry = 0;
        while (true) {
            sendResult = bleManager.writeData(deviceAddress, packet);
            if (sendResult || retry >= maxRetries) {
                break;
            }
            SystemClock.sleep(50);
            retry++;
        }

        new StringBuilder().append("\t\nsend data -> ").append(deviceAddress).append("").append(ByteUtils.toHex(packet, true)).append("]\nsend result: ").append(sendResult);

        return sendResult;
    }

    /**
     * Type 3, id 1 write; values above 255 are capped and others truncated to the low byte.
     */
    public boolean setBrightnessMode(int value) {
        int finalValue = value > 0xFF ? 0xFF : value;
        byte[] payload = new byte[]{2, 3, 1, (byte) finalValue};
        return sendCommand(payload);
    }

    /**
     * Protocol 2 writer; data is the command length, the type and the command bytes. The frame is
     * FE, then the type in the high nibble with length plus 5 in the low nibble, the counter, four
     * seed bytes, the command, and an 8-bit sum of bytes 1 through the command. {1, 4, 16} gives
     * FE 46, counter, seed, 10 and checksum, 9 bytes in all. Other protocols get true without a
     * write; a lost link or a cleared sendReady gives false.
     */
    public final boolean sendCommand(byte[] data) {

        if (!isProtocol2Device()) return true;

        if (!bleManager.isDeviceConnected(deviceAddress)) {
            Log.e("BleController", "send data: " + deviceAddress + " device is not connected");
            return false;
        }

        if (!sendReady) return false;
        byte[] tmp = new byte[32];
        tmp[0] = -2;
        int commandLength = data[0];
        tmp[1] = (byte) (data[1] << 4 | commandLength + 5);
        tmp[2] = (byte) commandCounter;
        tmp[3] = (byte) (int) (crcSeed & 0xffL);
        tmp[4] = (byte) (int) (crcSeed >> 8 & 0xffL);
        tmp[5] = (byte) (int) (crcSeed >> 16 & 0xffL);
        tmp[6] = (byte) (int) (crcSeed >> 24 & 0xffL);
        System.arraycopy(data, 2, tmp, 7, commandLength);

        short c = 0;
        for (int i = 1; i <= commandLength + 6; i++) {
            c += tmp[i];
        }
        tmp[commandLength + 7] = (byte) c;
        byte[] p = Arrays.copyOfRange(tmp, 0, commandLength + 8);

        sendReady = false;
        boolean isSend = bleManager.writeData(deviceAddress, p);
        new StringBuilder().append("\t\nsend data -> ").append(deviceAddress).append("\n[").append(ByteUtils.toHex(p, true)).append("]\nsend result: ").append(isSend);
        // A failed write reopens the gate but keeps the counter, so a retry carries the same
        // sequence number.
        if (!isSend) {
            sendReady = true;
            return false;
        }
        sendReady = true;
        commandCounter++;
        if (commandCounter > 255) {
            commandCounter = 1;
        }
        return true;
    }

    public boolean saveSleepTimestamp(int id, long currentTimeMillis) {
        long timestamp = System.currentTimeMillis() / 1000;

        byte[] payload = new byte[]{};

        return sendEncrypted(payload);
    }

    /**
     * Decodes a power bank state. Byte 0 bits 0 to 5 are charging, discharging, light and the
     * three alarm states, and byte 1 bits 0 to 4 are the allowed features and binding. Bytes 2-3
     * are the voltage and 4-5 the current, little-endian, and byte 6 is the percentage. With more
     * than 10 bytes, bytes 7 to 10 give the cumulative mWh. Voltage bytes 10 0E give 3600.
     * Listeners get type 0 with one zero byte, not the state.
     */
    public final void parseBatteryInfo(byte[] data, BleDevice device, CopyOnWriteArrayList listeners) {
        boolean battixH = ((data[0] & 1) == 1);
        boolean xdischaring = (((data[0] >> 1) & 1) == 1);
        boolean light_open = (((data[0] >> 2) & 1) == 1);
        boolean beep_alarm = (((data[0] >> 3) & 1) == 1);
        boolean flash_alarm = (((data[0] >> 4) & 1) == 1);
        boolean delaye_alarm = (((data[0] >> 5) & 1) == 1);

        boolean allow_discharing = ((data[1] & 1) == 1);
        boolean allow_antilost = (((data[1] >> 1) & 1) == 1);
        boolean allow_beep_alarm = (((data[1] >> 2) & 1) == 1);
        boolean allow_flash_alarm = (((data[1] >> 3) & 1) == 1);
        boolean bindings = (((data[1] >> 4) & 1) == 1);

        int voltage = (data[3] & 255) << 8 | (data[2] & 255);
        int electricity = (data[5] & 255) << 8 | (data[4] & 255);
        int battix = data[6] & 255;
        if (data.length > 10) {
            int tmpA = (data[10] & 255) << 24;
            int tmpB = (data[9] & 255) << 16;
            int tmpC = (data[8] & 255) << 8;
            int tmpD = data[7] & 255;
            int mwh_cumulant = tmpA | tmpB | tmpC | tmpD;

            powerState.setmMwhCumulant(mwh_cumulant);
        }

        powerState.setCharing(battixH);
        powerState.setDisCharing(xdischaring);
        powerState.setLightOpen(light_open);
        powerState.setBeepAlarm(beep_alarm);
        powerState.setFlashAlarm(flash_alarm);
        powerState.setDelayAlarm(delaye_alarm);
        powerState.setAllowDisCharing(allow_discharing);
        powerState.setAllowAntiLost(allow_antilost);
        powerState.setAllowBeepAlarm(allow_beep_alarm);
        powerState.setAllowFlashAlarm(allow_flash_alarm);
        powerState.setBindings(bindings);
        powerState.setmVoltage(voltage);
        powerState.setmElectricity(electricity);
        powerState.setmBatteryP(battix);

        batteryLevel = battix;

        String stateText = powerState.toString();
        byte[] tmp = {0};

        dispatchRawData(device, listeners, 0, tmp);
    }

    /**
     * A positive value goes as encrypted command 4, sub-command 1 with eight big-endian bytes;
     * zero or negative sends sub-command 2 with no data.
     */
    public boolean setAlarmTime(long timeValue) {
        byte[] payload = new byte[11];
        payload[1] = 4;
        if (timeValue > 0) {
            payload[0] = 8;
            payload[2] = 1;
            payload[3] = (byte) ((timeValue >> 56) & 255);
            payload[4] = (byte) ((timeValue >> 48) & 255);
            payload[5] = (byte) ((timeValue >> 40) & 255);
            payload[6] = (byte) ((timeValue >> 32) & 255);
            payload[7] = (byte) ((timeValue >> 24) & 255);
            payload[8] = (byte) ((timeValue >> 16) & 255);
            payload[9] = (byte) ((timeValue >> 8) & 255);
            payload[10] = (byte) (timeValue & 255);
        } else {
            payload[0] = 0;
            payload[2] = 2;
        }
        return sendEncrypted(payload);
    }

    /**
     * Encrypted command 3 with the value as sub-command and no data.
     */
    public boolean sendCmd3(int value) {
        byte[] payload = new byte[]{0, 3, (byte) value};
        return sendEncrypted(payload);
    }

    /**
     * Encrypted command 7 with the value as sub-command and no data, the frame setSwitchState
     * builds.
     */
    public boolean sendCmd7(int value) {
        byte[] payload = new byte[]{0, 7, (byte) value};
        return sendEncrypted(payload);
    }

    /** Asks a protocol 4 device for its battery state; the answer is sub-frame 9/0. */
    public boolean requestInfoB() {
        byte[] payload = {0, 9, 0};
        return sendEncrypted(payload);
    }

    public boolean sendBoolNoPayload(boolean ignored) {
        return sendEncrypted(new byte[]{});
    }

    /**
     * Each call starts a new thread, so two calls close together can interleave their requests.
     */
    public void syncSettingsAsync() {
        new Thread(this::syncSettings).start();
    }

    /**
     * Encrypted command 8, sub-command 1 with the given bytes, the same frame changePassword
     * builds.
     */
    public boolean sendPayload8(byte[] data) {
        int size = data.length;
        byte[] payload = new byte[size + 3];
        payload[0] = (byte) size;
        payload[1] = 8;
        payload[2] = 1;
        System.arraycopy(data, 0, payload, 3, size);
        return sendEncrypted(payload);
    }

    public int getSosClickCount() {
        return SpUtils.getInt(bleManager.getContext(), "KeyClickNumberForSOS", 2);
    }

    /**
     * Sends only the hour and minute, through the type 3 command 30.
     */
    public boolean syncTime() {
        Calendar calendar = Calendar.getInstance();
        return sendWithCommand(30, (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE));
    }

    /**
     * Local time as eight bytes: the year's low byte then high byte, the month from 1 to 12 since
     * Calendar months start at 0, then day, hour, minute, second and a zero byte.
     */
    public byte[] buildTimeBytes() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        byte[] payload = new byte[8];
        payload[0] = (byte) year;
        payload[1] = (byte) (year >> 8);
        payload[2] = (byte) month;
        payload[3] = (byte) day;
        payload[4] = (byte) hour;
        payload[5] = (byte) minute;
        payload[6] = (byte) second;
        return payload;
    }

    public boolean requestInfoC() {
        byte[] payload = {};
        return sendEncrypted(payload);
    }

    public boolean requestInfoD() {
        byte[] payload = {};
        return sendEncrypted(payload);
    }

    /**
     * Encrypted command 6, sub-command 3 with the given bytes, the same frame verifyPassword
     * builds but without clearing passwordVerified.
     */
    public boolean sendPayload6(byte[] data) {
        int size = data.length;
        byte[] payload = new byte[size + 3];
        payload[0] = (byte) size;
        payload[1] = 6;
        payload[2] = 3;
        System.arraycopy(data, 0, payload, 3, size);
        return sendEncrypted(payload);
    }

    public boolean requestInfoE() {
        byte[] payload = {};
        return sendEncrypted(payload);
    }

    public boolean requestInfoF() {
        byte[] payload = {};
        return sendEncrypted(payload);
    }

    /**
     * With a device code, the ability's protocol 1 to 4 picks the parser; without one the protocol
     * type does: -4001 goes to parseReadData, -3501, -3001 and -2001 to protocol 1, and -1001 to
     * protocol 2. Other values and a null device are ignored.
     */
    public void dispatchPacket(BleDevice device, byte[] data, CopyOnWriteArrayList listeners) {
        if (device == null) {
            return;
        }
        if (!TextUtils.isEmpty(device.getCode())) {
            int currentProtocol = bleAbility.getProtocol();
            if (currentProtocol == 1) {
                parseProtocol1Data(device, data, listeners);
            } else if (currentProtocol == 2) {
                parseProtocol2Data(device, data, listeners);
            } else if (currentProtocol == 3) {
                parseReadData(device, data, listeners);
            } else if (currentProtocol == 4) {
                parseProtocol4Data(device, data, listeners);
            }
            return;
        }
        int deviceType = device.getProtocolType();
        if (deviceType == -4001) {
            parseReadData(device, data, listeners);
        } else if (deviceType == -3501 || deviceType == -3001 || deviceType == -2001) {
            parseProtocol1Data(device, data, listeners);
        } else if (deviceType == -1001) {
            parseProtocol2Data(device, data, listeners);
        }
    }

    /**
     * These checks use the same mapping as dispatchPacket, so senders and parsers agree on a
     * device's protocol.
     */
    public boolean isProtocol3Device() {
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            return bleAbility.getProtocol() == 3;
        } else {
            return deviceInfo.getProtocolType() == -4001;
        }
    }

    public boolean isDeviceType3501() {
        return deviceInfo.getProtocolType() == -3501;
    }

    public boolean isProtocol1Device() {
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            return bleAbility.getProtocol() == 1;
        } else {
            return deviceInfo.getProtocolType() == -2001 ||
                    deviceInfo.getProtocolType() == -3001 ||
                    deviceInfo.getProtocolType() == -3501;
        }
    }

    public boolean isProtocol2Device() {
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            return bleAbility.getProtocol() == 2;
        } else {
            return deviceInfo.getProtocolType() == -1001;
        }
    }

    /** Shuts a power bank down by switching its output (switch 1) off. */
    public boolean requestShutdown() {
        return setFeatureFlag((byte) 1, false);
    }

    // Protocol 4 (U-disk) frames: length, command, sub-command, data. The device answers each
    // with the same command and sub-command (see parseProtocol4Data and UDiskMainActivity).

    public final boolean sendSubCommand(int cmd, int subCmd, byte... data) {
        // The data length goes in byte 0 and must fit a byte, as sendEncrypted reads it back from
        // there.
        byte[] payload = new byte[data.length + 3];
        payload[0] = (byte) data.length;
        payload[1] = (byte) cmd;
        payload[2] = (byte) subCmd;
        System.arraycopy(data, 0, payload, 3, data.length);
        return sendEncrypted(payload);
    }

    /**
     * Big-endian, so 258 gives six zero bytes followed by 01 02.
     */
    public static byte[] longBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (56 - 8 * i));
        }
        return bytes;
    }

    /** Tells the device who is using it: type 1 the user's uid, type 2 the group's id (answer 6/type). */
    public boolean sendTimestamp(int type, long id) {
        return sendSubCommand(6, type, longBytes(id));
    }

    /** State: user limit, permission, switches and default state (answer 0/0). */
    public boolean requestDeviceState() {
        return sendSubCommand(0, 0);
    }

    /** The authorised users, one answer 1/slot each, ending with 1/0. */
    public boolean requestUserList() {
        return sendSubCommand(1, 0);
    }

    /** Binds the owner uid (answer 4/1); uid 0 unbinds (answer 4/2). */
    public boolean bindOwner(long uid) {
        return sendSubCommand(4, uid == 0L ? 2 : 1, longBytes(uid));
    }

    /**
     * Clears passwordVerified first, so it turns true only on a 6/3 answer with 1 after this call.
     */
    public boolean verifyPassword(byte[] key) {
        passwordVerified = false;
        return sendSubCommand(6, 3, key);
    }

    /** Unlocks by hand instead of by password (answer 6/4). */
    public boolean cancelPasswordVerify() {
        return sendSubCommand(6, 4);
    }

    /** Locks the disk when the BLE link drops (answer 7/1). */
    public boolean setAutoAuthorize(boolean enabled) {
        return sendSubCommand(7, 1, (byte) (enabled ? 1 : 0));
    }

    /** The permission a user without one gets: 3 to 6 (answer 7/3). */
    public boolean setDefaultState(int state) {
        return sendSubCommand(7, 3, (byte) state);
    }

    /**
     * Encrypted command 8, sub-command 1 with the new key bytes.
     */
    public boolean changePassword(byte[] key) {
        return sendSubCommand(8, 1, key);
    }

    /** Password protection on or off (answer 8/3). */
    public boolean setReportEnabled(boolean enabled) {
        return sendSubCommand(8, 3, (byte) (enabled ? 1 : 0));
    }

    /** Only a verified password opens the disk (answer 8/4). */
    public boolean setPinEnabled(boolean enabled) {
        return sendSubCommand(8, 4, (byte) (enabled ? 1 : 0));
    }

    /** Authorises a user or group id with a permission until validity (answer 5/1). */
    public boolean addUserPermission(long id, int permission, long validity) {
        // The data is the id in 8 big-endian bytes, the permission byte, and the low 32 bits of
        // validity, big-endian.
        byte[] data = new byte[13];
        System.arraycopy(longBytes(id), 0, data, 0, 8);
        data[8] = (byte) permission;
        for (int i = 0; i < 4; i++) {
            data[9 + i] = (byte) (validity >> (24 - 8 * i));
        }
        return sendSubCommand(5, 1, data);
    }

    /** Removes the user in a slot of the user list (answer 5/2). */
    public boolean deleteUser(int slot) {
        return sendSubCommand(5, 2, (byte) slot);
    }
}
