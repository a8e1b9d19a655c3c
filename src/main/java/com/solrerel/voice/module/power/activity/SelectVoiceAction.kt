/*
 * Records the chosen voice's id in the selected-id state, stores a copy as the secretary's
 * preSendVoice, then calls saveSecretaryStatic.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState
import com.solrerel.voice.entity.SecretaryBean

class SelectVoiceAction(
    val activity: SecretaryFunctionActivity,
    val voice: SecretaryBean.PreSendVoiceBean,
    val secretaryState: MutableState<SecretaryBean>
) : () -> Unit {
    override fun invoke() {
        SecretaryFunctionActivity.selectedVoiceIdState(activity).intValue = voice.id
        val s = SecretaryFunctionActivity.getSecretaryValue(secretaryState)
        // A fresh bean with the five fields copied, so preSendVoice is not the same object as the
        // list entry.
        val custom = SecretaryBean.PreSendVoiceBean().apply {
            id = voice.id
            name = voice.name
            path = voice.path
            fixed = voice.fixed
            selected = voice.selected
        }
        s.preSendVoice = custom
        SecretaryFunctionActivity.saveSecretaryStatic(activity)
    }
}
