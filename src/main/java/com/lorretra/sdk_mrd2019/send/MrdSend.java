package com.lorretra.sdk_mrd2019.send;

import static com.lorretra.sdk_mrd2019.MrdProtocol.*;

import com.lorretra.sdk_mrd2019.bean.send.AppPush;
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb;
import com.lorretra.sdk_mrd2019.bean.send.MrdWeather;
import com.lorretra.sdk_mrd2019.bean.send.SystemEnum;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the command frames sent to the band (layout in MrdProtocol).
 */
public class MrdSend {

    public MrdSendRequest getSystem(SystemEnum systemEnum) {
        return getSystem(systemEnum, 0);
    }

    /** value is used by brightness only (level 0..). */
    public MrdSendRequest getSystem(SystemEnum systemEnum, int value) {
        return request(CMD_SYSTEM, systemEnum.code, value);
    }

    /** Sets the band's clock to the phone's time. */
    public MrdSendRequest setTime() {
        Calendar c = Calendar.getInstance();
        return request(CMD_SYSTEM, SUB_TIME, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public MrdSendRequest setlanguage(int languageId) {
        return request(CMD_SYSTEM, SUB_LANGUAGE, languageId);
    }

    /** Makes the band vibrate the given number of times. */
    public MrdSendRequest findDevice(int times) {
        return request(CMD_FIND, SUB_FIND_BAND, times);
    }

    public MrdSendRequest getDoNotDisturbCmd() {
        return request(CMD_SETTING, SUB_GET_NOT_DISTURB);
    }

    public MrdSendRequest setDoNotDisturbCmd(MrdNotDisturb notDisturb) {
        int[] start = hourMinute(notDisturb.getStartTime());
        int[] end = hourMinute(notDisturb.getEndTime());
        return request(CMD_SETTING, SUB_SET_NOT_DISTURB, notDisturb.isOnOff() ? 1 : 0, start[0], start[1], end[0], end[1]);
    }

    public MrdSendRequest loadWristStatus() {
        return request(CMD_SETTING, SUB_GET_WRIST);
    }

    public MrdSendRequest setWristOnOff(boolean onOff) {
        return request(CMD_SETTING, SUB_SET_WRIST, onOff ? 1 : 0);
    }

    public MrdSendRequest getTimingHrTest() {
        return request(CMD_SETTING, SUB_GET_TIMING_HR);
    }

    /** time: the measuring interval in minutes. */
    public MrdSendRequest setTimingHrTest(boolean onOff, int time) {
        return request(CMD_SETTING, SUB_SET_TIMING_HR, onOff ? 1 : 0, time & 0xFF, time >> 8 & 0xFF);
    }

    public MrdSendRequest getTimingTempTest() {
        return request(CMD_SETTING, SUB_GET_TIMING_TEMP);
    }

    public MrdSendRequest setTimingTempTest(boolean onOff, int time) {
        return request(CMD_SETTING, SUB_SET_TIMING_TEMP, onOff ? 1 : 0, time & 0xFF, time >> 8 & 0xFF);
    }

    public MrdSendRequest getUnit() {
        return request(CMD_SETTING, SUB_GET_UNIT);
    }

    /** unit: 0 metric, 1 imperial; tempUnit: 0 Celsius, 1 Fahrenheit. */
    public MrdSendRequest setUnit(int unit, int tempUnit) {
        return request(CMD_SETTING, SUB_SET_UNIT, unit, tempUnit);
    }

    public MrdSendRequest getBpCalibration() {
        return request(CMD_SETTING, SUB_GET_BP_CALIBRATION);
    }

    public MrdSendRequest setBpCalibration(int hp, int lp, boolean enable) {
        return request(CMD_SETTING, SUB_SET_BP_CALIBRATION, enable ? 1 : 0, hp, lp);
    }

    public MrdSendRequest getLightTime() {
        return request(CMD_SETTING, SUB_GET_LIGHT_TIME);
    }

    /** seconds the screen stays lit; the band keeps it in half seconds. */
    public MrdSendRequest setLightTime(int seconds) {
        return request(CMD_SETTING, SUB_SET_LIGHT_TIME, seconds * 2);
    }

    public MrdSendRequest getHourSelect() {
        return request(CMD_SETTING, SUB_GET_HOUR_SELECT);
    }

    /** 0: 24-hour clock, 1: 12-hour clock. */
    public MrdSendRequest setHourSelect(int hourSelect) {
        return request(CMD_SETTING, SUB_SET_HOUR_SELECT, hourSelect);
    }

    public MrdSendRequest getSportTarget() {
        return request(CMD_SETTING, SUB_GET_SPORT_TARGET);
    }

    public MrdSendRequest setSportTarget(int target, int targetType) {
        return request(CMD_SETTING, SUB_SET_SPORT_TARGET, target & 0xFF, target >> 8 & 0xFF, target >> 16 & 0xFF,
                target >> 24 & 0xFF, targetType);
    }

    public MrdSendRequest getDueInfo() {
        return request(CMD_FEMALE, SUB_DUE_INFO);
    }

    /** The date goes out digit-encoded, as the band keeps it: month 12 is byte 0x12. */
    public MrdSendRequest setDueDate(int year, int month, int day) {
        return request(CMD_FEMALE, SUB_DUE_DATE, digits(year % 100), digits(month), digits(day));
    }

    public MrdSendRequest cleanDueInfo() {
        return request(CMD_FEMALE, SUB_DUE_CLEAN);
    }

    /** type 3: today's running totals. */
    public MrdSendRequest getStep(int type) {
        return request(CMD_STEP, type);
    }

    public MrdSendRequest getStepSectionNum() {
        return request(CMD_STEP, SUB_STEP_SECTION_NUM);
    }

    public MrdSendRequest getStepSectionHistroy() {
        return request(CMD_STEP, SUB_STEP_SECTION_HISTORY);
    }

    /** type 0: last or today's value, 1: the stored records, 2: the number of stored records. */
    public MrdSendRequest getSleep(int type) {
        return request(CMD_SLEEP, type);
    }

    public MrdSendRequest getHrData(int type) {
        return request(CMD_HR, type);
    }

    public MrdSendRequest getBpData(int type) {
        return request(CMD_BP, type);
    }

    public MrdSendRequest getBoData(int type) {
        return request(CMD_BO, type);
    }

    public MrdSendRequest getTempData(int type) {
        return request(CMD_TEMP, type);
    }

    /** mode 2 starts a measurement, 0 stops it. */
    public MrdSendRequest setHrTest(int mode) {
        return request(CMD_HR, SUB_TEST_SWITCH, mode);
    }

    /** Up to four days: type, day and night temperature, air index each. */
    public MrdSendRequest setWeather(List<MrdWeather> weathers) {
        int count = Math.min(weathers.size(), 4);
        int[] payload = new int[1 + count * 4];
        payload[0] = count;
        for (int i = 0; i < count; i++) {
            MrdWeather w = weathers.get(i);
            payload[1 + i * 4] = w.type;
            payload[2 + i * 4] = w.dayTemp;
            payload[3 + i * 4] = w.nightTemp;
            payload[4 + i * 4] = w.aqi;
        }
        return request(CMD_WEATHER, 0x01, payload);
    }

    /**
     * A push is "name\ncontent" in UTF-8, cut into 13-byte chunks; each frame carries the type, the
     * info id, the chunk index and the chunk count before its chunk.
     */
    public MrdSendRequest appPush(AppPush appPush) {
        byte[] text = (appPush.getPushName() + "\n" + appPush.getContent()).getBytes(StandardCharsets.UTF_8);
        int chunk = FRAME_LENGTH - PAYLOAD - 4;
        int total = Math.max(1, (text.length + chunk - 1) / chunk);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            byte[] frame = frame(CMD_PHONE, SUB_PUSH, appPush.getPushEnum().code, appPush.getInfoId(), i, total);
            byte[] part = Arrays.copyOfRange(text, Math.min(i * chunk, text.length), Math.min((i + 1) * chunk, text.length));
            System.arraycopy(part, 0, frame, PAYLOAD + 4, part.length);
            frames.add(frame);
        }
        return new MrdSendRequest(frames);
    }

    private static MrdSendRequest request(int cmd, int sub, int... payload) {
        return new MrdSendRequest(frame(cmd, sub, payload));
    }

    private static int digits(int value) {
        return Integer.parseInt(String.valueOf(value), 16);
    }

    /** "22:30" gives {22, 30}; anything unreadable gives {0, 0}. */
    private static int[] hourMinute(String time) {
        try {
            String[] parts = time.split(":");
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}
