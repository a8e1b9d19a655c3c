/*
 * Handles a pick the same way as EndTimeListener: it stores the millis in endTime and the
 * formatted text in endText, and shows that text in tvEndTime. Its cancel makes no change.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import unnamed.DateUtils

internal class EndTimeSilentListener(
    private val endTime: SoundboxRecordFragment.TimeHolder,
    private val endText: SoundboxRecordFragment.TextHolder,
    private val binding: PopupItemRecordSearchBinding
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateSelected(millis: Long) {
        endTime.value = millis
        endText.value = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvEndTime.visibility = View.VISIBLE
        binding.tvEndTime.setText(endText.value)
    }

    /**
     * cbEndTime is left as it was, unlike in EndTimeListener.cancel.
     */
    override fun cancel() {
    }
}
