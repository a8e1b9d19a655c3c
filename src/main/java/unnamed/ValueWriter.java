/*
 * A single-method callback that writes one value through a Serializer, given its name, type and
 * feature flags, and may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

public interface ValueWriter {
    void write(Serializer serializer, Object value, Object name, Type type, int features) throws IOException;
}
