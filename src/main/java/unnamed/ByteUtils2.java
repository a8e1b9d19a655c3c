package unnamed;

/**
 * Bitwise helpers for bytes read from device frames.
 */
public final class ByteUtils2 {

    private ByteUtils2() {
    }

    /** b AND mask with b widened to int; and(b, 255) gives the unsigned value 0..255. */
    public static int and(byte b, int mask) {
        return b & mask;
    }
}
