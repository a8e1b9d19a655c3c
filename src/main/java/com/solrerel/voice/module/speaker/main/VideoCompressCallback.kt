/*
 * Reacts to a video compression job. Progress updates the HUD. Failure dismisses the HUD, shows
 * the controls again and clears the compressing flag. Success returns the original and compressed
 * paths as the activity result, then finishes.
 */
package com.solrerel.voice.module.speaker.main

import android.app.Activity
import android.content.Intent
import com.kaopiz.kprogresshud.KProgressHUD
import unnamed.Logger3
import com.solrerel.voice.util.Compressor

class VideoCompressCallback(
    private val hud: KProgressHUD,
    private val activity: CaptureActivity
) : Compressor.Callback {

    override fun onFailure() {
        Logger3.log("Video Compress Failed!!!")
        hud.dismiss()

        CaptureActivity.getControlsVisible(activity).value = true
        CaptureActivity.getCompressing(activity).value = false
    }

    override fun onProgress(f: Float) {
        // Fractional progress is truncated, so 42.9 shows as 42.
        hud.setProgress(f.toInt())
    }

    override fun onSuccess(compressPath: String) {
        hud.dismiss()
        Intent().apply {
            putExtra("mimeType", 2)
            putExtra("originalOutput", CaptureActivity.getVideoOutputFile(activity)!!.absolutePath)
            putExtra("compressOutput", compressPath)
            activity.setResult(Activity.RESULT_OK, this)
            activity.finish()
        }
    }
}
