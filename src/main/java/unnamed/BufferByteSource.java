/*
 * Reads from a caller-supplied byte array between position and limit, keeping the array itself
 * rather than a copy; setRange or reset must run before reading, and writing always throws.
 */
package unnamed;

public final class BufferByteSource extends ByteSource {

	public byte[] buffer;
	public int position;
	public int limit;

	@Override
	public int read(byte[] dst, int offset, int length) {
		int remaining = remaining();
		// The request is clamped to what remains, so asking for 10 bytes with 4 left copies and
		// returns 4, and at the end it returns 0.
		if (length > remaining) length = remaining;
		if (length > 0) {
			System.arraycopy(buffer, position, dst, offset, length);
			skip(length);
		}
		return length;
	}

	@Override
	public void skip(int n) {
		position += n;
	}

	@Override
	public void write(byte[] dst, int offset, int length) {
		throw new UnsupportedOperationException("No writing allowed!");
	}

	@Override
	public byte[] getBuffer() {
		return buffer;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int remaining() {
		return limit - position;
	}

	public void reset(byte[] buf) {
		setRange(buf, 0, buf.length);
	}

	public void setRange(byte[] buffer, int position, int length) {
		this.buffer = buffer;
		this.position = position;
		this.limit = position + length;
	}
}
