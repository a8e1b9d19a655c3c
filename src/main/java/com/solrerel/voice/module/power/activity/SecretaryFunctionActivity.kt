/*
 * Runs a settings screen for a secretary feature: an on/off switch, one editable pre-send text
 * that can be spoken aloud, and a pre-send tone chosen from six bundled asset tones or one
 * recorded custom voice. SecretaryFunctionActivity holds the shared state: a SecretaryBean in
 * Compose state, whose changes are written back through saveSecretaryInfo as JSON in per-user
 * preferences, the lists behind the two rows, and a single recorder, temp file and set of players.
 * Recording runs from a press through checkRecordPermission and ensureRecorderStarted to the
 * recorder's state callbacks, which open the temp file, write each transformed audio chunk, and on
 * release keep or delete the take according to recordPending; saveCustomVoice then moves the take
 * to the custom voice path. The private classes above the activity are a composable record panel
 * and callback objects built around an activity reference and the MutableState flags they are
 * given.
 */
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
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.compose.setContent
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.TextButton
import androidx.compose.material.lightColors
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.evrovan.tts.TTSPlayer
import com.evrovan.tts.listener.TTSPlayerListener
import com.hjq.permissions.XXPermissions
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.entity.SecretaryBean
import com.solrerel.voice.entity.SecretaryBean.PreSendVoiceBean
import com.solrerel.voice.view.DialogIOSAlert
import java.io.FileOutputStream
import unnamed.ByteXorCipher
import com.solrerel.voice.util.DeviceUtil
import unnamed.JsonUtil
import unnamed.PreferenceProvider
import com.solrerel.voice.audio.VoiceRecorder

/**
 * Reports the microphone permission as denied through AppUtils.handlePermissionDenied both when
 * the request is refused and when it comes back only partly granted; a full grant does nothing.
 */
private class PermissionRequestCallback(
    private val activity: SecretaryFunctionActivity
) : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, allGranted: Boolean) {
        AppUtils.handlePermissionDenied(activity.context, "android.permission.RECORD_AUDIO")
    }

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        if (!allGranted) {
            AppUtils.handlePermissionDenied(activity.context, "android.permission.RECORD_AUDIO")
        }
    }
}

/**
 * A composable dialog body, written as a function object, for recording, replaying and then
 * keeping or dropping a custom voice. Its MutableState flags are owned by the caller and shared
 * with the activity: isRecording follows the recorder, isPressed is set when the recorder ends
 * with a kept take, isPlaying follows playback, and isCancelled is the flag both bottom buttons
 * clear.
 */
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

            // isPressed is tested before isRecording, so once a take is kept the finished label
            // wins; with neither flag set the hold-to-record prompt shows.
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

            Column(
                modifier = Modifier
                    .fillMaxWidth(fraction = 1f)
                    .height(height = 120.dp)
                    .wrapContentSize(align = Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With a kept take the area offers playback and re-recording; otherwise it hosts
                // the record button, so the button stays hidden until rerecord clears isPressed.
                if (isPressed.value) {
                    // Keyed on activity so the same click lambda is reused across recompositions;
                    // it reads isPlaying when clicked, not when remembered.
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
                    // factory runs once, when the view is first created; the update lambda below
                    // runs after that and again whenever a state it reads changes.
                    val factory = remember {
                        { context: Context -> createRecordButton(context) }
                    }

                    // The update callback reads isRecording.value, so each change of the recording
                    // state re-runs setupRecordButton, which swaps the mic image and installs a
                    // new listener.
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
                // The separator and the confirm button appear only while isPressed is set, so
                // confirm is offered only after a take has been kept.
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
     * the same steps but keeps the file and hands over to saveCustomVoice.
     */
    private fun discardRecording(
        isPressed: MutableState<Boolean>,
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>
    ) {
        isPressed.value = false
        activity.stopTts(isPlaying)
        activity.recordFile?.delete()
    }

    private fun sendRecording(
        isPressed: MutableState<Boolean>,
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>
    ) {
        // Playback of the take is stopped before saveCustomVoice moves the recorded file to the
        // custom voice path.
        isPressed.value = false
        activity.stopTts(isPlaying)
        activity.saveCustomVoice()
    }

    private fun onRecordToggle(
        isPlaying: MutableState<Boolean>,
        activity: SecretaryFunctionActivity
    ) {
        // Toggles on the shared flag: a playing take is stopped, otherwise a new file player is
        // built on the temp file's absolute path; with no recordFile the path passed on is null.
        if (isPlaying.value) {
            activity.stopTts(isPlaying)
        } else {
            val audioPath = activity.recordFile?.absolutePath
            activity.startTts(isPlaying, audioPath)
        }
    }

    private fun rerecord(
        activity: SecretaryFunctionActivity,
        isPlaying: MutableState<Boolean>,
        isPressed: MutableState<Boolean>
    ) {
        // Stops playback before deleting the file, then clears isPressed so the panel swaps back
        // to the record button.
        activity.stopTts(isPlaying)
        activity.recordFile?.delete()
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
        // Turns off the button's end tone and shows the pressed mic image only while isRecording
        // is set.
        button.playEndTone(false)
        button.setImageResource(
            if (isRecording.value) R.drawable.aurora_recordvoice_record_mic_pres
            else R.drawable.aurora_recordvoice_record_mic_nor
        )
        // A new listener is built on each update, so its cancelled flag starts out false again
        // after every recording-state change.
        button.setRecordVoiceListener(
            VoiceRecordListener(
                activity = activity,
                button = button,
                isRecording = isRecording,
                isPressed = isPressed
            )
        )
    }

    /**
     * Bridges the record button's gesture callbacks to the activity's recorder. onPreRecord gates
     * a press on the microphone permission and binds the recorder's state callbacks to this
     * panel's flags; onStartRecord starts the recorder; cancel and finish both release it, with
     * recordPending deciding whether the end-state callback deletes the take or marks it kept.
     */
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

        /**
         * Sets recordPending before the recorder stops, so the end-state callback deletes the temp
         * file instead of marking a take.
         */
        override fun onCancelRecord() {
            cancelled = true
            activity.setRecordPending(true)
            // The app-wide login flag is set true in onPreRecord and false again on both cancel
            // and finish, each paired with the voice player manager's record start or end call.
            EvdenexIMApp.getInstance().setLoginFlag(false)
            VoicePlayerManager.getInstance().onRecordEnd()
        }

        override fun onFinishRecord(file: File?, duration: Int) {
            // After a cancel, a later finish callback on the same listener changes nothing, so the
            // pending flag set by the cancel stays true.
            if (cancelled) return
            activity.setRecordPending(false)
            EvdenexIMApp.getInstance().setLoginFlag(false)
            VoicePlayerManager.getInstance().onRecordEnd()
        }

        override fun onStartSending() {

        }

        /**
         * Without the permission the explanation dialog is shown, false is returned and nothing is
         * started from this call.
         */
        override fun onPreRecord(): Boolean {
            if (!activity.checkRecordPermission()) {
                return false
            }
            EvdenexIMApp.getInstance().setLoginFlag(true)
            VoicePlayerManager.getInstance().onRecordStart()
            // Rebinds the single recorder's state callbacks to this panel's isRecording and
            // isPressed before recording starts, replacing whatever listener was bound before.
            activity.setupRecordingListener(button, isRecording, isPressed)
            return true
        }
    }
}

/**
 * Mirrors a VoiceMessagePlayer's lifecycle into isPressed: true once the player prepares, false
 * when it stops, at which point the activity's ttsEngine reference is also dropped so stopTts has
 * nothing left to stop.
 */
private class PressStateCallback(
    private val isPressed: MutableState<Boolean>,
    private val activity: SecretaryFunctionActivity
) : VoiceMessagePlayer.OnPlayListener() {
    override fun onStopped(player: VoiceMessagePlayer?, state: Long) {
        activity.ttsEngine = null
        isPressed.value = false
    }

    override fun onPrepare(player: VoiceMessagePlayer?) {
        isPressed.value = true
    }
}


/**
 * Holds the secretary settings screen and the state its dialogs share: the settings bean, the two
 * row lists, one recorder, the temp file and its stream, and the asset, file and speech players,
 * each kept in one field that a new play replaces.
 */
class SecretaryFunctionActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, SecretaryFunctionActivity::class.java))
        }
    }

    /**
     * Checked by saveCustomVoice before it adds an id-999 entry; cleared when the custom entry is
     * deleted from the voice row.
     */
    private var customVoiceAdded = false
    /**
     * Decides the fate of a take when the recorder reports an end state: true deletes the temp
     * file, false marks the take as recorded. setRecordPending sets it just before each stop.
     */
    private var recordPending = false
    /**
     * Open only between the recorder's start state and its end or abort state; onRecording writes
     * each chunk through it.
     */
    private var recordStream: FileOutputStream? = null
    /**
     * Temp file of the current take: replaced at each recorder start, moved to the custom voice
     * path by saveCustomVoice, and deleted on abort, discard or cancel.
     */
    internal var recordFile: File? = null
    /**
     * File player for a recorded take; rebuilt by each startTts and set to null by stopTts or
     * PressStateCallback.
     */
    internal var ttsEngine: VoiceMessagePlayer? = null
    /**
     * Speech player for the pre-send text; each startTtsSpeech builds a new one and stores it
     * here.
     */
    private var ttsPlayer: TTSPlayer? = null
    /**
     * Asset tone player; the tone row calls stopPlayback before each new play, so at most one is
     * held at a time.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Lazy, so the first read builds a default SecretaryBean; initData replaces the value when
     * stored JSON exists.
     */
    private val secretaryState by lazy { mutableStateOf(SecretaryBean()) }
    /**
     * Backs the pre-send text row; initData adds at most one entry and the edit dialog clears the
     * list before adding, so it holds no more than one text.
     */
    private val preSendTexts by lazy { mutableStateListOf<CharSequence>() }
    /**
     * Backs the voice row: ids 0 to 5 for the bundled tones, then 999 for the custom voice when
     * one exists.
     */
    private val preSendVoices by lazy { mutableStateListOf<PreSendVoiceBean>() }
    /**
     * Computed once, at first access: the stored voice id is kept when it is 999 or at most 5,
     * otherwise 0 is used. For example a stored id of 3 selects 3, 999 selects the custom voice, 7
     * falls back to 0, and a missing preSendVoice also gives 0.
     */
    private val selectedVoiceId by lazy {
        val id = secretaryState.value.preSendVoice?.id ?: 0
        mutableIntStateOf(if (id == 999 || id <= 5) id else 0)
    }
    /**
     * True while the custom voice file exists; while true the add-custom-voice entry is hidden.
     * resetToDefaultVoice clears it.
     */
    private val hasCustomVoice by lazy { mutableStateOf(false) }
    /**
     * The device UUID's bytes, passed with each audio chunk to ByteXorCipher.xor before the chunk
     * is written to the temp file.
     */
    private val deviceKey by lazy { DeviceUtil.getDeviceUUID(context).toByteArray() }
    /**
     * One recorder for the whole screen; setupRecordingListener replaces its listener, so only the
     * most recently bound caller's flags follow it.
     */
    private val voiceRecorder by lazy { VoiceRecorder() }

    /**
     * Dialog for recording the custom voice. hasRecordedFile is set by the recorder's end state
     * when recordPending is false; it enables confirm and shows the size row with its delete icon,
     * and deleting clears it. isPressed is local and ties each touch down that passed the
     * permission check to its own up or cancel.
     */
    @Composable
    private fun RecordPreSendVoiceDialog(showDialog: MutableState<Boolean>) {
        val isRecording = remember { mutableStateOf(false) }
        val hasRecordedFile = remember { mutableStateOf(false) }
        var isPressed by remember { mutableStateOf(false) }
        // An empty onDismissRequest keeps the dialog open on back press or outside taps; only the
        // two buttons close it, by clearing showDialog.
        Dialog(onDismissRequest = {}) {
            Surface(
                shape = RoundedCornerShape(13.dp),
                color = Color(0xFF2A2A2A)
            ) {
                Column(
                    modifier = Modifier
                        .width(290.dp)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // first line
                    Text(
                        text = stringResource(id = R.string.custom_voice),
                        style = TextStyle(fontSize = 17.sp, color = Color.White),
                        maxLines = 1
                    )
                    // second line, size of the recorded file and its delete button
                    if (!isRecording.value && hasRecordedFile.value) {
                        Row(
                            modifier = Modifier.height(40.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Size in whole KiB, rounded down: a 5,000-byte file shows 4, and a
                            // null recordFile counts as 0 bytes.
                            val size = (recordFile?.length() ?: 0L) / 1024
                            Text(
                                text = "录音成功 $size K",
                                style = TextStyle(
                                    fontSize = 17.sp,
                                    color = Color(0xFFFFFFFF)
                                )
                            )
                            Icon(
                                painter = painterResource(R.drawable.ic_record_del),
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier
                                    .padding(8.dp, 0.dp)
                                    .width(27.dp)
                                    .height(27.dp)
                                    .clickable {
                                        // Deleting the take hides this row and disables confirm;
                                        // recordFile still refers to the deleted path.
                                        StorageUtils.deleteRecursively(recordFile)
                                        hasRecordedFile.value = false
                                    }
                            )
                        }
                    }
                    // third line, hold to record
                    AndroidView(
                        factory = { ctx ->
                            RecordVoiceButton(ctx).also { button ->
                                // The button takes the background of the chat's talk button.
                                button.setBackgroundResource(R.drawable.record_voice_btn_bg)
                                // Binds the recorder's callbacks to this dialog's flags once, when
                                // the view is created, so hasRecordedFile follows the recorder's
                                // end states.
                                setupRecordingListener(button, isRecording, hasRecordedFile)
                                // Touch down starts recording only after the permission check
                                // passes; up keeps the take and cancel discards it, each by
                                // setting recordPending before the recorder is stopped. isPressed
                                // makes up and cancel act only for a down that started recording.
                                button.setOnTouchListener { _, event ->
                                    when (event.action) {
                                        MotionEvent.ACTION_DOWN -> {
                                            if (checkRecordPermission()) {
                                                isPressed = true
                                                ensureRecorderStarted()
                                            }
                                        }
                                        MotionEvent.ACTION_UP -> {
                                            if (isPressed) {
                                                isPressed = false
                                                setRecordPending(false)
                                            }
                                        }
                                        MotionEvent.ACTION_CANCEL -> {
                                            if (isPressed) {
                                                isPressed = false
                                                setRecordPending(true)
                                            }
                                        }
                                    }
                                    // Returning false leaves the event unconsumed, so the button's
                                    // own touch handling still runs.
                                    false
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(45.dp, 8.dp)
                            .height(35.dp),
                        // Reads isRecording.value, so the mic image follows the recording state.
                        update = { button ->
                            button.setImageResource(
                                if (isRecording.value) R.drawable.aurora_recordvoice_record_mic_pres
                                else R.drawable.aurora_recordvoice_record_mic_nor
                            )
                        }
                    )
                    // fourth line
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .border(
                                width = 1.dp,
                                color = Color(0x7fffffff),
                                shape = RectangleShape
                            ),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Disabled while recording; it deletes the temp take and closes the dialog
                        // without saving anything.
                        TextButton(
                            enabled = !isRecording.value,
                            onClick = {
                                StorageUtils.deleteRecursively(recordFile)
                                showDialog.value = false
                            }
                        ) {
                            Text(text = stringResource(R.string.common_cancel), color = Color.White)
                        }
                        // Needs a finished take and no recording in progress.
                        TextButton(
                            enabled = !isRecording.value && hasRecordedFile.value,
                            onClick = {
                                // keep the recorded voice as the custom voice
                                saveCustomVoice()
                                showDialog.value = false
                            }
                        ) {
                            Text(text = stringResource(R.string.common_confirm), color = Color.White)
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the temp take to the fixed custom voice path, first deleting any earlier custom file
     * there. Only a successful rename adds the id-999 entry, unless customVoiceAdded is set, and
     * sets hasCustomVoice, which hides the add entry; a failed rename or a null recordFile changes
     * nothing. The bean's selected voice is not changed and nothing is written to preferences
     * here.
     */
    internal fun saveCustomVoice() {
        val destFile = File(StorageUtils.getVoicePath("secretary_custom_record_voice"))
        StorageUtils.deleteRecursively(destFile)
        if (recordFile?.renameTo(destFile) == true) {
            if (!customVoiceAdded) {
                val voice = PreSendVoiceBean()
                voice.id = 999
                voice.name = getString(R.string.custom_voice)
                voice.path = destFile.absolutePath
                voice.fixed = false
                preSendVoices.add(voice)
            }
            hasCustomVoice.value = true
        }
    }

    /**
     * Edits the single pre-send text, starting from titleContent or an empty string. Confirm is
     * enabled only after an edit leaves non-empty text: reopened with hi, confirm stays disabled
     * until the user types, and clearing the field disables it again. Confirm replaces the row's
     * entry, stores the text in the bean and saves.
     */
    @Composable
    private fun EditPreSendingTextDialog(
        showDialog: MutableState<Boolean>,
        titleContent: String?
    ) {
        var preSendText by remember { mutableStateOf(titleContent ?: "") }
        var isTextCorrect by remember { mutableStateOf(false) }
        Dialog(onDismissRequest = {}) {
            Surface(shape = RoundedCornerShape(13.dp), color = Color(0xFF2A2A2A)) {
                Column(modifier = Modifier.width(290.dp).padding(24.dp)) {
                    BasicTextField(
                        value = preSendText,
                        onValueChange = {
                            isTextCorrect = it.isNotEmpty()
                            preSendText = it
                        },
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = Color(0xFFFFFFFF)
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                width = 1.dp,
                                color = Color(0x7fffffff),
                                shape = RectangleShape
                            )
                            .padding(all = 3.dp)
                            .height(45.dp)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        TextButton(onClick = { showDialog.value = false }) {
                            Text(text = stringResource(R.string.common_cancel), color = Color.White)
                        }
                        TextButton(
                            enabled = isTextCorrect,
                            onClick = {
                                // refresh new presending text
                                preSendTexts.clear()
                                preSendTexts.add(preSendText)
                                // set secretary to this new info
                                secretaryState.value.preSendText = preSendText
                                saveSecretaryInfo()
                                showDialog.value = false
                            }
                        ) {
                            Text(text = stringResource(R.string.common_confirm), color = Color.White)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the shared recorder unless it is already recording, so repeated press callbacks start
     * it once.
     */
    internal fun ensureRecorderStarted() {
        if (!voiceRecorder.isRecording) {
            voiceRecorder.start()
        }
    }

    /**
     * Stores the flag first and only then stops a running recorder, so the end-state callback that
     * follows the stop reads the new value; with no recording in progress it only stores the flag.
     */
    internal fun setRecordPending(isPending: Boolean) {
        recordPending = isPending
        if (voiceRecorder.isRecording) {
            voiceRecorder.stop()
        }
    }

    /**
     * Releases the asset tone player and clears the flag; with no player it only clears the flag.
     */
    private fun stopPlayback(isPlaying: MutableState<Boolean>) {
        mediaPlayer?.release()
        mediaPlayer = null
        isPlaying.value = false
    }

    /**
     * Stops and drops the file and speech players so the next tap builds a new one. When none exists
     * it only clears the flag.
     */
    internal fun stopTts(isPlaying: MutableState<Boolean>) {
        ttsEngine?.stop()
        ttsEngine = null
        ttsPlayer?.shutdown()
        ttsPlayer = null
        isPlaying.value = false
    }

    /**
     * Plays a bundled tone from the app's assets and drives isCheckPlaying: true once started,
     * false on completion, on a null path, or on any failure, where the partly built player is
     * released. Callers release the previous player first through stopPlayback.
     */
    private fun playAssetVoice(
        isCheckPlaying: MutableState<Boolean>,
        path: String?,
    ) {
        if (path == null) {
            isCheckPlaying.value = false
            return
        }
        try {
            // An asset descriptor can point into a larger file, so setDataSource needs its start
            // offset and length, not just the descriptor.
            val fd = assets.openFd(path)
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            // prepare is synchronous, so the start below runs only on a player that is ready.
            mediaPlayer?.prepare()
            // On a natural end the player releases itself and clears the flag, so the next tap
            // builds a fresh player.
            mediaPlayer?.setOnCompletionListener {
                mediaPlayer?.release()
                mediaPlayer = null
                isCheckPlaying.value = false
            }
            mediaPlayer?.start()
            isCheckPlaying.value = true
            // MediaPlayer keeps its own reference after setDataSource returns, so the asset
            // descriptor can be closed once playback has started.
            fd.close()
        } catch (_: Exception) {
            mediaPlayer?.release()
            mediaPlayer = null
            isCheckPlaying.value = false
        }
    }

    /**
     * Speaks the text with the app's speech player; its start and end drive the speaker icon
     * through isTtsPlaying.
     */
    internal fun startTtsSpeech(
        isTtsPlaying: MutableState<Boolean>,
        text: String?,
    ) {
        // A new player per call; the field keeps the latest one so stopTts can shut it down.
        val player = TTSPlayer()
        ttsPlayer = player
        player.init(this, object : TTSPlayerListener {
            override fun onStart(utteranceId: String?) {
                isTtsPlaying.value = true
            }

            override fun onSynBegin(utteranceId: String?) {}
            override fun onSynSeg(utteranceId: String?, pcm: ByteArray?) {}
            override fun onSynEnd(utteranceId: String?, progress: Float?) {}
            // Error and end both shut the player down and clear the flag, so the speaker icon
            // returns to its idle image.
            override fun onError(utteranceId: String?, errNum: Int) {
                player.shutdown()
                isTtsPlaying.value = false
            }

            override fun onEnd(utteranceId: String?, info: String?) {
                player.shutdown()
                isTtsPlaying.value = false
            }

            override fun onPause(utteranceId: String?) {}
            override fun onResume(utteranceId: String?) {}
        })
        player.speak(text, "secretary", true)
    }

    internal fun startTts(
        isTtsPlaying: MutableState<Boolean>,
        path: String?,
    ) {
        // Each start builds a new player. onPlay and onPlayStop drive the play icon through
        // isTtsPlaying.
        ttsEngine = VoiceMessagePlayer(path)
        ttsEngine?.setTipEnabled(false)
        ttsEngine?.setOnEventListener(object : VoiceMessagePlayer.OnEventListener {
            override fun onPlay() {
                isTtsPlaying.value = true
            }

            override fun onPlayStop() {
                isTtsPlaying.value = false
            }
        })
        // Started only after the listener is set, so the first onPlay reaches isTtsPlaying.
        ttsEngine?.start()
    }

    /**
     * Binds the shared recorder's state and data callbacks to one caller's flags and button,
     * replacing any earlier binding. Status 0 opens a new temp file and stream; -2 or -1 reset the
     * button through giveUpRecord, close the stream and delete the file; 1 or 2 close the stream
     * and either delete the file when recordPending is set or set hasVoice. Any other status
     * changes nothing.
     */
    internal fun setupRecordingListener(
        pressToSpeak: RecordVoiceButton,
        isRecording: MutableState<Boolean>,
        hasVoice: MutableState<Boolean>
    ) {
        voiceRecorder.setOnRecordingListener(object : VoiceRecorder.OnRecordingListener {
            override fun onRecordState(status: Int) {
                when (status) {
                    -2, -1 -> {
                        isRecording.value = false
                        pressToSpeak.giveUpRecord()
                        recordStream?.close()
                        StorageUtils.deleteRecursively(recordFile)
                    }
                    0 -> {
                        isRecording.value = true
                        // FileOutputStream opens the file truncated, so any bytes left in the temp
                        // file from an earlier take are dropped.
                        recordFile = StorageUtils.getVoiceFile("temp_secretary_custom_record_voice")
                        recordStream = FileOutputStream(recordFile)
                    }
                    1, 2 -> {
                        isRecording.value = false
                        recordStream?.close()
                        // recordPending was set just before the stop: true after a gesture cancel
                        // or onDestroy, false after a normal release.
                        if (recordPending) {
                            StorageUtils.deleteRecursively(recordFile)
                        } else {
                            hasVoice.value = true
                        }
                    }
                }
            }

            override fun onRecording(audioData: ByteArray?) {
                // Null chunks are skipped; a chunk that arrives while no stream is open is dropped
                // by the null-safe write.
                if (audioData == null) return
                // encrypt audio data and save to temp file
                recordStream?.write(ByteXorCipher.xor(audioData, deviceKey))
            }
        })
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it shows an explanation
     * dialog and returns false at once, without waiting; the dialog's confirm asks for the
     * permission, and a denial marked do-not-ask-again hands the denied permissions to
     * XXPermissions.startPermissionActivity. A grant does nothing further, so recording can start
     * only on a later press.
     */
    internal fun checkRecordPermission(): Boolean {
        if (XXPermissions.isGranted(context, Manifest.permission.RECORD_AUDIO)) return true
        DialogIOSAlert(context)
            .setTitleText(getString(R.string.str_request_permission_title_txt))
            .setMessageText(getString(R.string.record_voice_request_permission_tips))
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) {
                XXPermissions.with(context).permission(Manifest.permission.RECORD_AUDIO)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {}

                        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                XXPermissions.startPermissionActivity(this@SecretaryFunctionActivity, permissions)
                            }
                        }
                    })
            }
            .showDialog()

        return false
    }

    /**
     * Deletes the custom voice file and makes the first bundled tone the selection, with the same
     * id, name and path initData gives tone 0, then saves. Clearing hasCustomVoice brings back the
     * add entry; the caller removes the id-999 entry from the row.
     */
    private fun resetToDefaultVoice() {
        val customVoiceFile = File(StorageUtils.getVoicePath("secretary_custom_record_voice"))
        StorageUtils.deleteRecursively(customVoiceFile)
        hasCustomVoice.value = false
        selectedVoiceId.intValue = 0
        val secretary = secretaryState.value
        val voiceBean = PreSendVoiceBean().apply {
            id = 0
            name = getString(R.string.tone_dingdong)
            path = "sec_tone/sec_dingdong.wav"
            fixed = true
        }
        secretary.preSendVoice = voiceBean
        saveSecretaryInfo()
    }

    /**
     * Writes the whole bean as JSON under one key in the current user's preferences; initData
     * reads the same key back. Field changes on the bean reach storage only through this call.
     */
    private fun saveSecretaryInfo() {
        val secretaryJson = JsonUtil.toJson(secretaryState.value)
        PreferenceProvider
            .getInstance(context)
            .withUser(EvdenexIMApp.getInstance().uid)
            .putString("keySecretaryFunctionInfo", secretaryJson)
    }

    /**
     * Builds the screen around the shared secretaryState. checkedVoiceId starts at -1, which
     * matches no tone id, so no preview icon shows as playing until a tone is tapped;
     * isCheckPlaying and isTtsPlaying drive the speaker icons of the tone row and text row. The
     * two show flags open the edit and record dialogs over the content.
     */
    @Composable
    private fun ContentView() {
        // The same state object as secretaryState, so replacing its value, as initData does,
        // redraws this screen.
        val secretaryInfo = remember { secretaryState }
        val showEditDialog = remember { mutableStateOf(false) }
        val showRecordDialog = remember { mutableStateOf(false) }
        val checkedVoiceId = remember { mutableIntStateOf(-1) }
        val isCheckPlaying = remember { mutableStateOf(false) }
        MaterialTheme(
            colors = lightColors(
                primary = colorResource(R.color.colorPrimary),
                primaryVariant = colorResource(R.color.colorPrimaryDark),
                secondary = colorResource(R.color.colorPrimary),
                secondaryVariant = colorResource(R.color.colorPrimaryDark)
            )
        ) {
            Scaffold(
                topBar = {
                    Row(
                        modifier = Modifier.fillMaxWidth().background(colorResource(R.color.colorPrimary)).height(40.dp)
                    ) {
                        Spacer(Modifier.width(20.dp).fillMaxHeight())
                        Box(modifier = Modifier
                            .weight(1f).wrapContentWidth().fillMaxHeight()
                            .background(Color(0x00000000))) {
                            Button(
                                onClick = { finish() },
                                shape = RoundedCornerShape(0.dp),
                                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0x00000000), contentColor = Color.White),
                                elevation = null,
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .width(40.dp).padding(14.dp, 0.dp)
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_back),
                                    tint = Color(0xFFFFFFFF),
                                    contentDescription = null
                                )
                            }
                        }
                        Spacer(Modifier.width(5.dp).fillMaxHeight())
                        Text(
                            text = stringResource(R.string.secretary_function),
                            style = TextStyle(
                                fontSize = 19.sp,
                                color = Color(0xFFFFFFFF),
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Default,
                                letterSpacing = 2.sp
                            ),
                            modifier = Modifier.weight(3f).fillMaxHeight()
                                .wrapContentHeight()
                                .padding(5.dp, 7.dp)
                        )
                        Spacer(Modifier.width(10.dp).fillMaxHeight())
                        Spacer(Modifier.weight(1f).fillMaxHeight())
                        Spacer(Modifier.width(20.dp).fillMaxHeight())
                    }
                },
                content = { innerPadding ->
                    Box(modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                        .background(Color(0xFF2A2A2A))) {
                        // Reading the delegated state subscribes this scope to replacements of the
                        // bean, not to changes of its fields, which is why the switch keeps its
                        // own isEnabled state for redrawing.
                        val secretary by secretaryInfo
                        var isEnabled by remember { mutableStateOf(secretary.secretary) }
                        val isTtsPlaying = remember { mutableStateOf(false) }
                        Column {
                            // first line, toggle custom secretary function
                            Row(
                                modifier = Modifier
                                    .height(40.dp)
                                    .padding(8.dp, 0.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Turning the switch updates the local state for the redraw and
                                // the bean for storage, then saves.
                                Switch(
                                    checked = isEnabled,
                                    onCheckedChange = { isOn ->
                                        isEnabled = isOn
                                        secretary.secretary = isOn
                                        saveSecretaryInfo()
                                    }
                                )
                                Text(
                                    text = if (isEnabled) stringResource(R.string.on_sec_status) else stringResource(
                                        R.string.off_sec_status
                                    ),
                                    style = TextStyle(fontSize = 21.sp, color = Color.White),
                                    modifier = Modifier.padding(8.dp, 0.dp, 0.dp, 0.dp)
                                )
                            }

                            // secretary function content, pre-send text, voice, etc.
                            if (isEnabled) {
                                // pre-send text
                                Text(
                                    text = stringResource(R.string.presending_text_info),
                                    style = TextStyle(fontSize = 17.sp, color = Color(0xFFFFFFFF)),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(40.dp)
                                        .padding(8.dp, 0.dp, 8.dp, 0.dp)
                                )
                                // Shows the pre-send text as a chip with speak and delete icons,
                                // or an add prompt when the list is empty; tapping either opens
                                // the edit dialog.
                                LazyRow(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(40.dp)
                                        .border(
                                            width = 1.dp,
                                            color = Color(0x7fffffff),
                                            shape = RectangleShape
                                        )
                                        .padding(8.dp, 0.dp, 8.dp, 0.dp)
                                ) {
                                    items(preSendTexts.size) { index ->
                                        val currentText = preSendTexts[index].toString()
                                        Row(
                                            modifier = Modifier
                                                .padding(8.dp, 6.dp)
                                                .background(Color(0xFF6A6A6A)),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = currentText,
                                                style = TextStyle(
                                                    fontSize = 15.sp,
                                                    color = Color(0xFFFFFFFF)
                                                ),
                                                modifier = Modifier
                                                    .padding(10.dp, 0.dp, 6.dp, 0.dp)
                                                    .clickable {
                                                        // toggle edit presending text dialog
                                                        showEditDialog.value = true
                                                    }
                                            )
                                            Icon(
                                                painter = if (isTtsPlaying.value) painterResource(R.drawable.ic_sys_notice) else painterResource(R.drawable.ic_normal_notice),
                                                contentDescription = null,
                                                tint = Color(0xFFE6E6E6),
                                                modifier = Modifier
                                                    .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                    .width(12.dp).height(12.dp)
                                                    .clickable {
                                                        // speak the presending text, or stop speaking it
                                                        if (isTtsPlaying.value) {
                                                            // While speaking, the icon stops the speech player;
                                                            // otherwise it speaks this chip's text through a new
                                                            // player.
                                                            stopTts(isTtsPlaying)
                                                        } else {
                                                            startTtsSpeech(isTtsPlaying, currentText)
                                                        }
                                                    }
                                            )
                                            Icon(
                                                painter = painterResource(R.drawable.ic_record_del),
                                                contentDescription = null,
                                                tint = Color(0xFFE6E6E6),
                                                modifier = Modifier
                                                    .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                    .width(12.dp).height(12.dp)
                                                    .clickable {
                                                        // delete presending text and reset to empty
                                                        preSendTexts.removeAt(index)
                                                        // Removing the entry also clears the stored text, so
                                                        // after a restart initData finds no text and the add
                                                        // prompt shows.
                                                        secretary.preSendText = null
                                                        saveSecretaryInfo()
                                                    }
                                            )
                                        }
                                    }

                                    // Shown only while the list is empty, so the row holds either
                                    // the text chip or the add prompt.
                                    if (preSendTexts.isEmpty()) {
                                        item {
                                            Row(
                                                modifier = Modifier
                                                    .padding(8.dp, 6.dp)
                                                    .background(Color(0xFF6A6A6A))
                                                    .clickable {
                                                        showEditDialog.value = true
                                                    },
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Text(
                                                    text = "点击添加预设文字",
                                                    style = TextStyle(
                                                        fontSize = 15.sp,
                                                        color = Color(0xFFFFFFFF)
                                                    ),
                                                    modifier = Modifier
                                                        .padding(10.dp, 0.dp, 6.dp, 0.dp)
                                                )
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_text_add),
                                                    contentDescription = null,
                                                    tint = Color(0xFFE6E6E6),
                                                    modifier = Modifier
                                                        .padding(0.dp, 0.dp, 6.dp, 0.dp).width(12.dp).height(12.dp)
                                                )
                                            }
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier
                                    .fillMaxWidth()
                                    .height(40.dp))
                                // pre-send voice
                                Text(
                                    text = stringResource(R.string.presending_voice_info),
                                    modifier = Modifier
                                        .height(40.dp)
                                        .fillMaxWidth()
                                        .padding(8.dp, 0.dp, 8.dp, 0.dp),
                                    style = TextStyle(fontSize = 17.sp, color = Color(0xFFFFFFFF))
                                )
                                // One chip per voice: the name selects it, bundled tones get a
                                // preview icon, the custom voice gets a delete icon, and a marker
                                // shows the selected id.
                                LazyRow(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(40.dp)
                                        .border(
                                            width = 1.dp,
                                            color = Color(0x7fffffff),
                                            shape = RectangleShape
                                        )
                                        .padding(8.dp, 0.dp, 8.dp, 0.dp)
                                ) {
                                    items(preSendVoices.size) { index ->
                                        val bean = preSendVoices[index]
                                        Row(
                                            modifier = Modifier
                                                .padding(8.dp, 6.dp)
                                                .background(Color(0xFF6A6A6A)),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = bean.name,
                                                style = TextStyle(
                                                    fontSize = 15.sp,
                                                    color = Color(0xFFFFFFFF)
                                                ),
                                                modifier = Modifier
                                                    .padding(10.dp, 0.dp, 6.dp, 0.dp)
                                                    .clickable {
                                                        // select this voice as the pre-send voice
                                                        selectedVoiceId.intValue = bean.id
                                                        // Selecting stores the whole bean, name and path
                                                        // included, as the pre-send voice, and the marker
                                                        // follows selectedVoiceId.
                                                        secretary.preSendVoice = bean
                                                        saveSecretaryInfo()
                                                    }
                                            )
                                            // The custom voice entry, id 999, gets a delete icon
                                            // instead of a preview icon.
                                            if (bean.id != 999) {
                                                // play or stop the voice of this tone
                                                Icon(
                                                    painter = if (checkedVoiceId.intValue == bean.id && isCheckPlaying.value) painterResource(R.drawable.ic_sys_notice) else painterResource(R.drawable.ic_normal_notice),
                                                    contentDescription = null,
                                                    tint = Color(0xFFE6E6E6),
                                                    modifier = Modifier
                                                        .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                        .width(12.dp).height(12.dp)
                                                        .clickable {
                                                            // Tapping the tone that is playing stops it; tapping
                                                            // another first releases the current player, then
                                                            // records the new id and plays it. For example with
                                                            // tone 2 playing, tapping tone 4 stops 2, sets
                                                            // checkedVoiceId to 4 and starts 4.
                                                            if (isCheckPlaying.value && checkedVoiceId.intValue == bean.id) {
                                                                // stop current voice play
                                                                stopPlayback(isCheckPlaying)
                                                            } else {
                                                                // play new voice
                                                                stopPlayback(isCheckPlaying)
                                                                checkedVoiceId.intValue = bean.id
                                                                playAssetVoice(isCheckPlaying, bean.path)
                                                            }
                                                        }
                                                )
                                            } else {
                                                // delete custom voice and always using default tone
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_record_del),
                                                    contentDescription = null,
                                                    tint = Color(0xFFE6E6E6),
                                                    modifier = Modifier
                                                        .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                        .width(12.dp).height(12.dp)
                                                        .clickable {
                                                            // resetToDefaultVoice deletes the file and reselects
                                                            // tone 0 before the entry leaves the row, and
                                                            // customVoiceAdded is cleared so a later
                                                            // saveCustomVoice adds the entry again.
                                                            resetToDefaultVoice()
                                                            preSendVoices.remove(bean)
                                                            customVoiceAdded = false
                                                        }
                                                )
                                            }
                                            // selected voice icon
                                            Icon(
                                                painter = if (selectedVoiceId.intValue == bean.id) painterResource(R.drawable.login_selfportrait_select) else painterResource(
                                                    R.drawable.login_selfportrait_unselect
                                                ),
                                                contentDescription = null,
                                                tint = Color(0xFFE6E6E6),
                                                modifier = Modifier
                                                    .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                    .width(12.dp).height(12.dp)
                                            )
                                        }
                                    }

                                    // display add custom voice selection in the list
                                    if (!hasCustomVoice.value) {
                                        // Shown only while no custom voice exists, so a second
                                        // custom voice cannot be recorded until the current one is
                                        // deleted.
                                        item {
                                            Row(
                                                modifier = Modifier
                                                    .padding(8.dp, 6.dp)
                                                    .background(Color(0xFF6A6A6A))
                                                    .clickable {
                                                        showRecordDialog.value = true
                                                    },
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Text(
                                                    text = "点击添加自定义语音",
                                                    style = TextStyle(
                                                        fontSize = 15.sp,
                                                        color = Color(0xFFFFFFFF)
                                                    ),
                                                    modifier = Modifier.padding(10.dp, 0.dp, 6.dp, 0.dp)
                                                )
                                                Icon(
                                                    painter = painterResource(R.drawable.ic_record_add),
                                                    contentDescription = null,
                                                    tint = Color(0xFFE6E6E6),
                                                    modifier = Modifier
                                                        .padding(0.dp, 0.dp, 6.dp, 0.dp)
                                                        .width(12.dp).height(12.dp)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // dialog with pre-send text edit
                        if (showEditDialog.value) {
                            // The dialog starts from the bean's stored text, which may be null.
                            EditPreSendingTextDialog(showEditDialog, secretary.preSendText)
                        }
                        // dialog with pre-send voice record
                        if (showRecordDialog.value) {
                            RecordPreSendVoiceDialog(showRecordDialog)
                        }
                    }
                }
            )
        }
    }

    /**
     * Sets the Compose content for the activity; the screen reads Compose state that initData
     * fills afterwards.
     */
    override fun initView() {
        setContent {
            ContentView()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set for the life of this screen and cleared again in onDestroy.
        EvdenexIMApp.getInstance().timeoutFlag = true

        initView()

        // Runs after setContent; the lists and secretaryState it fills are Compose state, so the
        // screen redraws with the loaded values.
        initData()
    }

    /**
     * Loads the stored bean, then fills the two rows: the stored text if non-empty, the six
     * bundled tones with ids 0 to 5, and an id-999 custom entry when the custom file exists.
     */
    override fun initData() {
        val secretaryJson: String? =
            PreferenceProvider
                .getInstance(context)
                .withUser(EvdenexIMApp.getInstance().uid)
                .getString("keySecretaryFunctionInfo", "")
        // The lookup defaults to an empty string, so an empty or missing stored value leaves the
        // default bean in place.
        if (!secretaryJson.isNullOrEmpty()) {
            secretaryState.value = JsonUtil.fromJson(secretaryJson, SecretaryBean::class.java)
        }

        val preSendTextVal = secretaryState.value.preSendText
        if (!preSendTextVal.isNullOrEmpty()) {
            preSendTexts.add(preSendTextVal)
        }
        // The else branches are never taken for i from 0 to 5; Kotlin needs them because when is
        // used as an expression on an Int.
        for (i in 0..5) {
            val voice = PreSendVoiceBean()
            voice.id = i
            voice.name = when (i) {
                0 -> getString(R.string.tone_dingdong)
                1 -> getString(R.string.tone_didi)
                2 -> getString(R.string.tone_dog)
                3 -> getString(R.string.tone_cat)
                4 -> getString(R.string.tone_sheep)
                5 -> getString(R.string.tone_duck)
                else -> ""
            }
            voice.path = when (i) {
                0 -> "sec_tone/sec_dingdong.wav"
                1 -> "sec_tone/sec_didi.wav"
                2 -> "sec_tone/sec_dog.wav"
                3 -> "sec_tone/sec_cat.wav"
                4 -> "sec_tone/sec_sheep.wav"
                5 -> "sec_tone/sec_duck.wav"
                else -> ""
            }
            // Bundled tones are marked fixed; the custom entry is not.
            voice.fixed = true
            preSendVoices.add(voice)
        }
        val customVoiceFile = StorageUtils.getVoicePath("secretary_custom_record_voice")
        val destFile = File(customVoiceFile)
        // hasCustomVoice follows the file on disk, not the bean's stored selection.
        hasCustomVoice.value = destFile.exists()
        if (hasCustomVoice.value) {
            val voice = PreSendVoiceBean()
            voice.id = 999
            voice.name = getString(R.string.custom_voice)
            voice.path = destFile.absolutePath
            voice.fixed = false
            preSendVoices.add(voice)
        }
    }

    /**
     * Stops both players with throwaway flags, since no UI remains to redraw, marks any take as
     * pending so the recorder's end state deletes it, then closes the temp stream.
     */
    override fun onDestroy() {
        super.onDestroy()

        EvdenexIMApp.getInstance().timeoutFlag = false

        stopPlayback(mutableStateOf(false))
        stopTts(mutableStateOf(false))
        // Any take still in progress is stopped and discarded, and its temp file stream is closed.
        setRecordPending(true)
        // Closing and dropping the stream means any chunk that still arrives is not written.
        recordStream?.close()
        recordStream = null
    }
}
