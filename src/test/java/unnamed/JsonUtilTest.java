package unnamed;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The server's {rescode, msg, data} answers read the way the app's callbacks read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilTest {

    public static class Region {
        public String name;
        public int code;
    }

    private static final String ANSWER = "{\"rescode\":0,\"msg\":\"ok\",\"data\":{\"random\":\"a1b2\","
            + "\"regions\":[{\"name\":\"中国\",\"code\":86},{\"name\":\"UK\",\"code\":44}]}}";

    @Test
    public void answerAndItsDataAreRead() {
        JsonMap answer = JsonUtil.parseObject(ANSWER);
        assertEquals(0, answer.getInt("rescode"));
        assertEquals("ok", answer.optString("msg"));
        assertEquals("", answer.optString("errUrl"));
        assertEquals(0, answer.getInt("timestamp"));

        JsonMap data = JsonUtil.parseObject(answer.getString("data"));
        assertEquals("a1b2", data.getString("random"));
        List<Region> regions = JsonUtil.fromJson(data.getArray("regions").toJsonString(), Region.class);
        assertEquals(2, regions.size());
        assertEquals("中国", regions.get(0).name);
        assertEquals(44, data.getArray("regions").toList(Region.class).get(1).code);

        Region one = JsonUtil.fromJson(JsonUtil.toJson(regions.get(0)), Region.class);
        assertEquals(86, one.code);
    }

    @Test
    public void emptyAnswerGivesNull() {
        assertNull(JsonUtil.parseObject(""));
        assertNull(JsonUtil.fromJson(null, Region.class));
        assertNull(JsonUtil.parseArray("", Region.class));
    }
}
