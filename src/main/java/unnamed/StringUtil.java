package unnamed;

import java.util.Locale;

/** Small string helpers for search. */
public final class StringUtil {

    private StringUtil() {
    }

    public static String toLower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) return false;
        return ignoreCase ? toLower(text).contains(toLower(part)) : text.contains(part);
    }
}
