package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * JSON text to and from beans (fastjson). The many names are the same few operations under the
 * names the callers use: text to a JsonMap, text to a bean of a class (a list when the text is an
 * array), text to a list, and a bean to text.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }

    public static JsonMap parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject object = JSON.parseObject(text);
        return object == null ? null : new JsonMap(object.getInnerMap());
    }

    public static JsonMap parse(String text) { return parseObject(text); }
    public static JsonMap parseMap(String text) { return parseObject(text); }
    public static JsonMap parseJson(String text) { return parseObject(text); }
    public static JsonMap parseJsonObject(String text) { return parseObject(text); }

    public static JsonMap toJsonObject(Object object) {
        if (object instanceof String) {
            return parseObject((String) object);
        }
        Object json = JSON.toJSON(object);
        return json instanceof JSONObject ? new JsonMap(((JSONObject) json).getInnerMap()) : null;
    }

    /** A bean of the given class; when the text is a JSON array, a list of them. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String text, Class<?> clazz) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (text.trim().startsWith("[")) {
            return (T) JSON.parseArray(text, clazz);
        }
        return (T) JSON.parseObject(text, clazz);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return TextUtils.isEmpty(text) ? null : JSON.parseObject(text, clazz);
    }

    public static <T> T parse(String text, Class<T> clazz) { return parseObject(text, clazz); }
    public static <T> T toObject(String text, Class<T> clazz) { return parseObject(text, clazz); }
    public static <T> T toBean(String text, Class<T> clazz) { return parseObject(text, clazz); }
    public static <T> T parseBean(String text, Class<T> clazz) { return parseObject(text, clazz); }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return TextUtils.isEmpty(text) ? null : JSON.parseArray(text, clazz);
    }

    public static <T> List<T> parseList(String text, Class<T> clazz) { return parseArray(text, clazz); }
    public static <T> List<T> toList(String text, Class<T> clazz) { return parseArray(text, clazz); }

    /** The value URL-encoded as UTF-8, for a form or query parameter. */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
