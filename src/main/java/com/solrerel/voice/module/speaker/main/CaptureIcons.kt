package com.solrerel.voice.module.speaker.main

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The icons of the capture screen's round buttons: switch camera, retake and confirm.
 */
class CaptureIcons private constructor() {

    @Composable
    fun switchCamera() {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "switchCamera", tint = Color.White)
    }

    @Composable
    fun retake() {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "retake", tint = Color.DarkGray)
    }

    @Composable
    fun confirm() {
        Icon(imageVector = Icons.Filled.Check, contentDescription = "confirm", tint = Color(0xFF43A047))
    }

    companion object {
        val instance = CaptureIcons()
    }
}
