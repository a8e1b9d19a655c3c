/*
 * Sets the temperature measuring interval on the TimingTest from either a continuous-measure label
 * or a number of minutes. The value passed to setTime is minutes times 60.
 */
package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletTempSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import net.evdenex.app.telphone.bean.TimingTest

internal class TempIntervalListener(
    private val activity: BraceletSettingDetailsActivity,
    private val binding: LayoutBraceletTempSettingBinding,
    private val test: TimingTest
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        // The continuous-measure choice is matched against the localized label text and shown as
        // is.
        if (value == activity.getString(R.string.continuous_measure)) {
            binding.iksTemperatureSet.setValue(value)
            // Continuous measuring is stored as 60, the same as picking 1 minute.
            test.setTime(60)
        } else {
            val second = value.toInt()
            binding.iksTemperatureSet.setValue(
                activity.getString(R.string.str_d_minutes, second)
            )
            // A pick of "5" is shown as 5 minutes and stored as 300.
            test.setTime(second * 60)
        }
    }

    override fun cancel() {
    }
}
