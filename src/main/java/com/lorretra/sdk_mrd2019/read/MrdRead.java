package com.lorretra.sdk_mrd2019.read;

import static com.lorretra.sdk_mrd2019.MrdProtocol.*;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the frames the band sends (layout in MrdProtocol) into an MrdReadEnum and JSON whose keys
 * are the field names of the matching bean.
 */
public class MrdRead {

    public MrdReadRequest read(byte[] data) {
        if (data == null || data.length < PAYLOAD || (data[0] & 0xFF) != HEAD) {
            return new MrdReadRequest(0, MrdReadEnum.Failure, "");
        }
        int cmd = data[1] & 0xFF;
        int sub = data[2] & 0xFF;
        try {
            switch (cmd) {
                case CMD_SYSTEM: return readSystem(sub, data);
                case CMD_FIND: return sub == SUB_FIND_PHONE ? ok(MrdReadEnum.FindLostDevice, new JSONObject().put("findApp", true)) : failure();
                case CMD_PHONE: return sub == SUB_HANG_UP ? ok(MrdReadEnum.HangUpPhone, new JSONObject()) : failure();
                case CMD_SETTING: return readSetting(sub, data);
                case CMD_FEMALE: return readFemale(sub, data);
                case CMD_STEP: return readStep(sub, data);
                case CMD_SLEEP: return readSleep(sub, data);
                case CMD_HR: return readHeart(sub, data);
                case CMD_BP: return readBp(sub, data);
                case CMD_BO: return readBo(sub, data);
                case CMD_TEMP: return readTemp(sub, data);
                case CMD_TEST: return sub == SUB_TEST_STOP ? ok(MrdReadEnum.TestStop, new JSONObject()) : failure();
                default: return new MrdReadRequest(0, MrdReadEnum.Failure, "");
            }
        } catch (JSONException e) {
            return failure();
        }
    }

    private MrdReadRequest readSystem(int sub, byte[] d) throws JSONException {
        switch (sub) {
            case 0x01: {
                int end = PAYLOAD;
                while (end < d.length && d[end] != 0) end++;
                String version = new String(d, PAYLOAD, end - PAYLOAD, StandardCharsets.US_ASCII);
                return ok(MrdReadEnum.version, new JSONObject().put("firmwareVersion", version));
            }
            case 0x02: return ok(MrdReadEnum.battery, new JSONObject().put("battery", u8(d, PAYLOAD)));
            case 0x05: return ok(MrdReadEnum.brightness, new JSONObject().put("brightness", u8(d, PAYLOAD)));
            default: return failure();
        }
    }

    private MrdReadRequest readSetting(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_GET_NOT_DISTURB:
            case SUB_SET_NOT_DISTURB:
                return ok(MrdReadEnum.DoNotDisturbCmd, new JSONObject().put("onOff", u8(d, p) == 1)
                        .put("startTime", hm(u8(d, p + 1), u8(d, p + 2))).put("endTime", hm(u8(d, p + 3), u8(d, p + 4))));
            case SUB_GET_WRIST:
            case SUB_SET_WRIST:
                return ok(MrdReadEnum.Wrist, new JSONObject().put("wrist", u8(d, p) == 1));
            case SUB_GET_TIMING_HR:
            case SUB_SET_TIMING_HR:
                return ok(MrdReadEnum.TimingHrTest, new JSONObject().put("OnOff", u8(d, p) == 1).put("time", u16(d, p + 1)));
            case SUB_GET_TIMING_TEMP:
            case SUB_SET_TIMING_TEMP:
                return ok(MrdReadEnum.TimingTempTest, new JSONObject().put("OnOff", u8(d, p) == 1).put("time", u16(d, p + 1)));
            case SUB_GET_UNIT:
            case SUB_SET_UNIT:
                return ok(MrdReadEnum.SettingUnit, new JSONObject().put("unit", u8(d, p)).put("tempUnit", u8(d, p + 1)));
            case SUB_GET_BP_CALIBRATION:
            case SUB_SET_BP_CALIBRATION:
                return ok(MrdReadEnum.Bp_Calibration, new JSONObject().put("isEnable", u8(d, p) == 1)
                        .put("hp", u8(d, p + 1)).put("lp", u8(d, p + 2)));
            // A read reply gives seconds; the answer to a setting gives the band's half seconds.
            case SUB_GET_LIGHT_TIME:
                return ok(MrdReadEnum.LightTime, new JSONObject().put("isRead", true).put("time", u8(d, p) / 2));
            case SUB_SET_LIGHT_TIME:
                return ok(MrdReadEnum.LightTime, new JSONObject().put("isRead", false).put("time", u8(d, p)));
            case SUB_GET_HOUR_SELECT:
            case SUB_SET_HOUR_SELECT:
                return ok(MrdReadEnum.HourSelect, new JSONObject().put("HourSelect", u8(d, p)));
            case SUB_GET_SPORT_TARGET:
                return ok(MrdReadEnum.SettingSportTarget, new JSONObject().put("mainTarget", u32(d, p)).put("targetType", u8(d, p + 4)));
            case SUB_SET_SPORT_TARGET:
                return ok(MrdReadEnum.SportTarget, new JSONObject().put("isSuccess", u8(d, p) == 1));
            case SUB_GET_DIAL:
                return ok(MrdReadEnum.Dial_Index, new JSONObject().put("index", u8(d, p)));
            default:
                return failure();
        }
    }

    /** The date bytes are passed on as the band keeps them, digit-encoded. */
    private MrdReadRequest readFemale(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_DUE_INFO:
                return ok(MrdReadEnum.FEMALE_DUE_INFO, new JSONObject().put("year", u8(d, p)).put("month", u8(d, p + 1))
                        .put("day", u8(d, p + 2)).put("dayOfMenstrual", u8(d, p + 3))
                        .put("dayOfMenstrualPeriod", u8(d, p + 4)).put("pregnancy", u8(d, p + 5) == 1));
            case SUB_MENSTRUATION: return ok(MrdReadEnum.FEMALE_MENSTRUATION, new JSONObject().put("isSuccess", u8(d, p) == 1));
            case SUB_DUE_DATE: return ok(MrdReadEnum.FEMALE_DUE_DATE, new JSONObject().put("isSuccess", u8(d, p) == 1));
            case SUB_DUE_CLEAN: return ok(MrdReadEnum.FEMALE_DUE_INFO_CLEAN, new JSONObject().put("isSuccess", u8(d, p) == 1));
            default: return failure();
        }
    }

    private MrdReadRequest readStep(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_STEP_REALTIME:
                return ok(MrdReadEnum.Step_realTime, new JSONObject().put("stepNum", u32(d, p)).put("stepCalorie", u16(d, p + 4))
                        .put("stepMileage", u16(d, p + 6)).put("stepTime", u16(d, p + 8)).put("stepDay", today()));
            case SUB_STEP_SECTION_NUM:
                return ok(MrdReadEnum.StepSection_history_num, new JSONObject().put("hisLength", u16(d, p)));
            case SUB_STEP_SECTION_HISTORY:
                return ok(MrdReadEnum.StepSection_history, new JSONObject().put("hisLength", u16(d, p)).put("hisCount", u16(d, p + 2))
                        // in the form the step chart parses (Date(String) takes yyyy/MM/dd, not yyyy-MM-dd)
                        .put("stepDate", date(d, p + 4).replace('-', '/')).put("stepDay", day(d, p + 4)).put("stepNum", u16(d, p + 10))
                        .put("stepCalorie", u16(d, p + 12)).put("stepMileage", u16(d, p + 14)));
            default:
                return failure();
        }
    }

    /** A sleep record: type (1 deep, 2 light, 3 awake), start and minutes. */
    private MrdReadRequest readSleep(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_LAST:
                return ok(MrdReadEnum.SleepDay, new JSONObject().put("sleepDay", today()).put("sleepDeep", u16(d, p))
                        .put("sleepLight", u16(d, p + 2)).put("sleepAwake", u16(d, p + 4))
                        .put("sleepStartTime", optDate(d, p + 6)).put("sleepEndTime", optDate(d, p + 12)));
            case SUB_NUM:
                return ok(MrdReadEnum.SleepNum, new JSONObject().put("sleepLength", u16(d, p)));
            case SUB_HISTORY: {
                int type = u8(d, p + 4);
                int minutes = u16(d, p + 11);
                JSONObject json = new JSONObject().put("sleepLength", u16(d, p)).put("sleepNum", u16(d, p + 2))
                        .put("sleepDataType", type).put("sleepStartTime", date(d, p + 5))
                        .put("sleepEndTime", plusMinutes(d, p + 5, minutes)).put("sleepDay", day(d, p + 5));
                json.put(type == 1 ? "sleepDeep" : type == 2 ? "sleepLight" : "sleepAwake", minutes);
                return ok(MrdReadEnum.SleepHistory, json);
            }
            default:
                return failure();
        }
    }

    private MrdReadRequest readHeart(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_LAST: return ok(MrdReadEnum.HrLast, new JSONObject().put("heartRate", u8(d, p)).put("heartDate", optDate(d, p + 1)));
            case SUB_NUM: return ok(MrdReadEnum.HrNum, new JSONObject().put("heartLength", u16(d, p)));
            case SUB_HISTORY:
                return ok(MrdReadEnum.HrHistory, new JSONObject().put("heartLength", u16(d, p)).put("heartNum", u16(d, p + 2))
                        .put("heartRate", u8(d, p + 4)).put("heartDate", date(d, p + 5)).put("heartDay", day(d, p + 5)));
            case SUB_TEST: return ok(MrdReadEnum.HrTest, new JSONObject().put("heartRate", u8(d, p)).put("heartDate", now()));
            default: return failure();
        }
    }

    private MrdReadRequest readBp(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_LAST:
                return ok(MrdReadEnum.BpLast, new JSONObject().put("bpHp", u8(d, p)).put("bpLp", u8(d, p + 1)).put("bpDate", optDate(d, p + 2)));
            case SUB_NUM: return ok(MrdReadEnum.BpNum, new JSONObject().put("bpLength", u16(d, p)));
            case SUB_HISTORY:
                return ok(MrdReadEnum.BpHistory, new JSONObject().put("bpLength", u16(d, p)).put("bpNum", u16(d, p + 2))
                        .put("bpHp", u8(d, p + 4)).put("bpLp", u8(d, p + 5)).put("bpDate", date(d, p + 6)).put("bpDay", day(d, p + 6)));
            case SUB_TEST:
                return ok(MrdReadEnum.BpTest, new JSONObject().put("bpHp", u8(d, p)).put("bpLp", u8(d, p + 1)).put("bpDate", now()));
            default: return failure();
        }
    }

    private MrdReadRequest readBo(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_LAST:
                return ok(MrdReadEnum.BoLast, new JSONObject().put("boRate", rate(u8(d, p))).put("boDate", optDate(d, p + 1)));
            case SUB_NUM: return ok(MrdReadEnum.BoNum, new JSONObject().put("boLength", u16(d, p)));
            case SUB_HISTORY:
                return ok(MrdReadEnum.BoHistory, new JSONObject().put("boLength", u16(d, p)).put("boNum", u16(d, p + 2))
                        .put("boRate", rate(u8(d, p + 4))).put("boDate", date(d, p + 5)).put("boDay", day(d, p + 5)));
            case SUB_TEST: return ok(MrdReadEnum.BoTest, new JSONObject().put("boRate", rate(u8(d, p))).put("boDate", now()));
            default: return failure();
        }
    }

    /** Temperatures are tenths of a degree Celsius. */
    private MrdReadRequest readTemp(int sub, byte[] d) throws JSONException {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_LAST:
                return ok(MrdReadEnum.TempLast, new JSONObject().put("userTemp", u16(d, p) / 10.0).put("tempDate", optDate(d, p + 2)));
            case SUB_NUM: return ok(MrdReadEnum.TempNum, new JSONObject().put("tempLength", u16(d, p)));
            case SUB_HISTORY:
                return ok(MrdReadEnum.TempHistory, new JSONObject().put("tempLength", u16(d, p)).put("tempNum", u16(d, p + 2))
                        .put("userTemp", u16(d, p + 4) / 10.0).put("tempDate", date(d, p + 6)).put("temptDay", day(d, p + 6)));
            case SUB_TEST: return ok(MrdReadEnum.TempTest, new JSONObject().put("userTemp", u16(d, p) / 10.0).put("tempDate", now()));
            default: return failure();
        }
    }

    private static MrdReadRequest ok(MrdReadEnum mrdReadEnum, JSONObject json) {
        return new MrdReadRequest(1, mrdReadEnum, json.toString());
    }

    private static MrdReadRequest failure() {
        return new MrdReadRequest(1, MrdReadEnum.Failure, "");
    }

    private static String rate(int value) {
        return value == 0 ? "" : String.valueOf(value);
    }

    private static String hm(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private static String date(byte[] d, int i) {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + u8(d, i), u8(d, i + 1), u8(d, i + 2),
                u8(d, i + 3), u8(d, i + 4), u8(d, i + 5));
    }

    /** A date of all zero bytes means none. */
    private static String optDate(byte[] d, int i) {
        return u8(d, i + 1) == 0 ? "" : date(d, i);
    }

    private static String day(byte[] d, int i) {
        return date(d, i).substring(0, 10);
    }

    private static String plusMinutes(byte[] d, int i, int minutes) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2000 + u8(d, i), u8(d, i + 1) - 1, u8(d, i + 2), u8(d, i + 3), u8(d, i + 4), u8(d, i + 5));
        c.add(java.util.Calendar.MINUTE, minutes);
        return String.format(Locale.US, "%tF %<tT", c);
    }

    private static String now() {
        return String.format(Locale.US, "%tF %<tT", java.util.Calendar.getInstance());
    }

    private static String today() {
        return String.format(Locale.US, "%tF", java.util.Calendar.getInstance());
    }
}
