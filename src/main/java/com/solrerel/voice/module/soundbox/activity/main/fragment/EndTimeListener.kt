/*
 * Stores a picked date's millis in endTime and its formatted text in endText, then shows that text
 * in tvEndTime; cancel unchecks cbEndTime.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import unnamed.DateUtils

internal class EndTimeListener(
    private val endTime: SoundboxRecordFragment.TimeHolder,
    private val endText: SoundboxRecordFragment.TextHolder,
    private val binding: PopupItemRecordSearchBinding
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateSelected(millis: Long) {
        endTime.value = millis
        endText.value = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvEndTime.visibility = View.VISIBLE
        // The label is set from endText, so the shown text and the stored text are always the same
        // string.
        binding.tvEndTime.setText(endText.value)
    }

    override fun cancel() {
        binding.cbEndTime.setChecked(false)
    }
}
