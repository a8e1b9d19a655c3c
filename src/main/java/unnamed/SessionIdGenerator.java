package unnamed;

import com.solrerel.voice.network.GUID;

import java.util.UUID;

/**
 * A message session id: a random 128-bit id whose two halves go into a Payload's sessionIdMost and
 * sessionIdLeast, and whose text (network/GUID's form, as Payload.getSessionId gives it) is stored with the message.
 */
public class SessionIdGenerator {
    private final UUID uuid;

    public SessionIdGenerator(UUID uuid) {
        this.uuid = uuid;
    }

    public static SessionIdGenerator create() {
        return new SessionIdGenerator(UUID.randomUUID());
    }

    public static SessionIdGenerator generate() { return create(); }
    public static SessionIdGenerator newId() { return create(); }
    public static SessionIdGenerator get() { return create(); }
    public static SessionIdGenerator getInstance() { return create(); }

    public static SessionIdGenerator fromString(String text) {
        GUID guid = GUID.fromString(text);
        return new SessionIdGenerator(new UUID(guid.getMost(), guid.getLeast()));
    }

    public long getMostBits() { return uuid.getMostSignificantBits(); }
    public long getMost() { return getMostBits(); }
    public long getMostSignificantBits() { return getMostBits(); }
    public long getSessionIdMost() { return getMostBits(); }

    public long getLeastBits() { return uuid.getLeastSignificantBits(); }
    public long getLeast() { return getLeastBits(); }
    public long getLeastSignificantBits() { return getLeastBits(); }
    public long getSessionIdLeast() { return getLeastBits(); }

    /** A positive message id taken from this id's bits. */
    public long generateMsgId() {
        return (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) & Long.MAX_VALUE;
    }

    @Override
    public String toString() {
        return GUID.fromValue(getLeastBits(), getMostBits()).toString();
    }
}
