/*
 * Parses the chosen screen-on duration, shows it through the d_seconds format and writes the
 * seconds into the IntRef passed at construction. That IntRef is the only place the choice is
 * kept.
 */
package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletScreenSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import kotlin.jvm.internal.Ref.IntRef

internal class ScreenSecondsListener(
    private val binding: LayoutBraceletScreenSettingBinding,
    private val activity: BraceletSettingDetailsActivity,
    private val holder: IntRef
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        val seconds: Int = value.toInt()
        binding.ikvScreenTimeAdjust.setValue(
            activity.getString(R.string.d_seconds, seconds)
        )
        // The IntRef is set after the label, so both end with the same number.
        holder.element = seconds
    }

    override fun cancel() {
    }
}
