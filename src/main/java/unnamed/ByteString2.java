package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnsafeByteOperations;

/** Makes protobuf ByteString values (Payload bytes): copies, or wraps without copying. */
public final class ByteString2 {

    public static final ByteString EMPTY = ByteString.EMPTY;

    private ByteString2() {
    }

    public static ByteString of(byte[] bytes) {
        return ByteString.copyFrom(bytes);
    }

    public static ByteString copyFrom(byte[] bytes) {
        return ByteString.copyFrom(bytes);
    }

    /** The array itself, not a copy: the caller must not change it afterwards. */
    public static ByteString wrap(byte[] bytes) {
        return UnsafeByteOperations.unsafeWrap(bytes);
    }
}
