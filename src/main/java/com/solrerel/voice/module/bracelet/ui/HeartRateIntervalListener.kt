/*
 * Parses the chosen heart-rate interval, shows it through the str_d_minutes format and stores the
 * same number on the TimingTest.
 */
package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletHeartTateSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import net.evdenex.app.telphone.bean.TimingTest

internal class HeartRateIntervalListener(
    private val binding: LayoutBraceletHeartTateSettingBinding,
    private val activity: BraceletSettingDetailsActivity,
    private val test: TimingTest
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        val time: Int = value.toInt()
        binding.heartRateSwitch.setValue(
            activity.getString(R.string.str_d_minutes, time)
        )
        // The picked number goes to setTime unscaled, while TempIntervalListener multiplies its
        // value by 60.
        test.setTime(time)
    }

    override fun cancel() {
    }
}
