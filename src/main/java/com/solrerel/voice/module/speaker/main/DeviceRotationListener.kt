/*
 * Pushes each known device orientation reading into the capture activity's rotation state and its
 * image capture use case, and into video capture only while no recording is running.
 */
package com.solrerel.voice.module.speaker.main

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

class DeviceRotationListener(
    private val activity: CaptureActivity,
    context: Context
) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        // Orientation is mapped to the opposite Surface rotation: 90° gives ROTATION_270. Unknown
        // (-1) keeps the last rotation.
        if (orientation == ORIENTATION_UNKNOWN) return
        val rotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }

        CaptureActivity.getRotationState(activity).intValue = rotation

        CaptureActivity.getImageCapture(activity).setTargetRotation(rotation)
        // Skipping this while recording leaves video capture with the rotation it had when the
        // last non-recording update ran.
        if (!CaptureActivity.isRecording(activity)) {
            CaptureActivity.getVideoCapture(activity).setTargetRotation(rotation)
        }
    }
}
