/*
 * Hides the fragment's llVolume on the given looper's thread when a message with what equal to 101
 * arrives; every other message is ignored.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

internal class VolumeHideHandler(
    private val fragment: SoundboxRecordFragment,
    looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        if (msg.what == 101) {
            fragment.llVolume.setVisibility(View.GONE)
        }
    }
}
