package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Seven toggles, Monday to Sunday, numbered 1 to 7. The selection is the sorted list of numbers
 * of the toggles that are on.
 */
public class WeekSelectorView extends LinearLayout {

    private final boolean[] selected = new boolean[7];
    private final TextView[] days = new TextView[7];

    public WeekSelectorView(Context context) {
        this(context, null);
    }

    public WeekSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setText(names[order[i]]);
            tv.setGravity(Gravity.CENTER);
            final int index = i;
            tv.setOnClickListener(v -> {
                selected[index] = !selected[index];
                refresh(index);
            });
            days[i] = tv;
            LayoutParams lp = new LayoutParams(0, size, 1f);
            addView(tv, lp);
            refresh(i);
        }
    }

    private void refresh(int i) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(selected[i] ? 0xFF1E88E5 : Color.TRANSPARENT);
        days[i].setBackground(bg);
        days[i].setTextColor(selected[i] ? Color.WHITE : 0xFF333333);
    }

    public void setSelectedWeeks(List<Integer> weeks) {
        for (int i = 0; i < 7; i++) {
            selected[i] = weeks != null && weeks.contains(i + 1);
            refresh(i);
        }
    }

    public List<Integer> getSelectedWeeks() {
        List<Integer> weeks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (selected[i]) weeks.add(i + 1);
        }
        return weeks;
    }
}
