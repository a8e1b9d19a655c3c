/*
 * Builds the content of a ConstraintLayout: a one-line title, a divider below it, and a column
 * below that listing every entry of activity.preSendVoiceList, with an optional add button at the
 * end. The class is a composable function object that the caller passes as layout content. Each
 * composition resets the scope and recreates its references before constraining. Row clicks, play
 * toggles, edits, deletions and adding go to separate action objects that share the activity and
 * the playback and recording states. A change in the scope's helper hash during the build is
 * reported through onLayoutChanged once composition has been applied.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.solrerel.voice.R
import com.solrerel.voice.entity.SecretaryBean

/**
 * The scope, the states and the callback all belong to the caller, and this content only reads or
 * writes them. playingIndex and isPlaying are shared by every row's play button.
 */
class PreSendVoiceContent(
    private val layoutTick: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onLayoutChanged: () -> Unit,
    private val activity: SecretaryFunctionActivity,
    private val playbackState: MutableState<Boolean>,
    private val playingIndex: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val isRecording: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Writing layoutTick on each composition of this content lets readers of that state see
        // that the content recomposed. Whether a write of the same Unit counts as a change depends
        // on the policy the state was created with.
        layoutTick.value = Unit

        // The hash is taken before reset so it can be compared with the hash after the constraints
        // are rebuilt.
        val currentLayoutHash = scope.helpersHashCode
        // Reset must come before createRefs, so each composition gets fresh references instead of
        // adding to those from the last pass.
        scope.reset()

        val (titleRef, dividerRef, listRef) = scope.createRefs()

        Text(
            modifier = scope.constrainAs(Modifier.padding(12.dp), titleRef) {
                FillParentConstraints.constrainFillParent(this)
            },
            text = stringResource(id = R.string.pre_send_voice),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Divider(
            modifier = scope.constrainAs(Modifier, dividerRef) {
                BelowReferenceConstraintFirst(titleRef).constrainBelow(this)
            },
            color = Color.LightGray
        )

        Column(
            modifier = scope.constrainAs(Modifier, listRef) {
                BelowReferenceConstraintSecond(dividerRef).constrainBelow(this)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index goes to the play action and icon so they can match this row against the
            // shared playingIndex.
            activity.preSendVoiceList.forEachIndexed { index, voiceBean ->
                Row(
                    modifier = Modifier.clickable(
                        onClick = SelectVoiceAction(activity, voiceBean, playbackState)
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Because onCheckedChange is null, the checkbox only shows the state and the
                    // row's click does the selecting. A row is checked only when its id equals
                    // selectedVoiceIdState.
                    Checkbox(
                        checked = voiceBean.id == activity.selectedVoiceIdState.intValue,
                        onCheckedChange = null,
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(12.dp)
                    )

                    Text(
                        text = voiceBean.name,
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 12.dp, bottom = 12.dp),
                        overflow = TextOverflow.Ellipsis
                    )

                    IconButton(
                        onClick = ToggleVoicePlayAction(
                            index = index,
                            playingIndex = playingIndex,
                            isPlaying = isPlaying,
                            voiceBean = voiceBean,
                            activity = activity
                        ),
                        content = VoicePlayIcon(index, playingIndex, isPlaying),
                        modifier = Modifier.align(Alignment.CenterVertically)
                    )

                    // Fixed voices get only select and play controls; edit and delete are shown
                    // just for non-fixed entries.
                    if (!voiceBean.fixed) {
                        IconButton(
                            onClick = EnableRecordingAction(
                                activity = activity,
                                isRecording = isRecording
                            ),
                            content = IconComposables.instance.editIconSecond(),
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )

                        IconButton(
                            onClick = RemovePreSendVoiceAction(activity, voiceBean),
                            content = IconComposables.instance.deleteIconSecond(),
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )
                    }
                }

                Divider(
                    color = Color.LightGray,
                    startIndent = 12.dp
                )
            }

            // The add button is shown only while hasCustomVoiceState is false, so it disappears
            // once a custom voice exists.
            if (!activity.hasCustomVoiceState.value) {
                IconButton(
                    onClick = DisableRecordingAction(activity, isRecording),
                    content = IconComposables.instance.addIconSecond(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                )
            }
        }

        // A differing hash means the constraints built in this pass differ from the previous ones.
        if (scope.helpersHashCode != currentLayoutHash) {
            // The callback runs in SideEffect, after the composition has been applied, so the
            // caller is not notified during composition or for a composition that is discarded.
            SideEffect {
                onLayoutChanged()
            }
        }
    }
}
