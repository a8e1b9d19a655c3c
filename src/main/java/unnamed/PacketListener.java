package unnamed;

/** Receives each frame BleController.parseFrames finds: its command and its data. */
public interface PacketListener {
    void onPacket(int command, byte[] data);
}
