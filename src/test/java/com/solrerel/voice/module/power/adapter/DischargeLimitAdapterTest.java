package com.solrerel.voice.module.power.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The discharge limits offered (2500 mA down to 500 mA) and the one shown as chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DischargeLimitAdapterTest {

    @Test
    public void limitsRunDownAndOnlyTheChosenRowIsChecked() {
        Context context = RuntimeEnvironment.getApplication();
        DischargeLimitAdapter adapter = new DischargeLimitAdapter(context);
        FrameLayout parent = new FrameLayout(context);
        assertEquals(21, adapter.getCount());
        assertEquals(2500, adapter.getItem(0));
        assertEquals(500, adapter.getItem(20));

        adapter.setSelectedPosition(adapter.getValues().indexOf(1500));
        View row = adapter.getView(10, null, parent);
        assertEquals(context.getString(R.string.str_mA, 1500), ((TextView) row.findViewById(R.id.alarm_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm_check).getVisibility());
        // A recycled row of another limit loses the check.
        assertEquals(View.GONE, adapter.getView(11, row, parent).findViewById(R.id.alarm_check).getVisibility());

        // A stored limit that is not offered falls back to the first row.
        adapter.setSelectedPosition(adapter.getValues().indexOf(1550));
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.alarm_check).getVisibility());
    }
}
