/*
 * Flips the boolean state and marks the inline constraint set dirty, so the constraints are
 * rebuilt on the next layout pass.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class ToggleStateAction(
    val stateRef: MutableState<Boolean>,
    val dslRef: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        stateRef.value = !stateRef.value
        dslRef.knownDirty = true
    }
}
