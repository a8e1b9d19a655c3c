/*
 * Handles a picked start time like StartTimeListener, including clearing cbEndTime when the start
 * is later than a checked end time. Its cancel does nothing.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import unnamed.DateUtils

internal class StartTimeSilentListener(
    private val beginTime: SoundboxRecordFragment.TimeHolder,
    private val binding: PopupItemRecordSearchBinding,
    private val endTime: SoundboxRecordFragment.TimeHolder,
    private val beginText: SoundboxRecordFragment.TextHolder
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateSelected(millis: Long) {
        beginTime.value = millis
        // The order is checked only while cbEndTime is checked; when it is unchecked, any start is
        // kept whatever endTime holds.
        if (binding.cbEndTime.isChecked && beginTime.value > endTime.value) {
            binding.cbEndTime.setChecked(false)
        }
        beginText.value = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvBeginTime.visibility = View.VISIBLE
        binding.tvBeginTime.setText(beginText.value)
    }

    override fun cancel() {
    }
}
