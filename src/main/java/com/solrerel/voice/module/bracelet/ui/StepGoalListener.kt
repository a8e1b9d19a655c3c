/*
 * Parses the chosen step goal into the shared IntRef first. It then labels the view from that
 * stored value, so a pick of "5000" shows as 5000, a space and the step unit string.
 */
package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletGoalSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import kotlin.jvm.internal.Ref.IntRef

class StepGoalListener(
    private val goal: IntRef,
    private val binding: LayoutBraceletGoalSettingBinding,
    private val activity: BraceletSettingDetailsActivity
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        goal.element = value.toInt()
        binding.sportEveryDayTarget.setValue(
            goal.element.toString() + " " + activity.getString(R.string.str_step_unit)
        )
    }

    override fun cancel() {
    }
}
