package com.solrerel.voice.module.power.activity

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.StorageUtils
import com.hjq.permissions.OnPermissionCallback
import net.evdenex.imui.chatinput.listener.RecordVoiceListener
import net.evdenex.imui.chatinput.record.RecordVoiceButton
import unnamed.VoiceMessagePlayer
import unnamed.VoicePlayerManager
import java.io.File

private class PermissionRequestCallback(
    private val activity: SecretaryFunctionActivity
) : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, allGranted: Boolean) {
        AppUtils.handlePermissionDenied(activity.getActivityContext(), "android.permission.RECORD_AUDIO")
    }

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        // A partial grant is handled like a denial, so recording only goes ahead with every
        // requested permission.
        if (!allGranted) {
            AppUtils.handlePermissionDenied(activity.getActivityContext(), "android.permission.RECORD_AUDIO")
        }
    }
}

private class RecordPreSendVoiceDialogContent(
    private val isPressed: MutableState<Boolean>,
    private val isRecording: MutableState<Boolean>,
    private val activity: SecretaryFunctionActivity,
    private val isPlaying: MutableState<Boolean>,
    private val isCancelled: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth(fraction = 1f)
                .background(color = Color.White, shape = RoundedCornerShape(10.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.record_custom_voice),
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .padding(12.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // isPressed is checked first, so once a recording exists the completed text shows even
            // while isRecording is still true.
            val statusText = when {
                isPressed.value -> stringResource(id = R.string.recording_complete)
                isRecording.value -> stringResource(id = R.string.recording)
                else -> stringResource(id = R.string.press_and_hold_to_record_voice)
            }
            Text(
                text = statusText,
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                color = Color.DarkGray,
                fontSize = 14.sp
            )

            // The fixed 120dp height keeps the dialog the same size whichever branch is shown.
            Column(
                modifier = Modifier
                    .fillMaxWidth(fraction = 1f)
                    .height(height = 120.dp)
                    .wrapContentSize(align = Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A true isPressed means a recording is ready: playback and re-record controls
                // replace the record button.
                if (isPressed.value) {
                    // Keyed on activity only; the lambda reads isPlaying.value when clicked, so it
                    // always toggles against the current playback state.
                    val playPauseClick = remember(activity) {
                        { onRecordToggle(isPlaying, activity) }
                    }
                    IconButton(
                        onClick = playPauseClick,
                        modifier = Modifier
                            .align(alignment = Alignment.CenterHorizontally)
                            .weight(weight = 1f),
                        content = { PlayStopIconContent(isPlaying) }
                    )

                    Text(
                        text = stringResource(id = R.string.rerecord),
                        modifier = Modifier
                            .align(alignment = Alignment.CenterHorizontally)
                            .padding(bottom = 16.dp)
                            .clickable(
                                indication = null,
                                interactionSource = remember {
                                    MutableInteractionSource()
                                }
                            ) {
                                rerecord(activity, isPlaying, isPressed)
                            },
                        color = colorResource(id = R.color.colorPrimary)
                    )
                } else {
                    // The factory runs each time this branch enters composition, so a re-record
                    // gets a new button instead of the previous one.
                    val factory = remember {
                        { context: Context -> createRecordButton(context) }
                    }

                    // The update lambda reads isRecording.value, so AndroidView reruns it when
                    // that state changes and the mic icon follows the recording state.
                    val update = remember(activity) {
                        { btn: RecordVoiceButton -> setupRecordButton(isRecording, activity, isPressed, btn) }
                    }

                    AndroidView(
                        factory = factory,
                        modifier = Modifier
                            .align(alignment = Alignment.CenterHorizontally)
                            .width(width = 100.dp)
                            .height(height = 100.dp),
                        update = update
                    )
                }
            }

            Divider(thickness = 0.8f.dp)

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.common_cancel),
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp)
                        .clickable {
                            discardRecording(isCancelled, activity, isPlaying)
                        }
                        .wrapContentSize(Alignment.Center),
                    color = Color.Gray
                )
                // Confirm and its separator appear only once a recording exists; cancel is always
                // shown.
                if (isPressed.value) {
                    Box(
                        modifier = Modifier
                            .width(0.8f.dp)
                            .heightIn(45.dp)
                            .background(Color.LightGray)
                    )
                    Text(
                        text = stringResource(R.string.common_confirm),
                        modifier = Modifier
                            .weight(1f)
                            .height(45.dp)
                            .clickable { sendRecording(isCancelled, activity, isPlaying) }
                            .wrapContentSize(Alignment.Center),
                        color = colorResource(
                            R.color.colorPrimary
                        )
                    )
                }
            }
        }
    }

    /**
     * Clears the first flag, stops playback, then deletes the recorded file. sendRecording does
     * the same steps but keeps the file and hands over to finishCustomRecording.
     */
    private fun discardRecording(
        isPressed: MutableState<Boolean>,
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>
    ) {
        isPressed.value = false
        activity.stopTts(isPlaying)
        StorageUtils.deleteFile(activity.getRecordFile())
    }

    private fun sendRecording(
        isPressed: MutableState<Boolean>,
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>
    ) {
        isPressed.value = false
        activity.stopTts(isPlaying)
        activity.finishCustomRecording()
    }

    private fun onRecordToggle(
        isPlaying: MutableState<Boolean>,
        activity: SecretaryFunctionActivity
    ) {
        if (isPlaying.value) {
            activity.stopTts(isPlaying)
        } else {
            // getRecordFile() may return null, in which case startTts receives a null path.
            val audioPath = activity.getRecordFile()?.absolutePath
            activity.startTts(isPlaying, audioPath)
        }
    }

    private fun rerecord(
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>,
        isPressed: MutableState<Boolean>
    ) {
        // Playback stops before the file it reads is deleted; clearing isPressed last brings the
        // record button back.
        activity.stopTts(isPlaying)
        StorageUtils.deleteFile(activity.getRecordFile())
        isPressed.value = false
    }

    private fun createRecordButton(context: Context): RecordVoiceButton {
        return RecordVoiceButton(context)
    }

    private fun setupRecordButton(
        isRecording: MutableState<Boolean>,
        activity: SecretaryFunctionActivity,
        isPressed: MutableState<Boolean>,
        button: RecordVoiceButton
    ) {
        button.playEndTone(false)
        button.setImageResource(
            if (isRecording.value) R.drawable.aurora_recordvoice_record_mic_pres
            else R.drawable.aurora_recordvoice_record_mic_nor
        )
        // A fresh listener is installed on every update, that is on each recomposition that reads
        // isRecording, so a cancelled flag from an earlier listener does not carry over.
        button.setRecordVoiceListener(
            VoiceRecordListener(
                activity = activity,
                button = button,
                isRecording = isRecording,
                isPressed = isPressed
            )
        )
    }

    private class VoiceRecordListener(
        private val activity: SecretaryFunctionActivity,
        private val button: RecordVoiceButton,
        private val isRecording: MutableState<Boolean>,
        private val isPressed: MutableState<Boolean>
    ) : RecordVoiceListener {
        // Set on cancel so the following finish callback is ignored.
        private var cancelled = false

        override fun onStartRecord() {
            activity.ensureRecorderStarted()
        }

        override fun onCancelRecord() {
            cancelled = true
            activity.setRecordPending(true)
            EvdenexIMApp.getInstance().setLoginFlag(false)
            VoicePlayerManager.getInstance().onRecordEnd()
        }

        override fun onFinishRecord(file: File?, duration: Int) {
            // Once cancelled, this listener ignores every later finish, so the
            // setRecordPending(true) from the cancel is not overwritten with false. The flag is
            // never reset and belongs to this listener instance only.
            if (cancelled) return
            activity.setRecordPending(false)
            EvdenexIMApp.getInstance().setLoginFlag(false)
            VoicePlayerManager.getInstance().onRecordEnd()
        }

        override fun onStartSending() {

        }

        /**
         * Returning false stops the recording before the login flag and player manager are
         * touched, so no matching end calls are owed. After a true return, setLoginFlag(true) and
         * onRecordStart() are undone by setLoginFlag(false) and onRecordEnd() on either the cancel
         * or the finish path.
         */
        override fun onPreRecord(): Boolean {
            if (!activity.isRecordPermissionGranted()) {
                return false
            }
            EvdenexIMApp.getInstance().setLoginFlag(true)
            VoicePlayerManager.getInstance().onRecordStart()
            activity.setupRecording(button, isRecording, isPressed)
            return true
        }
    }
}

/**
 * The isPressed flag passed here follows playback: true from prepare until the player stops.
 */
private class PressStateCallback(
    private val isPressed: MutableState<Boolean>,
    private val activity: SecretaryFunctionActivity
) : VoiceMessagePlayer.OnPlayListener() {
    override fun onStopped(player: VoiceMessagePlayer?, state: Long) {
        activity.setTtsEngine(null)
        isPressed.value = false
    }

    override fun onPrepare(player: VoiceMessagePlayer?) {
        isPressed.value = true
    }
}
