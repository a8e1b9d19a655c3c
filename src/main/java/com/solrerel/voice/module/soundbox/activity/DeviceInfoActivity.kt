/*
 * Shows one of two screens, chosen by an intent extra: a read-only device information view, or an
 * editable radar sensing settings form that is saved to the server in one request. setupViews
 * picks which container is visible and wires up the controls. setupObservers then starts the
 * matching network load and, for the radar form, binds each MutableLiveData field to the views
 * that show it. Server data, picker dialogs and activity results all write into those LiveData
 * fields, the observers repaint the rows, and saveSettings reads the same fields back to build the
 * request. lastMode holds the mode last loaded or saved, so a save can tell whether alarm defense
 * was switched on or off and notify the chosen contacts.
 */
package com.solrerel.voice.module.soundbox.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData

import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.ActivityDeviceInfoBinding
import com.solrerel.voice.entity.DeviceRadarInfo
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.account.management.SubAccountActivity
import com.solrerel.voice.module.sos.SosSelectFriendActivity
import com.solrerel.voice.module.speaker.user.EditNicknameActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.Payload
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.view.CustomNumberPicker
import com.solrerel.voice.view.DatePickerView
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import com.solrerel.voice.view.WeekSelectorView
import com.solrerel.voice.view.bubbleseekbar.BubbleSeekBar

import java.util.HashMap
import java.util.Locale

import unnamed.AccountApi
import unnamed.ApiConfig
import unnamed.HttpHelper
import unnamed.JsonUtil
import unnamed.ToastUtil
import unnamed.UserDao

/**
 * 设备信息页面 (ActivityDeviceInfoBinding)
 *
 * - type = TYPE_WIFI(1): 设备信息 — deviceModel / deviceVersion / deviceId，长按 deviceId 复制到剪贴板
 * - type = TYPE_RADAR(2): 雷达感应设置 — 感应距离 / 感应模式 / 布防时间 / 延时 / 声音开关 / 报警布防联系人 / 备注，
 * 右上角"保存"后统一保存
 */
class DeviceInfoActivity : BaseActivity() {

    /**
     * Set while the user drags the distance bar and cleared when the finger lifts, so the md
     * observer does not push the value back into the bar during a drag.
     */
    private var userSeeking = false
    /**
     * The mode as last received from the server or last saved. After a save it is compared with
     * the current mode to decide which notice, if any, goes to the contacts.
     */
    private var lastMode = 0
    /**
     * Read once from the intent. It is 0 when the extra is absent, and then neither the wifi
     * branch nor the radar branch below runs.
     */
    val type: Int by lazy { intent.getIntExtra(EXTRA_TYPE, 0) }
    /**
     * Empty string when the extra is missing; of the two starters in the companion, only
     * startWithCode puts it.
     */
    private val deviceCode: String by lazy { intent.getStringExtra(EXTRA_DEVICE_CODE) ?: "" }

    /**
     * Inflated on first access, which happens in onCreate before any listener or observer touches
     * the binding.
     */
    val binding: ActivityDeviceInfoBinding by lazy {
        ActivityDeviceInfoBinding.inflate(layoutInflater)
    }

    /**
     * Under the sub-account theme the database is opened for the sub-account user's id, so the
     * contact names shown come from that user's local data rather than from the logged-in
     * account's.
     */
    private val dbManager: DBManager by lazy {
        if (isSubAccountTheme)
            DBManager(context, SubAccountActivity.currentUser.id)
        else
            DBManager(context)
    }

    /**
     * Sensing mode, used as an index into array_sensing_mode; updateMode treats null or anything
     * outside 0 to 3 as 0.
     */
    private val mode = MutableLiveData(0)
    /**
     * Distance step, clamped to 1..6 when loaded. The observer shows 1 as 0.5 m and any n above 1
     * as n-1 metres.
     */
    private val md = MutableLiveData(2)
    /**
     * Delay in seconds; the picker only offers 30, 600, 1800 and 3600.
     */
    private var delayTime = MutableLiveData(0)
    /**
     * Ids of the contacts notified in mode 2; mode 2 is not shown while this list is empty.
     */
    private var contacts = MutableLiveData<ArrayList<Long>>(ArrayList())
    private var remark = MutableLiveData("")
    /**
     * Weekdays as numbers 1 to 7, used as 1-based indexes into the weeks string array; all seven
     * are selected by default.
     */
    private var weekGroup = MutableLiveData(arrayListOf(1, 2, 3, 4, 5, 6, 7))
    /**
     * Start and end of the fortify window in minutes from midnight, so 480 means 08:00.
     */
    private var autoStart = MutableLiveData(0)
    private var autoEnd = MutableLiveData(0)
    /**
     * 1 means the alarm sound is on, 0 means off.
     */
    private var offOnSound = MutableLiveData(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding's root must be the content view before setupViews reaches into its child
        // views.
        setContentView(binding.root)
        setupViews()
        // Runs after setupViews, so on the radar form the seek bar and rows are already wired when
        // loaded values start arriving.
        setupObservers()
    }

    fun setupObservers() {
        when (type) {
            // The wifi screen needs only a one-shot fetch and registers no observers.
            TYPE_WIFI -> { //拉取设备详细信息
                loadData()
            }

            TYPE_RADAR -> {
                // The request starts before the observers are added. LiveData hands each observer
                // the latest value once the activity is started, so values that arrive early are
                // still rendered.
                loadRadarInfo() //拉取雷达设备详细信息

                mode.observe(this) { mode_ ->
                    updateMode(mode_)
                }

                // For example, md 1 gives "(0.5m)" and md 4 gives "(3m)".
                md.observe(this) { value ->
                    val valueStr = if (value <= 1) {
                        String.format(Locale.getDefault(), "%s (%.1fm)", getString(R.string.sensing_distance), 0.5)
                    } else {
                        String.format(Locale.getDefault(), "%s (%dm)", getString(R.string.sensing_distance), value - 1)
                    }
                    binding.tvSensingDistance.text = valueStr

                    // While the user is dragging, the bar already shows this value.
                    if (!userSeeking) {
                        binding.sbSensingDistance.setProgress(value)
                    }
                }

                // Only autoEnd is observed, although the schedule text also depends on weekGroup
                // and autoStart. Every writer sets autoEnd last, so this one repaint sees all
                // three new values.
                autoEnd.observe(this) { _ ->
                    updateSchedule()
                }

                delayTime.observe(this) { delayTime_ ->
                    updateDelayTime(delayTime_)
                }

                offOnSound.observe(this) { offOnSound_ ->
                    updateOffOnSound(offOnSound_)
                }

                contacts.observe(this) { contacts_ ->
                    updateContacts(contacts_)
                }

                remark.observe(this) { remark_ ->
                    updateRemark(remark_)
                }
            }
        }
    }

    /**
     * Fills the three info rows from the response's deviceName, deviceVersion and deviceUUID. Any
     * parse or key error is swallowed, and the rows keep whatever they showed before.
     */
    private fun loadData() {
        // The sub-account's device, asked by its user id (the request carries the owner's token).
        AccountApi.getInstance().getDeviceInfo(SubAccountActivity.currentUser.uid, object :
                DefaultNetCallback(context, true) {
            override fun onBusinessResult(code: Int, msg: String?, sid: String?, t: Long, data: String?) {
                try {
                    val hr = JsonUtil.parseJsonObject(data)
                    val deviceName = hr.getString("deviceName")
                    val deviceVersion = hr.getString("deviceVersion")
                    val deviceUUID = hr.getString("deviceUUID")
                    binding.ikvDeviceModel.setValue(deviceName)
                    binding.ikvDeviceVersion.setValue(deviceVersion)
                    binding.ikvDeviceId.setValue(deviceUUID)
                } catch (e: Exception) {
                }
            }
        })
    }

    fun setupViews() {
        // The left icon closes the screen. The right text is only set on the radar form, and only
        // saves there.
        binding.navView.setOnNavListener { button ->
            when (button) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }

                NavView.NavButton.RightBtnTxt -> {
                    if (type == TYPE_RADAR) {
                        saveSettings()
                    }
                }

                else -> {}
            }
        }

        when (type) {
            TYPE_WIFI -> {
                binding.clRadarSettings.visibility = View.GONE
                binding.clWifiDeviceInfo.visibility = View.VISIBLE
                binding.navView.setNavTitle(R.string.str_device_info)
                // A long press copies the shown device id to the clipboard and confirms with a
                // toast, but does nothing while the id is empty. Returning true consumes the long
                // press.
                binding.ikvDeviceId.setOnLongClickListener {
                    val devideId = binding.ikvDeviceId.value
                    if (!devideId.isNullOrEmpty()) {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", devideId))
                        ToastUtil.show(context, R.string.str_copy_success_txt)
                    }
                    true
                }
            }
            TYPE_RADAR -> {
                binding.clWifiDeviceInfo.visibility = View.GONE
                binding.clRadarSettings.visibility = View.VISIBLE
                binding.navView.setNavTitle(R.string.radar_sensing_settings)
                binding.navView.setRightTxt(R.string.common_save)

                // 容器滚动时需要校正进度条的位置
                binding.scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
                    binding.sbSensingDistance.correctOffset()
                }

                // Labels for bar sections 0 to 5; the array is cleared first, so each call
                // rebuilds it from scratch.
                binding.sbSensingDistance.setCustomSectionTextArray { _: Int, array: SparseArray<String?> ->
                    array.clear()
                    array.put(0, "0.5m")
                    array.put(1, "1m")
                    array.put(2, "2m")
                    array.put(3, "3m")
                    array.put(4, "4m")
                    array.put(5, "5m")
                    array
                }

                // Only user-driven changes write md, so setProgress called from the md observer
                // does not loop back into the LiveData.
                binding.sbSensingDistance.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
                    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                        if (fromUser) {
                            userSeeking = true
                            md.value = progress
                        }
                    }

                    override fun onProgressFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                    }

                    override fun onProgressActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
                        userSeeking = false
                    }
                })

                // Opens the sensing mode list; the mode is written only when an item is picked.
                binding.ikvSensingMode.setOnClickListener { v: View? ->
                    showModePicker(1)
                }

                binding.ikvAlarmFortifyTime.setOnClickListener { v: View? ->
                    showSchedulePicker()
                }

                binding.ikvAlarmDelayTime.setOnClickListener { v: View ->
                    showDelayPicker()
                }

                // Maps the switch state to the offOnSound flag, 1 when open and 0 when closed; the
                // observer then sets the switch to match.
                binding.iksEnableAlarmSound.setOnIKVItemListener { target, open ->
                    offOnSound.value = if (open) {
                        1
                    } else {
                        0
                    }
                }

                // Request 1001 returns the chosen ids to onActivityResultCompat, which also
                // switches the mode to 2. The current ids are passed so the picker starts with
                // them.
                binding.ikvAlarmFortifyContact.setOnClickListener { v: View? ->
                    SosSelectFriendActivity.startForResultWithUserIds(context as BaseActivity, 1001, contacts.value)
                }

                // Request 1002 returns the edited text in the "content" extra.
                binding.ikvAlarmFortifyRemark.setOnClickListener { v: View? ->
                    EditNicknameActivity.startForAlarmRemark(context as BaseActivity, remark.value, 1002)
                }
            }
        }
    }

    /**
     * Null or out-of-range values fall back to 0. Modes 0 and 1 hide the distance and fortify
     * rows, and mode 3 shows only distance. Mode 2 shows both only when contacts exist; otherwise
     * it opens the no-contact dialog and returns early, leaving the rows and the mode label
     * unchanged.
     */
    private fun updateMode(value: Int?) {
        var value = value
        if (value == null || value < 0 || value > 3) {
            value = 0
        }

        when (value) {
            0, 1 -> {
                binding.llSensingDistance.visibility = View.GONE
                binding.gAlarmFortify.visibility = View.GONE
            }
            2 -> {
                val tmpContacts: List<Long>? = contacts.value

                if (tmpContacts == null || tmpContacts.isEmpty()) {
                    showNoContactDialog()
                    return
                } else {
                    binding.llSensingDistance.visibility = View.VISIBLE
                    binding.gAlarmFortify.visibility = View.VISIBLE
                }
            }
            3 -> {
                binding.llSensingDistance.visibility = View.VISIBLE
                binding.gAlarmFortify.visibility = View.GONE
            }
        }

        // The value is within 0..3 here and indexes the same string array the mode picker lists,
        // so the label text matches the picker row.
        binding.ikvSensingMode.setValue(getResources().getStringArray(R.array.array_sensing_mode).get(value))
    }

    /**
     * Tells the user that mode 2 needs a contact. Confirm opens the contact picker with request
     * 1001, and a selection made there sets the mode to 2; cancel only closes the dialog.
     */
    fun showNoContactDialog() {
        DialogIOSAlert(context)
                .setTitleText(getResources().getStringArray(R.array.array_sensing_mode).get(2))
                .setMessageText(getString(R.string.no_alarm_fortification_contact_dialog_message))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm)) { view: View? ->
                    SosSelectFriendActivity.startForResultWithUserIds(context as BaseActivity, 1001, contacts.value)
                }
                .showDialog()
    }

    /**
     * With pickerType 1 the rows are the sensing modes, so a clicked position equals the mode
     * value.
     */
    fun showModePicker(pickerType: Int) {
        val menu = ListBottomPushMenu(context)

        val arrayResId: Int = when (pickerType) {
            1 ->  R.array.array_sensing_mode
            else -> R.array.array_alarm_light_mode
        }
        menu.addArrayItems(getResources().getStringArray(arrayResId))

        menu.setOnBottomPushMenuListener(object : ListBottomPushMenu.BottomPushMenuListener {
            override fun onItemClick(position: Int) {
                if (pickerType == 1) {
                    // Choosing mode 2 with no contacts shows the dialog instead of changing the
                    // mode; the menu closes in both cases.
                    if (position == 2 && contacts.value.isNullOrEmpty()) {
                        showNoContactDialog()
                    } else {
                        mode.value = position
                    }
                    menu.dismiss()
                }
            }

            override fun onCancel() {}
        })

        // Row 1 is hidden rather than removed, so the positions of the remaining rows still match
        // mode numbers 0, 2 and 3.
        if (pickerType == 1) {
            val viewGroup = menu.getItemContainer()
            val view = viewGroup.getChildAt(1)
            view.visibility = View.GONE
        }

        menu.show(this)
    }

    /**
     * Builds "days (HH:mm - HH:mm)". For example, weekGroup [1,2] with autoStart 480 and autoEnd
     * 1080 gives the first two weeks entries joined by "、", then "(08:00 - 18:00)". Equal start
     * and end show the all-day text instead, and an empty group leaves the day part empty.
     */
    private fun updateSchedule() {
        val weeks: Array<String> = getResources().getStringArray(R.array.weeks)
        val ws = StringBuilder()
        var wsStr = ""
        for (it in weekGroup.value ?: emptyList()) {
            // Each day is prefixed with a separator and wsStr drops the leading one, so "、A、B"
            // becomes "A、B".
            ws.append("、").append(weeks[it - 1])
            wsStr = ws.substring(1)
        }
        val start = autoStart.value ?: 0
        val end = autoEnd.value ?: 0
        // Minutes are split into hours and minutes, so 1085 gives 18 and 5.
        val startTime = start / 60
        val startMin = start % 60
        val endTime = end / 60
        val endMin = end % 60

        if (start == end) {
            binding.ikvAlarmFortifyTime.setValue(
                    String.format(Locale.getDefault(), "%s (%s)", wsStr, getString(R.string.all_day))
            )
        } else {
            binding.ikvAlarmFortifyTime.setValue(
                    String.format(
                            Locale.getDefault(),
                            "%s (%02d:%02d - %02d:%02d)",
                            wsStr,
                            startTime,
                            startMin,
                            endTime,
                            endMin
                    )
            )
        }

        // Marquee ellipsizing lets a long text scroll instead of being cut; this applies only when
        // the row contains a view with that id.
        val valueTV = binding.ikvAlarmFortifyTime.findViewById<TextView?>(R.id.TextView_value)
        if (valueTV != null) {
            valueTV.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
    }

    /**
     * A dialog for choosing weekdays and a start and end hour. The stored values change only when
     * confirm is pressed with at least one day selected.
     */
    private fun showSchedulePicker() {
        val dialogView = View.inflate(context, R.layout.dialog_pick_period, null)
        val builder = DialogIOSAlert(context)
        builder.setCancelable(false)
        builder.setTitleText(getString(R.string.alarm_fortification_time))

        val weekSelector = dialogView.findViewById<WeekSelectorView>(R.id.week_selector)!!
        weekSelector.visibility = View.VISIBLE
        weekSelector.setSelectedWeeks(weekGroup.value)

        // 时间选择器 - 24小时制（每小时一个选项）
        val hours = ArrayList<String>()
        // 24 items from "00:00" to "23:00", so the picker only offers whole hours.
        for (hour in 0..23) {
            hours.add(String.format(Locale.getDefault(), "%02d:00", hour))
        }

        //时间范围：开始时间&结束时间
        val start = autoStart.value ?: 0
        val end = autoEnd.value ?: 0
        // The current values are formatted in the same "HH:mm" shape as the items, so setSelected
        // can match them.
        val startTimeStr =
                String.format(Locale.getDefault(), "%02d:%02d", start / 60, start % 60)
        val endTimeStr =
                String.format(Locale.getDefault(), "%02d:%02d", end / 60, end % 60)

        val dpBeginTime = dialogView.findViewById<DatePickerView>(R.id.dp_begin_time)!!
        dpBeginTime.setData(hours)
        dpBeginTime.setSelected(startTimeStr)

        val dpEndTime = dialogView.findViewById<DatePickerView>(R.id.dp_end_time)!!
        dpEndTime.setData(hours)
        dpEndTime.setSelected(endTimeStr)

        builder.setNegativeButton(getString(R.string.common_cancel), null)
        // With no day selected, only a toast shows and the dialog stays open; the dialog is closed
        // only by the dismiss call at the end of the valid branch.
        builder.setPositiveButtonAutoDismiss(getString(R.string.common_confirm), false) { view: View ->
            val selectedWeek = weekSelector.getSelectedWeeks()

            if (selectedWeek == null || selectedWeek.isEmpty()) {
                ToastUtil.show(context, R.string.please_select_week)
            } else {
                val beginTimeStr: String = dpBeginTime.getValue()
                val endTimeStr: String = dpEndTime.getValue()

                // Splits "HH:mm" on the colon, so "07:00" gives hour 7 and minute 0, stored as
                // 420.
                val beginTimeParts: List<String> =
                        Regex(":").split(beginTimeStr, 0)
                val beginHour: Int = beginTimeParts[0].toInt()
                val beginMinute: Int = beginTimeParts[1].toInt()

                val endTimeParts: List<String> =
                        Regex(":").split(endTimeStr, 0)
                val endHour: Int = endTimeParts[0].toInt()
                val endMinute: Int = endTimeParts[1].toInt()

                // Written before autoStart and autoEnd; setting autoEnd last triggers the single
                // repaint through its observer.
                this@DeviceInfoActivity.weekGroup.value = weekSelector.getSelectedWeeks() as ArrayList<Int>

                autoStart.value = (beginHour * 60 + beginMinute)
                autoEnd.value = (endHour * 60 + endMinute)
                builder.dismiss()
            }
        }
        builder.setCustomContentView(dialogView)
        builder.showDialog()
    }

    /**
     * Maps stored seconds to a label. Any value other than 600, 1800 or 3600, including null,
     * shows the 30-second label.
     */
    private fun updateDelayTime(delayTime_: Int?) {
        val delayTimeStr: String =
                when (delayTime_) {
                    600 -> getString(R.string.str_10_minutes)
                    1800 -> getString(R.string.str_30_minutes)
                    3600 -> getString(R.string.str_60_minutes)
                    else -> getString(R.string.str_d_seconds, 30)
                }
        binding.ikvAlarmDelayTime.setValue(delayTimeStr)
    }

    /**
     * Lists the same four labels. The choice is mapped back by comparing label text, so anything
     * other than the three minute labels is stored as 30.
     */
    fun showDelayPicker() {
        val list =
                arrayListOf(
                        getString(R.string.str_d_seconds, 30),
                        getString(R.string.str_10_minutes),
                        getString(R.string.str_30_minutes),
                        getString(R.string.str_60_minutes),
                )

        val picker =
                CustomNumberPicker(context)
                        .setTitle(getString(R.string.alarm_effective_delay_time))
                        .setLoop(true)
                        .setItems(list)
                        .setOnResultListener(
                                object : CustomNumberPicker.OnResultListener {
                                    override fun onSelected(s: String) {
                                        val delayTimeValue =
                                                when (s) {
                                                    getString(R.string.str_10_minutes) -> 600
                                                    getString(R.string.str_30_minutes) -> 1800
                                                    getString(R.string.str_60_minutes) -> 3600
                                                    else -> 30
                                                }
                                        delayTime.value = delayTimeValue
                                    }

                                    override fun cancel() {}
                                }
                        )

        // Converts the current delay to its label so the picker opens on it; a null value becomes
        // "null" and falls through to the 30-second label.
        delayTime.value.let {
            // 安全转换为字符串
            val currentDelay = it.toString()
            picker.showWithSelectedText(
                    when (currentDelay) {
                        "600" -> getString(R.string.str_10_minutes)
                        "1800" -> getString(R.string.str_30_minutes)
                        "3600" -> getString(R.string.str_60_minutes)
                        else -> getString(R.string.str_d_seconds, 30)
                    }
            )
        }
    }

    /**
     * Fetches with the sub-account token and fills all radar LiveData fields; a null parse result
     * leaves the form untouched.
     */
    fun loadRadarInfo() {
        AccountApi.getInstance().getDeviceRadarInfo(SubAccountActivity.token, object :
                DefaultNetCallback(context, true) {
            override fun onBusinessResult(code: Int, msg: String?, sid: String?, t: Long, data: String?) {
                val resp: DeviceRadarInfo? = JsonUtil.parseObject(data, DeviceRadarInfo::class.java)

                if (resp == null) {
                    return
                }

                //保存联系人
                contacts.value = resp.alarmDefenseUserIds ?: ArrayList()

                // Without deviceExt only the contacts are updated, and lastMode keeps its previous
                // value.
                resp.deviceExt?.let { deviceExt ->
                    //保存当前模式
                    lastMode = deviceExt.mode

                    mode.value = deviceExt.mode
                    // Parses the JSON array text into Integers and copies them into an ArrayList.
                    weekGroup.value = ArrayList(JsonUtil.parseArray(deviceExt.autoWeekGroup, Int::class.javaObjectType))
                    autoStart.value = deviceExt.autoStart
                    autoEnd.value = deviceExt.autoEnd
                    delayTime.value = deviceExt.delayTime
                    offOnSound.value = deviceExt.offOnSound
                    remark.value = deviceExt.alarmDefenseRemark

                    // Clamped into 1..6 before the md observer and the seek bar see it, so 0
                    // becomes 1 and 9 becomes 6.
                    if (deviceExt.md < 1) {
                        deviceExt.md = 1
                    } else if (deviceExt.md > 6) {
                        deviceExt.md = 6
                    }
                    md.value = deviceExt.md

                    // An app-wide flag records whether the loaded mode is alarm defense (mode 2).
                    AppUtils.setAlarmDefenseEnabled(mode.value == 2)
                }
            }
        })
    }

    private fun updateOffOnSound(offOnSound_: Int?) {
        binding.iksEnableAlarmSound.setSwitchOpen(offOnSound_ != null && offOnSound_ == 1)
    }

    /**
     * Looks up each id in the local session DAO and joins the names with "、"; ids not found add no
     * name.
     */
    private fun updateContacts(contacts: ArrayList<Long>) {
        val userDao: UserDao = dbManager.sessionDao
        val user_names = StringBuilder()
        for (uid in contacts) {
            if (user_names.isNotEmpty()) {
                user_names.append("、")
            }
            val bean = userDao.findUserByUid(uid)
            if (bean != null) {
                user_names.append(bean.name)
            }
        }
        binding.ikvAlarmFortifyContact.setValue(user_names.toString())
    }

    private fun updateRemark (remark: String) = with(binding) {
        ikvAlarmFortifyRemark.setValue(remark)
    }

    /**
     * Request 1001 replaces the contacts with the returned id list and forces mode 2, setting
     * contacts first so updateMode finds them; missing data or a missing extra leaves the form
     * unchanged. Request 1002 sets the remark from "content", or an empty string when it is
     * absent. Other results are ignored.
     */
    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            val selectedIds = data.getSerializableExtra("EXTRA_KEY_ALARM_FORTIFY_CONTACT") as ArrayList<Long>?
            if (selectedIds != null) {
                contacts.value = selectedIds
                mode.value = 2
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            val remarkStr = data?.getStringExtra("content") ?: ""
            remark.value = remarkStr
        }
    }

    /**
     * Builds form parameters from the LiveData fields. How much is sent depends on the mode: 2
     * sends the full fortify configuration, 3 only the distance, and 0 or 1 just the mode. The
     * token is added only under the sub-account theme.
     */
    fun saveSettings() {
        val params: MutableMap<String?, String?> = HashMap()

        if (isSubAccountTheme) {
            params.put("token", SubAccountActivity.token)
        }
        params.put("type", "1")
        params.put("mode", mode.value.toString())
        when (mode.value) {
            2 -> {
                params.put("md", md.value.toString())
                params.put("autoState", "1")
                params.put("autoWeekGroup", JsonUtil.toJsonString(weekGroup.value))
                params.put("autoStart", autoStart.value.toString())
                params.put("autoEnd", autoEnd.value.toString())
                params.put("delayState", "1")
                params.put("delayTime", delayTime.value.toString())
                params.put("offOnSound", offOnSound.value.toString())
                params.put("userIds", JsonUtil.toJsonString(contacts.value))
                params.put("alarmDefenseRemark", remark.value.toString())
            }
            3 -> {
                params.put("md", md.value.toString())
            }
        }

        // Posts the parameters to setDeviceExt; the callback below handles the business result.
        HttpHelper.getInstance2().postWithLanguage(
                "", ApiConfig.apiAddress + "/app/device/v1/setDeviceExt", params, object :
                DefaultNetCallback(context, true) {
            override fun onBusinessResult(code: Int, msg: String?, sid: String?, t: Long, data: String?) {
                // This local type shadows the activity's type property inside the callback.
                var type: String? = null
                val sender: Long
                // For a sub-account, the sender is the sub-account uid and command 256 is sent
                // through MessageSender. Otherwise the sender is the main account's uid and a
                // toast is shown.
                if (isSubAccountTheme) {
                    sender = SubAccountActivity.currentUser.uid
                    MessageSender.sendCommand(this@DeviceInfoActivity.context, 256, null)
                } else {
                    sender = EvdenexIMApp.getInstance().accountOrDefault.uidLong
                    ToastUtil.show(this@DeviceInfoActivity.context, R.string.udisk_setting_succeed)
                }

                AppUtils.setAlarmDefenseEnabled(mode.value == 2)

                // For example, going from lastMode 3 to mode 2 sends "23" to every contact, and
                // from 2 to 0 sends "24". Going from 0 to 3 sends nothing, but lastMode is still
                // updated.
                if (mode.value != lastMode) {
                    if (mode.value == 2) {
                        type = "23"
                    } else if (lastMode == 2) {
                        type = "24"
                    }

                    if (!type.isNullOrEmpty()) {
                        contacts.value?.forEach { receiver ->
                            MessageSender.sendMessage(type, sender, receiver, false,
                                    Payload.EvdenexMsg.PayloadType.Notice, null)
                        }
                    }

                    // Recording the saved mode stops a second save of the same mode from sending
                    // the notice again.
                    lastMode = mode.value!!
                }
            }
        })
    }

    companion object {
        const val TYPE_WIFI = 1
        const val TYPE_RADAR = 2

        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_DEVICE_CODE = "EXTRA_DEVICE_CODE"

        @JvmStatic
        fun start(baseActivity: Activity) {
            val intent = Intent(baseActivity, DeviceInfoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, TYPE_WIFI)
            baseActivity.startActivity(intent)
        }

        @JvmStatic
        fun startWithCode (baseActivity: Activity, deviceCode: String) {
            val intent = Intent(baseActivity, DeviceInfoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, TYPE_RADAR)
            intent.putExtra(EXTRA_DEVICE_CODE, deviceCode)
            baseActivity.startActivity(intent)
        }
    }
}
