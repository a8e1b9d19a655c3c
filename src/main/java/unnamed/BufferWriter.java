/*
 * Holds a fixed-capacity little-endian heap ByteBuffer and a BufferEncoder built on it.
 * attachBuffer re-attaches that buffer to the encoder and returns this for chaining.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BufferWriter {
    public ByteBuffer buffer;
    public BufferEncoder encoder;

    public BufferWriter(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        encoder = new BufferEncoder(buffer);
    }

    public final BufferWriter attachBuffer() {
        encoder.attach(buffer);
        return this;
    }
}
