package net.evdenex.app.telphone.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import devices.SoundBoxDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The sound box commands as CommandUtil frames them, answered by the sound box stand-in, and the
 * answers read by EvdenexSmartPower as it reads a type -2 device's notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundBoxLinkTest {

    private final SoundBoxDevice box = new SoundBoxDevice();
    private final TelphoneDevice item = new TelphoneDevice();
    private final EvdenexSmartPower power = EvdenexSmartPower.getInstance();

    @Before
    public void setUp() {
        item.setType(-2);
        power.recordList = null;
    }

    private void send(int cmd, byte... param) {
        power.onReceivedData(item, box.onWrite(CommandUtil.completeCommand((byte) cmd, param)));
    }

    @Test
    public void volumePlayStateAndSongAreRead() {
        send(0x06, (byte) 12);
        assertEquals(12, box.volume);
        assertEquals(12, power.getSoundboxInfo().getVolume());

        send(0x07, (byte) 1);
        assertEquals(1, power.getSoundboxInfo().getIsPlay());

        // The app drops the name's last four characters (the file extension).
        box.songs.set(1, "晴天 Sunny.mp3");
        box.songIndex = 1;
        send(0x02);
        assertEquals(2, power.getSoundboxInfo().getCurrentSongId());
        assertEquals("晴天 Sunny", power.getSoundboxInfo().getCurrentSongName());
    }

    @Test
    public void songListArrivesOneFrameASong() {
        box.songs.set(0, "One.mp3");
        box.songs.set(2, "Three.mp3");
        send(0x03, (byte) 1, (byte) 0, (byte) 3, (byte) 0);
        assertEquals(3, power.recordList.size());
        assertEquals(3, power.recordList.get(2).getId());
        assertEquals("Three", power.recordList.get(2).getSongName());
    }

    @Test
    public void escapedBytesPassBothWaysAndReachListeners() throws Exception {
        BlockingQueue<byte[]> got = new ArrayBlockingQueue<>(4);
        OnSoundboxReceivedData listener = (cmd, data, type, respond) -> {
            if (cmd == 0x13) got.add(data);
        };
        power.addOnSoundboxReceivedData(listener);
        try {
            byte[] frame = CommandUtil.completeCommand((byte) 0x13, new byte[]{(byte) 0xFD, (byte) 0x03});
            assertTrue(frame.length > 13); // 0xFD inside is escaped, not sent raw
            send(0x13, (byte) 0xFD, (byte) 0x03);
            assertEquals(0x03FD, box.fmFrequency);
            assertArrayEquals(new byte[]{(byte) 0xFD, 0x03}, got.poll(5, TimeUnit.SECONDS));
        } finally {
            power.removeOnSoundboxReceivedData(listener);
        }
    }

    @Test
    public void frameOfWrongLengthIsDropped() {
        byte[] answer = SoundBoxDevice.frame(0x06, 0x55, (byte) 9);
        send(0x06, (byte) 5);
        answer[2]++;
        power.onReceivedData(item, answer);
        assertEquals(5, power.getSoundboxInfo().getVolume());
        byte[] song = SoundBoxDevice.frame(0x55, 0x00, (byte) 1, (byte) 0, (byte) 'A', (byte) 0);
        song[2]--;
        power.onReceivedData(item, song);
        assertNull(power.recordList);
    }

    @Test
    public void frameAfterAcceptedPlayAnswerIsRead() {
        power.getSoundboxInfo().setVolume(5);
        byte[] ack = SoundBoxDevice.frame(0x07, 0x55);
        byte[] answer = SoundBoxDevice.frame(0x06, 0x55, (byte) 9);
        byte[] both = Arrays.copyOf(ack, ack.length + answer.length);
        System.arraycopy(answer, 0, both, ack.length, answer.length);
        power.onReceivedData(item, both);
        assertEquals(9, power.getSoundboxInfo().getVolume());
    }
}
