package unnamed;

import com.solrerel.voice.util.PubUtil;

/**
 * The URL of a member's icon value (a URL or the JSON of an ImageBean), "" when there is none.
 */
public class IconResolver {

    public static String resolve(String icon) {
        return PubUtil.iconJson2Url(icon);
    }

    public static String getIconUrl(String icon) {
        return PubUtil.iconJson2Url(icon);
    }
}
