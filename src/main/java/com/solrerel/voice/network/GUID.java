package com.solrerel.voice.network;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 128-bit session id of a message, carried in Payload fields 8 (least) and 9 (most); its text
 * form is 32 hex digits, the most significant half first.
 */
public final class GUID {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final long least;
    private final long most;

    private GUID(long least, long most) {
        this.least = least;
        this.most = most;
    }

    public static GUID fromValue(long least, long most) {
        return new GUID(least, most);
    }

    public static GUID randomGUID() {
        return new GUID(RANDOM.nextLong(), RANDOM.nextLong());
    }

    public static GUID fromString(String text) {
        String hex = text.replace("-", "");
        if (hex.length() != 32) {
            throw new IllegalArgumentException("bad GUID: " + text);
        }
        return new GUID(Long.parseUnsignedLong(hex.substring(16), 16),
                Long.parseUnsignedLong(hex.substring(0, 16), 16));
    }

    public long getLeast() {
        return least;
    }

    public long getMost() {
        return most;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%016x%016x", most, least);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GUID && ((GUID) o).least == least && ((GUID) o).most == most;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(least) * 31 + Long.hashCode(most);
    }
}
