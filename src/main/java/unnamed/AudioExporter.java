package unnamed;

import android.os.Environment;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/**
 * Joins the selected voice messages, in order, into one 16 kHz mono WAV file under
 * Music/Solrerel. Each stored frame is 48 bytes: 40 bytes of Opus encrypted with the device key,
 * decoding to 320 samples.
 */
public class AudioExporter {
    private static final int ENCRYPTED_FRAME = 48;
    private static final int PCM_FRAME = 320;
    private static final int SAMPLE_RATE = 16000;

    /** Returns false when no voice file could be read or the WAV could not be written. */
    public boolean export(List<MessageBean> messages, String wavName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/Solrerel");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File out = new File(dir, wavName);
        String key = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
        long dataBytes = 0;
        try (RandomAccessFile wav = new RandomAccessFile(out, "rw")) {
            wav.setLength(0);
            wav.write(new byte[44]);
            byte[] frame = new byte[ENCRYPTED_FRAME];
            short[] pcm = new short[PCM_FRAME];
            byte[] pcmBytes = new byte[PCM_FRAME * 2];
            for (MessageBean message : messages) {
                String path = message.getMediaFilePath();
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                try (FileInputStream in = new FileInputStream(path)) {
                    while (in.read(frame) == ENCRYPTED_FRAME) {
                        byte[] opus = AESCipher.aesDecryptBytes(frame, key.getBytes());
                        Arrays.fill(pcm, (short) 0);
                        if (opus == null || OpusCodec.decodeBytes(opus, pcm) <= 0) {
                            continue;
                        }
                        for (int i = 0; i < PCM_FRAME; i++) {
                            pcmBytes[2 * i] = (byte) pcm[i];
                            pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        wav.write(pcmBytes);
                        dataBytes += pcmBytes.length;
                    }
                }
            }
            if (dataBytes == 0) {
                return false;
            }
            wav.seek(0);
            wav.write(header(dataBytes));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] header(long dataBytes) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        putAscii(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
