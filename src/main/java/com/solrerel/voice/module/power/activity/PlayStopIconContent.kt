/*
 * Draws a 40 dp play/stop icon tinted with the primary color, picking the glyph from a shared
 * boolean state; since the state is read inside the composable, any change to it made elsewhere
 * recomposes the icon.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.solrerel.voice.R

class PlayStopIconContent(private val state: MutableState<Boolean>) {

    @Composable
    fun Content() {
        Icon(
            painter = if (state.value) {
                painterResource(id = R.drawable.ic_circle_stop)
            } else {
                painterResource(id = R.drawable.ic_circle_play)
            },
            contentDescription = "play or stop",
            modifier = Modifier.size(40.dp),
            tint = colorResource(id = R.color.colorPrimary)
        )
    }

}
