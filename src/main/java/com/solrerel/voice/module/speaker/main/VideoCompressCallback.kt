package com.solrerel.voice.module.speaker.main

import android.app.Activity
import android.content.Intent
import com.kaopiz.kprogresshud.KProgressHUD
import unnamed.Logger3
import unnamed.VideoCompressor

class VideoCompressCallback(
    private val hud: KProgressHUD,
    private val activity: CaptureActivity
) : VideoCompressor.CompressListener() {

    override fun onFailure() {
        Logger3.log("Video Compress Failed!!!")
        hud.k()

        CaptureActivity.getControlsVisible(activity).setValue(true)
        // Controls reappear and the compressing flag clears.
        CaptureActivity.getCompressing(activity).setValue(false)
    }

    override fun onProgress(f: Float) {
        // Progress is truncated to an integer.
        hud.r(f.toInt())
    }

    override fun onSuccess(compressPath: String) {
        hud.k()
        Intent().apply {
            putExtra("mimeType", 2)
            // Throws if the output file is null.
            putExtra("originalOutput", CaptureActivity.getVideoOutputFile(activity)!!.absolutePath)
            putExtra("compressOutput", compressPath)
            // The result is set before finish so the caller receives both paths.
            activity.setResult(Activity.RESULT_OK, this)
            activity.finish()
        }
    }
}
