/*
 * Builds the scrollable body of the secretary screen from state it shares with the activity and
 * its dialogs. The upper card lists the activity's pre-send texts, each with edit and delete
 * buttons, or shows a single add button when the list is empty. The lower card hosts
 * PreSendVoiceContent, which is given the same secretary, voice index, pending and record-dialog
 * state. Click handlers only flip the MutableState dialog flags, and the next recomposition draws
 * the edit or record dialog after the column. Deleting clears both the stored preSendText and the
 * list, then saves.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.solrerel.voice.R
import com.solrerel.voice.view.overScroll
import com.solrerel.voice.view.rememberOverScroll
import unnamed.IconComposables

/**
 * Scaffold content of the secretary function screen: the pre-send text card,
 * the voice settings card and the edit / record dialogs.
 */
internal class SecretaryContentLambda(
    private val editDialogVisible: MutableState<Boolean>,
    private val activity: SecretaryFunctionActivity,
    private val recordDialogVisible: MutableState<Boolean>,
    private val secretaryState: MutableState<SecretaryData>,
    private val voiceIndex: MutableIntState,
    private val pendingState: MutableState<Boolean>,
) {
    /**
     * The scaffold's paddingValues are applied first and the fixed 16dp inset is added inside
     * them, so content clears the scaffold's bars and also gets its own margin.
     */
    @Composable
    fun composeContent(paddingValues: PaddingValues) {
        val scrollState = rememberScrollState()
        // The fling behavior reads the same scrollState through the lambda, so the overscroll
        // effect and verticalScroll work on one scroll position.
        val flingBehavior = rememberOverScroll { scrollState }
        // Padding comes after verticalScroll, so it sits inside the scrolling content and scrolls
        // with it instead of shrinking the viewport.
        Column(
            modifier = Modifier
                .overScroll()
                .verticalScroll(scrollState, flingBehavior = flingBehavior)
                .padding(paddingValues)
                .padding(16.dp)
        ) {
            Column(
                Modifier
                    .fillMaxWidth(1f)
                    .border(
                        2.dp, Color.LightGray,
                        shape = RoundedCornerShape(5.dp),
                    )
            ) {
                // The header is held to one line and cut with an ellipsis, so a long translated
                // label cannot push the card taller.
                Row {
                    Text(
                        stringResource(id = R.string.pre_send_text),
                        Modifier
                            .padding(12.dp)
                            .weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Divider(color = Color.LightGray)
                // The list is read from the activity during composition, and read again below for
                // the empty check.
                for (res in SecretaryFunctionActivity.getPreSendTextList(activity)) {
                    Row {
                        Text(
                            res,
                            Modifier
                                .weight(1f)
                                .padding(
                                    start = 12.dp,
                                    top = 12.dp,
                                    end = 0.dp,
                                    bottom = 12.dp
                                ),
                            overflow = TextOverflow.Ellipsis
                        )
                        // The edit button only raises the dialog flag, and the dialog is seeded
                        // from secretaryState's preSendText, not from this row's text.
                        IconButton(
                            onClick = { setOtherFlagTrue(editDialogVisible) },
                            Modifier.align(Alignment.CenterVertically),
                            content = IconComposables.instance.editIconFirst,
                        )
                        // Delete wipes the whole stored text and every list entry, not just this
                        // row.
                        IconButton(
                            onClick = {
                                clearSendTextAndList(
                                    activity, secretaryState
                                )
                            },
                            Modifier.align(Alignment.CenterVertically),
                            content = IconComposables.instance.deleteIconFirst,
                        )
                    }
                }
                // The add button appears only when no entry exists, so the card shows either
                // entries with edit and delete buttons or this add button, never both.
                if (SecretaryFunctionActivity.getPreSendTextList(activity).isEmpty()) {
                    IconButton(
                        onClick = { setFlagTrue(editDialogVisible) },
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .fillMaxWidth(1f)
                            .height(50.dp),
                        content = IconComposables.instance.addIconFirst,
                    )
                }
            }

            // The top padding leaves 16dp between the two cards, and the border matches the upper
            // card.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(top = 16.dp)
                    .border(2.dp, Color.LightGray, shape = RoundedCornerShape(5.dp))
            ) {
                PreSendVoiceContent(
                    activity,
                    secretaryState,
                    voiceIndex, pendingState, recordDialogVisible
                )
            }
        }
        // The dialogs are drawn outside the scrolling Column, so they are not laid out as part of
        // the scrolled content. Each is shown for as long as its flag stays true.
        if (editDialogVisible.value) {
            SecretaryFunctionActivity.renderEditDialogStatic(
                activity,
                editDialogVisible,
                SecretaryFunctionActivity.getSecretaryValue(secretaryState).preSendText
            )
        }
        if (recordDialogVisible.value) {
            SecretaryFunctionActivity.renderRecordDialogStatic(activity, recordDialogVisible)
        }
    }

    companion object {

        /**
         * This is the add button's handler; it does the same as setOtherFlagTrue.
         */
        private fun setFlagTrue(editDialogVisible: MutableState<Boolean>) {
            editDialogVisible.value = true
        }

        private fun setOtherFlagTrue(editDialogVisible: MutableState<Boolean>) {
            editDialogVisible.value = true
        }

        /**
         * The field is nulled and the list cleared before saving, so the saved data holds neither
         * the old text nor the old entries.
         */
        private fun clearSendTextAndList(
            activity: SecretaryFunctionActivity,
            secretaryData: MutableState<SecretaryData>
        ) {
            SecretaryFunctionActivity.getSecretaryValue(secretaryData).preSendText = null
            SecretaryFunctionActivity.getPreSendTextList(activity).clear()
            SecretaryFunctionActivity.saveSecretaryStatic(activity)
        }
    }
}
