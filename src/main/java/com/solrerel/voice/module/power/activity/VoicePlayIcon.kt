/*
 * Composable row icon that shows stop when this row's index equals the selected voice id and
 * playback is on, and play otherwise.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solrerel.voice.R

class VoicePlayIcon(
    val index: Int,
    val selectedVoiceIdStateRef: MutableIntState,
    val isVoicePlayingStateRef: MutableState<Boolean>
) {

    @Composable
    fun drawIcon() {
        // Reading both states here makes the icon recompose when the selection or playback
        // changes; the test matches the one ToggleVoicePlayAction uses to decide to stop.
        val icon = if (index == selectedVoiceIdStateRef.intValue && isVoicePlayingStateRef.value) {
            painterResource(R.drawable.ic_voice_stop)
        } else {
            painterResource(R.drawable.ic_voice_play)
        }

        Icon(
            painter = icon,
            contentDescription = "play",
            modifier = Modifier.size(30.dp),
            tint = Color.Gray
        )
    }
}
