package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutBraceletScreenSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import unnamed.v53

internal class ScreenSecondsListener(
    private val binding: LayoutBraceletScreenSettingBinding,
    private val activity: BraceletSettingDetailsActivity,
    private val holder: v53
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        val seconds: Int = value.toInt()
        binding.ikvScreenTimeAdjust.setValue(
            activity.getString(R.string.d_seconds, seconds)
        )
        // The seconds also go to the view through a formatted string resource. Non-numeric input
        // throws at toInt, before either update.
        holder.a = seconds
    }

    override fun cancel() {
    }
}
