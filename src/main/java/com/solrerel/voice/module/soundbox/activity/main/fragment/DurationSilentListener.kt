/*
 * On a pick it does the same as DurationListener: it stores the number in maxValue and shows it in
 * tvRecordMaxTime. The only difference is that cancel changes nothing.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.NumberPickerDialog

internal class DurationSilentListener(
    private val maxValue: SoundboxRecordFragment.IntHolder,
    private val binding: PopupItemRecordSearchBinding
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(newNumber: Int) {
        maxValue.value = newNumber
        binding.tvRecordMaxTime.visibility = View.VISIBLE
        binding.tvRecordMaxTime.setText(NumberPickerDialog.formatNumber(newNumber))
    }

    /**
     * cbRecordMaxTime keeps whatever state it had when cancel is called.
     */
    override fun cancel() {
    }
}
