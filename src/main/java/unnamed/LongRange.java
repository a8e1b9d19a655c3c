/*
 * A closed range of longs with step 1, built on LongProgression. It is empty whenever first
 * exceeds last, as in EMPTY, which is 1..0.
 */
package unnamed;

public final class LongRange extends LongProgression implements ClosedRange {
    public static final LongRange.Companion Companion = new LongRange.Companion((DefaultConstructorMarker)null);
    public static final LongRange EMPTY = new LongRange(1L, 0L);

    @Override
    public boolean equals(Object other) {
        if (other instanceof LongRange) {
            // Any two empty ranges are equal whatever their bounds, so 5..2 equals 1..0.
            if (this.isEmpty() && ((LongRange)other).isEmpty()) {
                return true;
            } else if (this.getFirst() != ((LongRange)other).getFirst() || this.getLast() != ((LongRange)other).getLast()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which matches equals. Otherwise each bound's high and
        // low 32 bits are folded together by XOR, and the first bound is weighted by 31.
        return this.isEmpty() ? -1 : (int)(31L * (this.getFirst() ^ this.getFirst() >>> 32) + (this.getLast() ^ this.getLast() >>> 32));
    }

    @Override
    public String toString() {
        // The bounds are printed even for an empty range, so EMPTY prints "1..0".
        return this.getFirst() + ".." + this.getLast();
    }

    @Override
    public Long getStart() {
        return this.getFirst();
    }

    @Override
    public Long getEndInclusive() {
        return this.getLast();
    }

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    public LongRange(long start, long endInclusive) {
        super(start, endInclusive, 1L);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
