package com.solrerel.voice.module.power.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Picking the hour a charge starts: ticks, labels that wrap at midnight, drag and tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "mdpi")
public class SetChargeTimeViewTest {

    private final List<int[]> results = new ArrayList<>();

    private void touch(SetChargeTimeView view, float down, float up) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (down + up) / 2, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, up, 50, 0));
    }

    @Test
    public void dragAndTapPickTicksWithHoursFromTheStart() {
        SetChargeTimeView view = new SetChargeTimeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.sct1_circleRadius, "20dp").build());
        view.setStartText(18);
        view.setTotalCount(11);
        view.layout(0, 0, 700, 100); // ticks at 20, 80, ..., 680
        view.setOnPointResultListener((index, value) -> results.add(new int[]{index, value}));

        touch(view, 22, 255); // drag the circle from tick 0, release near tick 4
        assertEquals(4, results.get(0)[0]);
        assertEquals(22, results.get(0)[1]);

        touch(view, 500, 505); // tap near tick 8: 18 + 8 wraps to 2
        assertEquals(8, results.get(1)[0]);
        assertEquals(2, results.get(1)[1]);

        touch(view, 530, 530); // tap between ticks keeps the choice
        touch(view, 100, 300); // a swipe away from the circle is no tap
        assertEquals(8, results.get(3)[0]);
        assertEquals(4, results.size());
    }

    @Test
    public void theCircleDragsWhenTheLayoutGivesNoRadius() {
        // the charge dialog's layout sets none of the view's attributes
        SetChargeTimeView view = new SetChargeTimeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        view.setStartText(9);
        view.setTotalCount(11);
        view.layout(0, 0, 1000, 100); // a 35 px circle at mdpi: ticks at 35, 119, ..., 959
        view.setOnPointResultListener((index, value) -> results.add(new int[]{index, value}));

        touch(view, 37, 370); // drag the circle from tick 0, release near tick 4
        assertEquals(4, results.get(0)[0]);
        assertEquals(13, results.get(0)[1]);
    }
}
