/*
 * Click action passing true to setCustomVoiceAdded, then setting the Compose state to true so
 * composables reading it recompose.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState

class EnableRecordingAction(
    val activity: SecretaryFunctionActivity,
    val customVoiceAddedStateRef: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        SecretaryFunctionActivity.setCustomVoiceAdded(activity, true)
        customVoiceAddedStateRef.value = true
    }
}
