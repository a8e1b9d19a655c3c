/*
 * Forwards a finished compression's output path, with the uid, source path and mime type captured
 * at construction, to the activity's sendCompressedFile.
 */
package com.solrerel.voice.module.sos

import com.solrerel.voice.util.Compressor

class CompressCallback(private val activity : GraphicEditingActivity,
                       private val uid : Long?,
                       private val sourcePath : String?,
                       private val mimeType : Int) : Compressor.Callback {
    override fun onSuccess(compressPath: String) {
        activity.sendCompressedFile(uid!!, sourcePath!!, compressPath, mimeType)
    }

}
