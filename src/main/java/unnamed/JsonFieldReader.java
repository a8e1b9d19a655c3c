package unnamed;

import org.json.JSONObject;

/** Reads single fields of a JSON object text; a missing field or bad text reads as false or 0. */
public final class JsonFieldReader {

    private JSONObject json;

    public JsonFieldReader(String text) {
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key, false);
    }

    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    public String getString(String key) {
        return json.optString(key, "");
    }
}
