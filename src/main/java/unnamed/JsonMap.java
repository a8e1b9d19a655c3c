package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A JSON object (fastjson's) with the getters the app reads: missing numbers read as 0, text as "". */
public class JsonMap extends JSONObject {

    public JsonMap() {
        super();
    }

    public JsonMap(Map<String, Object> map) {
        super(map);
    }

    public int getInt(String key) {
        return getIntValue(key);
    }

    public String optString(String key) {
        String value = getString(key);
        return value == null ? "" : value;
    }

    public String toJsonString() {
        return toJSONString();
    }

    public JsonList getArray(String key) {
        JSONArray array = getJSONArray(key);
        return array == null ? null : new JsonList(array);
    }

    /** A JSON array read out of a JsonMap. */
    public static class JsonList extends JSONArray {
        public JsonList(List<Object> list) {
            super(list);
        }

        public String toJsonString() {
            return toJSONString();
        }

        public <T> List<T> toList(Class<T> clazz) {
            List<T> list = new ArrayList<>();
            for (Object item : this) {
                list.add(TypeUtils.castToJavaBean(item, clazz));
            }
            return list;
        }
    }
}
