package com.lorretra.sdk_mrd2019;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorretra.sdk_mrd2019.bean.send.AppPush;
import com.lorretra.sdk_mrd2019.bean.send.AppPushEnum;
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb;
import com.lorretra.sdk_mrd2019.read.MrdReadEnum;
import com.lorretra.sdk_mrd2019.read.MrdReadRequest;
import com.lorretra.sdk_mrd2019.send.MrdSendRequest;

import devices.WristBand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The band SDK's commands written to the band stand-in, and its answers read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MrdBandTest {

    private final WristBand band = new WristBand();

    private List<MrdReadRequest> exchange(MrdSendRequest request) {
        List<MrdReadRequest> reads = new ArrayList<>();
        for (byte[] answer : band.answer(request.getDatas())) {
            reads.add(Lorretra.getMrdRead().read(answer));
        }
        return reads;
    }

    private JSONObject one(MrdSendRequest request, MrdReadEnum expected) throws Exception {
        List<MrdReadRequest> reads = exchange(request);
        assertEquals(1, reads.size());
        assertEquals(1, reads.get(0).getStatus());
        assertEquals(expected, reads.get(0).getMrdReadEnum());
        return new JSONObject(reads.get(0).getJson());
    }

    private static Calendar at(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c;
    }

    @Test
    public void readingsOfEachKindAreRead() throws Exception {
        band.walk(at(2024, 5, 6, 7, 8, 0), 1000);
        JSONObject steps = one(Lorretra.getMrdSend().getStep(3), MrdReadEnum.Step_realTime);
        assertEquals(1000, steps.getInt("stepNum"));
        assertEquals(40, steps.getInt("stepCalorie"));
        assertEquals(700, steps.getInt("stepMileage"));
        assertEquals(10, steps.getInt("stepTime"));

        band.measureHeart(at(2024, 5, 6, 7, 8, 9), 75);
        band.measureHeart(at(2024, 5, 6, 8, 0, 0), 81);
        List<MrdReadRequest> hr = exchange(Lorretra.getMrdSend().getHrData(1));
        assertEquals(2, hr.size());
        JSONObject second = new JSONObject(hr.get(1).getJson());
        assertEquals(MrdReadEnum.HrHistory, hr.get(1).getMrdReadEnum());
        assertEquals(2, second.getInt("heartLength"));
        assertEquals(1, second.getInt("heartNum"));
        assertEquals(81, second.getInt("heartRate"));
        assertEquals("2024-05-06 08:00:00", second.getString("heartDate"));
        assertEquals("2024-05-06", second.getString("heartDay"));

        band.measureBp(at(2024, 5, 6, 9, 30, 0), 128, 84);
        JSONObject bp = one(Lorretra.getMrdSend().getBpData(0), MrdReadEnum.BpLast);
        assertEquals(128, bp.getInt("bpHp"));
        assertEquals(84, bp.getInt("bpLp"));
        assertEquals("2024-05-06 09:30:00", bp.getString("bpDate"));

        band.measureBo(at(2024, 5, 6, 10, 0, 0), 97);
        assertEquals("97", one(Lorretra.getMrdSend().getBoData(0), MrdReadEnum.BoLast).getString("boRate"));

        band.sleep(at(2024, 5, 6, 23, 30, 0), 1, 90);
        JSONObject sleep = one(Lorretra.getMrdSend().getSleep(1), MrdReadEnum.SleepHistory);
        assertEquals(90, sleep.getInt("sleepDeep"));
        assertEquals("2024-05-06 23:30:00", sleep.getString("sleepStartTime"));
        assertEquals("2024-05-07 01:00:00", sleep.getString("sleepEndTime"));
        assertEquals("2024-05-06", sleep.getString("sleepDay"));

        band.measureTemp(at(2024, 5, 6, 11, 0, 0), 365);
        assertEquals(36.5, one(Lorretra.getMrdSend().getTempData(0), MrdReadEnum.TempLast).getDouble("userTemp"), 1e-9);
    }

    @Test
    public void lastValueOfAnEmptyStoreReadsAsNone() throws Exception {
        JSONObject bo = one(Lorretra.getMrdSend().getBoData(0), MrdReadEnum.BoLast);
        assertEquals("", bo.getString("boRate"));
        assertEquals("", bo.getString("boDate"));
        assertEquals(0, one(Lorretra.getMrdSend().getHrData(2), MrdReadEnum.HrNum).getInt("heartLength"));
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        assertTrue(one(Lorretra.getMrdSend().setSportTarget(12000, 0), MrdReadEnum.SportTarget).getBoolean("isSuccess"));
        assertEquals(12000, one(Lorretra.getMrdSend().getSportTarget(), MrdReadEnum.SettingSportTarget).getInt("mainTarget"));

        // Light time goes out in seconds, the band keeps half seconds; a read gives seconds again.
        JSONObject set = one(Lorretra.getMrdSend().setLightTime(5), MrdReadEnum.LightTime);
        assertFalse(set.getBoolean("isRead"));
        assertEquals(10, band.lightHalfSeconds);
        JSONObject read = one(Lorretra.getMrdSend().getLightTime(), MrdReadEnum.LightTime);
        assertTrue(read.getBoolean("isRead"));
        assertEquals(5, read.getInt("time"));

        one(Lorretra.getMrdSend().setDoNotDisturbCmd(new MrdNotDisturb(true, "22:30", "07:15")), MrdReadEnum.DoNotDisturbCmd);
        JSONObject nd = one(Lorretra.getMrdSend().getDoNotDisturbCmd(), MrdReadEnum.DoNotDisturbCmd);
        assertTrue(nd.getBoolean("onOff"));
        assertEquals("22:30", nd.getString("startTime"));
        assertEquals("07:15", nd.getString("endTime"));

        one(Lorretra.getMrdSend().setTimingHrTest(true, 300), MrdReadEnum.TimingHrTest);
        assertEquals(300, one(Lorretra.getMrdSend().getTimingHrTest(), MrdReadEnum.TimingHrTest).getInt("time"));
    }

    @Test
    public void framesThatAreNotTheBandsAreRefused() {
        byte[] badHead = MrdProtocol.frame(MrdProtocol.CMD_HR, MrdProtocol.SUB_LAST, 70);
        badHead[0] = 0x00;
        for (byte[] frame : new byte[][]{null, {(byte) 0xFC, 0x12}, badHead, MrdProtocol.frame(0x7E, 0x00)}) {
            MrdReadRequest r = Lorretra.getMrdRead().read(frame);
            assertEquals(0, r.getStatus());
            assertEquals(MrdReadEnum.Failure, r.getMrdReadEnum());
        }
        // A known command with a sub it does not have is read, as a failure.
        MrdReadRequest unknownSub = Lorretra.getMrdRead().read(MrdProtocol.frame(MrdProtocol.CMD_HR, 0x33));
        assertEquals(1, unknownSub.getStatus());
        assertEquals(MrdReadEnum.Failure, unknownSub.getMrdReadEnum());
    }

    @Test
    public void pushIsCutIntoNumberedFrames() {
        AppPush push = new AppPush();
        push.setPushEnum(AppPushEnum.WeChat);
        push.setInfoId(7);
        push.setPushName("张三");
        push.setContent("明天上午十点开会, please be on time");
        byte[] text = "张三\n明天上午十点开会, please be on time".getBytes(StandardCharsets.UTF_8);

        List<byte[]> frames = Lorretra.getMrdSend().appPush(push).getDataList();
        assertEquals((text.length + 12) / 13, frames.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            byte[] f = frames.get(i);
            assertEquals(MrdProtocol.FRAME_LENGTH, f.length);
            assertArrayEquals(new byte[]{(byte) 0xFC, 0x04, 0x10, 0x05, 7, (byte) i, (byte) frames.size()},
                    java.util.Arrays.copyOf(f, 7));
            joined.write(f, 7, Math.min(13, text.length - i * 13));
        }
        assertArrayEquals(text, joined.toByteArray());
    }
}
