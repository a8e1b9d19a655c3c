// Stand-in for the CalendarView UI library (com.haibin.calendarview), which the registry does not
// serve. The app's month renderer extends this through its shrunk member names; those are kept
// here, each with what it is.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the cells of a month for CalendarView. For each cell: a selected day first gets u()
 * (selection; true when it drew it), a day with a scheme then gets t() unless u() drew the
 * selection, and every day gets v() for its text.
 */
public abstract class MonthView extends View {
    /** Text paint of the days of the month. */
    protected final Paint b = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text paint of days with a scheme. */
    protected final Paint j = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text paint of today. */
    protected final Paint l = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Scheme paint. */
    protected final Paint h = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Selection paint. */
    protected final Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Cell width and height. */
    protected int q;
    protected int p;
    /** Text baseline, from the cell's top. */
    protected float r;

    public MonthView(Context context) {
        super(context);
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{b, j, l}) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
        }
        b.setColor(Color.DKGRAY);
        j.setColor(Color.WHITE);
        l.setColor(Color.RED);
        h.setColor(Color.LTGRAY);
        i.setColor(Color.GRAY);
    }

    /** Draws the scheme of a day. */
    public abstract void t(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the selection of a day; true when it drew it. */
    public abstract boolean u(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the text of a day. */
    public abstract void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void drawCell(Canvas canvas, Calendar calendar, int x, int y, int width, int height, boolean selected) {
        q = width;
        p = height;
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = height / 2f - (metrics.ascent + metrics.descent) / 2f;
        boolean hasScheme = calendar.u();
        boolean drewSelection = selected && u(canvas, calendar, x, y, hasScheme);
        if (hasScheme && !drewSelection) {
            t(canvas, calendar, x, y);
        }
        v(canvas, calendar, x, y, hasScheme, selected);
    }
}
