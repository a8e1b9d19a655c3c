package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.NumberPickerDialog
import kotlin.jvm.internal.Ref

/**
 * Same as VolumeSliderListener, except that cancelling leaves the minimum checkbox as it is.
 */
internal class VolumeSliderSilentListener(
    private val minValue: Ref.IntRef,
    private val binding: PopupItemRecordSearchBinding,
    private val maxValue: Ref.IntRef
) : NumberPickerDialog.OnNumberSelectListener {

    override fun onNumberSelected(newNumber: Int) {
        minValue.element = newNumber
        // A ticked maximum below the new minimum is dropped by unticking its box.
        if (binding.cbRecordMaxTime.isChecked && minValue.element > maxValue.element) {
            binding.cbRecordMaxTime.setChecked(false)
        }
        binding.tvRecordMinTime.visibility = View.VISIBLE
        binding.tvRecordMinTime.setText(NumberPickerDialog.formatNumber(newNumber))
    }

    override fun cancel() {
    }
}
