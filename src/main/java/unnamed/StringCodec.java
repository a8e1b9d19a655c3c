/*
 * Converts between strings and bytes with a given charset or UTF-8, returning null for null input
 * instead of throwing.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符编解码
 */
public abstract class StringCodec {

        public static byte[] encode(String content, Charset charset) {
            if (content == null)
                return null;
            return content.getBytes(charset);
        }

        public static byte[] encodeUtf8(String content) {
            return encode(content, StandardCharsets.UTF_8);
        }

        public static String decode(byte[] content, Charset charset) {
            if (content == null)
                return null;
            // Bytes that are invalid in the charset are decoded to its replacement character
            // rather than failing.
            return new String(content, charset);
        }

        public static String decodeUtf8(byte[] content) {
            return decode(content, StandardCharsets.UTF_8);
        }

}
