package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.view.View
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.view.DateTimePickerDialog
import kotlin.jvm.internal.Ref
import unnamed.DateUtils

/**
 * Same as StartTimeListener, except that cancelling leaves the begin-time checkbox as it is.
 */
internal class StartTimeSilentListener(
    private val beginTime: Ref.LongRef,
    private val binding: PopupItemRecordSearchBinding,
    private val endTime: Ref.LongRef,
    private val beginText: Ref.ObjectRef<String?>
) : DateTimePickerDialog.OnDateSelectListener {

    override fun onDateTimeSelected(millis: Long) {
        beginTime.element = millis
        // A ticked end time earlier than the new begin time is dropped by unticking its box.
        if (binding.cbEndTime.isChecked && beginTime.element > endTime.element) {
            binding.cbEndTime.setChecked(false)
        }
        beginText.element = DateUtils.format(millis, "yyyy-MM-dd HH:mm")
        binding.tvBeginTime.visibility = View.VISIBLE
        binding.tvBeginTime.setText(beginText.element)
    }

    override fun cancel() {
    }
}
