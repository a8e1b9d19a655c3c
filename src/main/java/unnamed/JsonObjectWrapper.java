package unnamed;

import org.json.JSONObject;

/**
 * A JSONObject read leniently: a missing or mistyped value gives an empty object or array, 0 or
 * "", and text that is no JSON object reads as an empty one.
 */
public class JsonObjectWrapper {
    private final JSONObject json;

    public JsonObjectWrapper(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public JsonObjectWrapper(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public boolean hasJsonObject(String key) {
        return json.optJSONObject(key) != null;
    }

    public JsonObjectWrapper getObject(String key) {
        return new JsonObjectWrapper(json.optJSONObject(key));
    }

    public JsonArrayWrapper getArray(String key) {
        return new JsonArrayWrapper(json.optJSONArray(key));
    }

    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    public String getString(String key) {
        return json.optString(key, "");
    }
}
