/*
 * Immutable holder for two byte arrays, readable both through public final fields and getters.
 */
package unnamed;

public final class BytePair {
    public final byte[] first;
    public final byte[] second;

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }

    /**
     * The arrays are stored as given, not copied, so later writes to them show through.
     */
    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
