/*
 * Drives the recording screen for a device reached through a BleController, which onCreateView
 * takes from BleManager using the activity's current MAC. Nearly every user action is a raw
 * command code sent through that controller, and replies arrive through modulePlaybackListener,
 * which is registered in onResume and removed in onPause. The bottom record list popup, its search
 * box and its playback bar are built once in setupRecordList. The filter popup is built lazily on
 * first use and keeps its conditions in small holder objects. The playback position is counted
 * locally by a CountDownTimer in 100 ms steps, and the seek bar turns drags into relative seek
 * commands.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.TypedValueCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solrerel.voice.R
import com.solrerel.voice.databinding.DialogSetNoteBinding
import com.solrerel.voice.databinding.FragmentSoundboxRecordBinding
import com.solrerel.voice.databinding.PopupItemRecordListBinding
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.view.DateTimePickerDialog
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import com.solrerel.voice.view.NumberPickerDialog
import com.solrerel.voice.view.VerticalSeekBar
import net.evdenex.app.telphone.core.BleManager
import net.evdenex.app.telphone.core.SongBean
import unnamed.BleController
import unnamed.CommandRequest
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.HexUtils
import unnamed.ToastUtil
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

// 录音页面 Fragment，管理录音、播放、录音列表的显示与控制
@SuppressLint("NotifyDataSetChanged")
class SoundboxRecordFragment : Fragment() {

    companion object

    // 持有者：用于在弹窗回调中修改时间值（毫秒）
    class TimeHolder {
        /**
         * Time in milliseconds. It sits in a mutable box so the popup's lambdas and the picker
         * listener objects can share and update one value.
         */
        var value = 0L
    }
    // 持有者：用于在弹窗回调中修改文本值
    class TextHolder {
        /**
         * Formatted date text, shared the same way between the picker listeners and the click
         * handlers that reopen a picker.
         */
        var value = ""
    }
    // 持有者：用于在弹窗回调中修改整型值
    class IntHolder {
        /**
         * Integer shared between listeners, used for the min/max duration filters and the selected
         * record quality.
         */
        var value = 0
    }

    internal lateinit var mView: FragmentSoundboxRecordBinding
    internal lateinit var mActivity: SoundboxMainActivity
    private val dbManager by lazy { DBManager(mActivity) }
    private var bleManager: BleManager? = null
    internal lateinit var bleController: BleController

    /**
     * One list that is cleared and refilled on each search keystroke, then handed to the adapter.
     */
    private val searchResults by lazy { ArrayList<SongBean>() }
    internal var isRecording = false
    internal var isDeleting = false    // 已删除录音（88 应答后置位）

    /**
     * The adapter gets the fragment itself. selectedSong on it is what the options, delete and
     * note actions work on.
     */
    internal val mAdapter by lazy { SongAdapter(this) }  // 录音列表适配器

    internal var alertDialog: DialogIOSAlert? = null   // iOS 风格弹窗实例
    internal var recordQuality = 1     // 录音质量
    /**
     * Cleared to false whenever a fresh page query is sent. refreshMainListFromFilter clears the
     * lists only while it is true.
     */
    internal var isRefreshing = false   // 是否正在刷新录音列表（用于判断是否清空旧数据）
    internal var hasMoreData = true    // 是否还有更多录音数据可加载

    // 底部弹出式录音列表
    internal var listPopup: PopupWindow? = null

    private lateinit var rvRecordList: RecyclerView
    internal lateinit var refreshLayout: SmartRefreshLayout

    internal lateinit var clMediaControl: ConstraintLayout   // 媒体控制区域（底部播放条）
    internal lateinit var tvRecordName: TextView
    private lateinit var tvStartTime: TextView              // 当前播放时间
    private lateinit var tvEndTime: TextView                // 总时长显示
    private lateinit var sbRecordProgress: SeekBar          // 录音进度条
    internal lateinit var sbVolume: VerticalSeekBar         // 音量滑块
    internal lateinit var ivPlayState: ImageView            // 播放/暂停按钮
    private lateinit var ivVolume: ImageView                // 音量图标按钮
    internal lateinit var llVolume: LinearLayout            // 音量控制面板

    /**
     * Built on first showFilterPopup, so layoutInflater and bleController must be ready by then.
     * Filter choices then stay in the same popup until the fragment is gone.
     */
    private val filterPopup: PopupWindow by lazy { genPopupWindow() }

    /**
     * Runs on the main looper. Message 101 is scheduled 3000 ms after the volume panel is opened
     * or adjusted, and removed when the user closes the panel or starts dragging.
     */
    internal val mainHandler by lazy { VolumeHideHandler(this, Looper.getMainLooper()) }

    // 模块回调
    val modulePlaybackListener by lazy { PlaybackListener(this) }

    /**
     * Holds at most one timer. setCountdownRunning cancels the old one before it creates a new
     * one.
     */
    private var countDownTimer: CountDownTimer? = null
    internal var lastSeekMs: Long = 0L
    internal var totalDurationMs = 0              // 当前播放录音总时长（毫秒）
    internal var currentPositionMs = 0            // 当前播放位置（毫秒）
    internal var isSeeking = false                // 是否正在拖动进度条
    private var progressHud: KProgressHUD? = null

    /**
     * 发送查询相关蓝牙命令
     */
    fun postResetSongsQueryTips() {
        // Sends all four queries as one async batch: codes 83, 93 and 8 with no payload, and code
        // 6 with a single zero byte. onResume calls it 200 ms after it registers the listener.
        bleController.sendCommandsAsync(
            CommandRequest(83, null),
            CommandRequest(93, null),
            CommandRequest(8, null),
            CommandRequest(6, byteArrayOf(0x00))
        )
    }

    /**
     * 创建录音筛选弹窗，用于按时间和时长过滤录音
     */
    private fun genPopupWindow(): PopupWindow {
        // The default begin and end match the pickers' own bounds. An unchecked condition
        // therefore still adds the full 2000–2120 span to the query.
        val beginDateTime = TimeHolder().apply { value = DateUtils.parseDate("2000-01-01 00:00", "yyyy-MM-dd HH:mm") }
        val beginQueryString = TextHolder().apply { value = "" }
        val endDateTime = TimeHolder().apply { value = DateUtils.parseDate("2120-12-31 23:59", "yyyy-MM-dd HH:mm") }
        val endQueryString = TextHolder().apply { value = "" }
        val minDuration = IntHolder()
        val maxDuration = IntHolder()
        // 6000 matches the upper bound given to both duration pickers, so an unchecked max means
        // no upper limit in practice.
        maxDuration.value = 60 * 100

        val itemBinding = PopupItemRecordSearchBinding.inflate(layoutInflater)
        // Focusable, so touches outside dismiss the popup and the keyword field can take input.
        val popupWindow = PopupWindow(itemBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Checking the box opens a picker and passes it the holders and binding. Unchecking hides
        // the shown time and resets both holders to the defaults above.
        itemBinding.cbBeginTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                val dialog = DateTimePickerDialog(mActivity, "2000-01-01 00:00", "2120-12-31 23:59")
                dialog.setTitle(getString(R.string.begin_time))
                dialog.setPositiveListener(StartTimeListener(beginDateTime, itemBinding, endDateTime, beginQueryString))
                dialog.setDefaultDateTime(DateUtils.getCurrentTimeString("yyyy-MM-dd"))
            } else {
                itemBinding.tvBeginTime.visibility = View.INVISIBLE
                itemBinding.tvBeginTime.text = null
                beginDateTime.value = DateUtils.parseDate("2000-01-01 00:00", "yyyy-MM-dd HH:mm")
                beginQueryString.value = ""
            }
        }
        // Tapping the time already shown reopens the picker with the current text as default and
        // uses the silent listener variant.
        itemBinding.tvBeginTime.setOnClickListener {
            val dialog = DateTimePickerDialog(mActivity, "2000-01-01 00:00", "2120-12-31 23:59")
            dialog.setTitle(getString(R.string.begin_time))
            dialog.setPositiveListener(StartTimeSilentListener(beginDateTime, itemBinding, endDateTime, beginQueryString))
            dialog.setDefaultDateTime(beginQueryString.value)
        }
        itemBinding.cbEndTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // When a begin time is set, it becomes the earliest end time the picker allows.
                // Otherwise the global lower bound is used.
                val minStart = if (itemBinding.cbBeginTime.isChecked) beginQueryString.value else "2000-01-01 00:00"
                val dialog = DateTimePickerDialog(mActivity, minStart, "2120-12-31 23:59")
                dialog.setTitle(getString(R.string.end_time))
                dialog.setPositiveListener(EndTimeListener(endDateTime, endQueryString, itemBinding))
                dialog.setDefaultDateTime(
                    if (itemBinding.cbBeginTime.isChecked) beginQueryString.value else DateUtils.getCurrentTimeString("yyyy-MM-dd")
                )
            } else {
                itemBinding.tvEndTime.visibility = View.INVISIBLE
                itemBinding.tvEndTime.text = null
                endDateTime.value = DateUtils.parseDate("2120-12-31 23:59", "yyyy-MM-dd HH:mm")
                endQueryString.value = ""
            }
        }
        itemBinding.tvEndTime.setOnClickListener {
            val minStart = if (itemBinding.cbBeginTime.isChecked) beginQueryString.value else "2000-01-01 00:00"
            val dialog = DateTimePickerDialog(mActivity, minStart, "2120-12-31 23:59")
            dialog.setTitle(getString(R.string.end_time))
            dialog.setPositiveListener(EndTimeSilentListener(endDateTime, endQueryString, itemBinding))
            dialog.setDefaultDateTime(endQueryString.value)
        }
        // Same pattern for the minimum duration. The picker range is 0..6000, and unchecking
        // resets the value to 0.
        itemBinding.cbRecordMinTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                val dialog = NumberPickerDialog(mActivity, 0, 60 * 100)
                dialog.setPickerTitle(getString(R.string.min_recording_duration))
                dialog.setPickListener(VolumeSliderListener(minDuration, itemBinding, maxDuration))
                dialog.setValue(0)
            } else {
                itemBinding.tvRecordMinTime.visibility = View.INVISIBLE
                itemBinding.tvRecordMinTime.text = ""
                minDuration.value = 0
            }
        }
        itemBinding.tvRecordMinTime.setOnClickListener {
            val dialog = NumberPickerDialog(mActivity, 0, 60 * 100)
            dialog.setPickerTitle(getString(R.string.min_recording_duration))
            dialog.setPickListener(VolumeSliderSilentListener(minDuration, itemBinding, maxDuration))
            dialog.setValue(minDuration.value)
        }
        itemBinding.cbRecordMaxTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // The max picker starts at the current minimum, so a max below the chosen min
                // cannot be picked here.
                val minMax = minDuration.value
                val dialog = NumberPickerDialog(mActivity, minMax, 60 * 100)
                dialog.setPickerTitle(getString(R.string.max_recording_duration))
                dialog.setPickListener(DurationListener(maxDuration, itemBinding))
                dialog.setValue(minDuration.value)
            } else {
                itemBinding.tvRecordMaxTime.visibility = View.INVISIBLE
                itemBinding.tvRecordMaxTime.text = ""
                maxDuration.value = 60 * 100
            }
        }
        itemBinding.tvRecordMaxTime.setOnClickListener {
            val minMax = minDuration.value
            val dialog = NumberPickerDialog(mActivity, minMax, 60 * 100)
            dialog.setPickerTitle(getString(R.string.max_recording_duration))
            dialog.setPickListener(DurationSilentListener(maxDuration, itemBinding))
            dialog.setValue(maxDuration.value)
        }
        // At least one box must be checked. Otherwise a toast is shown and nothing is sent.
        itemBinding.btnSearch.setOnClickListener {
            val isCbBeginTime = itemBinding.cbBeginTime.isChecked
            val isCeEndTime = itemBinding.cbEndTime.isChecked
            val isCbMinTime = itemBinding.cbRecordMinTime.isChecked
            val isCbMaxTime = itemBinding.cbRecordMaxTime.isChecked
            val isCbContainKeyword = itemBinding.cbKeyword.isChecked
            if (!isCbBeginTime && !isCeEndTime && !isCbMinTime && !isCbMaxTime && !isCbContainKeyword) {
                ToastUtil.showToast(mActivity, R.string.plz_select_one_query_conditions)
                return@setOnClickListener
            }
            // Payload text is begin (14 digits), min (4), end (14), max (4), then the keyword.
            // With no dates or durations set this gives 20000101000000 0000 21201231235900 6000
            // before the keyword, and that text is passed to HexUtils.hexStringToBytes.
            val beginTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(beginDateTime.value)
            val minDurationStr = String.format(Locale.ROOT, "%04d", minDuration.value)
            val endTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(endDateTime.value)
            val maxDurationStr = String.format(Locale.ROOT, "%04d", maxDuration.value)
            val keyword = if (isCbContainKeyword) itemBinding.etKeyword.text.toString() else ""
            val queryData = HexUtils.hexStringToBytes(beginTime + minDurationStr + endTime + maxDurationStr + keyword)
            // Three fixed header bytes come first, then the converted query bytes copied in from
            // offset 3.
            val cmdData = ByteArray(queryData.size + 3)
            cmdData[0] = 0x08
            cmdData[1] = 0x02
            cmdData[2] = 0x01
            System.arraycopy(queryData, 0, cmdData, 3, queryData.size)
            // Only when the send succeeds does the code clear the cached and shown lists, close
            // the popup, re-enable load-more and show the loading HUD.
            val sendResult = bleController.sendRawCommand(0x54, *cmdData)
            if (sendResult) {
                if (bleController.songList != null) {
                    bleController.songList.clear()
                }
                mAdapter.updateData(null)
                popupWindow.dismiss()
                refreshLayout.setNoMoreData(false)
                showLoading()
            }
        }
        return popupWindow
    }

    // ==================== 录音回放控制 ====================

    private fun showLoading() {
        try {
            if (progressHud != null && progressHud!!.isShowing()) {
                return
            }
            progressHud = KProgressHUD.create(mActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.common_loading))
                .setCancellable(true).setAnimationSpeed(2).show()
        } catch (_: Exception) {
        }
    }

    /**
     * Hides the HUD only if one is showing and ignores any failure, so calling it twice is
     * harmless.
     */
    internal fun dismissLoading() {
        try {
            if (progressHud != null && progressHud!!.isShowing()) {
                progressHud!!.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 设置当前播放录音的总时长，并更新时间显示
     * @param durationMs 总时长（毫秒）
     */
    fun setRecordProgressDisplay(durationMs: Int) {
        // Also stores the duration for the progress math. For example, 125000 ms becomes 125 s and
        // shows as "02:05". Passing 0 resets the total, which turns off seek-bar updates in
        // updateStartTimeDisplay.
        totalDurationMs = durationMs
        val durationSec = durationMs / 1000
        tvEndTime.text = String.format(Locale.getDefault(), "%02d:%02d", durationSec / 60, durationSec % 60)
    }

    /**
     * 更新当前播放进度时间显示
     * @param currentMs 当前播放位置（毫秒）
     */
    fun updateStartTimeDisplay(currentMs: Int) {
        // Progress is a percentage of the total. For example, 30000 of 120000 ms gives 25. The
        // total > 0 guard avoids dividing by zero, and the time text still updates either way.
        if (totalDurationMs > 0) sbRecordProgress.progress = (currentMs * 1.0 / totalDurationMs * 100).toInt()
        val currentSec = currentMs / 1000
        tvStartTime.text = String.format(Locale.getDefault(), "%02d:%02d", currentSec / 60, currentSec % 60)
    }

    /**
     * 根据音量值更新音量图标显示
     * 音量分级：0=静音，1-5=低，6-10=中，11-15=高
     * @param volume 音量值
     */
    fun updateVolumeIcon(volume: Int) {
        // Only 0..15 are mapped. Any other value leaves the current icon unchanged.
        when {
            volume == 0 -> ivVolume.setImageResource(R.drawable.volume_mute)
            volume in 1..5 -> ivVolume.setImageResource(R.drawable.volume_1)
            volume in 6..10 -> ivVolume.setImageResource(R.drawable.volume_2)
            volume in 11..15 -> ivVolume.setImageResource(R.drawable.volume_3)
        }
    }

    /**
     * 弹出录音操作选项菜单（擦除/编辑备注）
     */
    fun showRecordOptions() {
        // Without erase or note support, the menu is not shown at all.
        if (!bleController.bleAbility.isErase() && !bleController.bleAbility.isNote()) return
        val alertDialog = DialogIOSAlert(mActivity)
        val operationList = resources.getStringArray(R.array.record_options)
        val contentView = LinearLayout(mActivity).apply {
            orientation = LinearLayout.VERTICAL
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            setBackgroundColor(Color.WHITE)
        }
        // Each entry is added only when the device reports that ability. Erase uses entry 0 of
        // record_options and note uses entry 1.
        if (bleController.bleAbility.isErase()) {
            val opAddOsd = TextView(mActivity).apply {
                text = operationList[0]
                gravity = Gravity.CENTER
                height = TypedValueCompat.dpToPx(50f, resources.displayMetrics).toInt()
                textSize = 16f
                setBackgroundResource(R.drawable.common_bg_white_has_divider_2)
                setOnClickListener { onEraseOption(alertDialog) }
            }
            contentView.addView(opAddOsd)
        }
        if (bleController.bleAbility.isNote()) {
            val opZkToUart = TextView(mActivity).apply {
                text = operationList[1]
                gravity = Gravity.CENTER
                height = TypedValueCompat.dpToPx(50f, resources.displayMetrics).toInt()
                textSize = 16f
                setBackgroundResource(R.drawable.common_bg_white_has_divider)
                setOnClickListener { onNoteOption(alertDialog) }
            }
            contentView.addView(opZkToUart)
        }
        // The title is the selected song's singer field, which showNoteDialog fills and sends as
        // the note text.
        val song = mAdapter.selectedSong
        alertDialog.setTitleText(song?.singer)
        alertDialog.setCustomContentView(contentView)
        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton(getString(R.string.common_cancel), null)
        alertDialog.showDialog()
    }

    /**
     * 点击"擦除"选项
     */
    private fun onEraseOption(alertDialog: DialogIOSAlert) {
        alertDialog.dismiss()
        deleteSelectedSong()
    }

    /**
     * 点击"编辑备注"选项
     */
    private fun onNoteOption(alertDialog: DialogIOSAlert) {
        alertDialog.dismiss()
        showNoteDialog(2)
    }

    /**
     * 删除当前选中的录音
     * 如果正在播放该录音，则不允许删除
     */
    private fun deleteSelectedSong() {
        // Requires a selected song; the !! throws if none is set. Deleting is refused only when
        // this is the current song and playMode is 1.
        val song = mAdapter.selectedSong!!
        val songIndex = song.id
        if (songIndex == bleController.songIndex) {
            if (bleController.playMode == 1) {
                Snackbar.make(listPopup!!.contentView, R.string.current_recording_is_playing_cant_delete, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        DialogIOSAlert(mActivity).setTitleText(getString(R.string.str_warm_prompt_txt))
            .setMessageText(getString(R.string.delete_record_file))
            .setPositiveButton(getString(R.string.common_cancel), null).setNegativeButton(getString(R.string.common_delete),
                View.OnClickListener {
                    // The index goes out as two little-endian bytes. For example, 300 becomes
                    // 0x2C, 0x01, and bits above 16 are dropped.
                    val songIndexBytes = byteArrayOf(songIndex.toByte(), (songIndex shr 8).toByte())
                    bleController.sendRawCommand(0x58, songIndexBytes[0], songIndexBytes[1])
                }).showDialog()
    }

    /**
     * 显示保存/编辑备注对话框
     * @param action 1=保存，2=编辑
     */
    fun showNoteDialog(action: Int) {
        // Unlike delete, editing the current song is refused whatever the play mode is.
        if (action == 2) {
            val song = mAdapter.selectedSong!!
            val curSongIndex = song.id
            if (curSongIndex == bleController.songIndex) {
                Snackbar.make(listPopup!!.contentView, R.string.current_recording_cant_edit_note, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        // In both modes a selected song must exist.
        val song = mAdapter.selectedSong!!
        val noteBinding = DialogSetNoteBinding.inflate(layoutInflater)
        // Touching the dialog background hides the keyboard. It returns false so the touch still
        // goes on as normal.
        noteBinding.root.setOnTouchListener(View.OnTouchListener { v: View, _ ->
            if (v is EditText) return@OnTouchListener false
            CommonUtils.hideKeyboard(noteBinding.etUser)
            return@OnTouchListener false
        })
        // The note length is capped at 60 characters when the device supports notes and at 5
        // otherwise. The cap drives both the input filter and the counter.
        val maxNum: Int
        if (!bleController.bleAbility.isNote()) {
            noteBinding.tvNoteDeviceName.visibility = View.GONE
            maxNum = 5
        } else {
            noteBinding.tvNoteDeviceName.visibility = View.VISIBLE
            maxNum = 60
        }
        noteBinding.tvTextCount.text = String.format("%d/$maxNum", 0)
        noteBinding.etUser.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxNum))
        noteBinding.etUser.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Rewrites the counter on every change, such as "12/60".
                noteBinding.tvTextCount.text = "${s.toString().length}/$maxNum"
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        noteBinding.tvNoteSongName.text = song.songName
        noteBinding.etUser.setText(song.singer)
        noteBinding.etUser.setHint(R.string.add_remark)
        val alertDialog = DialogIOSAlert(mActivity)
        alertDialog.setCancelable(false)
        alertDialog.setTitleText(getString(if (action == 1) R.string.save_file else R.string.edit_file))
        // In save mode (action 1), Cancel drops the selected song from the cached list, clears the
        // selection and sends 0x59. In edit mode it only hides the keyboard.
        alertDialog.setPositiveButton(getString(R.string.common_cancel), View.OnClickListener {
            CommonUtils.hideKeyboard(noteBinding.etUser)
            if (action == 1) {
                bleController.songList.remove(mAdapter.selectedSong)
                mAdapter.selectedSong = null
                bleController.sendRawCommand(0x59)
            }
        })
        // The payload is the two little-endian index bytes followed by the converted note text,
        // sent with code 0x56.
        alertDialog.setNegativeButton(getString(R.string.common_confirm), View.OnClickListener {
            CommonUtils.hideKeyboard(noteBinding.etUser)
            val songIndex = song.id
            val singerName = noteBinding.etUser.text.toString()
            val songIndexBytes = byteArrayOf(songIndex.toByte(), (songIndex shr 8).toByte())
            val singerNameHexBytes = HexUtils.hexStringToBytes(singerName)
            val finalCmdData = ByteArray(2 + singerNameHexBytes.size)
            System.arraycopy(songIndexBytes, 0, finalCmdData, 0, 2)
            System.arraycopy(singerNameHexBytes, 0, finalCmdData, 2, singerNameHexBytes.size)
            bleController.sendRawCommand(0x56, *finalCmdData)
        })
        alertDialog.setCustomContentView(noteBinding.root)
        alertDialog.showDialog()
        // Kept in the field so other code in the fragment can reach the dialog while it is open.
        this.alertDialog = alertDialog
    }

    /**
     * 显示录音质量设置对话框
     */
    fun showRecordQualityDialog() {
        val mColor = 0xFFDFDFDF.toInt()
        // Radio button ids equal their array index, so the quality value is used directly as the
        // id to check.
        val checkedSpeed = IntHolder().apply { value = recordQuality }
        val llContainer = RadioGroup(mActivity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundColor(Color.WHITE)
        }
        val radioParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = DensityUtils.dp2px(mActivity, 16f)
        }
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.common_divider_height)
        val dividerParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight)
        val radioPadding = DensityUtils.dp2px(mActivity, 12f)
        val listSpeedText = resources.getStringArray(R.array.record_quality)
        // A divider is added before each radio button, so the group alternates divider, button,
        // divider, button.
        for (i in listSpeedText.indices) {
            val divider = View(mActivity).apply {
                layoutParams = dividerParams
                setBackgroundColor(mColor)
            }
            llContainer.addView(divider)
            val rb = RadioButton(mActivity).apply {
                id = i
                layoutParams = radioParams
                setPadding(radioPadding, radioPadding, radioPadding, radioPadding)
                text = listSpeedText[i]
                textSize = 18f
            }
            llContainer.addView(rb)
        }
        llContainer.check(checkedSpeed.value)
        val alertDialog = DialogIOSAlert(mActivity)
        alertDialog.setTitleText(getString(R.string.set_record_quality))
        alertDialog.setCustomContentView(llContainer)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(getString(R.string.common_cancel), null)
        alertDialog.setNegativeButton(getString(R.string.common_confirm), View.OnClickListener {
            // Confirm sends the checked id as a single byte with code 0x5c. Cancel sends nothing.
            checkedSpeed.value = llContainer.checkedRadioButtonId
            bleController.sendRawCommand(0x5c, checkedSpeed.value.toByte())
        })
        alertDialog.showDialog()
    }

    /**
     * 设置录音倒计时状态（用于本地模拟播放进度）
     * @param state true=开始倒计时，false=停止倒计时
     */
    internal fun setCountdownRunning(state: Boolean) {
        // Reset on each call, so onFinish can tell whether this timer ever advanced the position.
        var countDownStarted = false
        if (state) {
            countDownTimer?.cancel()
            // Counts only the part still left to play. For example, a total of 120000 and a
            // position of 30000 give a 90000 ms timer.
            val countDownTimerStartTime = (totalDurationMs - currentPositionMs).toLong()
            countDownTimer = object : CountDownTimer(countDownTimerStartTime, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    // While the user is dragging, ticks do not advance the position, though the
                    // timer itself keeps running.
                    if (!isSeeking) {
                        currentPositionMs += 100
                        updateStartTimeDisplay(currentPositionMs)
                        // 计时已实际走动
                        countDownStarted = true
                    }
                }

                override fun onFinish() {
                    updateStartTimeDisplay(0)
                    setRecordProgressDisplay(0)
                    // Playback counts as at its end when the list is empty or the device's current
                    // index is the last shown item.
                    val lastSong = mAdapter.data.lastOrNull()
                    val isEnd = when {
                        lastSong == null -> true
                        bleController.songIndex == lastSong.id -> true
                        else -> false
                    }
                    // Stop (0x07 with 0) is sent and the bar hidden only if at least one tick
                    // advanced. Then the current index, song index and title are cleared so the
                    // adapter redraws with nothing selected.
                    if (countDownStarted && isEnd) {
                        bleController.sendRawCommand(0x07, 0.toByte())
                        clMediaControl.visibility = View.GONE
                        bleController.currentIndex = -1
                        bleController.songIndex = -1
                        bleController.songTitle = ""
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }.start()
        } else {
            countDownTimer?.cancel()
        }
    }

    /**
     * 刷新状态下清空录音列表
     */
    fun refreshMainListFromFilter() {
        // Clears the cached device list and the adapter only while a refresh is marked as in
        // progress.
        if (isRefreshing) {
            bleController.songList?.clear()
            mAdapter.clear()
        }
    }

    /**
     * With leftIconType 1 the left icon closes the activity; otherwise it opens the drawer. The
     * right icon opens the quality dialog.
     */
    private fun showLeftNavAction(button: NavView.NavButton) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            if (mActivity.leftIconType == 1) {
                mActivity.finish()
            } else {
                mActivity.openDrawer()
            }
        } else if (button == NavView.NavButton.RightBtnIcon) {
            showRecordQualityDialog()
        }
    }

    /**
     * 点击录音按钮：开始或停止录音
     * @param toDo 1=开始录音，其他=停止录音
     */
    private fun onRecordButtonClick(toDo: Int) {
        // Start sends 0x50 and animates the GIF. Stop sends 0x51 on category 8 devices, 0x52 on
        // others, and sets the same drawable as a still image.
        if (toDo == 1) {
            bleController.sendRawCommand(0x50)
            Glide.with(mActivity).asGif().load(R.drawable.gif_recording).into(mView.ivRecordBg)
        } else {
            if (bleController.bleAbility.category == 8) {
                bleController.sendRawCommand(0x51)
            } else {
                bleController.sendRawCommand(0x52)
            }
            mView.ivRecordBg.setImageResource(R.drawable.gif_recording)
        }
        // The button stays disabled after either action until other code turns it back on.
        mView.record.isEnabled = false
    }

    private fun onStopRecordClick() {
        bleController.sendRawCommand(0x51)
    }

    /**
     * A cached list is shown as it is. Otherwise the first page is requested (bytes 0,0,20,0 as
     * two little-endian 16-bit values) and the HUD is shown. The popup opens either way.
     */
    private fun onListClick() {
        if (!bleController.songList.isNullOrEmpty()) {
            mAdapter.updateData(bleController.songList)
        } else {
            // 查询录音列表第一页
            val cmdResult = bleController.sendRawCommand(0x03, 0, 0, 20, 0)
            if (cmdResult) {
                isRefreshing = false
                refreshLayout.setNoMoreData(false)
                hasMoreData = false
                showLoading()
            }
        }
        listPopup!!.showAtLocation(mView.root, Gravity.CENTER, 0, 0)
    }

    private fun showFilterPopup() {
        filterPopup.showAsDropDown(mView.titleBar, 0, 0)
    }

    /**
     * 创建底部录音列表弹窗及其播放控制
     */
    fun setupRecordList() {
        val itemBinding = PopupItemRecordListBinding.inflate(layoutInflater)
        // Close only dismisses the popup. Its views and state stay alive for the next open.
        itemBinding.tvClose.setOnClickListener { listPopup!!.dismiss() }
        rvRecordList = itemBinding.rvRecordList
        refreshLayout = itemBinding.refreshLayout
        // Pull-to-refresh requests the first page again and empties the cached and shown lists
        // only if the send succeeds.
        refreshLayout.setOnRefreshListener {
            if (bleController.sendRawCommand(0x03, 0, 0, 20, 0)) {
                isRefreshing = false
                bleController.songList?.clear()
                mAdapter.clear()
                showLoading()
            }
            // The refresh spinner stops at once, and the loading HUD covers the wait for data.
            refreshLayout.finishRefresh()
        }
        refreshLayout.setOnLoadMoreListener {
            val songs = bleController.songList
            // The next page starts after the last cached id. For example, last id 19 requests
            // 20..39 as bytes 20,0,39,0. With an empty list, lastId -1 requests 0..19.
            val lastId = if ((songs?.size ?: 0) > 0) songs!!.last().id else -1
            val start = lastId + 1
            val end = lastId + 20
            if (bleController.sendRawCommand(0x03, start.toByte(), (start shr 8).toByte(), end.toByte(), (end shr 8).toByte())) {
                refreshLayout.setNoMoreData(false)
                hasMoreData = false
                showLoading()
            }
            refreshLayout.finishLoadMore()
        }
        itemBinding.rvRecordList.addItemDecoration(DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL))
        itemBinding.rvRecordList.adapter = mAdapter
        // Filters the cached device list on song name or singer, ignoring case. Empty text
        // restores the full list and hides the clear icon. With no cached songs, typing has no
        // effect.
        itemBinding.etSearchMusic.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val songs = bleController.songList
                if (!songs.isNullOrEmpty()) {
                    if (!s.isNullOrEmpty()) {
                        itemBinding.ivClear.visibility = View.VISIBLE
                        searchResults.clear()
                        for (song in songs) {
                            if (song.songName.contains(s, true) || song.singer.contains(s, true)) {
                                searchResults.add(song)
                            }
                        }
                        mAdapter.updateData(searchResults)
                        return
                    }
                    itemBinding.ivClear.visibility = View.GONE
                    mAdapter.updateData(songs)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // Clearing the text fires the watcher with empty input, which restores the full list.
        itemBinding.ivClear.setOnClickListener { itemBinding.etSearchMusic.text!!.clear() }
        // The icon is only hidden. The click listener below is still set.
        if (!bleController.bleAbility.isSearch()) {
            itemBinding.ivSearch.visibility = View.GONE
        }
        itemBinding.ivSearch.setOnClickListener { showFilterPopup() }
        clMediaControl = itemBinding.clMediaControl
        tvRecordName = itemBinding.tvRecordName
        sbRecordProgress = itemBinding.seekBarSongProgress
        tvStartTime = itemBinding.tvSongStartTime
        tvEndTime = itemBinding.tvSongEndTime
        sbVolume = itemBinding.sbVolume
        ivPlayState = itemBinding.ivPlayState
        ivVolume = itemBinding.ivVolume
        llVolume = itemBinding.llVolumeControl
        // Opening the panel loads the controller's current volume and schedules message 101.
        // Closing it cancels the pending message.
        ivVolume.setOnClickListener {
            llVolume.visibility = if (llVolume.visibility == View.VISIBLE) {
                mainHandler.removeMessages(101)
                View.GONE
            } else {
                mainHandler.sendEmptyMessageDelayed(101, 3000L)
                sbVolume.progress = bleController.selectedValue
                View.VISIBLE
            }
        }
        // fromUser is saved here because onStopTrackingTouch does not get it. Only a user drag
        // sends 0x05 with 0 and the level byte, and reschedules message 101.
        sbVolume.setOnSeekBarChangeListener(object : VerticalSeekBar.SeekListener {
            var fromUser = false

            override fun onStartTrackingTouch(bar: VerticalSeekBar?) {
                mainHandler.removeMessages(101)
            }

            override fun onProgressChanged(bar: VerticalSeekBar?, progress: Int, fromUser: Boolean) {
                updateVolumeIcon(progress)
                this.fromUser = fromUser
            }

            override fun onStopTrackingTouch(bar: VerticalSeekBar?) {
                if (fromUser) {
                    mainHandler.sendEmptyMessageDelayed(101, 3000L)
                    bleController.sendRawCommand(0x05, 0, bar!!.progress.toByte())
                }
            }
        })
        // Turns a drag into a relative seek, measured from the progress before the drag started.
        sbRecordProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var lastProgress = 0
            var touchStartTime = 0L

            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Previews the target time during a drag. For example, 25 on a 120000 ms total
                    // shows 00:30.
                    updateStartTimeDisplay((progress / 100.0 * totalDurationMs).toInt())
                }
                // Frozen while seeking, so it keeps the pre-drag value that the delta is measured
                // from.
                if (!isSeeking) {
                    lastProgress = progress
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                touchStartTime = System.currentTimeMillis()
                isSeeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                isSeeking = false
                val touchDuration = (System.currentTimeMillis() - touchStartTime).toInt()
                // Delta is the progress change as a share of the total. From 20 to 50 on a 200000
                // ms total it is 60000 ms.
                val deltaMs = ((bar!!.progress - lastProgress) / 100.0 * totalDurationMs).toInt()
                lastProgress = bar.progress
                // The local position jumps by the same delta, so a running countdown goes on from
                // the new place.
                currentPositionMs += deltaMs
                if (deltaMs > 0) {
                    // When playing, the time spent dragging is taken off a forward seek. For
                    // example, 60000 ms with a 1500 ms touch gives 58 s. Direction byte 0 is
                    // forward, and seconds go out as two little-endian bytes.
                    val seconds = abs((if (bleController.playMode == 1) deltaMs - touchDuration else deltaMs) / 1000)
                    bleController.sendRawCommand(0x1d, 0, seconds.toByte(), (seconds shr 8).toByte())
                } else {
                    // A zero or negative delta goes out with direction byte 1. For example, -60000
                    // plus 1500 gives 58 s; integer division cuts toward zero.
                    val seconds = abs((if (bleController.playMode == 1) deltaMs + touchDuration else deltaMs) / 1000)
                    bleController.sendRawCommand(0x1d, 1, seconds.toByte(), (seconds shr 8).toByte())
                }
            }
        })
        // Previous and next send 0x11 with 0 or 1, stop the local timer and reset both time
        // displays to zero.
        itemBinding.ivPrevious.setOnClickListener {
            bleController.sendRawCommand(0x11, 0)
            setCountdownRunning(false)
            updateStartTimeDisplay(0)
            setRecordProgressDisplay(0)
        }
        itemBinding.ivNext.setOnClickListener {
            bleController.sendRawCommand(0x11, 1)
            setCountdownRunning(false)
            updateStartTimeDisplay(0)
            setRecordProgressDisplay(0)
        }
        // Toggles pause or play with 0x07. playMode changes only when the send succeeds.
        ivPlayState.setOnClickListener {
            if (bleController.playMode == 1) {
                if (bleController.sendRawCommand(0x07, 0)) {
                    bleController.playMode = 0
                }
            } else {
                if (bleController.sendRawCommand(0x07, 1)) {
                    bleController.playMode = 1
                }
            }
        }
        // Full-screen and focusable. The transparent background set below covers the whole window.
        val popupWindow = PopupWindow(itemBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        listPopup = popupWindow
        listPopup!!.setBackgroundDrawable(ColorDrawable(0))
        listPopup!!.isOutsideTouchable = false
        listPopup!!.animationStyle = R.style.Animations_BottomPush
    }

    private fun setupBottomRecordBar() {
        // The left icon is chosen by leftIconType to match what showLeftNavAction does on tap.
        if (mActivity.leftIconType == 1) {
            mView.titleBar.setLeftIcon(R.drawable.nav_back_icon)
        } else {
            mView.titleBar.setLeftIcon(R.drawable.nav_menu_icon)
        }
        mView.titleBar.setOnNavListener { button -> showLeftNavAction(button) }
        // Category 8 devices get no quality icon and no separate play button, and the record
        // button shows a stop icon.
        if (bleController.bleAbility.category == 8) {
            mView.titleBar.setShowRightIcon(false)
            mView.play.visibility = View.GONE
            mView.record.setIcon(R.drawable.ic_record_stop)
        }
        // Record, play and list all start disabled. Other code must enable them once the device is
        // ready.
        mView.record.isEnabled = false
        mView.record.setColor(-0xfe7800)
        mView.record.setOnRecordButtonClickListener { toDo -> onRecordButtonClick(toDo) }
        mView.play.isEnabled = false
        mView.play.setOnClickListener { onStopRecordClick() }
        // Builds the list popup and binds clMediaControl here, so onPause can use them safely.
        setupRecordList()
        mView.list.isEnabled = false
        mView.list.setOnClickListener { onListClick() }
    }

    /**
     * Order matters: bleController must be set before setupBottomRecordBar, which reads its
     * abilities. songIndex and title are reset so no song starts out as current.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = FragmentSoundboxRecordBinding.inflate(inflater)
        mActivity = activity as SoundboxMainActivity
        bleManager = BleManager.getInstance(mActivity)
        bleController = bleManager!!.getOrCreateBleController(mActivity.currentMac)
        bleController.songIndex = -1
        bleController.songTitle = ""
        setupBottomRecordBar()
        return mView.root
    }

    /**
     * Closes the list popup, stops listening for device data, hides the playback bar and stops the
     * local timer, so nothing updates while the screen is in the background.
     */
    override fun onPause() {
        super.onPause()
        // 关闭弹窗
        listPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // 取消回调
        bleManager?.removeDataListener(modulePlaybackListener)
        // 隐藏播放条
        clMediaControl.visibility = View.GONE
        // 取消倒计时
        setCountdownRunning(false)
    }

    // 按钮状态初始化
    override fun onResume() {
        // Disables the buttons again and registers the listener first, so replies to the delayed
        // query batch are received.
        super.onResume()
        mView.record.isEnabled = false
        mView.play.isEnabled = false
        mView.list.isEnabled = false
        bleManager!!.addDataListener(modulePlaybackListener)
        // 延迟发送查询命令
        mainHandler.postDelayed({ postResetSongsQueryTips() }, 200)
    }
}
