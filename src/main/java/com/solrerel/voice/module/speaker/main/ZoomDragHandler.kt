/*
 * Handles press-and-drag on the preview, one gesture at a time. A press proceeds only from capture
 * state 0, which it moves to 1 while shrinking the offset and scheduling the press runnable after
 * 500 ms. The activity is notified once vertical slop detection ends.
 */
package com.solrerel.voice.module.speaker.main

import androidx.compose.foundation.gestures.awaitEachGesture

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.ZoomDragHandler(
    activity: CaptureActivity,
    offsetY: MutableFloatState,
) {
    awaitEachGesture {
        val down = awaitFirstDown()

        if (CaptureActivity.getCaptureState(activity) != 0) return@awaitEachGesture

        CaptureActivity.setCaptureState(activity, 1)
        // The animation runs from the current offset to 90% of it, for example from 200f to 180f.
        CaptureActivity.startScaleAnimation(activity, offsetY.floatValue, offsetY.floatValue * 0.9f)
        CaptureActivity.getPreviewView(activity).postDelayed(CaptureActivity.getPressRunnable(activity), 500L)

        awaitVerticalTouchSlopOrCancellation(down.id) { change, dy ->
            adjustZoomOnDrag(activity, change, dy)
        }

        CaptureActivity.onTouchReleased(activity)
    }
}

private fun adjustZoomOnDrag(
    activity: CaptureActivity,
    change: PointerInputChange,
    dy: Float
) {

    // Vertical drag only changes the zoom while the capture state is 3
    if (CaptureActivity.getCaptureState(activity) != 3) return

    val cur = CaptureActivity.getZoomState(activity)?.value?.zoomRatio ?: 1f
    // Upward drag (negative dy) adds 0.1 to the zoom ratio and downward drag subtracts it, so 1.5
    // becomes 1.6 on an upward drag, before clamping to the activity's min and max.
    val delta = if (dy < 0) 0.1f else -0.1f
    val target = (cur + delta).coerceAtLeast(CaptureActivity.getMinZoomRatio(activity))
    CaptureActivity.getCameraControl(activity)?.setZoomRatio(target.coerceAtMost(CaptureActivity.getMaxZoomRatio(activity)))
}
