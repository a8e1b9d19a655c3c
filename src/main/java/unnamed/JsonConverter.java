package unnamed;

import com.google.gson.Gson;

/** Writes beans as JSON text (Gson). */
public class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
