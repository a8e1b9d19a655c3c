/*
 * Describes byte arrays to an array pool: each element counts as one unit, so an array's size is
 * its length, and new arrays are plain byte arrays under the "ByteArrayPool" tag.
 */
package unnamed;

public final class ArrayPoolAdapter implements PooledArrayAdapter {
    @Override
    public int getElementSize() {
        return 1;
    }

    @Override
    public int sizeOf(Object data) {
        // Anything other than a byte[] fails this cast with ClassCastException.
        return sizeOfBytes((byte[]) data);
    }

    public int sizeOfBytes(byte[] data) {
        return data.length;
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public String getTag() {
        return "ByteArrayPool";
    }
}
