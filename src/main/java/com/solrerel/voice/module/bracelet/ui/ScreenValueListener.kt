package com.solrerel.voice.module.bracelet.ui

import com.solrerel.voice.databinding.LayoutBraceletScreenSettingBinding
import com.solrerel.voice.view.CustomNumberPicker
import kotlin.jvm.internal.Ref.IntRef

internal class ScreenValueListener(
    private val binding: LayoutBraceletScreenSettingBinding,
    private val holder: IntRef
) : CustomNumberPicker.OnResultListener {

    override fun onSelected(value: String) {
        // The brightness is shown verbatim with no unit. holder.element receives the parsed integer.
        binding.ikvSetWatchBrightness.setValue(value)
        holder.element = value.toInt()
    }

    override fun cancel() {
    }
}
