package com.solrerel.voice.net;

import com.solrerel.voice.network.GUID;
import com.solrerel.voice.network.Payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Another account's device on the link (stubs/backend's frames: length, type, body), collecting the messages that reach it. */
public final class LinkPeer implements AutoCloseable {
    private final Socket socket;
    public final long uid;
    public final List<Payload.EvdenexMsg> got = new ArrayList<>();

    public LinkPeer(int port, long uid, String token) throws Exception {
        this.uid = uid;
        socket = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        byte[] t = token.getBytes(StandardCharsets.UTF_8);
        out.writeInt(1 + 8 + t.length);
        out.writeByte(1);
        out.writeLong(uid);
        out.write(t);
        out.flush();
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] body = new byte[in.readInt() - 1];
                    int type = in.readUnsignedByte();
                    in.readFully(body);
                    if (type == 3) {
                        synchronized (got) {
                            got.add(Payload.EvdenexMsg.parseFrom(body));
                        }
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void send(Payload.EvdenexMsg m) throws Exception {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        byte[] b = m.toByteArray();
        out.writeInt(1 + b.length);
        out.writeByte(3);
        out.write(b);
        out.flush();
    }

    /** This account talks to another: a second of tone in 20 ms opus frames, ten a part, the last part flagged. */
    public String talk(long to, int frames) throws Exception {
        GUID session = GUID.randomGUID();
        java.io.ByteArrayOutputStream voice = new java.io.ByteArrayOutputStream();
        short[] pcm = new short[com.solrerel.voice.audio.OpusCodec.FRAME_SAMPLES];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * pcm.length + i) / 16000.0));
            byte[] out = new byte[com.solrerel.voice.audio.OpusCodec.FRAME_BYTES];
            voice.write(out, 0, com.solrerel.voice.audio.OpusCodec.encodeBytes(pcm, out));
        }
        byte[] all = voice.toByteArray();
        for (int part = 1, at = 0; at < all.length; part++, at += 400) {
            byte[] bytes = java.util.Arrays.copyOfRange(all, at, Math.min(all.length, at + 400));
            send(Payload.EvdenexMsg.newBuilder().setSourceId(uid).setTargetId(to)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                    .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                    .setTimeStamp(System.currentTimeMillis()).setPartNumber(at + 400 >= all.length ? 0xF0000000 | part : part)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.Audio)
                    .setPayloadLen(bytes.length).setPayloadBytes(com.google.protobuf.ByteString.copyFrom(bytes)).build());
        }
        return session.toString();
    }

    public List<Payload.EvdenexMsg> of(Payload.EvdenexMsg.PayloadType kind) {
        List<Payload.EvdenexMsg> out = new ArrayList<>();
        synchronized (got) {
            for (Payload.EvdenexMsg m : got) {
                if (m.getPayloadType() == kind) out.add(m);
            }
        }
        return out;
    }

    public Payload.EvdenexMsg text(Payload.EvdenexMsg.TargetType type) {
        synchronized (got) {
            for (Payload.EvdenexMsg m : got) {
                if (m.getTargetType() == type && m.getPayloadType() == Payload.EvdenexMsg.PayloadType.Text) return m;
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
