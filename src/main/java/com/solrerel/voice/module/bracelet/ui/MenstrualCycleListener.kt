/*
 * Stores a chosen day count in the bean's dayOfMenstrual, shows it with the day string appended,
 * and then decides again whether the cycle entry button may be enabled.
 */
package com.solrerel.voice.module.bracelet.ui

import com.lorretra.sdk_mrd2019.bean.read.FemalePhysiologyInfoBean
import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletFemaleHealth1SettingBinding
import com.solrerel.voice.view.CustomNumberPicker

internal class MenstrualCycleListener(
    private val binding: LayoutBraceletFemaleHealth1SettingBinding,
    private val activity: BraceletSettingDetailsActivity,
    private val bean: FemalePhysiologyInfoBean
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        val days: Int = value.toInt()
        binding.ikvMenstrualPeriod.setValue(value + activity.getString(R.string.str_day))
        bean.dayOfMenstrual = days
        // The button is enabled only when a start date has set a positive year and
        // dayOfMenstrualPeriod is also positive. Picking 0 here leaves dayOfMenstrual at zero.
        binding.btnEnterPhysiologicalCycle.isEnabled =
            bean.year > 0 && bean.dayOfMenstrualPeriod > 0
    }

    override fun cancel() {
    }
}
