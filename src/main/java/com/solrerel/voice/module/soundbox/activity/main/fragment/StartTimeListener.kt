/*
 * Stores a picked start time in beginTime and shows its formatted text in tvBeginTime. It unchecks
 * cbEndTime when the new start falls after a checked end time, and cancel unchecks cbBeginTime.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import unnamed.DateUtils

internal class StartTimeListener(
    private val beginTime: SoundboxRecordFragment.TimeHolder,
    private val binding: PopupItemRecordSearchBinding,
    private val endTime: SoundboxRecordFragment.TimeHolder,
    private val beginText: SoundboxRecordFragment.TextHolder
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateSelected(millis: Long) {
        beginTime.value = millis
        // Equal times are kept: begin 1000 with end 1000 passes, while begin 1000 with end 900
        // clears cbEndTime. The endTime holder itself is not changed.
        if (binding.cbEndTime.isChecked && beginTime.value > endTime.value) {
            binding.cbEndTime.setChecked(false)
        }
        beginText.value = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvBeginTime.visibility = View.VISIBLE
        binding.tvBeginTime.setText(beginText.value)
    }

    override fun cancel() {
        binding.cbBeginTime.setChecked(false)
    }
}
