/*
 * These switch callbacks write the on or off position into the shared SecretaryData's secretary
 * flag and persist it at once, so every toggle is saved.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState
import com.alex.alexswitch.ISwitch

class SecretarySwitchListener internal constructor(
    private val activity: SecretaryFunctionActivity,
    private val secretary: MutableState<SecretaryData>
) : ISwitch.b {
    override fun close() {
        SecretaryFunctionActivity.getSecretaryValue(secretary).secretary = false
        SecretaryFunctionActivity.saveSecretaryStatic(activity)
    }

    override fun open() {
        SecretaryFunctionActivity.getSecretaryValue(secretary).secretary = true
        SecretaryFunctionActivity.saveSecretaryStatic(activity)
    }
}
