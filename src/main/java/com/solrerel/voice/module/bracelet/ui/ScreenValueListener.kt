package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.databinding.LayoutBraceletScreenSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import unnamed.v53

internal class ScreenValueListener(
    private val binding: LayoutBraceletScreenSettingBinding,
    private val holder: v53
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        // The brightness is shown verbatim with no unit. holder.a receives the parsed integer.
        binding.ikvSetWatchBrightness.setValue(value)
        holder.a = value.toInt()
    }

    override fun cancel() {
    }
}
