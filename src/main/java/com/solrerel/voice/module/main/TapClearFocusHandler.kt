/*
 * Clears the current Compose focus whenever a tap is detected within the pointer input area this
 * handler is attached to.
 */
package com.solrerel.voice.module.main

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapClearFocusHandler(private val focusManager: FocusManager) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening for taps until the pointer input scope is cancelled,
        // so every tap clears focus again.
        detectTapGestures(onTap = { tapOffset ->
            clearFocusOnTap(focusManager = focusManager, tapOffset)
        })
    }

    private fun clearFocusOnTap(focusManager: FocusManager, tapOffset: Offset) {
        // Focus is cleared wherever the tap lands.
        focusManager.clearFocus()
    }
}
