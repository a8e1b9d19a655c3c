/*
 * Lets the user pick a date range, loads one chat's stored messages in that range, shows them in a
 * message list, plays their voice messages one after another, and exports selected voice messages
 * to a WAV file. The date popup builds a range from two picker dialogs and hands it to
 * startRecordQuery, which runs a MessageLoadTask on a single background thread and posts the built
 * MessageBeans back to the adapter. Clicking a voice item starts a VoiceMessagePlayer, whose
 * events drive proximity-sensor, speaker, screen-on and auto-advance handling. Export mode
 * switches the adapter to checkboxes and voice-only rows, collects selections in selectedMessages,
 * and writes the export on an IO executor.
 */
package com.solrerel.voice.module.speaker.chat

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import com.kaopiz.kprogresshud.KProgressHUD
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityFindChatRecordBinding
import com.solrerel.voice.databinding.PopupItemFindChatRecordBinding
import com.solrerel.voice.entity.AccountBean
import com.solrerel.voice.entity.GroupMemberBean
import com.solrerel.voice.entity.MessageBean
import com.solrerel.voice.entity.EvdenexMsgBean
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.network.NetWorkerService
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.view.DateTimePickerDialog
import com.solrerel.voice.view.NavView
import net.evdenex.imui.msglist.commons.ImageLoader
import net.evdenex.imui.msglist.commons.models.IMessage
import net.evdenex.imui.msglist.messages.MsgListAdapter
import net.evdenex.imui.msglist.messages.ViewHolderController
import unnamed.AppExecutors
import unnamed.AudioExporter
import unnamed.AudioFocusUtil
import unnamed.TimeUtils
import unnamed.ImageItem
import unnamed.GlideImageLoader
import unnamed.ImageViewer
import unnamed.IconResolver
import unnamed.JsonUtils
import com.bumptech.glide.request.transition.Transition
import unnamed.ProximityScreenHelper
import unnamed.ToastUtil
import com.bumptech.glide.request.target.BitmapImageViewTarget
import unnamed.VoiceMessagePlayer
import unnamed.VoicePlayerManager
import unnamed.DateUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FindChatRecordActivity : BaseSwipeBackActivity() {
    /**
     * Both extras are read once on first access; they default to -1 when the activity was started
     * without the companion's startActivity.
     */
    val sessionId: Long by lazy { intent.getLongExtra("id", -1) }
    val chatType: Int by lazy { intent.getIntExtra("type", -1) }

    private val dbManager: DBManager by lazy { DBManager(context) }
    /**
     * One thread, so a new load task queued by startRecordQuery runs only after any earlier one
     * has finished.
     */
    val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * The load task currently queued or running; kept so it can be cancelled by a new query, the
     * progress HUD or the back key.
     */
    private var loadTask: MessageLoadTask? = null
    private var voicePlayer: VoiceMessagePlayer? = null
    /**
     * The message last passed to playVoiceMessage; the playback event handlers use it to find the
     * next voice item and to reset the view holder state.
     */
    private var currentMessage: MessageBean? = null
    /**
     * True while the proximity sensor reports the phone at the ear; it forces earpiece output when
     * playback starts.
     */
    private var nearEar = false
    /**
     * Non-null only while the proximity listener is registered, so registerProximitySensor cannot
     * register twice.
     */
    private var sensorManager: SensorManager? = null

    val binding: ActivityFindChatRecordBinding by lazy { ActivityFindChatRecordBinding.inflate(layoutInflater) }
    /**
     * Messages ticked in export mode; AudioExporter reads this list when exporting.
     */
    val selectedMessages: ArrayList<MessageBean> by lazy { arrayListOf() }
    /**
     * Kept index-aligned with imageItems so that indexOf on a session id gives the matching
     * image's position for the viewer.
     */
    private val imageSessionIds: ArrayList<String> by lazy { arrayListOf() }
    private val imageItems: ArrayList<ImageItem> by lazy { arrayListOf() }

    val promptDialog: AlertDialog by lazy {
        AlertDialog.Builder(context).create()
            .apply {
                setCanceledOnTouchOutside(false)
                setTitle(R.string.str_warm_prompt_txt)
                // The positive button has an empty handler, so it only closes the dialog.
                setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.str_confirm)) { _, _ ->
                }
            }

    }
    /**
     * Built on first use, which queries the earliest and latest timestamps of this chat from the
     * database.
     */
    val datePopup: PopupWindow by lazy { createDatePopup() }
    private val adapter: MsgListAdapter<MessageBean> by lazy { createMsgAdapter() }
    val imageLoader: MessageImageLoader by lazy { MessageImageLoader(this) }
    val progressHud: KProgressHUD by lazy {
        KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(2)
    }


    companion object {
        /**
         * Entry point; the keys "id" and "type" are the ones the lazy sessionId and chatType read
         * back.
         */
        fun startActivity(context: Context, id: Long, type: Int) {
            val starter = Intent(context, FindChatRecordActivity::class.java)
            starter.putExtra("id", id)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setBackPressEnabled(true)
        initViews()
        initExtra()
    }

    /**
     * A reading of 0.0 is treated as near the ear. Earpiece switching happens only when the
     * speaker-mode preference is on (default true); the screen is turned off or on either way. The
     * else branch acts only on the transition away from near, so repeated far readings do nothing.
     */
    private val proximityListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val speakerMode =
                AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true)
            if (event.values[0] == 0.0f) {
                nearEar = true
                if (speakerMode) {
                    AudioFocusUtil.setSpeaker(context, false)
                    voicePlayer?.setUseEarpiece(true)
                }
                ProximityScreenHelper.turnScreenOff(
                    context
                )
            } else if (isNearEar()) {
                nearEar = false
                if (speakerMode) {
                    AudioFocusUtil.setSpeaker(context, true)
                    voicePlayer?.setUseEarpiece(false)
                }
                ProximityScreenHelper.turnScreenOn(
                    context
                )
            }
        }

        override fun onAccuracyChanged(
            sensor: Sensor, accuracy: Int,
        ) {
        }
    }

    /**
     * Leaving the screen stops any running voice message.
     */
    override fun onPause() {
        super.onPause()
        stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }


    /**
     * In export mode the back action only leaves export mode; otherwise it cancels loading, stops
     * the executor and closes.
     */
    override fun handleBackPressed() {
        if (adapter.isShowCheckBox) {
            setExportMode(false)
        } else {
            loadTask?.cancel()
            executor.shutdown()
            finish()
        }
    }


    fun initExtra() {
    }

    /**
     * The popup is shown from a posted runnable so the nav view used as its anchor is laid out and
     * attached before showAsDropDown runs.
     */
    fun initViews() {
        binding.navView.setOnNavListener { action -> onNavAction(action) }
        binding.messageList.setAdapter(adapter, false)
        binding.exportText.setOnClickListener { onExportClick(it) }
        binding.selectAllCheck.setOnClickListener { onSelectAllClick(it) }
        binding.contentLayout.post { showDatePopupLater() }
    }

    /**
     * Clicks go to onMessageClick, checkbox changes to onMessageSelected; the empty string is
     * passed as the adapter's first argument.
     */
    private fun Activity.createMsgAdapter(): MsgListAdapter<MessageBean> {
        val adapter = MsgListAdapter<MessageBean>("", imageLoader)
        adapter.setOnMsgClickListener { bean -> onMessageClick(adapter, bean) }
        adapter.setOnSelectedMessageListener { bean, selected -> onMessageSelected(adapter, bean, selected) }
        return adapter
    }

    /**
     * The two holders of each kind are shared by the click handlers and the picker listeners, so a
     * pick in one dialog is seen by the other and by the search button. A TimeHolder value of 0
     * means not yet picked. The start bound is formatted with "HH:00", so it shows only the hour
     * of the earliest message, while the end bound keeps its minutes.
     */
    private fun createDatePopup(): PopupWindow {
        val popupBinding = PopupItemFindChatRecordBinding.inflate(layoutInflater)
        val popup = PopupWindow(popupBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val startTimeMs = dbManager.getChatDao().getEarliestTimestamp(sessionId, chatType)
        val endTimeMs = dbManager.getChatDao().getLatestTimestamp(sessionId, chatType)
        val startVisible = DateUtils.format(startTimeMs, "yyyy-MM-dd HH:00")
        val endVisible = DateUtils.format(endTimeMs, "yyyy-MM-dd HH:mm")
        val startTime = TimeHolder()
        val startTxt = TextHolder().apply { a = "" }
        val endTime = TimeHolder()
        val endTxt = TextHolder().apply { a = "" }
        popupBinding.tvStartDate.setOnClickListener {
            onBeginTimeClick(startVisible, endVisible, startTime, endTime, popupBinding, startTxt)
        }
        popupBinding.tvEndDate.setOnClickListener {
            onEndTimeClick(startTime, startTxt, startVisible, endVisible, endTime, endTxt, popupBinding, endTimeMs)
        }
        popupBinding.btnSearch.setOnClickListener { onDateRangeConfirmed(popup, startTxt, endTxt, startTime, endTime) }
        return popup
    }

    private fun onBeginTimeClick(
        startVisible: String, endVisible: String, startTime: TimeHolder, endTime: TimeHolder,
        popupBinding: PopupItemFindChatRecordBinding, startTxt: TextHolder,
    ) {
        DateTimePickerDialog(context, startVisible, endVisible)
            .setTitle(getString(R.string.begin_time))
            .setOnDateSelectListener(BeginTimePickListener(startTime, endTime, popupBinding, startTxt))
            .setCancelableOutside(false)
            .show(startVisible)
    }

    /**
     * The picker's lower bound is the picked start text once a start time exists, otherwise the
     * earliest message time; the dialog opens on the picked start, or on the latest message time
     * when no start text exists yet.
     */
    private fun onEndTimeClick(
        startTime: TimeHolder, startTxt: TextHolder, startVisible: String, endVisible: String,
        endTime: TimeHolder, endTxt: TextHolder, popupBinding: PopupItemFindChatRecordBinding, endTimeMs: Long,
    ) {
        // the end time can not be earlier than a picked start time
        val dialog = DateTimePickerDialog(context, if (startTime.a > 0) startTxt.a else startVisible, endVisible)
            .setTitle(getString(R.string.end_time))
            .setOnDateSelectListener(EndTimePickListener(endTime, endTxt, popupBinding, startTime))
            .setCancelableOutside(false)
        val shownStart = startTxt.a
        dialog.show(if (shownStart.isNullOrEmpty()) DateUtils.format(endTimeMs, "yyyy-MM-dd HH:mm") else shownStart)
    }

    /**
     * The picked texts become the nav title, and the raw millisecond values are the query bounds.
     */
    private fun onDateRangeConfirmed(
        popup: PopupWindow, startTxt: TextHolder, endTxt: TextHolder, startTime: TimeHolder, endTime: TimeHolder,
    ) {
        popup.dismiss()
        binding.navView.setNavTitle(getString(R.string.find_chat_find_date, startTxt.a, endTxt.a))
        startRecordQuery(startTime.a, endTime.a)
    }

    /**
     * Export mode shows checkboxes and only voice messages; the export button stays disabled until
     * something is ticked. Leaving export mode unticks select-all and empties selectedMessages.
     */
    fun setExportMode(show: Boolean) {
        adapter.setShowCheckBox(show)
        adapter.setOnlyShowVoiceMessage(show)
        binding.exportText.text = if (show) {
            binding.selectAllCheck.visibility = View.VISIBLE
            binding.exportText.isEnabled = false
            getString(R.string.find_chat_click_on_the_export, 0)
        } else {
            binding.selectAllCheck.isChecked = false
            binding.selectAllCheck.visibility = View.GONE
            binding.exportText.isEnabled = true
            selectedMessages.clear()
            getString(R.string.find_chat_export_voice_message)
        }
    }

    fun showExportSucceed(wavName: String) {
        promptDialog.setMessage(getString(R.string.find_chat_export_voice_succeed, "/Music/Solrerel/$wavName"))
        promptDialog.show()
    }

    /**
     * Type 1 is the loading label and can be cancelled, which cancels the load task; type 2 is the
     * exporting label and cannot be cancelled. Any other type only reshows the HUD with its last
     * label. Exceptions from showing are swallowed.
     */
    fun showProgressHud(type: Int) {
        try {
            if (type == 1) {
                progressHud.setLabel(getString(R.string.find_chat_finding)).setCancellable { dialogInterface -> onProgressDismissed(dialogInterface) }
            } else if (type == 2) {
                progressHud.setLabel(getString(R.string.find_chat_exporting)).setCancellable(false)
            }

            if (!progressHud.isShowing()) {
                progressHud.show()
            }

        } catch (_: Exception) {
        }
    }

    private fun onProgressDismissed(dialogInterface: DialogInterface) {
        loadTask?.cancel()
    }

    fun showDatePopup() {
        datePopup.showAsDropDown(binding.navView, 0, 0)
    }

    private fun showDatePopupLater() {
        showDatePopup()
    }

    /**
     * Resets everything tied to the previous result before queuing a new load: playback, export
     * mode, the image lists that the task refills, and the adapter rows. The old task is flagged
     * cancelled so it skips posting results if it has not yet reached its check.
     */
    fun startRecordQuery(startTime: Long, endTime: Long) {
        stopPlayback()
        setExportMode(false)
        imageSessionIds.clear()
        imageItems.clear()
        adapter.clear()
        showProgressHud(1)
        loadTask?.cancel()
        loadTask = MessageLoadTask(startTime, endTime)
        executor.execute(loadTask)
    }

    /**
     * The export runs on the shared IO executor while the non-cancellable HUD blocks the screen.
     */
    fun startExport() {
        showProgressHud(2)

        AppExecutors.getInstance().ioExecutor().execute {
            exportVoiceFiles(this)
        }
    }

    private fun dismissProgressHud() {
        try {
            if (this.progressHud.isShowing()) {
                this.progressHud.dismiss()
            }

        } catch (_: Exception) {
        }
    }


    /**
     * Clears the near-ear state and restores audio routing when speaker output is off; the
     * listener is removed only if it was registered.
     */
    fun unregisterProximitySensor() {
        nearEar = false
        if (!AudioFocusUtil.isSpeaker(context)) {
            AudioFocusUtil.restore(this)
        }
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(proximityListener)
            sensorManager = null
            ProximityScreenHelper.release()
        }
    }

    /**
     * Registers only when the auto-switch preference is on and audio is not already on the
     * speaker. If the device has no proximity sensor, the manager is still stored but nothing is
     * registered.
     */
    fun registerProximitySensor() {
        if (!AppPrefs.getCurrentUserPrefs().getBoolean("keyAutoSwitchHandsetMode")) {
            return
        }
        if (AudioFocusUtil.isSpeaker(context)) {
            return
        }
        if (this.sensorManager == null) {
            val manager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            this.sensorManager = manager
            val proximitySensor: Sensor? = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            if (proximitySensor != null) {
                manager.registerListener(this.proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    private fun onNavAction(action: NavView.NavButton?) {
        when {
            NavView.NavButton.LeftBtnIcon === action -> onBackPressedDispatcher.onBackPressed()
            NavView.NavButton.RightBtnIcon === action -> showDatePopup()
        }


    }

    /**
     * First click enters export mode; later clicks start the export only when the view holder
     * controller reports at least one selected id.
     */
    private fun onExportClick(view: View?) {
        if (adapter.isShowCheckBox) {
            val selectedMessageSessionIds = ViewHolderController.getInstance().getSelectedMessageSessionIds()
            if (selectedMessageSessionIds == null || selectedMessageSessionIds.isEmpty()) {
                return
            }
            startExport()
        } else {
            setExportMode(true)
        }
    }

    /**
     * The checkbox is toggled here by hand, and selectedMessages is cleared before the adapter
     * re-selects or unselects every row. When unchecking, the button text is reset to a count of
     * 0.
     */
    private fun onSelectAllClick(view: View?) {
        binding.selectAllCheck.toggle()
        selectedMessages.clear()
        val selected: Boolean = if (this.binding.selectAllCheck.isChecked) {
            true
        } else {
            binding.exportText.text = getString(R.string.find_chat_click_on_the_export, 0)
            false
        }
        adapter.selectAll(selected)
    }

    /**
     * Types 9/10 open the location screen with the message text, and 16/17 read "idStr" from the
     * JSON text and open that user's profile. Types 5, 6, 18 and 19 fall through to voice
     * playback, and every other type returns true without action. Playback is refused, returning
     * false, while the player manager reports busy.
     */
    private fun onMessageClick(
        adapter: MsgListAdapter<MessageBean>,
        bean: MessageBean,
    ): Boolean {
        when (bean.type) {
            5, 6 -> {}
            9, 10 -> {
                LocationActivity.LAUNCHER.startByLocation(
                    this,
                    bean.text
                )

                return true
            }

            16, 17 -> {
                val json = JsonUtils.parseObject(
                    bean.text
                )
                val userId: Long = json.getLong("idStr")
                FriendInfoActivity.openFriendInfo(context as Activity, userId)


                return true
            }

            18, 19 -> {
            }

            else -> return true
        }
        if (VoicePlayerManager.getInstance().isBusy()) {
            return false
        }

        adapter.setCurPlayVoiceMsgId(bean.sessionId)
        playVoiceMessage(bean)

        return true
    }

    /**
     * The count shown and the select-all state come from the view holder controller's selected
     * ids, not from selectedMessages. Select-all is checked only when that count equals the
     * adapter's item count.
     */
    private fun onMessageSelected(
        adapter: MsgListAdapter<MessageBean>,
        bean: MessageBean,
        selected: Boolean,
    ) {
        if (selected) {
            selectedMessages.add(bean)
        } else {
            selectedMessages.remove(bean)
        }
        val selectedSize = ViewHolderController.getInstance().selectedMessageSessionIds.size
        binding.exportText.text = getString(R.string.find_chat_click_on_the_export, selectedSize)
        binding.exportText.isEnabled = selectedSize > 0
        binding.selectAllCheck.isChecked = selectedSize == adapter.itemCount
    }

    /**
     * Received voice or voice-mail messages not yet listened to are marked listened in the
     * database and announced by broadcast. For chat type 1, a listened flag is also sent when the
     * message is voice mail or was received offline.
     */
    private fun playVoiceMessage(bean: MessageBean) {
        if (bean.type == IMessage.MessageType.RECEIVE_VOICE.ordinal || bean.type == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal) {
            if (bean.messageStatus != IMessage.MessageStatus.RECEIVE_LISTENED) {
                dbManager.getChatDao().updateMessageStatus(bean.sessionId, IMessage.MessageStatus.RECEIVE_LISTENED.ordinal)
                if (chatType == 1 &&
                    (bean.type == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal || bean.isOffline)
                ) {
                    MessageSender.sendListenedFlag(this.sessionId, bean.sessionId)
                }

                val intent = Intent("net.evdenex.im.update_msg_status")
                intent.putExtra("sessionId", bean.sessionId)
                sendBroadcast(intent)
            }
        }

        currentMessage = bean
        // Clicking the message that is already marked as last played stops it instead of
        // restarting it.
        if (ViewHolderController.getInstance().lastMsgId == bean.sessionId) {
            voicePlayer?.let { if (it.isPlaying()) it.stop() }
            adapter.setCurPlayVoiceMsgId("")
            AudioFocusUtil.abandonFocus(this)
            return
        }
        voicePlayer?.let { if (it.isPlaying()) it.stop() }

        // A new player is created per message; the old one has been stopped first so two never
        // play together.
        val player = VoiceMessagePlayer(bean.mediaFilePath)
        voicePlayer = player
        voicePlayer?.setOnEventListener(object : VoiceMessagePlayer.OnPlayListener() {
            override fun onEvent(player: VoiceMessagePlayer, tag: Long) {
                // Player events are forwarded to the main thread because onPlayEvent changes views
                // and the adapter.
                runOnUiThread { onPlayEvent(tag, player) }
            }

            override fun onPlayStarted(player: VoiceMessagePlayer) {
                setKeepScreenOnAsync(true)
                registerProximitySensor()
                AudioFocusUtil.requestFocus(context)
                EvdenexIMApp.getInstance().setLoginFlag(true)
            }
        })
        // Speaker output is used only when the speaker-mode preference is on and the phone is not
        // at the ear; for example, preference true and nearEar true routes audio to the earpiece.
        val keepSpeaker =
            AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true)
        AudioFocusUtil.setSpeaker(context, keepSpeaker && !nearEar)
        player.startPlayback(true, keepSpeaker && !nearEar)

    }

    /**
     * Tag -3 stops the player and resets the playing state; -2 does the same and shows a
     * file-not-found toast; -1 only releases the screen lock and sensor. Other tags act only when
     * the player's state is 2, which leads to the search for the next voice item.
     */
    private fun onPlayEvent(tag: Long, player: VoiceMessagePlayer) {
        when (tag.toInt()) {
            -3 -> {
                setKeepScreenOnAsync(false)
                unregisterProximitySensor()
                if (player.isPlaying()) {
                    player.stop()
                }
                adapter.setCurPlayVoiceMsgId("")
                ViewHolderController.getInstance().notifyAnimStop()
                val vc = ViewHolderController.getInstance()
                vc.setLastMsgId("", currentMessage!!.type == IMessage.MessageType.SEND_VOICE.ordinal)
                AudioFocusUtil.abandonFocus(context)
            }

            -2 -> {
                setKeepScreenOnAsync(false)
                unregisterProximitySensor()
                ToastUtil.show(context, R.string.str_file_not_exist)
                adapter.setCurPlayVoiceMsgId("")
                ViewHolderController.getInstance().notifyAnimStop()
                val vc = ViewHolderController.getInstance()
                vc.setLastMsgId("", currentMessage!!.type == IMessage.MessageType.SEND_VOICE.ordinal)
            }

            -1 -> {
                setKeepScreenOnAsync(false)
                unregisterProximitySensor()
            }

            else -> {
                if (player.state == 2) {
                    adapter.setCurPlayVoiceMsgId("")
                    ViewHolderController.getInstance().notifyAnimStop()
                    val vc = ViewHolderController.getInstance()
                    vc.setLastMsgId("", currentMessage!!.type == IMessage.MessageType.SEND_VOICE.ordinal)
                    EvdenexIMApp.getInstance().setLoginFlag(false)
                    // While NetWorkerService reports sending voice, auto-advance is skipped and
                    // the screen and sensor are released.
                    if (NetWorkerService.getInstance().isSendingVoice) {
                        setKeepScreenOnAsync(false)
                        unregisterProximitySensor()
                        return
                    }
                    // look for the next voice message to play on
                    val currentVisibleIndex = adapter.getMessagePositionById(currentMessage!!.sessionId) + 1
                    var index = currentVisibleIndex
                    while (index < adapter.itemCount &&
                        (adapter.getItemViewType(index) != 6 && adapter.getItemViewType(index) != 7)
                    ) {
                        index += 1
                    }

                    if (index < adapter.itemCount) {
                        val nextMessage = adapter.getMessageList()[index] as MessageBean?
                        adapter.setCurPlayVoiceMsgId(nextMessage!!.sessionId)
                        adapter.notifyItemChanged(index)
                        playVoiceMessage(nextMessage)

                        val vc2 = ViewHolderController.getInstance()
                        vc2.setLastMsgId(
                            nextMessage.sessionId, currentMessage!!.type == IMessage.MessageType.SEND_VOICE.ordinal ||
                                    currentMessage!!.type == IMessage.MessageType.SEND_VOICE_MAIL.ordinal
                        )
                        return
                    }
                    // No later voice row exists, so the chain ends and screen, sensor and audio
                    // focus are released.
                    setKeepScreenOnAsync(false)
                    unregisterProximitySensor()
                    AudioFocusUtil.abandonFocus(context)
                }
            }
        }

    }

    /**
     * Acts only while something is playing, so calling it with no player or a finished one does
     * nothing.
     */
    private fun stopPlayback() {
        if (voicePlayer != null && voicePlayer!!.isPlaying()) {
            voicePlayer!!.stop()
            adapter.setCurPlayVoiceMsgId("")
            ViewHolderController.getInstance().notifyAnimStop()
            val vc = ViewHolderController.getInstance()
            vc.setLastMsgId("", currentMessage!!.type == IMessage.MessageType.SEND_VOICE.ordinal)
        }

    }

    private fun isNearEar(): Boolean {
        return nearEar
    }

    fun setKeepScreenOnAsync(keepOn: Boolean) {
        runOnUiThread { applyKeepScreenOn(keepOn) }
    }

    private fun applyKeepScreenOn(keepOn: Boolean) {
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * The file name is the current time formatted to seconds plus ".wav"; the result is posted
     * back to the main thread.
     */
    private fun exportVoiceFiles(activity: FindChatRecordActivity) {
        val wavName = "${DateUtils.formatNow("yyyy-MM-dd_HH:mm:ss")}.wav"
        val success = AudioExporter().export(activity.selectedMessages, wavName)
        activity.runOnUiThread { onExportFinished(activity, success, wavName) }
    }

    /**
     * On success export mode is left, which also clears the selection; on failure the selection is
     * kept so the user can retry.
     */
    private fun onExportFinished(
        activity: FindChatRecordActivity,
        success: Boolean,
        wavName: String,
    ) {
        activity.dismissProgressHud()
        if (success) {
            activity.setExportMode(false)
            activity.showExportSucceed(wavName)
        } else {
            ToastUtil.show(activity.context, R.string.find_chat_export_failed)
        }
    }

    /**
     * Glide target for one message image that sizes the view to a 100 dp square while loading or
     * on failure and to a computed thumbnail size once the bitmap arrives.
     */
    inner class ImageLoadTarget(
        private val imageView: ImageView,
        private val activity: FindChatRecordActivity,
        private val sessionId: String,
        private val type: Int,
        private val imgUrl: String,
    ) : BitmapImageViewTarget(imageView) {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?,
        ) {
            // The thumbnail size is computed on the work executor, and the view is then updated
            // back on the main thread.
            AppExecutors.getInstance().workExecutor().execute {
                scaleBitmapAndShow(resource, activity, imageView, sessionId, type, imgUrl)
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            val params = this.imageView.layoutParams
            params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, this.activity.context.resources.displayMetrics).toInt()
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, this.activity.context.resources.displayMetrics).toInt()
            this.imageView.layoutParams = params
            super.onLoadFailed(errorDrawable)
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            var params = this.imageView.layoutParams
            params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, this.activity.context.resources.displayMetrics).toInt()
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, this.activity.context.resources.displayMetrics).toInt()
            this.imageView.layoutParams = params
            imageView.setImageDrawable(placeholder)
        }

        private fun scaleBitmapAndShow(
            bitmap: Bitmap,
            activity: FindChatRecordActivity,
            imageView: ImageView,
            sessionId: String,
            type: Int,
            imgUrl: String,
        ) {
            val scaleSize = GlideImageLoader.computeThumbnailSize(bitmap)
            activity.runOnUiThread {
                showScaledBitmap(scaleSize, imageView, activity, bitmap, sessionId, type, imgUrl)
            }
        }

        private fun showScaledBitmap(
            scaleSize: Size?,
            imageView: ImageView,
            activity: FindChatRecordActivity,
            bitmap: Bitmap,
            sessionId: String,
            type: Int,
            imgUrl: String,
        ) {
            // The computed width and height are taken as dp and converted to pixels; when no size
            // is returned the view keeps its current layout size.
            if (scaleSize != null) {
                val params = imageView.layoutParams
                params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleSize.width.toFloat(), activity.context.resources.displayMetrics).toInt()
                params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleSize.height.toFloat(), activity.context.resources.displayMetrics).toInt()
                imageView.layoutParams = params
            }
            imageView.setImageBitmap(bitmap)
            imageView.setOnClickListener {
                openImageViewer(activity, sessionId, imageView, type, imgUrl, it)
            }
        }

        /**
         * When the loaded range contains images, the viewer opens on the full list at this image's
         * position; otherwise it shows only this image.
         */
        private fun openImageViewer(
            activity: FindChatRecordActivity,
            sessionId: String,
            imageView: ImageView,
            type: Int,
            imgUrl: String,
            view: View?,
        ) {
            if (activity.imageItems.isNotEmpty()) {
                ImageViewer.show(activity.context, activity.imageItems, activity.imageSessionIds.indexOf(sessionId), imageView)
            } else {
                val items = ArrayList<ImageItem>()
                items.add(ImageItem(type, imgUrl, sessionId))
                ImageViewer.show(activity.context, items, 0, imageView)
            }

        }
    }

    inner class MessageImageLoader(val activity: FindChatRecordActivity) : ImageLoader {

        override fun loadAvatarImage(
            imageView: ImageView,
            avatarUrl: String,
        ) {
            GlideImageLoader.loadImage(context, avatarUrl, imageView)
        }

        override fun loadImage(
            imageView: ImageView,
            sessionId: String,
            imgUrl: String,
        ) {
            // The view's tags must be set by the list before loading: a Boolean under
            // R.drawable.ic_fire and an Int under R.id.iv_picture. When the Boolean is true,
            // nothing is loaded.
            val isSending = imageView.getTag(R.drawable.ic_fire) as Boolean
            val type = imageView.getTag(R.id.iv_picture) as Int

            if (isSending) {
                return
            }
            GlideImageLoader.fetchImageWithDefaults(context, imgUrl, sessionId, ImageLoadTarget(imageView, activity, sessionId, type, imgUrl))

        }

        override fun loadVideo(
            imageCover: ImageView,
            filePath: String,
        ) {
        }

        override fun loadMapImage(
            imageView: ImageView,
            taker: String,
        ) {
            GlideImageLoader.loadImage(context, taker, imageView)
        }
    }

    /**
     * Runs on the single-thread executor. The cancel flag is checked once, right after the
     * database query; after that point the task always posts its result.
     */
    inner class MessageLoadTask(val startTime: Long, val endTime: Long) : Runnable {
        private var cancelled = false

        override fun run() {
            try {
                val beanList: List<EvdenexMsgBean>? = dbManager.getChatDao().getMessagesInTimeRange(sessionId, chatType, startTime, endTime) as List<EvdenexMsgBean>?
                if (cancelled) {
                    return
                }

                // The flag becomes true on the first sent or received voice message and decides
                // whether the export bar is shown.
                val showExportLayout = FlagHolder()
                val messages = arrayListOf<MessageBean>()
                if (!beanList.isNullOrEmpty()) {
                    val bean: AccountBean = EvdenexIMApp.getInstance().account
                    for (i in beanList.indices) {
                        beanList[i]
                            .let { bean1 ->
                                if (showExportLayout.a == false &&
                                    ((bean1.messagetype == IMessage.MessageType.SEND_VOICE.ordinal) ||
                                            (bean1.messagetype == IMessage.MessageType.RECEIVE_VOICE.ordinal))
                                ) {
                                    showExportLayout.a = true
                                }
                                val mb = MessageBean(bean1.text, bean1.messagetype)
                                // Messages from the logged-in account use the account's name and
                                // icon with the chat as target. Otherwise chat type 1 takes the
                                // peer from the user table, and any other type looks up the group
                                // member.
                                if (bean1.sourceid == bean.uidLong) {
                                    mb.setUserInfo(UserBean(bean.uidLong, bean.nickName, bean.icon))
                                    mb.setToUser(UserBean(sessionId, "", ""))

                                } else {
                                    if (chatType == 1) {
                                        val userBean = dbManager.userDao.getUserBean(sessionId)
                                        mb.setUserInfo(UserBean(sessionId, userBean.name, userBean.avatar))
                                        mb.setToUser(UserBean(bean.uidLong, "", ""))

                                    } else {
                                        val groupMemberBean: GroupMemberBean? = dbManager.groupMemberDao.getGroupMemberBean(sessionId, bean1.sourceid)
                                        if (groupMemberBean == null) {
                                            // A sender no longer in the group falls back to the
                                            // name and avatar stored on the message itself.
                                            mb.setUserInfo(UserBean(bean1.sourceid, bean1.iuser_displayname, bean1.iuser_avatarfilepath))
                                        } else {
                                            val contactBean = dbManager.userDao.getUserBean(bean1.sourceid, true)
                                            // A friend alias, when set and non-empty, wins over
                                            // the member's group nickname.
                                            var tmpNickName = contactBean?.userFriend?.aliasName
                                            if (tmpNickName == null || tmpNickName == "") {
                                                tmpNickName = groupMemberBean.nickName
                                            }

                                            mb.setUserInfo(UserBean(groupMemberBean.userId, tmpNickName, IconResolver.resolve(groupMemberBean.icon)))
                                        }
                                        mb.setToUser(UserBean(sessionId, "", ""))

                                    }
                                }
                                // The stored status is used as an index into the MessageStatus
                                // ordinals.
                                mb.setMessageStatus(IMessage.MessageStatus.values()[bean1.messagestatus])

                                mb.setMediaFilePath(bean1.mediaFilePath)
                                mb.setDuration(bean1.duration)
                                mb.setOffline(bean1.isOffline())
                                mb.setSessionId(bean1.sessionid)
                                mb.setTargetType(bean1.targettype)
                                // the time is only shown when three minutes or more passed since the previous message
                                var showTime = TimeUtils.formatChatTime(bean1.timestamp.toLong())
                                // Integer minutes since the previous message; for example, a gap
                                // of 120000 ms gives 2, which hides the time, while 180000 ms
                                // gives 3 and shows it. The first message always shows its time.
                                if (i - 1 >= 0) {
                                    val previousBeanList = beanList.get(i - 1)
                                    val remain = ((bean1.timestamp - previousBeanList.timestamp) / 60000)
                                    if (remain < 3) {
                                        showTime = ""
                                    }
                                }
                                mb.setTimestamp(bean1.timestamp.toLong())
                                mb.setTimeString(showTime)
                                messages.add(mb)
                                // Payload types 51 and 7 are added to the viewer lists as
                                // ImageItem kinds 1 and 2; these lists are filled on this
                                // background thread.
                                if (bean1.payloadtype == 51) {
                                    imageSessionIds.add(mb.sessionId)
                                    imageItems.add(ImageItem(1, mb.text, mb.sessionId))
                                }
                                if (bean1.payloadtype == 7) {
                                    imageSessionIds.add(mb.sessionId)
                                    imageItems.add(ImageItem(2, mb.text, mb.sessionId))
                                }
                            }
                    }
                }

                val activity = this@FindChatRecordActivity
                activity.runOnUiThread { updateViews(activity, messages, showExportLayout) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows the not-found tip for an empty result, shows the export bar only when a voice
         * message was found, appends the rows and hides the HUD.
         */
        private fun updateViews(
            activity: FindChatRecordActivity,
            messages: ArrayList<MessageBean>,
            showExportLayout: FlagHolder,
        ) {
            activity.binding.notFoundTipText.visibility = if ((messages.isEmpty())) View.VISIBLE else View.GONE
            activity.binding.exportLayout.visibility = if (showExportLayout.a) View.VISIBLE else View.GONE
            activity.adapter.addToEnd(messages)
            activity.dismissProgressHud()
        }

        fun cancel() {
            cancelled = true
        }
    }

    /**
     * Mutable boxes so that lambdas and listener objects can share and update one value; a
     * TimeHolder value of 0 means not picked.
     */
    inner class TimeHolder {
        var a: Long = 0
    }

    inner class TextHolder {
        var a: String? = null
    }

    inner class FlagHolder {
        var a: Boolean = false
    }

    inner class BeginTimePickListener(
        private val startTime: TimeHolder, private val endTime: TimeHolder,
        val binding: PopupItemFindChatRecordBinding, val startTxt: TextHolder,
    ) : DateTimePickerDialog.OnDateSelectListener {

        /**
         * A start later than the current end clears the end, which disables the search button
         * until a new end is picked.
         */
        override fun onDateSelected(t: Long) {
            startTime.a = t
            if (startTime.a > endTime.a) {
                endTime.a = 0
                binding.tvEndDate.text = ""
            }
            startTxt.a = DateUtils.format(startTime.a, "yyyy-MM-dd HH:mm")
            binding.tvStartDate.text = startTxt.a
            binding.btnSearch.isEnabled = (startTime.a > 0 && endTime.a > 0)
        }

        override fun cancel() {
        }
    }

    inner class EndTimePickListener(
        private val endTime: TimeHolder, private val endTxt: TextHolder,
        private val binding: PopupItemFindChatRecordBinding, private val startTime: TimeHolder,
    ) : DateTimePickerDialog.OnDateSelectListener {

        /**
         * Adds one hour minus 1 ms so the range covers the whole picked hour; for example, a pick
         * of 10:00:00.000 becomes 10:59:59.999 and is displayed as "10:00". Search is enabled once
         * both times are above 0.
         */
        override fun onDateSelected(
            t: Long,
        ) {
            var endTime = t
            // the end time covers the whole picked hour
            endTime += 60 * 60 * 1000 - 1
            this.endTime.a = endTime
            endTxt.a = DateUtils.format(this.endTime.a, "yyyy-MM-dd HH:00")
            binding.tvEndDate.text = endTxt.a
            binding.btnSearch.isEnabled = (startTime.a > 0 && this.endTime.a > 0)
        }

        override fun cancel() {
        }
    }
}
