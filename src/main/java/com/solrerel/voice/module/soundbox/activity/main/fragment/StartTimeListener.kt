package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import kotlin.jvm.internal.Ref
import unnamed.DateUtils

internal class StartTimeListener(
    private val beginTime: Ref.LongRef,
    private val binding: PopupItemRecordSearchBinding,
    private val endTime: Ref.LongRef,
    private val beginText: Ref.ObjectRef<String?>
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateTimeSelected(millis: Long) {
        beginTime.element = millis
        // A new begin time later than the ticked end time unticks the end filter, so the checked
        // range never runs backwards.
        if (binding.cbEndTime.isChecked && beginTime.element > endTime.element) {
            binding.cbEndTime.setChecked(false)
        }
        beginText.element = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvBeginTime.visibility = View.VISIBLE
        binding.tvBeginTime.setText(beginText.element)
    }

    override fun cancel() {
        // Cancelling the picker unticks the begin-time box so it never stays checked without a
        // chosen time.
        binding.cbBeginTime.setChecked(false)
    }
}
