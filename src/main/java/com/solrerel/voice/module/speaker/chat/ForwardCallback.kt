/*
 * Finishes forwarding an image or video once its upload completes. It shows the forward-success
 * toast and sends a media message with the uploaded URL, the local compressed path and the session
 * id to one target.
 */
package com.solrerel.voice.module.speaker.chat

import com.solrerel.voice.R
import com.solrerel.voice.util.MessageSender
import net.evdenex.imui.msglist.commons.models.IMessage
import unnamed.QiNiuUploader
import unnamed.ToastUtil

class ForwardCallback(
    private val activity: FavoritesActivity,
    private val compressPath: String,
    private val sessionId: String,
    private val targetId: Long,
    private val targetType: Int,
    private val messageType: IMessage.MessageType
) : QiNiuUploader.UploadCallback {

    override fun onSuccess(file: QiNiuUploader.UploadResult) {
        ToastUtil.show(
            activity.hostContext(),
            R.string.str_forward_success_txt
        )
        val newUrl = file.getUrl()
        // Target type 2 sets the china flag, and the payload type is read from the activity at the
        // moment the upload finishes.
        MessageSender.sendMediaMessage(
            activity.hostContext(),
            newUrl,
            compressPath,
            sessionId,
            targetId,
            targetType == 2, activity.forwardPayloadTypeValue(),
            messageType, false
        )
    }

    override fun onError(s: String) {
    }


    override fun onProgress(progress: Double) {
    }
}
