/*
 * Adapts a blocking InputStream into a ByteSource that fills a SegmentedBuffer. Each read checks
 * the timeout, takes the sink's writable tail segment, and copies no more than fits before the
 * segment's 8192-byte end. It then advances the segment limit and the sink size together. End of
 * stream is reported as -1, and close only closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamSource implements ByteSource {
    public final InputStream input;
    public final IoTimeout timeout;

    public InputStreamSource(InputStream input, IoTimeout timeout) {
        ParameterChecks.checkParameter(input, "input");
        ParameterChecks.checkParameter(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    // Reads at most byteCount bytes from the stream into the tail segment of the sink.
    @Override
    public long read(SegmentedBuffer sink, long byteCount) {
        try {
            ParameterChecks.checkParameter(sink, "sink");
            // A request for zero bytes returns at once, before the timeout check and before any
            // segment is taken.
            if (byteCount == 0L) {
                return 0L;
            }
            if (byteCount < 0L) {
                String message = "byteCount < 0: " + byteCount;
                throw new IllegalArgumentException(message.toString());
            }
            try {
                this.timeout.throwIfReached();
                BufferSegment tail = sink.writableSegment(1);
                // For example, with tail.limit at 8000 and byteCount at 1000, only 192 bytes are
                // requested. The int cast cannot overflow, because the minimum is at most 8192.
                int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit);
                int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
                if (bytesRead == -1) {
                    if (tail.pos == tail.limit) {
                        // Nothing was written to the fresh segment, so give it back.
                        sink.head = tail.pop();
                        SegmentRecycler.recycle(tail);
                    }
                    return -1L;
                }
                // The segment limit and the sink size must grow together, or sink.size() would
                // disagree with the bytes actually held in segments.
                tail.limit += bytesRead;
                long size = sink.size();
                long count = bytesRead;
                sink.setSize(size + count);
                return count;
            } catch (AssertionError e) {
                // An AssertionError that IoErrors classes as a socket error is rethrown as an
                // IOException; any other AssertionError propagates unchanged.
                if (IoErrors.isSocketError(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // This lets checked exceptions, such as an IOException from input.read, escape
            // unwrapped even though read declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public IoTimeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "source(" + this.input + ')';
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
