/*
 * Keeps free Segments for reuse in a small set of buckets chosen by thread id, each holding a
 * linked stack. A thread claims a bucket by swapping in EMPTY_SEGMENT, then writes back the new
 * head. Meeting that marker means another thread holds the bucket, so recycle drops its segment
 * and take allocates a new one. The head's limit stores the bucket's total pooled bytes.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SegmentPool {
    public static final int maxSize;

    // Marker placed in a bucket while a thread is working on it.
    public static final Segment EMPTY_SEGMENT;

    public static final AtomicReference<Segment>[] hashBuckets;

    public static final SegmentPool INSTANCE = new SegmentPool();
    /**
     * Gives the smallest power of two not below the processor count. For example, 6 processors
     * gives highestOneBit(11) = 8, so masking with count - 1 spreads thread ids over the buckets.
     */
    public static final int hashBucketCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);

    static {
        // A per-bucket byte cap. At 8192 bytes per segment, a bucket holds at most 8 segments: 0
        // through 57344 pooled bytes still accept one, and 65536 refuses.
        maxSize = 65536;
        EMPTY_SEGMENT = new Segment(new byte[0], 0, 0, false, false);
        AtomicReference<Segment>[] atomicReferenceArr = new AtomicReference[hashBucketCount];
        for (int i = 0; i < hashBucketCount; i++) {
            atomicReferenceArr[i] = new AtomicReference<>();
        }
        hashBuckets = atomicReferenceArr;
    }

    public static final void recycle(Segment segment) {
        ObjectUtils2.checkNotNull(segment, "segment");
        // Only segments unlinked from any list may be pooled. Shared segments are never pooled at
        // all.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (segment.shared) {
            return;
        }
        AtomicReference<Segment> bucket = INSTANCE.currentHashBucket();
        Segment emptySegment = EMPTY_SEGMENT;

        Segment oldSegment = bucket.getAndSet(emptySegment);
        if (oldSegment == emptySegment) {
            return;
        }
        // An empty bucket (null) counts as 0 bytes. Otherwise the head's limit holds the pooled
        // total, not a data limit.
        int poolByteCount = oldSegment != null ? oldSegment.limit : 0;
        if (poolByteCount >= maxSize) {
            // A full bucket gets its old head back unchanged, and the segment is dropped.
            bucket.set(oldSegment);
            return;
        }

        segment.next = oldSegment;
        segment.pos = 0;
        segment.limit = poolByteCount + 8192;
        bucket.set(segment);
    }

    public static final Segment take() {
        AtomicReference<Segment> bucket = INSTANCE.currentHashBucket();

        Segment oldSegment = bucket.getAndSet(EMPTY_SEGMENT);
        if (oldSegment == EMPTY_SEGMENT) {
            return new Segment();
        }
        if (oldSegment == null) {
            bucket.set(null);
            return new Segment();
        }
        bucket.set(oldSegment.next);
        oldSegment.next = null;
        // limit held the byte total while pooled and is reset to 0; pos was already set to 0 in
        // recycle.
        oldSegment.limit = 0;
        return oldSegment;
    }

    public final AtomicReference<Segment> currentHashBucket() {
        Thread currentThread = Thread.currentThread();
        int mask = hashBucketCount - 1;
        // Thread ids are masked into the bucket range, which works because the bucket count is a
        // power of two.
        int hash = (int) (currentThread.getId() & mask);
        return hashBuckets[hash];
    }
}
