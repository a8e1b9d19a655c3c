/*
 * Handles taps on the camera preview. A single tap stores its position in the shared offset state,
 * notifies the activity, and asks the camera control to focus and meter at that point; a double
 * tap is passed to the activity.
 */
package com.solrerel.voice.module.speaker.main

import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPoint
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import java.util.concurrent.TimeUnit

suspend fun PointerInputScope.TapFocusHandler(
    activity: CaptureActivity,
    offset: MutableState<Offset>,
) {
    detectTapGestures(
        onPress = { },
        onDoubleTap = { handleDoubleTap(activity, it) },
        onLongPress = { handleLongPress(it) },
        onTap = { offsetDouble ->
            focusAtOffset(activity, offset, offsetDouble)
        }
    )
}

private fun handleDoubleTap(activity: CaptureActivity, offset: Offset) {
    CaptureActivity.onPreviewDoubleTap(activity)
}

private fun handleLongPress(offset: Offset) {

}

private fun focusAtOffset(
    activity: CaptureActivity,
    offsetState: MutableState<Offset>,
    offset: Offset,
) {
    offsetState.value = offset

    CaptureActivity.onFocusStart(activity)

    // The preview view's factory converts view-pixel tap coordinates into a metering point the
    // camera understands.
    val factory = CaptureActivity.getPreviewView(activity).meteringPointFactory
    val point: MeteringPoint = factory.createPoint(offset.x, offset.y)
    // Auto-cancel ends this focus and metering request after two seconds.
    val focusAction = FocusMeteringAction
        .Builder(point)
        .setAutoCancelDuration(2, TimeUnit.SECONDS)
        .build()

    CaptureActivity.getCameraControl(activity)?.startFocusAndMetering(focusAction)
}
