/*
 * Handles messages on the given looper; code 555 starts both friend and group searches with the
 * activity's keyword.
 */
package com.solrerel.voice.module.speaker.set

import android.os.Handler
import android.os.Looper
import android.os.Message

class ShortcutHandler(
    private val activity: SelectShortcutChatActivity,
    looper: Looper,
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == 555) {
            // The keyword is read when the message is handled, not when it is sent.
            activity.startFriendSearch(activity.keyword)
            activity.startGroupSearch(activity.keyword)
        }
    }

}
