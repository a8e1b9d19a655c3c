/*
 * Sink that discards data by skipping the written bytes from the source; close and flush do
 * nothing, and it never times out.
 */
package unnamed;

public final class BlackholeSink implements Sink {
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    // everything written here is discarded
    @Override
    public void write(Buffer2 source, long byteCount) {
        // A null source fails here, before any bytes are skipped.
        ObjectUtils2.checkNotNull(source, "source");
        source.skip(byteCount);
    }
}
