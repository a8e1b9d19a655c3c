package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The times a chat list shows, and the daily window checks. */
public class TimeUtilsTest {

    private static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void chatTimeShowsLessTheNearerItIs() {
        Calendar now = Calendar.getInstance();
        assumeTrue(now.get(Calendar.DAY_OF_YEAR) > 3);
        assertEquals(fmt("HH:mm", now), TimeUtils.formatChatTime(now.getTimeInMillis()));

        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 " + fmt("HH:mm", yesterday), TimeUtils.formatChatTime(yesterday.getTimeInMillis()));

        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.DAY_OF_YEAR, -2);
        assertEquals(fmt("MM-dd HH:mm", earlier), TimeUtils.formatChatTime(earlier.getTimeInMillis()));

        Calendar lastYear = (Calendar) now.clone();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(fmt("yyyy-MM-dd HH:mm", lastYear), TimeUtils.formatChatTime(lastYear.getTimeInMillis()));
    }

    @Test
    public void windowMayRunOverMidnight() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int before = (minute + 1440 - 60) % 1440;
        int after = (minute + 60) % 1440;
        // Now lies in [now - 1h, now + 1h) and not in its complement, whichever of them crosses midnight.
        assertTrue(TimeUtils.isCurrentInTimeScope(before / 60, before % 60, after / 60, after % 60));
        assertFalse(TimeUtils.isCurrentInTimeScope(after / 60, after % 60, before / 60, before % 60));
        // A window of 23 hours that ends before it begins holds now too.
        int longBefore = (minute + 1440 - 120) % 1440;
        assertTrue(TimeUtils.isCurrentInTimeScope(before / 60, before % 60, longBefore / 60, longBefore % 60));
    }
}
