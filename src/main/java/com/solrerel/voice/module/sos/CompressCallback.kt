package com.solrerel.voice.module.sos

import unnamed.CompressUtil

class CompressCallback(private val activity : GraphicEditingActivity,
                       private val uid : Long?,
                       private val sourcePath : String?,
                       private val mimeType : Int) : CompressUtil.Callback() {
    /**
     * uid and sourcePath must be non-null here, or !! throws. The compressed path, not the source,
     * is what gets uploaded.
     */
    override fun onCompressed(compressPath: String) {
        activity.sendCompressedFile(uid!!, sourcePath!!, compressPath, mimeType)
    }

}
