/*
 * Stores a number picked in the dialog in the shared maxValue holder and shows its formatted text
 * in tvRecordMaxTime; cancel unchecks cbRecordMaxTime.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.NumberPickerDialog

internal class DurationListener(
    private val maxValue: SoundboxRecordFragment.IntHolder,
    private val binding: PopupItemRecordSearchBinding
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(newNumber: Int) {
        // The holder is shared with whoever created this listener, so that code sees the new value
        // at once.
        maxValue.value = newNumber
        binding.tvRecordMaxTime.visibility = View.VISIBLE
        binding.tvRecordMaxTime.setText(NumberPickerDialog.formatNumber(newNumber))
    }

    override fun cancel() {
        binding.cbRecordMaxTime.setChecked(false)
    }
}
