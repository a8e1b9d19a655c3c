/*
 * Works like VolumeSliderListener on a pick: it stores the number in minValue, shows it in
 * tvRecordMinTime and clears a checked cbRecordMaxTime when the number exceeds maxValue. Its
 * cancel changes nothing.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.NumberPickerDialog

internal class VolumeSliderSilentListener(
    private val minValue: SoundboxRecordFragment.IntHolder,
    private val binding: PopupItemRecordSearchBinding,
    private val maxValue: SoundboxRecordFragment.IntHolder
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(newNumber: Int) {
        minValue.value = newNumber
        if (binding.cbRecordMaxTime.isChecked && minValue.value > maxValue.value) {
            binding.cbRecordMaxTime.setChecked(false)
        }
        binding.tvRecordMinTime.visibility = View.VISIBLE
        binding.tvRecordMinTime.setText(NumberPickerDialog.formatNumber(newNumber))
    }

    /**
     * cbRecordMinTime is left as it was, unlike in VolumeSliderListener.cancel.
     */
    override fun cancel() {
    }
}
