package com.solrerel.voice.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time formatting for logs and daily time windows. */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String getCurrentTime() {
        return getTime(System.currentTimeMillis());
    }

    /**
     * Whether now lies in the daily window from beginHour:beginMinute to endHour:endMinute. A
     * window whose end is not after its begin runs over midnight.
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMinute, int endHour, int endMinute) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMinute;
        int end = endHour * 60 + endMinute;
        if (begin < end) {
            return current >= begin && current < end;
        }
        return current >= begin || current < end;
    }
}
