/*
 * Turns raw BLE notifications from one device into state fields and listener callbacks, and builds
 * the command frames sent back to it. handleReceivedData chooses between two wire formats by
 * device type: checksummed single frames from the mobile power unit, or 0xfd-terminated,
 * byte-escaped packages from the intercom. Power-unit requests go through completePackageWithData,
 * which allows one request at a time. It clears the volatile bSignal flag, writes the frame, and
 * polls through up to 600 one-millisecond sleeps until the parser handles a reply and sets the
 * flag again. The read methods return whatever field that reply wrote, or the previous value if
 * none arrived. Intercom commands go out through sendData without waiting; their replies update
 * the music, record, volume and status fields, and each package is then passed to the registered
 * callbacks.
 */
package net.evdenex.app.telphone.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class BleController {

    /**
     * Holds the name bytes being written by setBluetoothName. The reply handler reads bytes 8–23
     * from it for the second and third name packets, and zero-fills it when the exchange ends.
     */
    private byte[] nameByte = new byte[32];
    /**
     * Assembles a name read from the device: the first reply fills bytes 0–11, the second fills
     * bytes 12–23, and the text up to the first zero byte becomes deviceName.
     */
    private byte[] szName = new byte[32];
    /**
     * Byte length of the name being written, used by the reply handler to decide how many bytes
     * each follow-up name packet carries.
     */
    private int mNameLen = 0;

    /* 对讲数据 */
    public BleDevice bleDevice;
    /**
     * Both lists stay null until the first song or recording entry arrives. Entries are appended
     * in arrival order, duplicates included, and only intercom command 0x14 with status 0 empties
     * them.
     */
    public List<SongBean> musicList, recordList;

    /**
     * Set by intercom commands 0x00 and 0x12. The values 3 and 7 route play info and play state to
     * the music or record fields; any other value leaves those fields unchanged.
     */
    public byte currentMode = -1;    // 当前模式
    /**
     * Filled by decodePlugState from each power-unit status frame; readState hands out this same
     * object rather than a copy.
     */
    public PowerState powerState = new PowerState(); //移动电源状态

    public String deviceName = "", deviceVersion = "";  // 设备名称和固件版本
    public int sleepTime = 0; //休眠时间
    /**
     * Written both by the power-unit parameter reply (id 19) and by intercom command 0x30, so it
     * holds whichever arrived last.
     */
    public long delayTime = 0; // 延时时间
    /**
     * These three limits hold the raw byte from the device; parseMobilePowerData logs each one
     * multiplied by 10 as mA, so a stored 50 is shown as 500 mA.
     */
    public int chargeLimit = 0; //充电电流限制
    public int dischargeLimitA = 0; //放电电流限制A
    public int dischargeLimitB = 0; //放电电流限制B
    /**
     * Unsigned byte from payload[3] of intercom status command 0x12; it stays -1 until such a
     * frame arrives with at least 4 payload bytes.
     */
    public int batteryLevel = -1;        // 电量等级
    public int standbyAutoShutdownTime = 0; // 待机自动关机时间
    public int wearState = 0;    // 脱戴状态
    public int isPlayingMusic = -1; // 音乐播放状态, -1 未知
    public int volume = -1;            // 音量大小
    public byte playMode = -1;        // 播放模式
    public int currentMusicId = -1;    // 当前歌曲ID
    public int currentMusicPosition = -1; // 当前歌曲播放进度
    public String currentMusicName = ""; // 当前正在播放的歌曲名称
    public String currentRecordName = "";   // 当前正在播放的录音名称
    public int currentRecordId = -1;        // 当前正在播放的录音ID
    public int isPlayingRecord = -1;    // 当前录音播放状态, -1 未知

    private static final String TAG = "BleController";
    private BleManager bleManager;
    public String devAddress;
    /* 公共数据 */
    private final long DEVID = new CRC32().getValue();
    /**
     * Sequence byte placed at frame byte 2. It advances after each successful write and wraps from
     * 255 back to 1, so it never holds 0.
     */
    private int mIndex = 1;
    /**
     * True when no power-unit request is waiting. completePackageWithData sets it false before
     * writing, and the reply handlers for commands 0, 2, 3, 4, 5, 10 and 12 set it true, which
     * ends the wait. It is volatile so the sleeping poll loop sees a write made on another thread.
     */
    private volatile boolean bSignal = true;

    /**
     * Keeps the device address at construction; every write and connection check uses devAddress,
     * not bleDevice.
     */
    public BleController(BleManager bleManager, BleDevice bleDevice) {
        this.bleManager = bleManager;
        this.bleDevice = bleDevice;
        this.devAddress = bleDevice.getAddress();
    }

    /**
     * Entry point for notifications: a null device drops the data, type -1001 selects the
     * power-unit parser, and every other type goes to the intercom parser.
     */
    void handleReceivedData(BleDevice bleDevice, byte[] data, CopyOnWriteArrayList<BleNotifyCallback> callbacks) {
        if (bleDevice == null) {
            return;
        }

        if (bleDevice.getType() == -1001) {// 移动电源设备
            parseMobilePowerData(bleDevice, data, callbacks);
        } else {
            parseIntercomData(bleDevice, data, callbacks);// 对讲设备
        }
    }

    /**
     * parse received data from mobile power
     *
     * @param data 接收到的数据
     */
    private void parseMobilePowerData(BleDevice bleDevice, byte[] data, CopyOnWriteArrayList<BleNotifyCallback> callbacks) {
        Log.w(TAG, "recvcmd.byte = " + ByteUtil.byte2hex(data, true));
        // Holds the frame without its leading channel byte. Its fixed 256 bytes keep the later
        // fixed-index reads (up to szData[16]) in bounds for short frames; unused bytes stay zero.
        byte[] szData = new byte[256];
        // Rejects frames with fewer than two bytes (the channel byte plus at least one more), and
        // frames whose body would not fit szData.
        if (data.length < 2 || data.length - 1 > szData.length) {
            Log.w(TAG, "invalid data length: " + data.length);
            return;
        }
        // Channel byte; only 0xfc frames are dispatched below, and other frames end after the
        // checksum test.
        short ch = (short) (data[0] & 0xff);
        int iSize = data.length - 1;

        System.arraycopy(data, 1, szData, 0, iSize);
        // iSize now indexes the last body byte, which carries the checksum: the low byte of the
        // sum of all bytes before it. Example: body 42 00 01 05 sums to 0x48, so the frame must
        // end with 0x48.
        iSize = iSize - 1;
        byte chk_sum = (byte) (szData[iSize] & 0xff);
        byte chk_real = 0;
        for (int i = 0; i < iSize; ++i) {
            chk_real += szData[i];
        }
        if (chk_real != chk_sum) {
            Log.w(TAG, String.format("校验和不符,数据无效 sum:%d val:%d", chk_real, chk_sum));
            return;
        }

        // The first body byte holds the command in its high nibble and the payload size in its low
        // nibble. Example: 0x42 gives command 4 with 2 payload bytes, read from szData[2] onward.
        int cmdidx = ((szData[0] & 0xf0) >> 4) & 0xff;
        int size = ((szData[0] & 0xf));

        int indexWrite;
        byte[] szSendbuff;

        if (ch == 0xfc) {
            String sb = "";
            if (size != 0) {
                sb = ByteUtil.byte2hex(Arrays.copyOfRange(szData, 2, size + 2), true);
            }
            Log.i(TAG, "cmdidx = " + cmdidx + ", data["+ sb + "]");

            switch (cmdidx) {
                // Status frame. decodePlugState needs at least 7 payload bytes, so a smaller size
                // is logged and ignored, but the pending request is still released here.
                case 0: // 电池电量及充电状态
                    byte[] da = Arrays.copyOfRange(szData, 2, size + 2);
                    decodePlugState(da, bleDevice, callbacks);
                    bSignal = true;
                    break;

                case 1: // 报警通知
                    // Alarm frames from model 101 return here without reaching any callback.
                    if (bleDevice.getModel() == 101) {
                        String strMode = String.format("%02x%02x", szData[2], szData[3]);
                        try {
                            Integer.parseInt(strMode);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // The alarm type byte maps to callback codes 1 SOS, 2 overcurrent warning, 3
                    // overcurrent cut-off and 4 SOS stopped; any other value is ignored. Alarm
                    // frames do not touch bSignal.
                    int byType  = szData[2] & 0xff;
                    switch (byType) {
                        case 0x01:
                            sendAlarmCallback(bleDevice, callbacks, 1);
                            Log.w(TAG, "SOS报警");
                            break;
                        case 0x02:
                            sendAlarmCallback(bleDevice, callbacks, 2);
                            Log.w(TAG, "电流过大报警提醒");
                            break;
                        case 0x03:
                            sendAlarmCallback(bleDevice, callbacks, 3);
                            Log.w(TAG, "电流过大保护断开");
                            break;
                        case 0x04:
                            sendAlarmCallback(bleDevice, callbacks, 4);
                            Log.w(TAG, "停止SOS报警");
                            break;
                    }
                    break;

                case 2: // 开关设置回应
                    bSignal = true;
                    break;

                case 3: // 参数设置回应
                    bSignal = true;
                    break;

                // Parameter reply. szData[2] is the parameter id (1 sleep, 16 charge limit, 17 and
                // 18 discharge limits, 19 delay) and szData[3] is its unsigned value. The matching
                // read method returns the field once bSignal is set below. Example: body 42 00 01
                // 05 sets sleepTime to 5.
                case 4: // 参数读取
                    switch (szData[2] & 0xff) {
                        case 1: // 休眠时间
                            sleepTime = szData[3] & 0xff;
                            Log.i(TAG, String.format("休眠时间:%d 分钟", sleepTime));
                            break;
                        case 16: // 充电电流限制
                            chargeLimit = szData[3] & 0xff;
                            Log.i(TAG, String.format("充电电流限制:%d mA", chargeLimit * 10));
                            break;
                        case 17: // 放电电流限制A
                            dischargeLimitA = szData[3] & 0xff;
                            Log.i(TAG, String.format("放电电流限制A:%d mA", dischargeLimitA * 10));
                            break;
                        case 18: // 放电电流限制B
                            dischargeLimitB = szData[3] & 0xff;
                            Log.i(TAG, String.format("放电电流限制B:%d mA", dischargeLimitB * 10));
                            break;
                        case 19: // 延时时间
                            delayTime = szData[3] & 0xff;
                            Log.i(TAG, String.format("延时时间:%d 分钟", delayTime));
                            break;
                    }
                    bSignal = true;
                    break;

                case 5: // 清除
                    int what = szData[2];
                    switch (what) {
                        case 0: // sn
                            break;
                        case 1: // mwh
                            break;
                    }
                    bSignal = true;
                    break;
                // Firmware version is only logged, as major.minor with a two-digit minor, so bytes
                // 1 and 5 print as 1.05; deviceVersion is not touched.
                case 10:    //固件版本
                    if (data.length > 3) {
                        short byCond = (short)(szData[2] & 0xff);
                        short byADC = (short)(szData[3] & 0xff);

                        Log.i(TAG, String.format("固件版本为:%d.%02d", byCond, byADC));
                    }
                    bSignal = true;
                    break;

                case 12: // 蓝牙名称
                    // The read-name reply comes in up to two parts, and szData[3] says which part
                    // this is.
                    if (szData[2] == 0) { // 读取蓝牙名称
                        int nameStep = szData[3] & 0xff;
                        if (nameStep == 1) {
                            Arrays.fill(this.szName, (byte) 0);
                            // Part 1 always copies 12 bytes, starting at szData[4], into
                            // szName[0..11].
                            System.arraycopy(szData, 4, this.szName, 0, 12);
                            // Prepares the request for part 2: length 2, command 12, sub-op 0
                            // (read), step 2.
                            szSendbuff = new byte[8];
                            szSendbuff[0] = 2;
                            szSendbuff[1] = (byte) 12;
                            szSendbuff[2] = 0;
                            szSendbuff[3] = 2;
                            // If the payload holds at most 12 name bytes and the byte after them
                            // is zero, the name is complete and is decoded now. Otherwise bSignal
                            // is released first so completePackageWithData accepts the request for
                            // part 2. That call blocks this handler until the next reply or its
                            // timeout.
                            if ((size - 2) <= 12 && szData[4 + 12] == 0) {
                                // 找出第一个值为 0 的索引值
                                int nameEnd = 0;
                                while (nameEnd < this.szName.length && this.szName[nameEnd] != 0) {
                                    nameEnd++;
                                }
                                // If no zero byte is found, the name decodes as empty rather than
                                // taking the whole buffer.
                                if (nameEnd == this.szName.length) {
                                    nameEnd = 0;
                                }
                                deviceName = new String(this.szName, 0, nameEnd);
                                Log.i(TAG, "蓝牙名称-" + deviceName);
                            } else {
                                bSignal = true;
                                completePackageWithData(szSendbuff);
                            }
                        } else if (nameStep == 2) {
                            // Part 2 fills szName[12..23]; the search for the terminating zero
                            // still starts at index 0, so the result spans both parts.
                            System.arraycopy(szData, 4, this.szName, 12, 12);
                            // 找出第一个值为 0 的索引值
                            int nameEnd = 0;
                            while (nameEnd < this.szName.length && this.szName[nameEnd] != 0) {
                                nameEnd++;
                            }
                            if (nameEnd == this.szName.length) {
                                nameEnd = 0;
                            }
                            deviceName = new String(this.szName, 0, nameEnd);
                            Log.i(TAG, "蓝牙名称-" + deviceName);
                        }
                        bSignal = true;
                    } else if (szData[2] == 1) { // 修改蓝牙名称
                        int nameStep = szData[3] & 0xff;
                        szSendbuff = new byte[16];
                        if (nameStep == 1) { // 发送 9-16 字节
                            bSignal = true;
                            szSendbuff[0] = 10;
                            szSendbuff[1] = (byte) 12;
                            szSendbuff[2] = 1;
                            szSendbuff[3] = 2;
                            // Counts the bytes still to send after the first 8. A negative count
                            // means the whole name fit in the first packet, so the buffer is
                            // cleared and nothing more is sent. A count of 0 sends one byte with
                            // length 3, 1–7 sends that many bytes with length count+3, and 8 or
                            // more sends 8 bytes with length 10.
                            indexWrite = mNameLen - 8;
                            if (indexWrite == 0) {
                                szSendbuff[0] = 3;
                                System.arraycopy(nameByte, 8, szSendbuff, 4, 1);
                            } else if (indexWrite > 0 && indexWrite < 8) {
                                szSendbuff[0] = (byte) (indexWrite + 3);
                                System.arraycopy(nameByte, 8, szSendbuff, 4, indexWrite);
                            } else if (indexWrite < 0) {
                                Arrays.fill(nameByte, (byte) 0);
                                return;
                            } else {
                                System.arraycopy(nameByte, 8, szSendbuff, 4, 8);
                            }
                            completePackageWithData(szSendbuff);
                        } else if (nameStep == 2) { // 发送 17-24 字节
                            bSignal = true;
                            szSendbuff[0] = 10;
                            szSendbuff[1] = (byte) 12;
                            szSendbuff[2] = 1;
                            szSendbuff[3] = 3;
                            // Same scheme for bytes 16–23: a negative count clears the buffer and
                            // stops, and otherwise the remaining bytes are sent with length 3 plus
                            // the count, capped at 10.
                            indexWrite = mNameLen - 16;
                            if (indexWrite < 0) {
                                Arrays.fill(nameByte, (byte) 0);
                                return;
                            } else if (indexWrite == 0) {
                                szSendbuff[0] = 3;
                                System.arraycopy(nameByte, 16, szSendbuff, 4, 1);
                            } else {
                                szSendbuff[0] = (byte) (indexWrite < 8 ? 3 + indexWrite : 10);
                                System.arraycopy(nameByte, 16, szSendbuff, 4, indexWrite);
                            }
                            completePackageWithData(szSendbuff);
                        } else if (nameStep == 3) { // 修改完成
                            Arrays.fill(nameByte, (byte) 0);
                            bSignal = true;
                        }
                    } else {
                        // Any other sub-op only releases the pending request.
                        bSignal = true;
                    }
                    break;
            }

        }
    }

    //解析状态
    private void decodePlugState( byte[] data,BleDevice bleDevice, CopyOnWriteArrayList<BleNotifyCallback> callbacks) {
        // Needs 7 bytes: two flag bytes, 16-bit voltage, 16-bit current and a percentage byte.
        // Shorter payloads change nothing and notify no listener.
        if (data.length < 7) {
            Log.w(TAG, "plug state data too short: " + data.length);
            return;
        }
        // Bits 0–5 of byte 0 and bits 0–4 of byte 1 are each tested on their own and stored
        // through the matching PowerState setter.
        boolean bCharing = (data[0] & 0x01) >> 0 == 1;
        boolean bDisCharing = (data[0] & 0x02) >> 1 == 1;
        boolean bLightOpen = (data[0] & 0x04) >> 2 == 1;
        boolean bBeepAlarm = (data[0] & 0x08) >> 3 == 1;
        boolean bFlashAlarm = (data[0] & 0x10) >> 4 == 1;
        boolean bDelayAlarm = (data[0] & 0x20) >> 5 == 1;

        boolean bAllowDisCharing = (data[1] & 0x01) >> 0 == 1;
        boolean bAllowAntiLost = (data[1] & 0x02) >> 1 == 1;
        boolean bAllowBeepAlarm = (data[1] & 0x04) >> 2 == 1;
        boolean bAllowFlashAlarm = (data[1] & 0x08) >> 3 == 1;
        boolean bBindings = (data[1] & 0x10) >> 4 == 1;

        //电压
        int mVoltage = (data[3] &0xFF)<< 8 | (data[2]&0xFF);
        //电流
        int mElectricity = (data[5] &0xFF)<< 8 | (data[4]&0xFF);
        //百分比
        int mBatteryP = data[6]&0xFF;
        //累计电量
        if (data.length>=11){
            // Optional 32-bit little-endian counter in bytes 7–10; with fewer than 11 bytes, the
            // previous counter value is kept. Voltage and current above are 16-bit little-endian,
            // so bytes 10 0E give 0x0E10 = 3600.
            int mMwhCumulant = (data[10] &0xFF)<<24 | (data[9] &0xFF)<< 16 | (data[8] &0xFF)<< 8 | (data[7]&0xFF);
            powerState.setmMwhCumulant(mMwhCumulant);
        }
        //保存状态
        powerState.setCharing(bCharing);
        powerState.setDisCharing(bDisCharing);
        powerState.setLightOpen(bLightOpen);
        powerState.setBeepAlarm(bBeepAlarm);
        powerState.setFlashAlarm(bFlashAlarm);
        powerState.setDelayAlarm(bDelayAlarm);
        powerState.setAllowDisCharing(bAllowDisCharing);
        powerState.setAllowAntiLost(bAllowAntiLost );
        powerState.setAllowBeepAlarm(bAllowBeepAlarm);
        powerState.setAllowFlashAlarm(bAllowFlashAlarm);
        powerState.setBindings(bBindings);
        powerState.setmVoltage(mVoltage);
        powerState.setmElectricity(mElectricity);
        powerState.setmBatteryP(mBatteryP);

        Log.d(TAG,powerState.toString() );

        // Listeners receive only the one-byte {0}; the decoded values are read through powerState.
        sendMobilePowerDataCallback(bleDevice, callbacks, new byte[]{0});
    }

    /**
     * parse received data from intercom
     *
     * @param data 接收到的数据
     */
    private void parseIntercomData(BleDevice bleDevice, byte[] data, CopyOnWriteArrayList<BleNotifyCallback> callbacks) {
        // Splits the notification at each 0xfd, keeping the terminator in each package; bytes
        // after the last 0xfd are dropped. One notification can therefore yield several packages,
        // each handled in turn.
        List<byte[]> packages = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte) 0xfd) {
                packages.add(Arrays.copyOfRange(data, start, i + 1));
                start = i + 1;
            }
        }

        for (byte[] item : packages) {
            if (item.length < 3) { // 最小组成长度
                continue;
            }

            // Byte 2 carries the package length minus 3, and it is checked against the
            // still-escaped bytes, before unescaping.
            if ((item[2] & 0xff) != item.length - 3) {
                Log.w(TAG, "whole data package length verification failed! " + (item[2] & 0xff) + " != " + (item.length - 3));
                continue;
            }

            // Counts escape pairs (0xfc followed by 0x24, 0x25 or 0x26) between index 4 and the
            // terminator; the i < length-2 test keeps i+1 off the terminator. Each pair shrinks
            // the package by one byte.
            int count = 0;
            for (int i = 4; i < item.length - 1; i++) {
                if (i < item.length - 2 && item[i] == (byte) 0xfc) {
                    if (item[i + 1] == (byte) 0x24 || item[i + 1] == (byte) 0x25 || item[i + 1] == (byte) 0x26) {
                        count++;
                    }
                }
            }

            if (count > 0) {
                byte[] nitem = new byte[item.length - count];
                Arrays.fill(nitem, (byte) 0);
                System.arraycopy(item, 0, nitem, 0, 4);
                nitem[nitem.length - 1] = item[item.length - 1];
                // Unescapes into nitem: 0xfc 0x24 becomes 0xfe, 0xfc 0x25 becomes 0xfd, and 0xfc
                // 0x26 becomes 0xfc, while 0xfc with any other follower is copied as is. The 4
                // header bytes and the terminator are copied unchanged. Example: body 01 fc 25 02
                // becomes 01 fd 02.
                for (int i = 4, j = 4; i < item.length - 1 && j < nitem.length - 1; j++) {
                    if (item[i] == (byte) 0xfc) {
                        switch (item[i + 1]) {
                            case 0x24:
                                nitem[j] = (byte) 0xfe;
                                i += 2;
                                break;
                            case 0x25:
                                nitem[j] = (byte) 0xfd;
                                i += 2;
                                break;
                            case 0x26:
                                nitem[j] = (byte) 0xfc;
                                i += 2;
                                break;
                            default:
                                nitem[j] = item[i];
                                i++;
                                break;
                        }
                    } else {
                        nitem[j] = item[i];
                        i++;
                    }
                }
                item = nitem;
            }

            // The smallest usable package is 4 header bytes, 6 inner bytes (length, command, info,
            // checksum) and the terminator.
            if (item.length < 11) {
                Log.w(TAG, "data package too short: " + item.length);
                continue;
            }

            // data now holds only the inner frame, without header and terminator; the method
            // parameter is reused for it.
            data = Arrays.copyOfRange(item, 4, item.length - 1);

            Log.w(TAG, "recvcmd.byte = " + ByteUtil.byte2hex(data, true));

            // Inner frame layout: bytes 0–1 are a little-endian length, byte 2 is the command, and
            // byte 3 is info, with msg_type in bits 0–2 and server_type in bits 3–4. The last two
            // bytes are a little-endian checksum. Example: info 0x12 gives msg_type 2 and
            // server_type 2.
            int pkglen = (data[0] & 0xff) | ((data[1] << 8) & 0x0000ff00);
            byte cmdidx = data[2];
            int cmdinfo = data[3] & 0xff;
            int msg_type = cmdinfo & 0x07;
            int server_type = (cmdinfo >> 3) & 0x03;
            int chk = (data[data.length - 1] << 8 & 0xff00) | (data[data.length - 2] & 0xff);
            // Byte sum over everything before the checksum; it is logged next to chk for
            // comparison.
            int sum = 0;
            for (int i = 0; i < data.length - 2; i++) {
                sum += (data[i] & 0xff);
            }
            Log.i(TAG, String.format(Locale.getDefault(),
                    "pkglen = 0x%04X, cmdidx = 0x%02X, cmdinfo = 0x%02X(%d:%d), chk = (0x%04X) 0x%04X",
                    pkglen, cmdidx, cmdinfo, msg_type, server_type, chk, sum));

            byte[] payload = null;
            int subidx = 0;
            switch (msg_type) {
                // Type 0: bytes 4–5 are a little-endian payload length; when that length is
                // non-zero, the payload runs from byte 6 up to the checksum.
                case 0: // 带长度的数据包
                    if ((((data[5] << 8) & 0xff00) | (data[4] & 0xff)) > 0 && data.length >= 8) {
                        payload = Arrays.copyOfRange(data, 6, data.length - 2);
                    }
                    break;
                // Type 2 is a reply: byte 4 is the status code (0x55 ok, 0xAA error, 0xAB invalid
                // in the current state, 0xAC unsupported), and the payload runs from byte 5 to the
                // checksum.
                case 2: // 响应命令包 (接收)
                    subidx = data[4] & 0xff;
                    if (data.length >= 7) {
                        payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    }
                    switch (subidx) {
                        case 0xAA:
                            Log.d(TAG, "回应:接收数据出错");
                            break;
                        case 0xAB:
                            Log.d(TAG, "回应:当前状态下用户数据或命令无效，如在蓝牙立体音下获取TF卡列表");
                            break;
                        case 0xAC:
                            Log.d(TAG, "回应:不支持的用户数据或者命令，如不支持FM功能的板子切换到FM工作模式、获取FM列表等");
                            payload = new byte[]{(byte) 0xAC};
                            break;
                        case 0x55:
                            Log.d(TAG, "回应:接收数据正确");
                            break;
                    }
                    // When pkglen exceeds 5, the payload is taken again from byte 5, so the {0xAC}
                    // marker survives only when pkglen is 5 or less or data is shorter than 7
                    // bytes.
                    pkglen -= 5;
                    if (pkglen > 0 && data.length >= 7) {
                        payload = Arrays.copyOfRange(data, 5, data.length - 2);
                    }
                    break;
            }

            // Other message types and short frames end up with an empty payload, so the later
            // checks on payload.length never see null.
            if (payload == null) {
                payload = new byte[0];
            }

            Log.i(TAG, "cmdidx = " + cmdidx + ", data[" + ByteUtil.byte2hex(payload, false) + "]");

            // cmdidx is a signed byte, so commands from 0x80 upward match no case here and reach
            // the listeners as negative ints.
            switch (cmdidx) {
                case 0x00: // 当前模式
                    if (payload.length > 0) {
                        currentMode = payload[0];
                    }
                    break;
                case 0x02: // 当前播放信息
                    if (payload.length < 2) {
                        break;
                    }
                    // The id is little-endian in bytes 0–1 and the rest is the name text. Mode 3
                    // stores it as music, mode 7 as a recording, and any other mode drops it.
                    int id = ((payload[1] << 8) & 0xff00) | (payload[0] & 0xff);
                    String name = ByteUtil.unicodeToString(ByteUtil.byte2Unicode(Arrays.copyOfRange(payload, 2, payload.length)));
                    if (currentMode == 3/* MuiscMode */) {
                        currentMusicId = id;
                        currentMusicName = name;
                    } else if (currentMode == 7/* RecordMode */) {
                        currentRecordId = id;
                        currentRecordName = name;
                    }
                    break;
                case 0x04: // 歌曲信息
                    if (payload.length < 2) {
                        break;
                    }
                    SongBean bean = new SongBean();
                    id = ((payload[1] << 8) & 0xff00) | (payload[0] & 0xff);
                    name = ByteUtil.unicodeToString(ByteUtil.byte2Unicode(Arrays.copyOfRange(payload, 2, payload.length)));
                    bean.setId(id);
                    bean.setSongName(name);
                    Log.i(TAG, "id >> " + bean.getId() + " | name >> " + bean.getSongName());
                    if (musicList == null) {
                        musicList = new ArrayList<>();
                    }
                    musicList.add(bean);
                    break;
                case 0x05: // 音量
                    if (payload.length > 0) {
                        volume = payload[0] & 0xff;
                    }
                    break;
                case 0x06: // 音量设置回应
                    // The reply commands 0x06, 0x08 and 0x10 change state only for msg_type 2 with
                    // status 0x55.
                    if (msg_type == 2 && subidx == 0x55 && payload.length > 0) {
                        volume = payload[0] & 0xff;
                    }
                    break;
                case 0x07: // 播放状态
                    // A successful reply to 0x07 carries no state; only the notification form
                    // updates the play state.
                    if (msg_type == 2 && subidx == 0x55) {
                        break;
                    }

                    if (payload.length < 1) {
                        break;
                    }

                    if (currentMode == 3/* MuiscMode */) {
                        isPlayingMusic = payload[0];
                    } else if (currentMode == 7/* RecordMode */) {
                        isPlayingRecord = payload[0];
                    }
                    break;
                case 0x08: // 播放状态回应
                    if (msg_type == 2 && subidx == 0x55 && payload.length > 0) {
                        if (currentMode == 3/* MuiscMode */) {
                            isPlayingMusic = payload[0];
                        } else if (currentMode == 7/* RecordMode */) {
                            isPlayingRecord = payload[0];
                        }
                    }
                    break;
                case 0x10: // 播放音乐回应
                    if (msg_type == 2 && subidx == 0x55) {
                        isPlayingMusic = 1;
                    }
                    break;
                case 0x12: // 设备状态: 模式/电量/脱戴
                    if (payload.length < 1) {
                        break;
                    }
                    // Status payload: byte 0 is the mode, byte 3 the battery level and byte 6 the
                    // wear state; each later field is read only if the payload is long enough.
                    currentMode = payload[0];
                    if (payload.length > 3) {
                        batteryLevel = payload[3] & 0xff;
                    }
                    if (payload.length > 6) {
                        wearState = payload[6] & 0xff;
                    }
                    break;
                case 0x14: // 删除全部歌曲数据
                    // Status 0 reports that the device erased everything, so both cached lists are
                    // emptied.
                    if (payload.length > 0 && payload[0] == 0) {
                        if (musicList != null) {
                            musicList.clear();
                        }
                        if (recordList != null) {
                            recordList.clear();
                        }
                    }
                    break;
                case 0x21: // 版本信息
                    try {
                        // The version text decodes the payload with the platform default charset.
                        String version = new String(payload);
                        deviceVersion = version;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x2a: // SOS状态
                    if (payload.length > 0 && payload[0] == 0x00) {
                        sendAlarmCallback(bleDevice, callbacks, 4);
                    }
                    break;
                case 0x2b: // SOS检测结果
                    // A detected SOS raises alarm 1 and answers the device with command 0x29,
                    // parameter 2, through sendData.
                    if (payload.length > 0 && payload[0] == 0x01) {
                        sendAlarmCallback(bleDevice, callbacks, 1);
                        sendData(0x29, (byte) 0x02);
                    }
                    break;
                case 0x30: // 延时时间
                    if (subidx == 0x55 && payload.length > 0) {
                        // Formatting as hex and parsing it back gives the unsigned byte value:
                        // payload 0xF0 becomes 240.
                        String buff = String.format("%02X", payload[0]);
                        delayTime = Integer.parseInt(buff, 16);
                    }
                    break;
                case 0x3b: // 待机自动关机时间
                    if (subidx == 0x55 && payload.length > 1) {
                        // Little-endian 16-bit value from payload bytes 0–1.
                        standbyAutoShutdownTime = ((payload[1] << 8) & 0xff00) | (payload[0] & 0xff);
                    }
                    break;
                case 0x44: // 停止报警
                    if (payload.length > 0 && payload[0] == 0x1e) {
                        sendAlarmCallback(bleDevice, callbacks, 4);
                    }
                    break;
                case 0x55: // 录音文件
                    if (payload.length < 2) {
                        break;
                    }
                    SongBean b;
                    id = ((payload[1] << 8) & 0xff00) | (payload[0] & 0xff);
                    name = ByteUtil.unicodeToString(ByteUtil.byte2Unicode(Arrays.copyOfRange(payload, 2, payload.length)));
                    String singer = "";
                    // Names longer than 29 characters are split: the first 29 stay as the name and
                    // the rest becomes the singer field.
                    if (name.length() > 29) {
                        singer = name.substring(29);
                        name = name.substring(0, 29);
                    }
                    Log.i(TAG, "id >> " + id + " | name >> " + name + singer);
                    b = new SongBean();
                    b.setId(id);
                    b.setSongName(name);
                    b.setSinger(singer);
                    if (recordList == null) {
                        recordList = new ArrayList<>();
                    }
                    recordList.add(b);
                    break;
            }

            // Every package that passed the checks reaches the listeners, including commands not
            // handled above.
            sendIntercomCallback(bleDevice, callbacks, cmdidx, subidx, payload);
        }
    }


    /**
     * 通知报警事件
     */
    private void sendAlarmCallback(BleDevice device, CopyOnWriteArrayList<BleNotifyCallback> callbacks, int alarmCode) {
        // A null list skips notification. Iterating a CopyOnWriteArrayList walks a snapshot, so
        // listeners added or removed during dispatch do not affect this pass.
        if (callbacks == null) {
            return;
        }

        for (BleNotifyCallback callback : callbacks) {
            callback.onAlarmNotify(device, alarmCode);
        }
    }


    /**
     * 通知移动电源设备数据
     */
    private void sendMobilePowerDataCallback(BleDevice device, CopyOnWriteArrayList<BleNotifyCallback> callbacks, byte[] data) {
        if (callbacks == null) {
            return;
        }

        for (BleNotifyCallback callback : callbacks) {
            callback.onMobilePowerNotify(device, data);
        }
    }

    /**
     * 通知对讲设备数据
     */
    private void sendIntercomCallback(BleDevice device, CopyOnWriteArrayList<BleNotifyCallback> callbacks, int cmdidx, int subidx, byte[] data) {
        if (callbacks == null) {
            return;
        }

        for (BleNotifyCallback callback : callbacks) {
            callback.onIntercomNotify(device, cmdidx, subidx, data);
        }
    }

    /**
     * 发送控制指令
     *
     * @param cmdidx    op
     * @param parameter 参数数组
     * @return 发送成功/失败
     */
    public boolean sendData(int cmdidx, byte... parameter) {
        // Intercom command path: it does not use bSignal or wait for a reply, and the result is
        // whatever writeData reports.
        if (!bleManager.isDeviceConnected(devAddress)) {
            Log.e(TAG, "send data: " + devAddress + " device is not connected");
            return false;
        }

        byte[] command = CommandUtil.completeCommand((byte) cmdidx, parameter);

        boolean ret = bleManager.writeData(devAddress, command);

        try {
            // The log reads a little-endian payload length from bytes 8–9 of the built command,
            // the payload from byte 10, and command[6] as the command byte. A
            // NumberFormatException here is printed and ret is still returned.
            String buff = String.format("%02X%02X", command[9], command[8]);
            int len = Integer.parseInt(buff, 16);
            byte[] data = new byte[len];
            System.arraycopy(command, 10, data, 0, len);
            String sb = ByteUtil.byte2hex(data, true);
            Log.i(TAG, "\t\nsend data -> " + devAddress + "\n" + command[6] + ": [" + sb + "]\nsend result: " + ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // 校对系统时间
    public boolean setBleSystemTime() {

        // Uses the default time zone of the phone running the app.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);       //获取年份
        int month = calendar.get(Calendar.MONTH) + 1;         //获取月份，因为月份是从0开始的，所以读出来的都要加1
        int day = calendar.get(Calendar.DAY_OF_MONTH);      //获取日
        int hour = calendar.get(Calendar.HOUR_OF_DAY);        //获取小时
        int minute = calendar.get(Calendar.MINUTE);         //获取分钟
        int second = calendar.get(Calendar.SECOND);        //获取秒数


        // Layout: year little-endian in bytes 0–1, month 1–12, day, hour 0–23, minute and second;
        // byte 7 stays 0.
        byte[] data = new byte[8];

        data[0] = (byte) year;
        data[1] = (byte) (year >> 8);
        data[2] = (byte) month;
        data[3] = (byte) day;
        data[4] = (byte) hour;
        data[5] = (byte) minute;
        data[6] = (byte) second;
        return sendData(0x19, data);
    }

    // 组包发送, 并等待设备应答
    private boolean completePackageWithData(byte[] src) {
        if (!bleManager.isDeviceConnected(devAddress)) {
            Log.e(TAG, "send data: " + devAddress + " device is not connected");
            return false;
        }


        // The check and the clear happen together under the lock, so a second request made while
        // one is pending returns false at once instead of sending.
        synchronized (this) {
            if (!bSignal) {
                Log.w(TAG, "最后一个指令仍在等待发送.");
                return false;
            }
            bSignal = false;
        }

        byte[] szSendbuff = new byte[32];
        szSendbuff[0] = (byte) 0xfe;

        // Byte 1 packs payload length plus 5 in the low nibble and the command in the high nibble,
        // so the length must be at most 10 to stay within that nibble. Example: readSleepTime
        // passes {1, 4, 1}, giving 0x46.
        szSendbuff[1] = (byte) (src[0] + 5 | (src[1] << 4));
        szSendbuff[2] = (byte) mIndex;
        szSendbuff[3] = (byte) (DEVID & 0xff);
        szSendbuff[4] = (byte) ((DEVID >> 8) & 0xff);
        szSendbuff[5] = (byte) ((DEVID >> 16) & 0xff);
        szSendbuff[6] = (byte) ((DEVID >> 24) & 0xff);

        // Copies src[0] payload bytes, starting at src[2], to frame byte 7.
        int subSize = src[0];
        System.arraycopy(src, 2, szSendbuff, 7, subSize);

        // The checksum is the low byte of the sum of frame bytes 1 to src[0]+6, stored right after
        // the payload, and the frame is src[0]+8 bytes long. For {1, 4, 1}, the frame is 9 bytes
        // with the checksum at byte 8.
        short lCheckSum = 0;
        for (int j = 1; j <= src[0] + 6; ++j) {
            lCheckSum = (short) (lCheckSum + szSendbuff[j]);
        }

        szSendbuff[src[0] + 7] = (byte) lCheckSum;
        byte[] data = Arrays.copyOfRange(szSendbuff, 0, src[0] + 8);
        bSignal = false;

        boolean ret = bleManager.writeData(devAddress, data);
        Log.i(TAG, "\t\nsend data -> " + devAddress + "\n[" + ByteUtil.byte2hex(data, true) + "]\nsend result: " + ret);

        // A failed write releases bSignal at once so the next request is not blocked.
        int s = 0;
        if (ret == false) {
            Log.w(TAG, "send data failed");
            bSignal = true;
            return false;
        } else {
            //得到Peripheral的应答才是真正的发送成功,或以此超时
            try {
                // Polls through up to 600 one-millisecond sleeps for a reply handler to set
                // bSignal; an interrupt counts as a timeout.
                for (; !bSignal && s < 600; s++) {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                s = 600;
            }

            // On timeout the flag is reset so later requests can proceed; the sequence number
            // advances whether or not the reply came.
            if (600 == s) {
                bSignal = true;
                Log.w(TAG, "wait signal timeout.");
            }

            if (++mIndex > 0xff) {
                mIndex = 1;
            }
        }

        // True only when the reply arrived before the limit.
        return s < 600;
    }

    /**
     * 开关设置
     *
     * @param cmd    设置项类型
     * @param bState 状态:(打开/关闭)
     * @return 执行结果
     */
    public boolean SwitchControl(byte cmd, boolean bState) {
        // src is {length 2, command 2, switch id, 1 or 0}; the device answers with command 2,
        // which ends the wait.
        byte[] data = new byte[16];

        data[0] = 2;
        data[1] = 2;
        data[2] = cmd;
        data[3] = (byte) (bState ? 1 : 0);
        return completePackageWithData(data);
    }

    // 获取延时关机时间
    public long readDealyTime() {
        // A read request sends one byte, the parameter id, under command 4, and the reply handler
        // stores the value. The field is returned even if the wait failed, so callers can get the
        // previous value (0 before any reply).
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 4;
        data[2] = 19;
        completePackageWithData(data);
        return delayTime;
    }

    // 获取休眠时间
    public int readSleepTime() {
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 4;
        data[2] = 1;         //传入1时代表读写休眠时间
        completePackageWithData(data);
        return sleepTime;
    }

    /**
     * Reads parameter id 16 the same way; it returns the earlier chargeLimit if no reply arrived.
     */
    public int readChargeLimit() {
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 4;
        data[2] = 16;
        completePackageWithData(data);
        return chargeLimit;
    }

    /**
     * Reads parameter id 17 into dischargeLimitA.
     */
    public int readDisChargea() {
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 4;
        data[2] = 17;
        completePackageWithData(data);
        return dischargeLimitA;
    }

    /**
     * Reads parameter id 18 into dischargeLimitB.
     */
    public int readDisChargeb() {
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 4;
        data[2] = 18;
        completePackageWithData(data);
        return dischargeLimitB;
    }

    public PowerState readState() {
        // Command 0 with no payload asks for a status frame. decodePlugState fills powerState
        // before the wait ends, while a timeout, a failed write or a pending request gives null.
        byte[] data = new byte[6];
        data[0] = 0;
        data[1] = 0;
        if (completePackageWithData(data))
            return powerState;
        else
            return null;
    }




    public boolean setReciveState(double minV) {
        byte[] data = new byte[16];

        // The accepted range after clamping is 0, or 5 to 255. Non-zero values below 5, negatives
        // included, become 5, and the cast cuts off the fraction, so 7.9 sends 7. The value goes
        // out as parameter id 0 under command 3.
        if (minV != 0 && minV < 5)
            minV = 5;

        if (minV > 255)
            minV = 255;

        data[0] = 2;
        data[1] = 3;
        data[2] = 0;
        data[3] = (byte) minV;
        return completePackageWithData(data);
    }

    // 设置蓝牙名称
    public boolean setBluetoothName(String name) {
        if (name == null || name.isEmpty()) {
            Log.e(TAG, "name cannot be null");
            return false;
        }

        // Uses the platform default charset, so the 24-byte limit counts encoded bytes, not
        // characters.
        byte[] bytes = name.getBytes();
        if (bytes.length > 24) {
            Log.e(TAG, "only accept 24 ANSI char");
            return false;
        }

        System.arraycopy(bytes, 0, nameByte, 0, bytes.length);

        byte[] data = new byte[64];

        // First packet: command 12, sub-op 1 (write), step 1, carrying up to 8 name bytes. Its
        // length byte is 3 plus the count for names under 8 bytes, and 10 otherwise. The remaining
        // bytes are sent from the reply handler as the device acknowledges each step.
        data[0] = 10;
        data[1] = 12;
        data[2] = 1;
        data[3] = 1;

        mNameLen = bytes.length;
        if (mNameLen < 8) {
            data[0] = (byte) (3 + mNameLen);
            System.arraycopy(nameByte, 0, data, 4, mNameLen);
        } else {
            System.arraycopy(nameByte, 0, data, 4, 8);
        }

        return completePackageWithData(data);
    }

    // 设置延时关机时间
    public boolean setDelayTime(int minutes) {
        byte[] data = new byte[8];

        // Only the upper bound is clamped, and the value is sent as its low byte, so -1 goes out
        // as 0xFF.
        if (minutes > 255)
            minutes = 255;

        data[0] = 2;
        data[1] = 3;
        data[2] = 19;
        data[3] = (byte) minutes;
        return completePackageWithData(data);
    }

    // 设置休眠时间
    public boolean setSleepTime(int minutes) {
        byte[] data = new byte[8];

        // Same clamping as setDelayTime: at most 255, with negative values sent as their low byte.
        if (minutes > 255)
            minutes = 255;

        data[0] = 2;
        data[1] = 3;
        data[2] = 1;
        data[3] = (byte) minutes;
        return completePackageWithData(data);
    }

    // 设置充电电流
    public boolean setCharingLimit(int mA) {
        byte[] data = new byte[8];
        data[0] = 2;
        data[1] = 3;
        data[2] = 16;
        // Only the low 8 bits are sent, with no clamping, so 300 goes out as 44.
        data[3] = (byte) mA;
        return completePackageWithData(data);
    }


    // 设置放电电流
    public boolean setDisCharingLimit(int a, int b) {
        byte[] data = new byte[8];
        data[0] = 2;
        data[1] = 3;
        // a takes the parameter-id slot that other setters fill with 1, 16 or 19, and b takes the
        // value. The read path treats ids 17 and 18 as discharge limits A and B.
        data[2] = (byte) a;
        data[3] = (byte) b;
        return completePackageWithData(data);
    }


    // 读取蓝牙名称
    public String readBluetoothName() {
        byte[] data = new byte[8];
        // Requests part 1 of the name, and the handler may chain the request for part 2 itself.
        // deviceName is returned as it stands after the wait, so it is empty or earlier text if no
        // reply arrived.
        data[0] = 2;
        data[1] = 12;
        data[2] = 0;
        data[3] = 1;
        completePackageWithData(data);
        return deviceName;
    }

    // 清除sn
    public boolean clearDev() {
        // Command 5 with id 0; the reply only releases the wait, and nothing is stored.
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 5;
        data[2] = 0;         //传入0时代表清除sn
        return completePackageWithData(data);
    }

    // 清除累计电量
    public boolean clearMwh() {
        // Same request as clearDev, with id 1.
        byte[] data = new byte[8];
        data[0] = 1;
        data[1] = 5;
        data[2] = 1;         //传入1时代表清除累计电量
        return completePackageWithData(data);
    }
}
