// Stand-in for the CalendarView UI library (com.haibin.calendarview), which the registry does not
// serve. The app calls this library through its shrunk member names; those are kept here, each
// with what it does.
package com.haibin.calendarview;

import java.io.Serializable;

/** One day of the calendar, with an optional scheme (a mark: text and colour). */
public class Calendar implements Serializable, Comparable<Calendar> {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    /** Sets the year. */
    public void Q(int year) { this.year = year; }

    /** Sets the month, 1..12. */
    public void I(int month) { this.month = month; }

    /** Sets the day of the month. */
    public void C(int day) { this.day = day; }

    /** Sets the scheme colour. */
    public void K(int color) { this.schemeColor = color; }

    /** Sets the scheme text. */
    public void J(String scheme) { this.scheme = scheme; }

    /** The year. */
    public int t() { return year; }

    /** The month, 1..12. */
    public int n() { return month; }

    /** The day of the month. */
    public int g() { return day; }

    /** The scheme colour. */
    public int p() { return schemeColor; }

    /** The scheme text ("" when none). */
    public String o() { return scheme == null ? "" : scheme; }

    /** Whether the day has a scheme. */
    public boolean u() { return scheme != null && !scheme.isEmpty(); }

    /** The day of the week, 0 = Sunday. */
    public int s() { return toJava().get(java.util.Calendar.DAY_OF_WEEK) - 1; }

    /** Whether this is today. */
    public boolean w() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Compares the dates: negative when this day is earlier than other, 0 on the same day. */
    public int b(Calendar other) { return compareTo(other); }

    /** Days from other to this day (negative when this day is earlier). */
    public int d(Calendar other) {
        long ms = toJava().getTimeInMillis() - other.toJava().getTimeInMillis();
        return (int) Math.round(ms / 86400000.0);
    }

    java.util.Calendar toJava() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0, 0);
        return c;
    }

    @Override
    public int compareTo(Calendar other) {
        return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
