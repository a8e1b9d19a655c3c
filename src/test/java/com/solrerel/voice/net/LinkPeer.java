package com.solrerel.voice.net;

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
