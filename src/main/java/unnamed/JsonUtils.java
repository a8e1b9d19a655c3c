package unnamed;

import java.util.List;

/**
 * The JSON helpers of JsonUtil under the names these callers use, plus a list and a map form.
 */
public class JsonUtils extends JsonUtil {

    public static <T> List<T> fromJsonList(String text, Class<T> clazz) {
        return parseArray(text, clazz);
    }

    public static JsonMap toJsonMap(String text) {
        return parseObject(text);
    }
}
