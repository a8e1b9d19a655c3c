/*
 * Base for converting values of T to and from JSON through a streaming writer and reader;
 * subclasses supply write and read, and the final helpers build on them.
 */
package unnamed;

import java.io.IOException;

public abstract class JsonTypeAdapter<T> {
    public JsonTypeAdapter() {
    }
    
    public abstract void write(JsonWriter out, T value) throws IOException;
    
    public abstract T read(JsonReader reader) throws IOException;
    
    /**
     * Writes into an in-memory tree writer and returns the built element; an IOException surfaces
     * unchecked as JsonIOException.
     */
    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException exception) {
            throw new JsonIOException(exception);
        }
    }

    public final JsonTypeAdapter<T> nullSafe() {
        return new JsonTypeAdapter<>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    JsonTypeAdapter.this.write(out, value);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The null token is consumed with nextNull so the reader moves past it; every
                // other token goes to the wrapped read.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return JsonTypeAdapter.this.read(in);
            }
        };
    }
}
