/*
 * Receives the systolic value chosen in a number picker, shows it with an mmHg suffix and stores
 * it in the calibration bean's hp field. Cancelling changes nothing.
 */
package com.solrerel.voice.module.bracelet.ui

import com.lorretra.sdk_mrd2019.bean.read.BpCalibrationBean
import com.solrerel.voice.databinding.LayoutBraceletBloodPressureSettingBinding
import com.solrerel.voice.view.CustomNumberPicker

internal class BpHighListener(
    private val binding: LayoutBraceletBloodPressureSettingBinding,
    private val bean: BpCalibrationBean
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        binding.ikvSystolicPressure.setValue("$value mmHg")
        // The value must be a decimal integer string, or toInt throws NumberFormatException.
        bean.hp = value.toInt()
    }

    override fun cancel() {
    }
}
