/*
 * Builds the secretary screen's top bar as a fixed-height box holding a title bar, with a native
 * switch view laid over its right end. The title bar closes the activity when it reports the
 * finish action. The switch reads and writes the secretary flag in the shared SecretaryData state
 * through SecretarySwitchListener.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.alex.alexswitch.ISwitch
import com.solrerel.voice.R

import unnamed.ActionType
import unnamed.titleBar

class SecretaryToggleContent(private val activity: SecretaryFunctionActivity,private val state: MutableState<SecretaryData>) {

    @Composable
    fun Content() {

        Box(
            modifier = Modifier
                .height(dimensionResource(R.dimen.top_nav_height))
        ) {

            titleBar(
                title = stringResource(R.string.secretarial_functions),
                titleBarOnlyFinishListener = { action ->
                    // Close the screen only when the title bar reports the finish action
                    val finishType = ActionType.finishType()
                    if (action != null && ActionType.isSame(action.value(), finishType)) {
                        activity.finish()
                    }
                }
            )

            // The factory creates the ISwitch once, while update runs again on each recomposition
            // that reads state. Each run re-syncs the switch's open flag with the secretary value
            // and attaches a fresh SecretarySwitchListener bound to the same activity and state.
            AndroidView(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp)
                    .width(45.dp)
                    .height(25.dp),
                factory = { context ->

                    return@AndroidView ISwitch(context)

                },
                update = {

                    it.setIsOpen(SecretaryFunctionActivity.getSecretaryValue(state).secretary)

                    it.setOnISwitchOnClickListener(
                        SecretarySwitchListener(
                            activity = activity,
                            secretary = state,
                        )
                    )

                }
            )

        }

    }

}
