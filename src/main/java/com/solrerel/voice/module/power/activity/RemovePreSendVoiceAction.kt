/*
 * Removes the given voice from the list returned by getPreSendVoiceList, then calls
 * resetToDefaultVoiceStatic once the entry is gone.
 */
package com.solrerel.voice.module.power.activity

import com.solrerel.voice.entity.SecretaryBean

class RemovePreSendVoiceAction(
    val activity: SecretaryFunctionActivity,
    val voice: SecretaryBean.PreSendVoiceBean
) : () -> Unit {
    override fun invoke() {
        SecretaryFunctionActivity.getPreSendVoiceList(activity).remove(voice)
        SecretaryFunctionActivity.resetToDefaultVoiceStatic(activity)
    }
}
