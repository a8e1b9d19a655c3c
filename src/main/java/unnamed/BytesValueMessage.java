/*
 * Holds one optional bytes field, field number 1, which it writes through MessageWriter, reads
 * back in mergeFrom and measures with a cached size. hasValue records whether setValue was called,
 * so field 1 is written and counted even when the value is empty bytes, and is left out when it
 * was never set.
 */
package unnamed;

import java.io.IOException;

public final class BytesValueMessage extends CompactMessage {

    public boolean hasValue;
    public ByteData value;
    /**
     * -1 means the size has not been computed yet. computeSerializedSize stores its result here
     * and getSerializedSize then reuses it. setValue does not reset it, so a value changed after
     * sizing keeps the old size until computeSerializedSize runs again.
     */
    public int cachedSize;

    public static BytesValueMessage parseFrom(byte[] data) throws InvalidMessageException {
        return (BytesValueMessage) new BytesValueMessage().mergeFromBytes(data);
    }

    public BytesValueMessage() {
        this.value = ByteData.EMPTY;
        this.cachedSize = -1;
    }

    @Override
    public int getSerializedSize() {
        int size = this.cachedSize;
        if (size < 0) {
            size = this.computeSerializedSize();
        }

        return size;
    }

    @Override
    public void writeTo(MessageWriter output) throws IOException {
        if (this.hasValueSet()) {
            output.writeBytes(1, this.getValue());
        }

    }

    @Override
    public int computeSerializedSize() {
        int size = 0;
        if (this.hasValueSet()) {
            size += MessageWriter.computeBytesSize(1, this.getValue());
        }

        this.cachedSize = size;
        return size;
    }

    public ByteData getValue() {
        return this.value;
    }

    public BytesValueMessage setValue(ByteData value) {
        this.hasValue = true;
        this.value = value;
        return this;
    }

    @Override
    public BytesValueMessage mergeFrom(MessageReader input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 ((1 << 3) | 2), a length-delimited bytes
                // value, and tag 0 ends the input. A repeated field 1 overwrites the earlier
                // value.
                case 10:
                    this.setValue(input.readBytes());
                    break;
                default:
                    // When parseUnknownField returns false, parsing stops and the message built so
                    // far is returned.
                    if (!parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public boolean hasValueSet() {
        return this.hasValue;
    }
}
