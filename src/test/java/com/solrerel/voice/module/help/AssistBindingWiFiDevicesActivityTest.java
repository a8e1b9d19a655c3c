package com.solrerel.voice.module.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AssistBindingWiFiDevicesActivityTest {

    @Test
    public void everyControlIsLabelledUnderTheTitleBar() {
        AssistBindingWiFiDevicesActivity a = Robolectric.buildActivity(AssistBindingWiFiDevicesActivity.class).setup().get();
        int[] nav = new int[2];
        a.findViewById(R.id.navView).getLocationInWindow(nav);
        for (int id : new int[]{R.id.btn_bind_device_to_other, R.id.btn_unbind_device_to_other, R.id.btn_clear,
                R.id.btn_morse_code_1, R.id.btn_morse_code_2}) {
            TextView button = a.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertFalse(TextUtils.isEmpty(button.getText()));
            assertTrue(at[1] > nav[1]);
        }
        assertNotNull(((ImageView) a.findViewById(R.id.iv_scan_qr_code)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.iv_scan_qr_code_2)).getDrawable());
        // the code boxes belong to the password card, which the screen hides
        assertFalse(a.findViewById(R.id.et_code).isShown());
    }
}
