package unnamed;

import static com.solrerel.voice.module.soundbox.SoundBoxBluetooth.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrerel.voice.module.soundbox.SoundBoxBluetooth;

import devices.SoundBoxDevice;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Protocol 1 as BleController reads and sends it: frames, escapes, answer layouts, batched commands. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoxProtocolTest {

    private final List<int[]> heads = new ArrayList<>();
    private final List<byte[]> datas = new ArrayList<>();
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    private BleController controller;
    private BleDevice device;

    @Before
    public void setUp() {
        BleManager.instance = null;
        device = new BleDevice();
        device.setAddress(SoundBoxBluetooth.MAC);
        device.setName(SoundBoxBluetooth.NAME);
        device.setType(-2001); // protocol 1 by its type: no ability code
        controller = new BleController(BleManager.getInstance(RuntimeEnvironment.getApplication()), device);
        listeners.add(new BleCallback() {
            @Override
            public void onCommandData(BleDevice d, int command, int status, byte[] data) {
                heads.add(new int[]{command, status});
                datas.add(data);
            }
        });
    }

    private void read(byte[]... frames) {
        byte[] all = new byte[0];
        for (byte[] f : frames) {
            byte[] joined = java.util.Arrays.copyOf(all, all.length + f.length);
            System.arraycopy(f, 0, joined, all.length, f.length);
            all = joined;
        }
        controller.dispatchPacket(device, all, listeners);
    }

    @Test
    public void framesSplitAtTheEndByteAndAWrongLengthDropsOnlyItsFrame() {
        byte[] bad = SoundBoxDevice.frame(0x06, 0x55, (byte) 9);
        bad[2]++;
        read(SoundBoxDevice.frame(0x12, 0x55, (byte) 5, (byte) 0, (byte) 0, (byte) 1), bad,
                SoundBoxDevice.frame(0x08, 0x55, (byte) 1));
        assertEquals(2, heads.size());
        assertArrayEquals(new int[]{0x12, 0x55}, heads.get(0));
        assertArrayEquals(new int[]{0x08, 0x55}, heads.get(1));
        // the state answer (18) keeps the mode and a battery under 2 % is only kept
        assertEquals(5, controller.lastCommand);
        assertEquals(1, controller.batteryLevel);
    }

    @Test
    public void escapedBytesComeBackAndTheSumIsNotChecked() {
        byte[] f = SoundBoxDevice.frame(0x17, 0x00, (byte) 1, (byte) 0xFD, (byte) 0xFE, (byte) 0xFC);
        assertEquals(f.length, 4 + 5 + 4 + 2 + 3 + 1); // three bytes went out as two each
        f[f.length - 3] ^= 0x01; // sum low byte (escapes do not reach the end of this frame)
        read(f);
        assertArrayEquals(new byte[]{1, (byte) 0xFD, (byte) 0xFE, (byte) 0xFC}, datas.get(0));
    }

    @Test
    public void answerLayoutsRefusalAndLengthPrefixedData() {
        // status 0xAC with no data reads as the data byte 0xAC (a refused command)
        read(SoundBoxDevice.frame(0x00, 0xAC));
        assertArrayEquals(new byte[]{(byte) 0xAC}, datas.get(0));
        // packet size 0: the data follows its own length, as the app sends it
        read(PacketBuilder.build((byte) 0x16, new byte[]{2, (byte) 0xBA, 0x27}));
        assertArrayEquals(new byte[]{2, (byte) 0xBA, 0x27}, datas.get(1));
        assertEquals("101.70", controller.songInfoList.get(0).getSongName());
    }

    @Test
    public void batchedCommandsShareWritesUpTo120Bytes() throws Exception {
        SoundBoxBluetooth bt = SoundBoxBluetooth.connected(RuntimeEnvironment.getApplication(), SoundBoxBluetooth.MAC);
        BleController box = BleManager.getInstance(RuntimeEnvironment.getApplication()).getOrCreateBleController(SoundBoxBluetooth.MAC);
        int before = bt.writes.size();
        // three commands and a missing one: one write
        box.sendCommandsAsync(new CommandRequest(0x12, new byte[]{0}), null, new CommandRequest(0x15, null),
                new CommandRequest(0x06, new byte[]{0}));
        assertTrue(await(() -> bt.writes.size() == before + 1));
        assertEquals(3, count(bt.writes.get(before)));
        // twelve frames of 14 bytes do not fit under 120: eight go in one write, the other four in the next
        CommandRequest[] many = new CommandRequest[12];
        for (int i = 0; i < many.length; i++) {
            many[i] = new CommandRequest(0x0C, new byte[]{(byte) (i % 11 + 1)});
        }
        box.sendCommandsAsync(many);
        assertTrue(await(() -> bt.writes.size() == before + 3));
        assertEquals(8, count(bt.writes.get(before + 1)));
        assertEquals(4, count(bt.writes.get(before + 2)));
        // a frame of 120 bytes or more goes out in a write of its own, the next command after it
        box.sendCommandsAsync(new CommandRequest(0x0C, new byte[110]), new CommandRequest(0x15, null));
        assertTrue(await(() -> bt.writes.size() >= before + 5));
        assertEquals(123, bt.writes.get(before + 3).length);
        assertEquals(1, count(bt.writes.get(before + 4)));
    }

    private static int count(byte[] write) {
        int n = 0;
        for (byte b : write) {
            if (b == (byte) 0xFD) {
                n++;
            }
        }
        return n;
    }
}
