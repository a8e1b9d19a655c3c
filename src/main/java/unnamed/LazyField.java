/*
 * Holds a message either as a ByteString with its ExtensionSet or as a parsed MessageInstance, and
 * converts between the two on demand. ensureParsed parses the bytes once and toByteString
 * serializes the parsed value once, each using a volatile read followed by a synchronized recheck.
 * setValue clears both byte fields, so the new message becomes the only source. parsedBytes holds
 * the bytes that match parsedValue, and getSerializedSize checks it first.
 */
package unnamed;

import com.google.protobuf.ByteString;

public abstract class LazyField {

    public ExtensionSet extensionRegistry;
    public volatile ByteString parsedBytes;
    public ByteString bytes;
    public volatile MessageInstance parsedValue;

    public LazyField(ExtensionSet extensionRegistry, ByteString bytes) {
        checkArgs(extensionRegistry, bytes);
        this.extensionRegistry = extensionRegistry;
        this.bytes = bytes;
    }

    public static void checkArgs(ExtensionSet extensionRegistry, ByteString bytes) {
        if (extensionRegistry == null) {
            throw new NullPointerException("found null ExtensionRegistry");
        }
        if (bytes == null) {
            throw new NullPointerException("found null ByteString");
        }
    }

    /**
     * The volatile read outside the lock skips synchronization once a value exists. The second
     * check inside the lock stops two threads from parsing the same bytes.
     */
    public void ensureParsed(MessageInstance defaultInstance) {
        if (parsedValue != null) {
            return;
        }
        synchronized (this) {

            if (parsedValue != null) {
                return;
            }

            try {
                if (bytes != null) {
                    parsedValue = (MessageInstance) defaultInstance.getParserForType().parseFrom(bytes, extensionRegistry);
                    parsedBytes = bytes;
                } else {

                    parsedValue = defaultInstance;
                    parsedBytes = ByteString.EMPTY;
                }
            } catch (InvalidTypeUrlException ignore) {

                parsedValue = defaultInstance;
                parsedBytes = ByteString.EMPTY;
            }

        }
    }

    /**
     * The checks run in order: matching bytes, then raw bytes, then the parsed message's own size.
     * After setValue both byte fields are null, so the size comes from the message, or is 0 if
     * that is null too.
     */
    public int getSerializedSize() {
        if (parsedBytes != null) {
            return parsedBytes.size();
        }
        if (bytes != null) {
            return bytes.size();
        }
        if (parsedValue != null) {
            return parsedValue.getSerializedSize();
        }
        return 0;
    }

    public MessageInstance getValueOrDefault(MessageInstance defaultInstance) {
        ensureParsed(defaultInstance);
        return parsedValue;
    }

    /**
     * Returns the previous parsedValue, or null if none was parsed or set before.
     */
    public MessageInstance setValue(MessageInstance value) {
        MessageInstance originalValue = parsedValue;
        bytes = null;
        parsedBytes = null;
        parsedValue = value;
        return originalValue;
    }

    public ByteString toByteString() {
        if (parsedBytes != null) {
            return parsedBytes;
        }
        if (bytes != null) {
            return bytes;
        }
        synchronized (this) {

            if (parsedBytes != null) {
                return parsedBytes;
            }
            if (parsedValue == null) {
                parsedBytes = ByteString.EMPTY;
            } else {
                parsedBytes = parsedValue.toByteString();
            }
            return parsedBytes;
        }
    }
}
