/*
 * Turns the chosen minute count into a time string with NumberPickerDialog.formatTime and uses
 * that one string as both the end-time label and the do-not-disturb end time.
 */
package com.solrerel.voice.module.bracelet.ui

import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb
import com.solrerel.voice.databinding.LayoutBraceletDoNotDisturbSettingBinding
import com.solrerel.voice.view.NumberPickerDialog

internal class NotDisturbEndListener(
    private val binding: LayoutBraceletDoNotDisturbSettingBinding,
    private val disturb: MrdNotDisturb
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(minutes: Int) {
        // Formatting once means the label and the stored value cannot differ.
        val time = NumberPickerDialog.formatTime(minutes)
        binding.ikvDndEndTime.setValue(time)
        disturb.setEndTime(time)
    }

    override fun cancel() {
    }
}
