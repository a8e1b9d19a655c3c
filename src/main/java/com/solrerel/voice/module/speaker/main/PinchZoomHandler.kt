/*
 * Turns pinch gestures into camera zoom by scaling the current zoom ratio with each event's
 * incremental zoom factor.
 */
package com.solrerel.voice.module.speaker.main

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.PinchZoomHandler(
    activity: CaptureActivity,
) {
    detectTransformGestures(panZoomLock = true) { _, _, zoom, _ ->

        applyPinchZoom(
            activity = activity,
            zoom = zoom,
        )
    }
}

private fun applyPinchZoom(
    activity: CaptureActivity,
    zoom: Float,
) {
    val cur = CaptureActivity.getZoomState(activity)?.value?.zoomRatio ?: 1f
    // For example, a current ratio of 2.0 and an event zoom of 1.1 give 2.2, which is then clamped
    // to the min and max ratios; a missing zoom state counts as 1.0.
    val target = (zoom * cur).coerceAtLeast(CaptureActivity.getMinZoomRatio(activity))
    CaptureActivity.getCameraControl(activity)?.setZoomRatio(target.coerceAtMost(CaptureActivity.getMaxZoomRatio(activity)))
}
