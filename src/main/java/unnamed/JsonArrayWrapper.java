package unnamed;

import org.json.JSONArray;

/**
 * A JSONArray read leniently: a missing array is empty, a missing string is "".
 */
public class JsonArrayWrapper {
    private final JSONArray array;

    public JsonArrayWrapper(JSONArray array) {
        this.array = array == null ? new JSONArray() : array;
    }

    public int length() {
        return array.length();
    }

    public String getString(int index) {
        return array.optString(index, "");
    }
}
