package com.lorretra.sdk_mrd2019;

/**
 * The band's frame layout, shared by the send and read sides: every frame is 20 bytes,
 * {@code FC cmd sub payload...}, the payload starting at byte 3 and padded with zeros. Replies
 * carry the cmd and sub of the request they answer. Numbers are little-endian; a date is six
 * bytes: year - 2000, month, day, hour, minute, second.
 */
public final class MrdProtocol {
    public static final int FRAME_LENGTH = 20;
    public static final int HEAD = 0xFC;
    public static final int PAYLOAD = 3;

    public static final int CMD_SYSTEM = 0x01;
    public static final int SUB_TIME = 0x06;
    public static final int SUB_LANGUAGE = 0x07;

    public static final int CMD_FIND = 0x02;
    public static final int SUB_FIND_BAND = 0x01;
    public static final int SUB_FIND_PHONE = 0x02;

    public static final int CMD_SETTING = 0x03;
    public static final int SUB_GET_NOT_DISTURB = 0x01, SUB_SET_NOT_DISTURB = 0x02;
    public static final int SUB_GET_WRIST = 0x03, SUB_SET_WRIST = 0x04;
    public static final int SUB_GET_TIMING_HR = 0x05, SUB_SET_TIMING_HR = 0x06;
    public static final int SUB_GET_TIMING_TEMP = 0x07, SUB_SET_TIMING_TEMP = 0x08;
    public static final int SUB_GET_UNIT = 0x09, SUB_SET_UNIT = 0x0A;
    public static final int SUB_GET_BP_CALIBRATION = 0x0B, SUB_SET_BP_CALIBRATION = 0x0C;
    public static final int SUB_GET_LIGHT_TIME = 0x0D, SUB_SET_LIGHT_TIME = 0x0E;
    public static final int SUB_GET_HOUR_SELECT = 0x0F, SUB_SET_HOUR_SELECT = 0x10;
    public static final int SUB_GET_SPORT_TARGET = 0x11, SUB_SET_SPORT_TARGET = 0x12;
    public static final int SUB_GET_DIAL = 0x13;

    public static final int CMD_PHONE = 0x04;
    public static final int SUB_HANG_UP = 0x01;
    public static final int SUB_PUSH = 0x10;

    public static final int CMD_WEATHER = 0x06;

    public static final int CMD_STEP = 0x10;
    public static final int SUB_STEP_REALTIME = 0x03, SUB_STEP_SECTION_NUM = 0x04, SUB_STEP_SECTION_HISTORY = 0x05;

    /** Sleep, heart rate, blood pressure, blood oxygen and temperature share the data subs. */
    public static final int CMD_SLEEP = 0x11, CMD_HR = 0x12, CMD_BP = 0x13, CMD_BO = 0x14, CMD_TEMP = 0x15;
    public static final int SUB_LAST = 0x00, SUB_HISTORY = 0x01, SUB_NUM = 0x02;
    public static final int SUB_TEST_SWITCH = 0x10, SUB_TEST = 0x11;

    public static final int CMD_TEST = 0x20;
    public static final int SUB_TEST_STOP = 0x00;

    public static final int CMD_FEMALE = 0x50;
    public static final int SUB_DUE_INFO = 0x01, SUB_MENSTRUATION = 0x02, SUB_DUE_DATE = 0x03, SUB_DUE_CLEAN = 0x04;

    private MrdProtocol() {
    }

    public static byte[] frame(int cmd, int sub, int... payload) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) sub;
        for (int i = 0; i < payload.length && PAYLOAD + i < FRAME_LENGTH; i++) {
            frame[PAYLOAD + i] = (byte) payload[i];
        }
        return frame;
    }

    public static int u8(byte[] data, int index) {
        return index < data.length ? data[index] & 0xFF : 0;
    }

    public static int u16(byte[] data, int index) {
        return u8(data, index) | u8(data, index + 1) << 8;
    }

    public static int u32(byte[] data, int index) {
        return u16(data, index) | u16(data, index + 2) << 16;
    }
}
