/*
 * Click action passing false to setCustomVoiceAdded, then writing false into the Compose state so
 * the observing UI updates.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState

class DisableRecordingAction(
    val activity: SecretaryFunctionActivity,
    val customVoiceAddedStateRef: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        SecretaryFunctionActivity.setCustomVoiceAdded(activity, false)
        customVoiceAddedStateRef.value = false
    }
}
