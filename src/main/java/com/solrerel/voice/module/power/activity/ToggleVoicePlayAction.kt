/*
 * Play/stop toggle for one voice row; fixed voices use asset playback and others use TTS, both fed
 * voice.path and the playing state.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solrerel.voice.entity.SecretaryBean

class ToggleVoicePlayAction(
    val index: Int,
    val selectedVoiceIdStateRef: MutableIntState,
    val isVoicePlayingStateRef: MutableState<Boolean>,
    val voice: SecretaryBean.PreSendVoiceBean,
    val activity: SecretaryFunctionActivity
) : () -> Unit {
    override fun invoke() {
        // Tapping the selected, playing row stops it: with row 2 selected and playing, tapping 2
        // sets the selection to -1, meaning none.
        if (index == selectedVoiceIdStateRef.intValue && isVoicePlayingStateRef.value) {
            if (voice.fixed) SecretaryFunctionActivity.stopPlaybackStatic(activity, isVoicePlayingStateRef) else SecretaryFunctionActivity.stopTtsStatic(activity, isVoicePlayingStateRef)
            selectedVoiceIdStateRef.intValue = -1
        } else {
            // Both players stop first so only one source sounds; tapping row 3 while 2 plays
            // starts 3 and selects 3.
            SecretaryFunctionActivity.stopPlaybackStatic(activity, isVoicePlayingStateRef)
            SecretaryFunctionActivity.stopTtsStatic(activity, isVoicePlayingStateRef)
            if (voice.fixed) SecretaryFunctionActivity.playAssetVoiceStatic(activity, isVoicePlayingStateRef, voice.path) else SecretaryFunctionActivity.startTtsStatic(activity, isVoicePlayingStateRef, voice.path)
            selectedVoiceIdStateRef.intValue = index
        }
    }
}
