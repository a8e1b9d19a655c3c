/*
 * Wraps a byte array as a value compared and hashed by content rather than by identity. The copy
 * factories and toByteArray copy data, so only the public constructor shares an array with its
 * caller. The hash is computed on first request and kept in a volatile field.
 */
package unnamed;

public final class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);
    public final byte[] bytes;
    public volatile int hash = 0;

    /**
     * Keeps the passed array itself, without a copy.
     */
    public ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] data) {
        return copyFromRange(data, 0, data.length);
    }

    /**
     * System.arraycopy throws IndexOutOfBoundsException when offset and size reach outside data.
     */
    public static ByteString copyFromRange(byte[] data, int offset, int size) {
        byte[] bs = new byte[size];
        System.arraycopy(data, offset, bs, 0, size);
        return new ByteString(bs);
    }

    public int size() {
        return this.bytes.length;
    }

    /**
     * Returns a fresh copy, so callers cannot alter this instance through the result.
     */
    public byte[] toByteArray() {
        byte[] ret = new byte[this.bytes.length];
        byte[] source = this.bytes;
        System.arraycopy(source, 0, ret, 0, source.length);
        return ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ByteString)) {
            return false;
        }
        ByteString rhs = (ByteString) other;
        // Arrays of different length are unequal; equal lengths are then compared byte by byte.
        int size = this.bytes.length;
        if (size != rhs.bytes.length) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (this.bytes[i] != rhs.bytes[i]) {
                return false;
            }
        }
        return true;
    }

    // Cached lazily; 0 means "not computed yet", so a computed 0 is stored as 1
    @Override
    public int hashCode() {
        int h = this.hash;
        if (h == 0) {
            int size = this.bytes.length;
            // Seeding with the length means bytes {1,2} give (2*31+1)*31+2 = 1955, and an empty
            // array computes 0 and is stored as 1.
            int value = size;
            for (int i = 0; i < size; i++) {
                value = (value * 31) + this.bytes[i];
            }
            h = value == 0 ? 1 : value;
            this.hash = h;
        }
        return h;
    }
}
