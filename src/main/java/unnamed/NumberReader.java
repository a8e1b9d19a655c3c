/*
 * A strategy that reads one numeric value from a JsonReader and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface NumberReader {
    Number read(JsonReader jsonReader) throws IOException;
}
