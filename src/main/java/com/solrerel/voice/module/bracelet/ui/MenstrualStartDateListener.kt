package com.solrerel.voice.module.bracelet.ui

import com.lorretra.sdk_mrd2019.bean.read.FemalePhysiologyInfoBean
import com.solrerel.voice.databinding.LayoutBraceletFemaleHealth1SettingBinding
import com.solrerel.voice.view.DateTimePickerDialog
import java.util.Calendar
import unnamed.DateUtils

internal class MenstrualStartDateListener(
    private val binding: LayoutBraceletFemaleHealth1SettingBinding,
    private val bean: FemalePhysiologyInfoBean
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateSelected(date: Long) {
        val dateString = DateUtils.format(date, "yyyy-MM-dd")
        binding.ikvLastMenstruation.setValue(dateString)
        // Calendar uses the default time zone, so the stored day matches the one formatted above
        // only if DateUtils.format also uses it.
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = date
        // The bean keeps the year as an offset from 2000 and a 1-based month
        bean.year = calendar[Calendar.YEAR] - 2000
        // For example, 2024-03-15 is stored as year 24, month 3 (Calendar gives 2), day 15.
        bean.month = calendar[Calendar.MONTH] + 1
        bean.day = calendar[Calendar.DAY_OF_MONTH]
        // The date is set by now, so only the two day counts decide whether the button is enabled.
        binding.btnEnterPhysiologicalCycle.isEnabled =
            bean.dayOfMenstrual > 0 && bean.dayOfMenstrualPeriod > 0
    }

    override fun cancel() {
    }
}
