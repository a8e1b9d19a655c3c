/*
 * Stores a picked number in minValue and shows it in tvRecordMinTime. It unchecks cbRecordMaxTime
 * when the new minimum exceeds maxValue, and cancel unchecks cbRecordMinTime.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.NumberPickerDialog

internal class VolumeSliderListener(
    private val minValue: SoundboxRecordFragment.IntHolder,
    private val binding: PopupItemRecordSearchBinding,
    private val maxValue: SoundboxRecordFragment.IntHolder
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(newNumber: Int) {
        minValue.value = newNumber
        // The check runs only while cbRecordMaxTime is checked and only on a strict excess: min 30
        // with max 30 is kept, while min 40 with max 30 clears the checkbox.
        if (binding.cbRecordMaxTime.isChecked && minValue.value > maxValue.value) {
            binding.cbRecordMaxTime.setChecked(false)
        }
        binding.tvRecordMinTime.visibility = View.VISIBLE
        binding.tvRecordMinTime.setText(NumberPickerDialog.formatNumber(newNumber))
    }

    override fun cancel() {
        binding.cbRecordMinTime.setChecked(false)
    }
}
