/*
 * Renders a rounded white dialog body for entering a pre-send text, built from a title, a text
 * field, and a Cancel/Confirm row. It works only on state held outside: the text, an error flag
 * and a visibility flag, all reached through static helpers on SecretaryFunctionActivity. Typing
 * writes the text and clears the error flag. Cancel hides the dialog. Confirm either raises the
 * error flag or hides the dialog and stores the text on the activity. Because every change goes
 * through these states, the caller must own them and show this content only while the visibility
 * flag is true.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrerel.voice.R

/**
 * state holds the edited text, state1 the error flag shown by the text field, and state2 whether
 * the dialog is visible; activity is the target that confirmText stores into.
 */
class PreSendTextDialogContent(private val state:MutableState<String>,private val state1:MutableState<Boolean>,private val state2: MutableState<Boolean>,private val activity: SecretaryFunctionActivity) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                ),
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(12.dp),
                text = stringResource(R.string.pre_send_text),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // The field has a fixed 100 dp height, so long input scrolls inside it rather than
            // growing the dialog.
            OutlinedTextField(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(start = 12.dp, end = 12.dp),
                value = SecretaryFunctionActivity.getStateText(state),
                textStyle = TextStyle(fontSize = 16.sp),
                onValueChange = {
                    updateText(it)
                },
                isError = SecretaryFunctionActivity.getStateBoolean(state1)
            )

            Divider(
                modifier = Modifier.padding(top = 12.dp),
                thickness = 0.8.dp
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // Each button takes weight 1F, so the two split the row evenly on either side of
                // the 0.8 dp separator.
                Text(
                    modifier = Modifier
                        .weight(1F)
                        .height(45.dp)
                        .clickable {
                            dismissDialog()
                        }
                        .wrapContentSize(Alignment.Center),
                    text = stringResource(R.string.common_cancel),
                    color = Color.Gray
                )

                Box(
                    modifier = Modifier
                        .width(0.8.dp)
                        .heightIn(min = 45.dp)
                        .background(Color.LightGray)
                )

                Text(
                    modifier = Modifier
                        .weight(1F)
                        .height(45.dp)
                        .clickable {
                            confirmText()
                        }
                        .wrapContentSize(Alignment.Center),
                    text = stringResource(R.string.common_confirm),
                    color = colorResource(id = R.color.colorPrimary)
                )

            }

        }
    }

    /**
     * Clearing the error flag on every edit means a rejected empty confirm stops showing the error
     * as soon as the user types.
     */
    private fun updateText(content: String) {
        SecretaryFunctionActivity.setStateText(state, content)
        SecretaryFunctionActivity.setStateBoolean(state1, false)
    }

    /**
     * Only hides the dialog and leaves the typed text in state, so the same text is still there
     * when the dialog is shown again.
     */
    private fun dismissDialog() {
        state2.value = false
    }

    private fun confirmText() {

        // The blank check uses a trimmed copy. For "   " the error flag is set and the dialog
        // stays open, while "hi " passes and is stored untrimmed, with its trailing space.
        if (SecretaryFunctionActivity.getStateText(state).trim().isEmpty()) {
            SecretaryFunctionActivity.setStateBoolean(state1, true)
        } else {
            state2.value = false
            SecretaryFunctionActivity.getSecretaryState(activity).value.setPreSendText(SecretaryFunctionActivity.getStateText(state))
            // Clearing before adding leaves the list holding only this one text, not a history of
            // earlier confirms.
            SecretaryFunctionActivity.getPreSendTextList(activity).clear()
            SecretaryFunctionActivity.getPreSendTextList(activity).add(SecretaryFunctionActivity.getStateText(state))
            // Persisting comes last, so the save sees both the updated secretary data and the
            // replaced list.
            SecretaryFunctionActivity.saveSecretaryStatic(activity = activity)
        }

    }

}
