// Stand-in for the wristband itself (a Bluetooth device): it keeps its own settings and the
// readings it has measured, and answers the command frames the app writes to it with the frames
// the band sends back (layout in com.lorretra.sdk_mrd2019.MrdProtocol). Tests feed its answers to
// the app as notifications of the band's characteristic.
package devices;

import static com.lorretra.sdk_mrd2019.MrdProtocol.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WristBand {
    /** One stored measurement: its time and up to two values. */
    public static final class Reading {
        final Calendar time;
        final int value;
        final int value2;

        Reading(Calendar time, int value, int value2) {
            this.time = time;
            this.value = value;
            this.value2 = value2;
        }
    }

    /** The band's entry in its maker's ability table (BleManager.saveDeviceAbilityJson), under its code. */
    public static String ability(String code) {
        return "\"0x" + code + "\":{\"category\":3,\"name\":\"Wristband\",\"identifier\":\"" + code
                + "\",\"type\":6,\"protocol\":3,\"payloadsize\":20,\"infopage\":1,\"balance\":1}";
    }

    public String firmwareVersion = "V1.0.3";
    public int battery = 80;
    public int brightness = 2;
    public boolean notDisturb;
    public int[] notDisturbTime = {22, 0, 7, 0};
    public boolean wrist = true;
    public boolean timingHr = true;
    public int timingHrMinutes = 30;
    public boolean timingTemp;
    public int timingTempMinutes = 60;
    public int unit;
    public int tempUnit;
    public boolean bpCalibration;
    public int bpHp = 120;
    public int bpLp = 80;
    public int lightHalfSeconds = 10;
    public int hourSelect;
    public int stepTarget = 8000;
    public int dial;
    public int[] female = new int[6];
    public int steps;
    public int calories;
    public int meters;
    public int activeMinutes;
    public boolean testing;
    public int vibrations;
    public final List<Reading> stepRecords = new ArrayList<>();
    public final List<Reading> sleepRecords = new ArrayList<>();
    public final List<Reading> heartRecords = new ArrayList<>();
    public final List<Reading> bpRecords = new ArrayList<>();
    public final List<Reading> boRecords = new ArrayList<>();
    public final List<Reading> tempRecords = new ArrayList<>();

    /** Steps taken at a time: adds to today's totals and to the step records. */
    public void walk(Calendar time, int stepCount) {
        steps += stepCount;
        meters += stepCount * 7 / 10;
        calories += stepCount / 25;
        activeMinutes += Math.max(1, stepCount / 100);
        stepRecords.add(new Reading(time, stepCount, 0));
    }

    /** A sleep phase (1 deep, 2 light, 3 awake) starting at a time, lasting some minutes. */
    public void sleep(Calendar start, int type, int minutes) {
        sleepRecords.add(new Reading(start, type, minutes));
    }

    public void measureHeart(Calendar time, int rate) {
        heartRecords.add(new Reading(time, rate, 0));
    }

    public void measureBp(Calendar time, int hp, int lp) {
        bpRecords.add(new Reading(time, hp, lp));
    }

    public void measureBo(Calendar time, int percent) {
        boRecords.add(new Reading(time, percent, 0));
    }

    /** Temperature in tenths of a degree Celsius. */
    public void measureTemp(Calendar time, int tenths) {
        tempRecords.add(new Reading(time, tenths, 0));
    }

    /** The frames the band sends back for one frame written to it; none for a frame it ignores. */
    public List<byte[]> answer(byte[] command) {
        List<byte[]> out = new ArrayList<>();
        if (command == null || command.length < PAYLOAD || (command[0] & 0xFF) != HEAD) {
            return out;
        }
        int cmd = command[1] & 0xFF;
        int sub = command[2] & 0xFF;
        int p0 = u8(command, PAYLOAD);
        switch (cmd) {
            case CMD_SYSTEM: system(sub, command, out); break;
            case CMD_FIND: if (sub == SUB_FIND_BAND) vibrations += p0; break;
            case CMD_SETTING: setting(sub, command, out); break;
            case CMD_FEMALE: female(sub, command, out); break;
            case CMD_STEP: step(sub, out); break;
            case CMD_SLEEP: records(cmd, sub, sleepRecords, out); break;
            case CMD_HR:
                if (sub == SUB_TEST_SWITCH) heartTest(p0, out); else records(cmd, sub, heartRecords, out);
                break;
            case CMD_BP: records(cmd, sub, bpRecords, out); break;
            case CMD_BO: records(cmd, sub, boRecords, out); break;
            case CMD_TEMP: records(cmd, sub, tempRecords, out); break;
            default: break;
        }
        return out;
    }

    private void system(int sub, byte[] c, List<byte[]> out) {
        if (sub == 0x01) {
            byte[] f = frame(CMD_SYSTEM, sub);
            byte[] v = firmwareVersion.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(v, 0, f, PAYLOAD, Math.min(v.length, FRAME_LENGTH - PAYLOAD - 1));
            out.add(f);
        } else if (sub == 0x02) {
            out.add(frame(CMD_SYSTEM, sub, battery));
        } else if (sub == 0x04) {
            stepRecords.clear(); sleepRecords.clear(); heartRecords.clear();
            bpRecords.clear(); boRecords.clear(); tempRecords.clear();
            steps = calories = meters = activeMinutes = 0;
        } else if (sub == 0x05) {
            brightness = u8(c, PAYLOAD);
            out.add(frame(CMD_SYSTEM, sub, brightness));
        }
    }

    private void setting(int sub, byte[] c, List<byte[]> out) {
        int p = PAYLOAD;
        switch (sub) {
            case SUB_SET_NOT_DISTURB:
                notDisturb = u8(c, p) == 1;
                notDisturbTime = new int[]{u8(c, p + 1), u8(c, p + 2), u8(c, p + 3), u8(c, p + 4)};
            case SUB_GET_NOT_DISTURB:
                out.add(frame(CMD_SETTING, sub, notDisturb ? 1 : 0, notDisturbTime[0], notDisturbTime[1], notDisturbTime[2], notDisturbTime[3]));
                break;
            case SUB_SET_WRIST: wrist = u8(c, p) == 1;
            case SUB_GET_WRIST: out.add(frame(CMD_SETTING, sub, wrist ? 1 : 0)); break;
            case SUB_SET_TIMING_HR: timingHr = u8(c, p) == 1; timingHrMinutes = u16(c, p + 1);
            case SUB_GET_TIMING_HR: out.add(frame(CMD_SETTING, sub, timingHr ? 1 : 0, timingHrMinutes & 0xFF, timingHrMinutes >> 8)); break;
            case SUB_SET_TIMING_TEMP: timingTemp = u8(c, p) == 1; timingTempMinutes = u16(c, p + 1);
            case SUB_GET_TIMING_TEMP: out.add(frame(CMD_SETTING, sub, timingTemp ? 1 : 0, timingTempMinutes & 0xFF, timingTempMinutes >> 8)); break;
            case SUB_SET_UNIT: unit = u8(c, p); tempUnit = u8(c, p + 1);
            case SUB_GET_UNIT: out.add(frame(CMD_SETTING, sub, unit, tempUnit)); break;
            case SUB_SET_BP_CALIBRATION: bpCalibration = u8(c, p) == 1; bpHp = u8(c, p + 1); bpLp = u8(c, p + 2);
            case SUB_GET_BP_CALIBRATION: out.add(frame(CMD_SETTING, sub, bpCalibration ? 1 : 0, bpHp, bpLp)); break;
            case SUB_SET_LIGHT_TIME: lightHalfSeconds = u8(c, p);
            case SUB_GET_LIGHT_TIME: out.add(frame(CMD_SETTING, sub, lightHalfSeconds)); break;
            case SUB_SET_HOUR_SELECT: hourSelect = u8(c, p);
            case SUB_GET_HOUR_SELECT: out.add(frame(CMD_SETTING, sub, hourSelect)); break;
            case SUB_SET_SPORT_TARGET:
                stepTarget = u32(c, p);
                out.add(frame(CMD_SETTING, sub, 1));
                break;
            case SUB_GET_SPORT_TARGET:
                out.add(frame(CMD_SETTING, sub, stepTarget & 0xFF, stepTarget >> 8 & 0xFF, stepTarget >> 16 & 0xFF, stepTarget >> 24 & 0xFF, 0));
                break;
            case SUB_GET_DIAL: out.add(frame(CMD_SETTING, sub, dial)); break;
            default: break;
        }
    }

    /** The period data keeps the digit-encoded date bytes as they were written. */
    private void female(int sub, byte[] c, List<byte[]> out) {
        int p = PAYLOAD;
        if (sub == SUB_MENSTRUATION) {
            female = new int[]{u8(c, p), u8(c, p + 1), u8(c, p + 2), u8(c, p + 3), u8(c, p + 4), 0};
            out.add(frame(CMD_FEMALE, sub, 1));
        } else if (sub == SUB_DUE_DATE) {
            female = new int[]{u8(c, p), u8(c, p + 1), u8(c, p + 2), 0, 0, 1};
            out.add(frame(CMD_FEMALE, sub, 1));
        } else if (sub == SUB_DUE_CLEAN) {
            female = new int[6];
            out.add(frame(CMD_FEMALE, sub, 1));
        } else if (sub == SUB_DUE_INFO) {
            out.add(frame(CMD_FEMALE, sub, female));
        }
    }

    private void step(int sub, List<byte[]> out) {
        if (sub == SUB_STEP_REALTIME) {
            out.add(frame(CMD_STEP, sub, steps & 0xFF, steps >> 8 & 0xFF, steps >> 16 & 0xFF, steps >> 24 & 0xFF,
                    calories & 0xFF, calories >> 8 & 0xFF, meters & 0xFF, meters >> 8 & 0xFF, activeMinutes & 0xFF, activeMinutes >> 8 & 0xFF));
        } else if (sub == SUB_STEP_SECTION_NUM || sub == SUB_STEP_SECTION_HISTORY) {
            records(CMD_STEP, sub == SUB_STEP_SECTION_NUM ? SUB_NUM : SUB_HISTORY, stepRecords, out);
            for (byte[] f : out) {
                f[2] = (byte) sub;
            }
        }
    }

    /** Last value, the number of records, or every record with its index and the count. */
    private void records(int cmd, int sub, List<Reading> list, List<byte[]> out) {
        int n = list.size();
        if (sub == SUB_NUM) {
            out.add(frame(cmd, sub, n & 0xFF, n >> 8));
        } else if (sub == SUB_LAST) {
            if (cmd == CMD_SLEEP) {
                int[] m = new int[3];
                for (Reading r : list) m[Math.min(r.value, 3) - 1] += r.value2;
                int[] first = list.isEmpty() ? new int[6] : date(list.get(0).time);
                Calendar end = list.isEmpty() ? null : (Calendar) list.get(n - 1).time.clone();
                if (end != null) end.add(Calendar.MINUTE, list.get(n - 1).value2);
                int[] last = end == null ? new int[6] : date(end);
                out.add(frame(cmd, sub, concat(new int[]{m[0] & 0xFF, m[0] >> 8, m[1] & 0xFF, m[1] >> 8, m[2] & 0xFF, m[2] >> 8}, first, last)));
            } else {
                Reading r = list.isEmpty() ? null : list.get(n - 1);
                out.add(frame(cmd, sub, concat(values(cmd, r), r == null ? new int[6] : date(r.time))));
            }
        } else if (sub == SUB_HISTORY) {
            for (int i = 0; i < n; i++) {
                Reading r = list.get(i);
                int[] head = {n & 0xFF, n >> 8, i & 0xFF, i >> 8};
                if (cmd == CMD_SLEEP) {
                    int[] d = date(r.time);
                    out.add(frame(cmd, sub, concat(head, new int[]{r.value}, d, new int[]{r.value2 & 0xFF, r.value2 >> 8})));
                } else if (cmd == CMD_STEP) {
                    int kcal = r.value / 25;
                    int m = r.value * 7 / 10;
                    out.add(frame(cmd, sub, concat(head, d5(r.time), new int[]{r.value & 0xFF, r.value >> 8, kcal & 0xFF, kcal >> 8, m & 0xFF, m >> 8})));
                } else {
                    out.add(frame(cmd, sub, concat(head, values(cmd, r), date(r.time))));
                }
            }
        }
    }

    /** A measurement: three heart readings while the test runs, then the end of the test. */
    private void heartTest(int mode, List<byte[]> out) {
        if (mode == 0) {
            if (testing) {
                testing = false;
                out.add(frame(CMD_TEST, SUB_TEST_STOP));
            }
            return;
        }
        testing = true;
        int base = heartRecords.isEmpty() ? 72 : heartRecords.get(heartRecords.size() - 1).value;
        for (int i = 0; i < 3; i++) {
            int rate = base + i;
            measureHeart(Calendar.getInstance(), rate);
            out.add(frame(CMD_HR, SUB_TEST, rate));
        }
        testing = false;
        out.add(frame(CMD_TEST, SUB_TEST_STOP));
    }

    private static int[] values(int cmd, Reading r) {
        if (r == null) return cmd == CMD_BP ? new int[2] : cmd == CMD_TEMP ? new int[2] : new int[1];
        if (cmd == CMD_BP) return new int[]{r.value, r.value2};
        if (cmd == CMD_TEMP) return new int[]{r.value & 0xFF, r.value >> 8};
        return new int[]{r.value};
    }

    private static int[] date(Calendar c) {
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** Step sections carry no seconds. */
    private static int[] d5(Calendar c) {
        int[] d = date(c);
        return new int[]{d[0], d[1], d[2], d[3], d[4], 0};
    }

    private static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        int i = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, all, i, p.length);
            i += p.length;
        }
        return all;
    }
}
