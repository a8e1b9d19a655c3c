/*
 * Builds one bracelet setting page per launch: the integer extra picks which layout goes into
 * flContainer. Each page copies the device's current values from the controller's BraceletInfo
 * into local state, and its pickers and switches edit only that copy. Tapping the title bar's
 * right text sends the copy with manager.sendBytes, and most of these saves close the page only
 * when the send reports success. The reminder pages instead store flags in per-device preferences
 * and return RESULT_OK through mActivityLauncher, which rebuilds the reminder overview. The female
 * health pages switch between an entry form and a calendar, and they convert dates between
 * hex-digit bytes and decimal numbers on the way in and out.
 */
package com.solrerel.voice.module.bracelet.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kaopiz.kprogresshud.KProgressHUD
import com.lorretra.sdk_mrd2019.Lorretra
import com.lorretra.sdk_mrd2019.bean.read.BpCalibrationBean
import com.lorretra.sdk_mrd2019.bean.read.FemalePhysiologyInfoBean
import com.lorretra.sdk_mrd2019.bean.read.UnitBean
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb
import com.lorretra.sdk_mrd2019.bean.send.SystemEnum
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.base.VfActivityRequest
import com.solrerel.voice.base.VfActivityResultContract
import com.solrerel.voice.databinding.ActivityBraceletSettingDetailsBinding
import com.solrerel.voice.databinding.DialogItemRequestPermissionsRemindBinding
import com.solrerel.voice.databinding.LayoutBraceletAppReminderSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletBloodPressureSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletCallReminderSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletDoNotDisturbSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletFemaleHealth1SettingBinding
import com.solrerel.voice.databinding.LayoutBraceletFemaleHealth2SettingBinding
import com.solrerel.voice.databinding.LayoutBraceletGoalSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletHeartTateSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletRemindFunctionBinding
import com.solrerel.voice.databinding.LayoutBraceletScreenSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletSmsReminderSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletTempSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletUnitSettingBinding
import com.solrerel.voice.databinding.LayoutBraceletWristBrightScreenSettingBinding
import com.solrerel.voice.entity.AppInfo
import com.solrerel.voice.popwin.MoreActionPopWin
import com.solrerel.voice.service.MyNotificationListenerService
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.view.CustomNumberPicker
import com.solrerel.voice.view.DatePickerPopup
import com.solrerel.voice.view.DateTimePickerDialog
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.IconKeySwitchItemView
import com.solrerel.voice.view.NavView
import com.solrerel.voice.view.TimePickerPopup
import net.evdenex.app.telphone.bean.BraceletInfo
import net.evdenex.app.telphone.bean.TimingTest
import net.evdenex.app.telphone.core.BleManager
import unnamed.AppExecutors
import unnamed.BleController
import unnamed.DateUtils
import unnamed.JsonUtil
import unnamed.PreferenceProvider
import unnamed.ToastUtil
import com.haibin.calendarview.Calendar as CalendarDay
import java.util.ArrayList
import java.util.Calendar
import kotlin.concurrent.thread

/**
 * One instance serves one setting type for one device. A follow-up page, such as the calendar
 * after first entry or a reminder sub-page, is a new instance started through start,
 * startForResult or openMenstrualPeriodSettings.
 */
class BraceletSettingDetailsActivity : BaseActivity() {

    companion object {
        /**
         * These are the intent extra keys written by start, startForResult and
         * openMenstrualPeriodSettings and read back by the lazy fields below.
         */
        private const val KEY_SETTING_TYPE = "keySettingType"
        private const val KEY_DEVICE_ADDRESS = "keyDeviceAddress"

        /**
         * Opens a page with no result path, so registerResultLauncher2 never hears back from it
         * and the calling page is not rebuilt on return. It is used for the sedentary and alarm
         * pages and for the calendar shown after first entry.
         */
        fun start(activity: Activity, settingType: Int, devAddress: String) {
            val intent = Intent(activity, BraceletSettingDetailsActivity::class.java)
            intent.putExtra(KEY_SETTING_TYPE, settingType)
            intent.putExtra(KEY_DEVICE_ADDRESS, devAddress)
            activity.startActivity(intent)
        }

        /**
         * The settingType is passed as the VfActivityRequest code. When RESULT_OK comes back,
         * registerResultLauncher2 checks that code against 14 to 18 to decide whether to rebuild
         * the reminder overview.
         */
        fun startForResult(launcher: ActivityResultLauncher<VfActivityRequest>,
                           activity: Activity, settingType: Int, devAddress: String) {
            val intent = Intent(activity, BraceletSettingDetailsActivity::class.java)
            intent.putExtra(KEY_SETTING_TYPE, settingType)
            intent.putExtra(KEY_DEVICE_ADDRESS, devAddress)
            launcher.launch(VfActivityRequest(settingType, intent))
        }

        // What ReminderPermissionCallback reads of the screen that asked for the permissions.
        fun deviceAddressOf(activity: BraceletSettingDetailsActivity) = activity.deviceAddress
    }

    /**
     * The binding is inflated lazily. onCreate touches it first through setContentView, so every
     * init method below finds the root already attached.
     */
    val binding by lazy { ActivityBraceletSettingDetailsBinding.inflate(layoutInflater) }

    /**
     * This is lazy because the intent can only be read once the activity is attached. A missing
     * extra gives 0, which matches no branch of initSettingUI, so the page gets only the default
     * back handler.
     */
    val settingType: Int by lazy { intent.getIntExtra(KEY_SETTING_TYPE, 0) }
    private val deviceAddress: String by lazy { intent.getStringExtra(KEY_DEVICE_ADDRESS) ?: "" }

    /**
     * The controller is looked up, or created, per device address on the BleManager singleton.
     */
    private val telphone: BleManager by lazy { BleManager.getInstance(context) }
    private val manager: BleController by lazy { telphone.getOrCreateBleController(deviceAddress) }
    /**
     * The reference is fetched once and then cached, so every use of braceletInfo in this instance
     * reads and writes the same object.
     */
    val braceletInfo: BraceletInfo by lazy { manager.braceletInfo }

    /**
     * Assigned in onCreate by registerResultLauncher2. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivityLauncher: ActivityResultLauncher<VfActivityRequest>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Registration must come before the page is built, because the reminder overview's click
        // handlers use mActivityLauncher. AndroidX also requires registerForActivityResult to run
        // before the activity reaches STARTED.
        registerResultLauncher2()
        initSettingUI()
        // Runs after the page has been built. It is an empty hook in this class.
        onPostInit()
    }

    fun initSettingUI() {
        // This is the default back handling. Every page with a save action replaces the listener
        // with its own, and pages without one keep it.
        binding.titleBar.setOnNavListener {
            if (it == NavView.NavButton.LeftBtnIcon) {
                finish()
            }
        }

        // Types 7, 0 and anything above 18 fall through with no layout and an empty container.
        // Types 9 and 10 share one layout, and so do 11 and 12.
        when (settingType) {
            1 -> initDoNotDisturbUI()
            2 -> initWristUI()
            3 -> initHeartRateUI()
            4 -> initTempUI()
            5 -> initBpUI()
            6 -> initScreenUI()
            8 -> initGoalUI()
            9 -> initUnitUI(9)
            10 -> initUnitUI(10)
            11, 12 -> initFemaleHealth1UI(settingType)
            13 -> initReminderFunctionUI()
            14 -> initCallReminderUI()
            15 -> initSmsReminderUI()
            16 -> initSedentaryUI()
            17 -> initAlarmUI()
            18 -> initAppReminderSettingUI()
        }
    }

    fun onPostInit() {
        // do nothing
    }

    /**
     * Edits a fresh MrdNotDisturb built from the cached setting, so the cached object is untouched
     * until the command goes out. When the cache holds nothing, the setting starts off, from 00:00
     * to 00:00.
     */
    fun initDoNotDisturbUI() {
        val src = LayoutBraceletDoNotDisturbSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val notDisturb = braceletInfo.mrdNotDisturb
        val value = MrdNotDisturb(
            notDisturb?.isOnOff ?: false,
            notDisturb?.startTime ?: "00:00",
            notDisturb?.endTime ?: "00:00"
        )

        binding.titleBar.setNavTitle(R.string.do_not_disturb_mode)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    // On a false send the page stays open and shows no message.
                    val res = manager.sendBytes(Lorretra.getMrdSend().setDoNotDisturbCmd(value).datas)
                    if (res) {
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.cl1.visibility = View.VISIBLE
        src.iksDoNotDisturb.setSwitchOpen(value.isOnOff)
        src.ikvDndStartTime.setValue(value.startTime)
        src.ikvDndEndTime.setValue(value.endTime)

        // The time rows are visible only while the switch is on, both at first draw and in the
        // listener below. Hiding a row does not clear its value, and that value is still sent.
        if (value.isOnOff) {
            src.ikvDndStartTime.visibility = View.VISIBLE
            src.ikvDndEndTime.visibility = View.VISIBLE
        } else {
            src.ikvDndStartTime.visibility = View.GONE
            src.ikvDndEndTime.visibility = View.GONE
        }

        src.iksDoNotDisturb.setOnIKVItemListener { _, isOpen ->
            if (isOpen) {
                src.ikvDndStartTime.visibility = View.VISIBLE
                src.ikvDndEndTime.visibility = View.VISIBLE
            } else {
                src.ikvDndStartTime.visibility = View.GONE
                src.ikvDndEndTime.visibility = View.GONE
            }
            value.isOnOff = isOpen
        }

        src.ikvDndStartTime.setOnClickListener {
            // The popup's range is minutes of the day, from 0 to 23*60+59 = 1439. A pick of hour
            // 7, minute 5 is stored as "07:05", the same zero-padded form the defaults use.
            TimePickerPopup(context, 0, 23 * 60 + 59)
                .setTitle(getString(R.string.begin_time))
                .setUnits(":", "")
                .setSelected(value.startTime)
                .setOnTimeSelectListener { hour, minute, _ ->
                    val startTime = String.format("%02d:%02d", hour, minute)
                    value.startTime = startTime
                    src.ikvDndStartTime.setValue(value.startTime)
                }
        }

        src.ikvDndEndTime.setOnClickListener {
            TimePickerPopup(context, 0, 23 * 60 + 59)
                .setTitle(getString(R.string.end_time))
                .setUnits(":", "")
                .setSelected(value.endTime)
                .setOnTimeSelectListener { hour, minute, _ ->
                    val endTime = String.format("%02d:%02d", hour, minute)
                    value.endTime = endTime
                    src.ikvDndEndTime.setValue(value.endTime)
                }
        }
    }

    fun initWristUI() {
        val src = LayoutBraceletWristBrightScreenSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        // wristOpen is a local var captured by both listeners, so the save sends the switch's last
        // position.
        var wristOpen = braceletInfo.isWrist

        binding.titleBar.setNavTitle(R.string.wrist_bright_screen)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val res = manager.sendBytes(Lorretra.getMrdSend().setWristOnOff(wristOpen).datas)
                    if (res) {
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.cl1.visibility = View.VISIBLE
        src.iksWristBrightScreen.setSwitchOpen(wristOpen)

        src.iksWristBrightScreen.setOnIKVItemListener { _, isOpen ->
            wristOpen = isOpen
        }
    }

    fun initHeartRateUI() {
        val src = LayoutBraceletHeartTateSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val timingHrTest = braceletInfo.timingHrTest
        // The interval defaults to 30 when the device has none. The picker offers 5 to 120, and
        // the chosen number is shown through str_d_minutes.
        val value = TimingTest(
            timingHrTest?.isOnOff ?: false,
            timingHrTest?.time ?: 30)

        binding.titleBar.setNavTitle(R.string.heart_rate_set)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val res = manager.sendBytes(Lorretra.getMrdSend().setTimingHrTest(value.isOnOff, value.time).datas)
                    if (res) {
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.container.visibility = View.VISIBLE
        src.heartRateSwitch.setSwitchOpen(value.isOnOff)
        src.heartRateSwitch.setValue(getString(R.string.str_d_minutes, value.time))
        // The value text colour follows the switch: colorPrimary while on, colorBlack99 while off.
        // The listener below reapplies this on every toggle.
        src.heartRateSwitch.setValueFontColor(ContextCompat.getColor(context,
            if (value.isOnOff) R.color.colorPrimary else R.color.colorBlack99))

        src.heartRateSwitch.setOnIKVItemListener { _, isOpen ->
            value.isOnOff = isOpen
            src.heartRateSwitch.setValueFontColor(ContextCompat.getColor(context,
                if (value.isOnOff) R.color.colorPrimary else R.color.colorBlack99))
        }

        // Only taps on the value text open the picker. Toggling the switch itself goes through the
        // listener above.
        src.heartRateSwitch.setOnIKSItemClickListener {
            if (it == IconKeySwitchItemView.ClickTarget.valueBtnTxt) {
                CustomNumberPicker(context)
                    .setTitle(getString(R.string.interval_time))
                    .setIntItems(5, 10, 15, 30, 60, 90, 120)
                    .showWithSelected(value.time)
                    .setOnResultListener(pickedListener { text ->
                        value.time = text.toInt()
                        src.heartRateSwitch.setValue(getString(R.string.str_d_minutes, value.time))
                    })
            }
        }
    }

    fun initTempUI() {
        val src = LayoutBraceletTempSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val timingTempTest = braceletInfo.timingTempTest
        // The temperature interval is kept in seconds. The default 30*60 = 1800 shows as 30
        // minutes, and any value of 60 or below counts as continuous measurement.
        val tempValue = TimingTest(
            timingTempTest?.isOnOff ?: false,
            timingTempTest?.time ?: 30 * 60)

        val unitBean = braceletInfo.unitBean
        // The copy carries both the unit and the temperature unit, so the single setUnit command
        // on save resends the unit unchanged.
        val value = UnitBean()
        value.unit = unitBean?.getUnit() ?: 0
        value.tempUnit = unitBean?.getTempUnit() ?: 0


        binding.titleBar.setNavTitle(R.string.temperature_set)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    // The radio state is read here on the UI thread, before the work moves to a
                    // background thread.
                    value.tempUnit = if (src.rbTempUnitC.isChecked == true){ 0 } else{ 1 }
                    // Both commands run off the UI thread with a 50 ms sleep between them. Only
                    // the first send's result decides whether the toast shows and the page closes.
                    // The cached unitBean and the per-device tempUnit preference are updated
                    // whatever either send returns.
                    AppExecutors.getInstance().background().execute {
                        val res = manager.sendBytes(Lorretra.getMrdSend().setTimingTempTest(tempValue.isOnOff, tempValue.time).datas)
                        SystemClock.sleep(50)
                        manager.sendBytes(Lorretra.getMrdSend().setUnit(value.unit, value.tempUnit).datas)

                        val bean = UnitBean()
                        bean.setUnit(value.unit)
                        bean.setTempUnit(value.tempUnit)
                        braceletInfo.unitBean = bean
                        PreferenceProvider.getInstance(context).forDevice(deviceAddress).putInt("tempUnit", value.tempUnit)

                        if (res) {
                            runOnUiThread {
                                ToastUtil.show(context, R.string.str_save_success)
                                finish()
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        src.cl1.visibility = View.VISIBLE
        src.iksTemperatureSet.setSwitchOpen(tempValue.isOnOff)
        // For example, 1800 shows as 30 minutes and 60 shows the continuous label. The same rule
        // is reapplied after each pick below.
        if (tempValue.time <= 60) {
            src.iksTemperatureSet.setValue(getString(R.string.continuous_measure))
        } else {
            src.iksTemperatureSet.setValue(getString(R.string.str_d_minutes, tempValue.time / 60))
        }
        src.iksTemperatureSet.setValueFontColor(ContextCompat.getColor(context,
            if (tempValue.isOnOff) R.color.colorPrimary else R.color.colorBlack99))

        // A tempUnit of 0 checks Celsius and any other value checks Fahrenheit. On save the radios
        // map back to 0 or 1.
        if (value.tempUnit == 0) {
            src.rbTempUnitC.isChecked = true
            src.rbTempUnitF.isChecked = false
        } else {
            src.rbTempUnitC.isChecked = false
            src.rbTempUnitF.isChecked = true
        }

        src.iksTemperatureSet.setOnIKVItemListener { _, isOpen ->
            tempValue.isOnOff = isOpen
            src.iksTemperatureSet.setValueFontColor(ContextCompat.getColor(context,
                if (tempValue.isOnOff) R.color.colorPrimary else R.color.colorBlack99))
        }

        src.iksTemperatureSet.setOnIKSItemClickListener {
            if (it == IconKeySwitchItemView.ClickTarget.valueBtnTxt) {
                CustomNumberPicker(context)
                    .setTitle(getString(R.string.interval_time))
                    .setItems(arrayListOf(
                        getString(R.string.continuous_measure), "5", "10", "15", "30", "60", "90", "120"))
                    .showWithSelected(tempValue.time / 60)
                    .setOnResultListener(pickedListener { text ->
                        if (text == getString(R.string.continuous_measure)) {
                            tempValue.time = 60
                        } else {
                            val selected = text.toInt()
                            val minutes = selected * 60
                            tempValue.time = minutes
                        }
                        if (tempValue.time <= 60) {
                            src.iksTemperatureSet.setValue(getString(R.string.continuous_measure))
                        } else {
                            src.iksTemperatureSet.setValue(getString(R.string.str_d_minutes, tempValue.time / 60))
                        }
                    })
            }
        }
    }

    fun initBpUI() {
        val src = LayoutBraceletBloodPressureSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val bpCalibrationBean = braceletInfo.bpCalibrationBean
        // Calibration defaults to 110/70 with calibration off. The value rows are visible only
        // while calibration is enabled, both at first draw and after each toggle.
        val value = BpCalibrationBean()
        value.isEnable = bpCalibrationBean?.isEnable ?: false
        value.hp = bpCalibrationBean?.hp ?: 110
        value.lp = bpCalibrationBean?.lp ?: 70

        binding.titleBar.setNavTitle(R.string.blood_pressure_set)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val res = manager.sendBytes(Lorretra.getMrdSend()
                        .setBpCalibration(value.hp, value.lp, value.isEnable)
                        .datas)
                    if (res) {
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.cl1.visibility = View.VISIBLE
        src.iksBloodPressureSet.setSwitchOpen(value.isEnable)
        src.iksBloodPressureSet.setOnIKVItemListener { _, isOpen ->
            if (isOpen) {
                src.gBloodPressureValue.visibility = View.VISIBLE
            } else {
                src.gBloodPressureValue.visibility = View.GONE
            }
            value.isEnable = isOpen
        }
        src.ikvSystolicPressure.setValue(value.hp.toString() + " mmHg")
        src.ikvDiastolicPressure.setValue(value.lp.toString() + " mmHg")

        if (value.isEnable) {
            src.gBloodPressureValue.visibility = View.VISIBLE
        } else {
            src.gBloodPressureValue.visibility = View.GONE
        }

        // Systolic choices run from 100 to 180 inclusive, because until excludes 181. Diastolic
        // choices below run from 55 to 80.
        val bpHighItems = ArrayList<String>()
        for (i in 100 until 181) {
            bpHighItems.add(i.toString())
        }
        src.ikvSystolicPressure.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.systolic_pressure))
                .setItems(bpHighItems)
                .showWithSelected(value.hp)
                .setOnResultListener(pickedListener { text ->
                    value.hp = text.toInt()
                    src.ikvSystolicPressure.setValue(value.hp.toString() + " mmHg")
                })
        }

        val bpLowItems = ArrayList<String>()
        for (i in 55 until 81) {
            bpLowItems.add(i.toString())
        }
        src.ikvDiastolicPressure.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.systolic_pressure))
                .setItems(bpLowItems)
                .showWithSelected(value.lp)
                .setOnResultListener(pickedListener { text ->
                    value.lp = text.toInt()
                    src.ikvDiastolicPressure.setValue(value.lp.toString() + " mmHg")
                })
        }
    }

    /**
     * unit 9 edits the unit setting and unit 10 the hour format. Both map rbUnit0 to 0 and rbUnit1
     * to 1.
     */
    fun initUnitUI(unit: Int) {
        val src = LayoutBraceletUnitSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        var value = 0
        when (unit) {
            9 -> {
                val unitBean = braceletInfo.unitBean
                value = unitBean?.getUnit() ?: 0

                binding.titleBar.setNavTitle(R.string.unit_setting)
                src.tvUnitSet.setText(R.string.metric_and_british_unit_settings)
                src.rbUnit0.setText(R.string.metric_system1)
                src.rbUnit1.setText(R.string.british_system1)
            }
            10 -> {
                // A timeFormat of -1 is shown as 0, the 24-hour option.
                value = if (braceletInfo.timeFormat == -1) { 0 } else { braceletInfo.timeFormat }

                binding.titleBar.setNavTitle(R.string.time_format)
                src.tvUnitSet.setText(R.string.time_unit_settings)
                src.rbUnit0.setText(R.string.hour24_system)
                src.rbUnit1.setText(R.string.hour12_system)
            }
        }

        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    // An unchecked rbUnit0 yields 1, including the case where neither radio is
                    // checked.
                    val v = if (src.rbUnit0.isChecked == true) { 0 } else { 1 }
                    val res = when (unit) {
                        9 -> {
                            // The cached unitBean is changed before the send, whether or not the
                            // send succeeds. Its temperature unit is resent alongside, so the
                            // shared setUnit command does not reset it. With no cached bean the
                            // change is skipped and 0 goes out as the temperature unit.
                            manager.braceletInfo?.unitBean?.setUnit(v)
                            manager.sendBytes(Lorretra.getMrdSend().setUnit(v, manager.braceletInfo?.unitBean?.getTempUnit() ?: 0).datas)
                        }
                        10 -> { manager.sendBytes(Lorretra.getMrdSend().setHourSelect(v).datas) }
                        else -> { false }
                    }
                    if (res) {
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.cl1.visibility = View.VISIBLE

        if (value == 0) {
            src.rbUnit0.isChecked = true
            src.rbUnit1.isChecked = false
        } else {
            src.rbUnit0.isChecked = false
            src.rbUnit1.isChecked = true
        }
    }

    /**
     * Type 11 with a complete stored date skips the form and observes ldFemalePhysiologyInfo,
     * redrawing the calendar through initFemaleHealthUI on each emission while this screen is
     * active. Otherwise the form is shown: as first entry for type 11, or as an editor with a save
     * action for type 12.
     */
    fun initFemaleHealth1UI(type: Int) {
        val src = LayoutBraceletFemaleHealth1SettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val info = braceletInfo.getFemalePhysiologyInfoBean()
        // The cached info is copied so edits stay local until a send succeeds. Fields missing from
        // the cache start at 0 or false.
        val value = FemalePhysiologyInfoBean()
        value.year = info?.year ?: 0
        value.month = info?.month ?: 0
        value.day = info?.day ?: 0
        value.dayOfMenstrual = info?.dayOfMenstrual ?: 0
        value.dayOfMenstrualPeriod = info?.dayOfMenstrualPeriod ?: 0
        value.pregnancy = info?.pregnancy ?: false

        if (type == 11 && value.year > 0 && value.month > 0 && value.day > 0) {
            braceletInfo.ldFemalePhysiologyInfo.observe(this, Observer {
                initFemaleHealthUI()
            })
        } else {
            if (type == 11) {
                binding.titleBar.setNavTitle(R.string.female_health)
                binding.titleBar.setShowRightTxt(false)
            } else if (type == 12) {
                binding.titleBar.setNavTitle(R.string.menstrual_periods_time_setting)
                binding.titleBar.setShowRightTxt(true)
                binding.titleBar.setOnNavListener {
                    when (it) {
                        NavView.NavButton.LeftBtnIcon -> {
                            finish()
                        }
                        NavView.NavButton.RightBtnTxt -> {
                            // The 20-byte packet keeps bytes 0 to 2 fixed, puts the date in bytes
                            // 3 to 5 and the period and cycle lengths in bytes 6 and 7, and leaves
                            // the rest zero. Each date field holds a decimal number at this point
                            // and is re-read as hex. For example, month 12 becomes parseInt("12",
                            // 16) = 18, which is the byte 0x12.
                            val flagArray = ByteArray(20)
                            flagArray[0] = 0xFC.toByte()
                            flagArray[1] = 0x50.toByte()
                            flagArray[2] = 0x02.toByte()
                            flagArray[3] = Integer.parseInt(value.year.toString(), 16).toByte()
                            flagArray[4] = Integer.parseInt(value.month.toString(), 16).toByte()
                            flagArray[5] = Integer.parseInt(value.day.toString(), 16).toByte()
                            flagArray[6] = value.dayOfMenstrual.toByte()
                            flagArray[7] = value.dayOfMenstrualPeriod.toByte()

                            // This save only closes the page on success. Unlike the entry button
                            // below, it neither updates braceletInfo nor shows a toast.
                            val res = manager.sendBytes(flagArray)
                            if (res) {
                                finish()
                            }
                        }
                        else -> {}
                    }
                }
                src.ivFemaleHealth.visibility = View.GONE
                src.btnEnterPhysiologicalCycle.visibility = View.GONE
            }

            src.layout.visibility = View.VISIBLE

            // The stored bytes are decoded by printing them in hex and reading the digits as
            // decimal: 0x12 = 18 gives "12", so month 12. Each stored byte must have hex digits 0
            // to 9 only, because a digit from a to f makes parseInt throw NumberFormatException. A
            // year of 0 decodes to 2000.
            val yearValue = Integer.parseInt(Integer.toHexString(value.year))
            val y = yearValue + 2000
            val m = Integer.parseInt(Integer.toHexString(value.month))
            val d = Integer.parseInt(Integer.toHexString(value.day))
            val n = value.dayOfMenstrual
            val c = value.dayOfMenstrualPeriod

            // From here on, value holds the decoded decimal fields, and both send paths re-encode
            // them with parseInt(..., 16).
            value.year = yearValue
            value.month = m
            value.day = d

            // The current values are written into the rows only for type 12. A first-time type 11
            // entry keeps the layout's defaults.
            if (type == 12) { // 修改月经
                src.ikvLastMenstruation.setValue(String.format("%d-%02d-%02d", y, m, d))
                src.ikvMenstrualPeriod.setValue(n.toString() + getString(R.string.str_day))
                src.ikvMenstrualCycle.setValue(c.toString() + getString(R.string.str_day))
            }

            src.btnEnterPhysiologicalCycle.isEnabled = false

            // The dates are compared as zero-padded "yyyy-MM-dd HH:mm" strings, so string order
            // matches date order. A stored date after today is clamped to today, and an incomplete
            // date starts at today.
            val maxDate = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd 00:00")
            var selectedDate = maxDate
            if (value.year > 0 && value.month > 0 && value.day > 0) {
                selectedDate = String.format("%d-%02d-%02d 00:00", y, m, d)
                if (selectedDate.compareTo(maxDate) > 0) {
                    selectedDate = maxDate
                }
            }
            val showDate = selectedDate

            val minDate = "2001-01-01 00:00"
            src.ikvLastMenstruation.setOnClickListener {
                // The listener keeps the date as a plain-decimal offset from 2000, the same form the
                // decode above leaves in value, so the save handlers can re-encode it.
                DateTimePickerDialog(context, minDate, maxDate)
                    .setTitle(getString(R.string.last_menstruation))
                    .setShowTime(false)
                    .setOnDateSelectListener(MenstrualStartDateListener(src, value))
                    .show(showDate)
            }

            // Period length options are 2 to 15 days and cycle length options are 15 to 90 days.
            // dayOfMenstrual preselects the first picker and dayOfMenstrualPeriod the second.
            val menstrualPeriodLengthItems = ArrayList<String>()
            for (i in 2 until 16) {
                menstrualPeriodLengthItems.add(i.toString())
            }
            src.ikvMenstrualPeriod.setOnClickListener {
                CustomNumberPicker(context)
                    .setTitle(getString(R.string.menstrual_period))
                    .setItems(menstrualPeriodLengthItems)
                    .setUnit(getString(R.string.str_day))
                    .setOnResultListener(MenstrualCycleListener(src, this, value))
                    .showWithSelected(value.dayOfMenstrual)
            }

            val menstrualCycleLengthItems = ArrayList<String>()
            for (i in 15 until 91) {
                menstrualCycleLengthItems.add(i.toString())
            }
            src.ikvMenstrualCycle.setOnClickListener {
                CustomNumberPicker(context)
                    .setTitle(getString(R.string.menstrual_cycle))
                    .setItems(menstrualCycleLengthItems)
                    .setUnit(getString(R.string.str_day))
                    .setOnResultListener(MenstrualPeriodListener(src, this, value))
                    .showWithSelected(value.dayOfMenstrualPeriod)
            }

            // On first-time entry the packet is sent. On success the decimal fields are turned
            // back into their hex-digit form, such as 18 for month 12, before caching, so the
            // cache matches what the decoding above expects.
            src.btnEnterPhysiologicalCycle.setOnClickListener {
                val flagArray = ByteArray(20)
                flagArray[0] = 0xFC.toByte()
                flagArray[1] = 0x50.toByte()
                flagArray[2] = 0x02.toByte()
                flagArray[3] = Integer.parseInt(value.year.toString(), 16).toByte()
                flagArray[4] = Integer.parseInt(value.month.toString(), 16).toByte()
                flagArray[5] = Integer.parseInt(value.day.toString(), 16).toByte()
                flagArray[6] = value.dayOfMenstrual.toByte()
                flagArray[7] = value.dayOfMenstrualPeriod.toByte()

                val res = manager.sendBytes(flagArray)
                if (res) {
                    value.year = Integer.parseInt(value.year.toString(), 16)
                    value.month = Integer.parseInt(value.month.toString(), 16)
                    value.day = Integer.parseInt(value.day.toString(), 16)
                    braceletInfo.setFemalePhysiologyInfoBean(value)

                    // After a 2 second spinner the page restarts itself as type 11 and finishes.
                    // The new instance reads the cached date and opens the calendar if year, month
                    // and day are all positive.
                    val hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .show()
                    src.btnEnterPhysiologicalCycle.postDelayed({
                        hud.dismiss()
                        start(this@BraceletSettingDetailsActivity, 11, deviceAddress)
                        finish()
                    }, 2000)
                }
            }
        }
    }

    /**
     * Draws the calendar page from the cached info. For a pregnancy it creates a single due-date
     * day; otherwise markPeriodCalendar predicts the cycles. It also sets up the legend, the
     * selected-day text and the watch display switch. The cached fields are decoded the same way
     * as in initFemaleHealth1UI, giving a full year and a 1-based month and day.
     */
    fun initFemaleHealthUI() {
        val src = LayoutBraceletFemaleHealth2SettingBinding.inflate(layoutInflater)
        // The calendar replaces the entry form, or the calendar an earlier emission drew.
        binding.flContainer.removeAllViews()
        binding.flContainer.addView(src.root)

        val info = braceletInfo.getFemalePhysiologyInfoBean()
        val isPregnancy = info.pregnancy
        val year = Integer.parseInt(Integer.toHexString(info.year)) + 2000
        val month = Integer.parseInt(Integer.toHexString(info.month))
        val day = Integer.parseInt(Integer.toHexString(info.day))
        val menstrualPeriodLength = info.dayOfMenstrual
        val menstrualCycleLength = info.dayOfMenstrualPeriod

        binding.titleBar.setNavTitle(R.string.female_health)
        binding.titleBar.setShowRightTxt(false)

        // The title bar's own right text is hidden. This separate button opens the menu for
        // editing the period or setting a due date.
        binding.titleBarRightButton.visibility = View.VISIBLE
        binding.titleBarRightButton.setOnClickListener { showFemaleHealthMenu() }

        src.layout.visibility = View.VISIBLE

        src.fhCalendar.u()
        src.fhCalendar.o()
        src.fhCalendar.g()
        // For a pregnancy, only one CalendarDay is created, for the due date, with the due_date_bg
        // colour and the text "due_date=1". No cycle days are computed.
        if (isPregnancy) {
            val c = CalendarDay()
            c.Q(year)
            c.I(month)
            c.C(day)
            c.K(ContextCompat.getColor(context, R.color.due_date_bg))
            c.J("due_date=1")
            src.fhCalendar.f(c)
        } else {
            markPeriodCalendar(src, year, month, day, menstrualPeriodLength, menstrualCycleLength)
        }

        // Keeps the header in "y-MM" form as the month changes, so month 3 prints as "03".
        src.fhCalendar.setOnMonthChangeListener { y, m ->
            src.tvFhCalendarDate.text = String.format("%d-%02d", y, m)
        }

        src.fhCalendar.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: CalendarDay?) {

            }

            override fun onCalendarSelect(calendar: CalendarDay, isClick: Boolean) {
                updateCalendarLabels(src, isPregnancy, year, month, day, calendar)
            }
        })

        val s = String.format("%d-%02d", src.fhCalendar.curYear, src.fhCalendar.curMonth)
        src.tvFhCalendarDate.text = s

        src.btnCalendarPre.setOnClickListener { src.fhCalendar.r(true) }
        src.btnCalendarNext.setOnClickListener { src.fhCalendar.q(true) }

        // The legend rows follow the mode. The due-date row uses INVISIBLE rather than GONE, so it
        // keeps its space in the non-pregnancy layout.
        if (isPregnancy) {
            src.tag1.visibility = View.GONE
            src.tvMenstrualPeriod.visibility = View.GONE
            src.tag2.visibility = View.GONE
            src.tvOvulationPeriod.visibility = View.GONE

            src.tag3.visibility = View.VISIBLE
            src.tvDueDate.visibility = View.VISIBLE
        } else {
            src.tag1.visibility = View.VISIBLE
            src.tvMenstrualPeriod.visibility = View.VISIBLE
            src.tag2.visibility = View.VISIBLE
            src.tvOvulationPeriod.visibility = View.VISIBLE

            src.tag3.visibility = View.INVISIBLE
            src.tvDueDate.visibility = View.INVISIBLE
        }

        // Fills the text for the initially selected day, so it is not blank before the first tap.
        val calendar = src.fhCalendar.selectedCalendar
        updateCalendarLabels(src, isPregnancy, year, month, day, calendar)

        src.watchDisplaySwitch.setSwitchOpen(braceletInfo.isFpiWatchDisplay)
        // Turning the switch on resends the stored data. setDueDate receives the decimal year
        // offset with a plain month and day, while the cycle packet re-encodes each date field as
        // hex digits, as in initFemaleHealth1UI. Turning it off sends cleanDueInfo. No send result
        // is checked.
        src.watchDisplaySwitch.setOnIKVItemListener { _, isOpen ->
            if (isOpen) {
                if (isPregnancy) {
                    manager.sendBytes(Lorretra.getMrdSend().setDueDate(year - 2000, month, day).datas)
                } else {
                    val flagArray = ByteArray(20)
                    flagArray[0] = 0xFC.toByte()
                    flagArray[1] = 0x50.toByte()
                    flagArray[2] = 0x02.toByte()
                    flagArray[3] = Integer.parseInt((year - 2000).toString(), 16).toByte()
                    flagArray[4] = Integer.parseInt(month.toString(), 16).toByte()
                    flagArray[5] = Integer.parseInt(day.toString(), 16).toByte()
                    flagArray[6] = menstrualPeriodLength.toByte()
                    flagArray[7] = menstrualCycleLength.toByte()

                    manager.sendBytes(flagArray)
                }
            } else {
                manager.sendBytes(Lorretra.getMrdSend().cleanDueInfo().datas)
            }
        }
    }

    /**
     * Sets the selected-day line and the detail text. In pregnancy mode the tapped day is compared
     * with a CalendarDay built from year, month and day. Otherwise the marker text is expected in
     * the type=number form that the mark methods build.
     */
    fun updateCalendarLabels(src: LayoutBraceletFemaleHealth2SettingBinding,
                             isPregnancy: Boolean, year: Int, month: Int, day: Int, calendar: CalendarDay) {
        // calendar.s() is used as an index into R.array.chat_weeks, so the array needs an entry
        // for every value it can return.
        val week = resources.getStringArray(R.array.chat_weeks)[calendar.s()]
        val date = String.format("%s, %d-%02d-%02d", week, calendar.t(),
            calendar.n(), calendar.g())
        src.tvFhSelectedDate.text = date

        if (isPregnancy) {
            val c = CalendarDay()
            c.Q(year)
            c.I(month)
            c.C(day)
            val diff = calendar.b(c)
            if (diff <= 0) {
                val d = Math.abs(calendar.d(c))
                src.tvFhContent.text = getString(R.string.due_date__day, d.toString())
            } else {
                src.tvFhContent.text = ""
            }

            // The bottom row shows the due date itself with the pregnancy icon and key, in place
            // of the next-period wording that markPeriodCalendar sets.
            src.ikvFhNextMenstrual.setValue(String.format("%d-%02d-%02d", year, month, day))
            src.ikvFhNextMenstrual.setIcon(R.drawable.icon_pregnancy)
            src.ikvFhNextMenstrual.setKey(R.string.due_date)
        } else {
            if (calendar.u()) {
                val value = calendar.o()
                // For "menstrual_period=3" the split gives the type and "3", which fills the
                // menstrual_periods__day string. Any other form or unknown type leaves the
                // previous text in place. The local day here is that count string and shadows the
                // parameter.
                val items = value.split("=")
                if (items.size == 2) {
                    val type = items[0]
                    val day = items[1]
                    when (type) {
                        "menstrual_period" -> {
                            src.tvFhContent.text = getString(R.string.menstrual_periods__day, day)
                        }
                        "ovulation_period" -> {
                            src.tvFhContent.text = getString(R.string.ovulation_periods__day, day)
                        }
                        "safe_period" -> {
                            src.tvFhContent.text = getString(R.string.safe_periods__day, day)
                        }
                    }
                }
            }
        }
    }

    /**
     * Predicts cycles around the calendar's current day from one known start date, assuming fixed
     * lengths. menstrualCycleLength must be non-zero, because it is the divisor of the modulo
     * below.
     */
    fun markPeriodCalendar(src: LayoutBraceletFemaleHealth2SettingBinding,
                           year: Int, month: Int, day: Int, menstrualPeriodLength: Int, menstrualCycleLength: Int) {
        val cycleStart = CalendarDay()
        cycleStart.Q(year)
        cycleStart.I(month)
        cycleStart.C(day)

        val currentDay = CalendarDay()
        currentDay.Q(src.fhCalendar.curYear)
        currentDay.I(src.fhCalendar.curMonth)
        currentDay.C(src.fhCalendar.curDay)

        val diff = currentDay.d(cycleStart)
        // Snaps diff toward zero to a whole number of cycles. Kotlin's % keeps the sign of the
        // dividend, so with a 28-day cycle a diff of 40 gives 28 and a diff of -40 gives -28. The
        // cycle starting that many days after the known start becomes the current cycle.
        val offset = diff - diff % menstrualCycleLength
        val c = Calendar.getInstance()
        c.clear()
        // java.util.Calendar months are 0-based, hence month - 1 here and + 1 on every read.
        c.set(year, month - 1, day, 0, 0, 0)
        c.add(Calendar.DAY_OF_MONTH, offset)

        val curStartYear = c.get(Calendar.YEAR)
        val curStartMonth = c.get(Calendar.MONTH) + 1
        val curStartDay = c.get(Calendar.DAY_OF_MONTH)

        // One cycle after the current start is the predicted next start shown in
        // ikvFhNextMenstrual.
        c.add(Calendar.DAY_OF_MONTH, menstrualCycleLength)
        val nextStartYear = c.get(Calendar.YEAR)
        val nextStartMonth = c.get(Calendar.MONTH) + 1
        val nextStartDay = c.get(Calendar.DAY_OF_MONTH)

        src.ikvFhNextMenstrual.setValue(String.format("%d-%02d-%02d", nextStartYear, nextStartMonth, nextStartDay))
        src.ikvFhNextMenstrual.setIcon(R.drawable.icon_menstruation_next)
        src.ikvFhNextMenstrual.setKey(R.string.next_menstrual)

        // 处理往前 36 个周期的标注
        c.add(Calendar.DAY_OF_MONTH, -menstrualCycleLength * 36)
        // c was still at the next start, so stepping back 36 cycles put it 35 cycles before the
        // current start.
        val preYear = c.get(Calendar.YEAR)
        val preMonth = c.get(Calendar.MONTH) + 1
        val preDay = c.get(Calendar.DAY_OF_MONTH)

        // 处理往后 36 个周期的标注
        c.add(Calendar.DAY_OF_MONTH, menstrualCycleLength * 71)
        // Moving 71 cycles forward from there lands 36 cycles after the current start. These two
        // dates are the pair passed to fhCalendar.s.
        val entYear = c.get(Calendar.YEAR)
        val entMonth = c.get(Calendar.MONTH) + 1
        val entDay = c.get(Calendar.DAY_OF_MONTH)

        src.fhCalendar.s(preYear, preMonth, preDay, entYear, entMonth, entDay)

        // Each pass handles cycle i after the current start and cycle i before it, so cycle starts
        // from 35 cycles back to 35 ahead are covered, and for i = 0 both calls target the current
        // cycle. For each cycle, period days are done first, then ovulation days, then safe days,
        // because the safe-day walk needs the ovulation count.
        for (i in 0 until 36) {
            val periodDay = menstrualCycleLength * i
            markMenstrualPeriods(src, curStartYear, curStartMonth, curStartDay, periodDay, menstrualPeriodLength)
            val ovulationDays = markOvulationPeriods(src, curStartYear, curStartMonth, curStartDay, periodDay, menstrualPeriodLength, menstrualCycleLength)
            markSafePeriods(src, ovulationDays, curStartYear, curStartMonth, curStartDay, periodDay, menstrualPeriodLength, menstrualCycleLength)

            val prePeriodDay = - periodDay
            markMenstrualPeriods(src, curStartYear, curStartMonth, curStartDay, prePeriodDay, menstrualPeriodLength)
            val preOvulationDays = markOvulationPeriods(src, curStartYear, curStartMonth, curStartDay, prePeriodDay, menstrualPeriodLength, menstrualCycleLength)
            markSafePeriods(src, preOvulationDays, curStartYear, curStartMonth, curStartDay, prePeriodDay, menstrualPeriodLength, menstrualCycleLength)
        }
    }

    /**
     * Creates one CalendarDay per period day, starting periodDay days after the given date. Each
     * gets the menstrual_period_bg colour and a label from menstrual_period=1 up to
     * menstrual_period=length. Calendar.add rolls over months and years, so a period that crosses
     * a month end continues into the next month.
     */
    fun markMenstrualPeriods(src: LayoutBraceletFemaleHealth2SettingBinding,
                             year: Int, month: Int, day: Int, periodDay: Int, menstrualPeriodLength: Int) {
        // 处理往后 menstrualPeriodLength 天
        val d = Calendar.getInstance()
        d.clear()
        d.set(year, month - 1, day, 0, 0, 0)
        d.add(Calendar.DAY_OF_MONTH, periodDay)
        for (j in 0 until menstrualPeriodLength) {
            val allY = d.get(Calendar.YEAR)
            val allM = d.get(Calendar.MONTH) + 1
            val allD = d.get(Calendar.DAY_OF_MONTH)
            val menstrual_period = CalendarDay()
            menstrual_period.Q(allY)
            menstrual_period.I(allM)
            menstrual_period.C(allD)
            menstrual_period.K(ContextCompat.getColor(context, R.color.menstrual_period_bg))
            menstrual_period.J("menstrual_period=${j + 1}")
            src.fhCalendar.f(menstrual_period)

            d.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    /**
     * Walks back from ten days before the next cycle start, for at most ten days, keeping days
     * strictly after the last period day, and returns how many it kept. For a 28-day cycle with a
     * 5-day period, the last period day is offset 4. The walk covers offsets 18 down to 9, keeps
     * all ten and returns 10.
     */
    fun markOvulationPeriods(src: LayoutBraceletFemaleHealth2SettingBinding,
                             year: Int, month: Int, day: Int, periodDay: Int, menstrualPeriodLength: Int, menstrualCycleLength: Int): Int {
        // 处理排卵期, 最多10天
        var ovulationDays = 0
        val ovulation = Calendar.getInstance()
        ovulation.clear()
        ovulation.set(year, month - 1, day, 0, 0, 0)
        ovulation.add(Calendar.DAY_OF_MONTH, periodDay + menstrualPeriodLength - 1)

        val startDate = Calendar.getInstance()
        startDate.clear()
        startDate.set(year, month - 1, day, 0, 0, 0)
        startDate.add(Calendar.DAY_OF_MONTH, periodDay + menstrualCycleLength)
        startDate.add(Calendar.DAY_OF_MONTH, -9)

        // startDate moves back one day before each test, so the first day tested is the cycle
        // length minus 10. For a 15-day cycle with a 7-day period, offset 5 is not after offset 6,
        // so the walk stops at once and returns 0.
        for (m in 0 until 10) {
            startDate.add(Calendar.DAY_OF_MONTH, -1)
            val startTime = startDate.timeInMillis
            val endTime = ovulation.timeInMillis
            if (startTime > endTime) {
                ovulationDays ++
                val allY = startDate.get(Calendar.YEAR)
                val allM = startDate.get(Calendar.MONTH) + 1
                val allD = startDate.get(Calendar.DAY_OF_MONTH)

                val ovulation_period = CalendarDay()
                ovulation_period.Q(allY)
                ovulation_period.I(allM)
                ovulation_period.C(allD)
                ovulation_period.K(ContextCompat.getColor(context, R.color.ovulation_period_bg))

                val c = CalendarDay()
                c.Q(ovulation.get(Calendar.YEAR))
                c.I(ovulation.get(Calendar.MONTH) + 1)
                c.C(ovulation.get(Calendar.DAY_OF_MONTH))

                val diff = ovulation_period.d(c)
                ovulation_period.J("ovulation_period=${diff}")
                src.fhCalendar.f(ovulation_period)
            } else {
                break
            }
        }

        return ovulationDays
    }

    /**
     * Marks up to 9 days counting down from the day before the next cycle start, stopping at the
     * first day not after (last period day + ovulationDays). Continuing 28/5 with ovulationDays = 10, the threshold is
     * offset 14 and days 27 down to 19 are marked. For 15/7 with ovulationDays = 0, the threshold is offset 6
     * and days 14 down to 7 are marked, 8 in total.
     */
    fun markSafePeriods(src: LayoutBraceletFemaleHealth2SettingBinding,
                        ovulationDays: Int, year: Int, month: Int, day: Int, periodDay: Int, menstrualPeriodLength: Int, menstrualCycleLength: Int) {
        val ovulation = Calendar.getInstance()
        ovulation.clear()
        ovulation.set(year, month - 1, day, 0, 0, 0)
        // Safe days come from offsets cycle−1 down to cycle−9, and ovulation days from cycle−10
        // downward, so the two never overlap. The threshold, the last period day plus
        // ovulationDays, ends the walk early only for short cycles.
        ovulation.add(Calendar.DAY_OF_MONTH, periodDay + menstrualPeriodLength - 1 + ovulationDays)

        val startDate = Calendar.getInstance()
        startDate.clear()
        startDate.set(year, month - 1, day, 0, 0, 0)
        startDate.add(Calendar.DAY_OF_MONTH, periodDay + menstrualCycleLength)

        for (m in 0 until 9) {
            startDate.add(Calendar.DAY_OF_MONTH, -1)
            val startTime = startDate.timeInMillis
            val endTime = ovulation.timeInMillis
            if (startTime > endTime) {
                val allY = startDate.get(Calendar.YEAR)
                val allM = startDate.get(Calendar.MONTH) + 1
                val allD = startDate.get(Calendar.DAY_OF_MONTH)

                val safe_period = CalendarDay()
                safe_period.Q(allY)
                safe_period.I(allM)
                safe_period.C(allD)
                // Safe days are given colorTransparent rather than a highlight colour, but they
                // still carry the safe_period label text.
                safe_period.K(ContextCompat.getColor(context, R.color.colorTransparent))

                val c = CalendarDay()
                c.Q(ovulation.get(Calendar.YEAR))
                c.I(ovulation.get(Calendar.MONTH) + 1)
                c.C(ovulation.get(Calendar.DAY_OF_MONTH))

                val diff = safe_period.d(c)
                safe_period.J("safe_period=${diff}")
                src.fhCalendar.f(safe_period)
            } else {
                break
            }
        }
    }

    /**
     * Rebuilds the overview from scratch each time, including when registerResultLauncher2 reports
     * a saved sub-page, so every flag and permission state is read again. A row reads as opened
     * only if its permission check passes and its per-device flag, which defaults to true, is set.
     */
    fun initReminderFunctionUI() {
        val src = LayoutBraceletRemindFunctionBinding.inflate(layoutInflater)
        // Clearing the container first keeps a rebuild from stacking a second overview on top of
        // the first.
        binding.flContainer.removeAllViews()
        binding.flContainer.addView(src.root)

        binding.titleBar.setNavTitle(R.string.reminder_function)
        binding.titleBar.setShowRightTxt(false)

        // 电话提醒
        val preferenceProvider = PreferenceProvider.getInstance(context).forDevice(deviceAddress)
        val phoneReminderEnable = preferenceProvider.getBoolean("callReminderEnable", true)
        // Denied permissions are computed once per build, and the click handlers below use this
        // snapshot until the next rebuild.
        val phonePers = AppUtils.getPhonePermissions()
        val notGrantedPhonePers = AppUtils.getDeniedPermissions(*phonePers)
        val isPhonePermValid = notGrantedPhonePers.isEmpty()

        // 短信提醒
        val smsReminderEnable = preferenceProvider.getBoolean("smsReminderEnable", true)
        val smsPers = AppUtils.getSmsPermissions()
        val notGrantedSmsPers = AppUtils.getDeniedPermissions(*smsPers)
        val isSmsPermValid = notGrantedSmsPers.isEmpty()

        // app 提醒
        val appReminderEnable = preferenceProvider.getBoolean("appReminderEnable", true)
        // The app row depends on notification listener access rather than on a runtime permission
        // list.
        val isAppPermValid: Boolean = AppUtils.isNotificationListenerEnabled(context)

        // 手机状态权限提示
        if (isPhonePermValid && phoneReminderEnable) {
            src.tvCallRemindState.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            src.tvCallRemindState.setText(R.string.opened)
        } else {
            // Each build inflates fresh views, so the unopened branches need no colour reset.
            src.tvCallRemindState.setText(R.string.unopened)
        }

        // 短信权限提示
        if (isSmsPermValid && smsReminderEnable) {
            src.tvSmsRemindState.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            src.tvSmsRemindState.setText(R.string.opened)
        } else {
            src.tvSmsRemindState.setText(R.string.unopened)
        }

        // 通知权限提示
        if (isAppPermValid && appReminderEnable) {
            src.tvAppRemindState.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            src.tvAppRemindState.setText(R.string.opened)
        } else {
            src.tvAppRemindState.setText(R.string.unopened)
        }

        // item 点击事件
        src.btnRemindCall.setOnClickListener {
            // With permissions missing, the dialog asks for exactly the denied ones. With them
            // granted, the sub-page opens for a result, so its save refreshes this overview.
            if (!isPhonePermValid) {
                showPermissionDialog(14, notGrantedPhonePers.toTypedArray())
            } else {
                startForResult(mActivityLauncher, this, 14, deviceAddress)
            }
        }

        src.btnRemindSms.setOnClickListener {
            if (!isSmsPermValid) {
                showPermissionDialog(15, notGrantedSmsPers.toTypedArray())
            } else {
                startForResult(mActivityLauncher, this, 15, deviceAddress)
            }
        }

        src.btnRemindSit.setOnClickListener {
            // The sedentary and alarm pages open without a result path, so returning from them
            // does not rebuild the overview.
            start(this, 16, deviceAddress)
        }

        src.btnRemindAlarm.setOnClickListener {
            start(this, 17, deviceAddress)
        }

        src.btnRemindApp.setOnClickListener {
            if (!isAppPermValid) {
                // "notification" is not an Android permission name. showPermissionDialog checks
                // for it to show the notification row, and requests the real permission itself
                // under code 18.
                showPermissionDialog(18, arrayOf("notification"))
            } else {
                startForResult(mActivityLauncher, this, 18, deviceAddress)
            }
        }
    }

    /**
     * Saves only the per-device smsReminderEnable flag, and nothing is sent to the bracelet. Back
     * finishes without a result, so the caller keeps its current view.
     */
    fun initSmsReminderUI() {
        val src = LayoutBraceletSmsReminderSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        binding.titleBar.setNavTitle(R.string.sms_reminder)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val isOpen = src.switchSmsReminder.isOpen
                    val preferenceProvider = PreferenceProvider.getInstance(context).forDevice(deviceAddress)
                    preferenceProvider.putBoolean("smsReminderEnable", isOpen)

                    // RESULT_OK makes registerResultLauncher2 rebuild the overview, so the new
                    // state appears there.
                    setResult(RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }

        val preferenceProvider = PreferenceProvider.getInstance(context).forDevice(deviceAddress)
        val isOpen = preferenceProvider.getBoolean("smsReminderEnable", true)
        src.switchSmsReminder.isOpen = isOpen
    }

    /**
     * Works the same way as the SMS page, but for callReminderEnable. The switch starts from the
     * stored flag, which is true when it has never been saved.
     */
    fun initCallReminderUI() {
        val src = LayoutBraceletCallReminderSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        binding.titleBar.setNavTitle(R.string.call_reminder)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val isOpen = src.switchCallReminder.isOpen
                    val preferenceProvider = PreferenceProvider.getInstance(context).forDevice(deviceAddress)
                    preferenceProvider.putBoolean("callReminderEnable", isOpen)

                    setResult(RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }

        val preferenceProvider = PreferenceProvider.getInstance(context).forDevice(deviceAddress)
        val isOpen = preferenceProvider.getBoolean("callReminderEnable", true)
        src.switchCallReminder.isOpen = isOpen
    }

    /// <editor-fold defaultstate="collapsed" desc="消息提醒">


    fun initAppReminderSettingUI() {
        // The enable flag is stored per device, while the selected package list is read and
        // written through forDevice(""). The adapter changes selectedApps in place, and the save
        // persists that list.
        val src = LayoutBraceletAppReminderSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        val preferenceProvider = PreferenceProvider.getInstance(context)

        val isOpen = preferenceProvider.forDevice(deviceAddress)
            .getBoolean("appReminderEnable", true)
        val selectedApps = preferenceProvider.forDevice("").getSelectedApps()

        binding.titleBar.setNavTitle(R.string.app_reminder)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val isOpen2 = src.switchAppReminder.isOpen
                    preferenceProvider.forDevice(deviceAddress).putBoolean("appReminderEnable", isOpen2)

                    // The list is written as JSON under selectedRemindedApps even when the switch
                    // is off.
                    preferenceProvider.forDevice("").putString("selectedRemindedApps", JsonUtil.toJson(selectedApps))

                    // Listening starts only when the feature is on and at least one app is chosen.
                    // In every other case it is stopped, so an empty selection also stops it.
                    if (isOpen2 && !selectedApps.isNullOrEmpty()) {
                        MyNotificationListenerService.startListening(context)
                    } else {
                        MyNotificationListenerService.stopListening(context)
                    }

                    setResult(RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }

        src.switchAppReminder.isOpen = isOpen

        src.rvApps.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Rows are drawn from appList, which stays empty, with the loading view showing, until the
        // worker thread fills it.
        src.rvApps.adapter = object : RecyclerView.Adapter<LViewHolder>() {

            private val appList = ArrayList<AppInfo>()

            init {
                // Installed apps load on a worker thread; the list is filled, the loading view
                // hides and the list refreshes on the UI thread afterwards.
                thread {
                    val apps = AppUtils.getInstalledApps(context, true)
                    runOnUiThread {
                        appList.clear()
                        appList.addAll(apps)
                        src.pbLoading.visibility = View.GONE
                        notifyDataSetChanged()
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
                return LViewHolder.get(context, parent, R.layout.recycle_item_select_app)
            }

            override fun getItemCount(): Int {
                return appList.size
            }

            override fun onBindViewHolder(holder: LViewHolder, position: Int) {
                val appInfo = appList[position]
                holder.setViewText(R.id.tv_app_name, appInfo.appName)
                    .setViewImageDrawable(R.id.iv_app_icon, appInfo.appIcon)
                val checkBox = holder.findViewCached(R.id.checkbox) as CheckBox
                // Clearing pressed first matters for recycled rows. Setting isChecked fires the
                // listener left by the previous bind, and the isPressed guard makes that change
                // return without touching selectedApps.
                checkBox.isPressed = false
                checkBox.isChecked = selectedApps.contains(appInfo.appPackageName)
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (!buttonView.isPressed) {
                        return@setOnCheckedChangeListener
                    }
                    val packageName = appInfo.appPackageName
                    if (isChecked) {
                        // The contains check keeps a package from being added twice.
                        if (!selectedApps.contains(packageName)) {
                            selectedApps.add(packageName)
                        }
                    } else {
                        selectedApps.remove(packageName)
                    }
                }
                // A row tap marks the box as pressed before toggling it, so the listener treats it
                // like a direct touch and records the change.
                holder.itemView.setOnClickListener {
                    checkBox.isPressed = true
                    checkBox.isChecked = !checkBox.isChecked
                }
            }

        }
    }

    /// </editor-fold>

    fun initSedentaryUI() {
        // This page only sets its title. No layout is added, and the default back handler stays in
        // place.
        binding.titleBar.setNavTitle(R.string.sedentary_reminder)
    }

    fun initAlarmUI() {
        binding.titleBar.setNavTitle(R.string.alarm_clock_reminder)
    }

    /**
     * Screen-on time defaults to 5 seconds and brightness to 1 when the cache holds -1. Brightness
     * is shown and picked as 1 to 5 but sent as brightness - 1, so level 3 goes out as 2.
     */
    fun initScreenUI() {
        val src = LayoutBraceletScreenSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        var lightTime = if (braceletInfo.lightTime == -1) 5 else braceletInfo.lightTime

        var brightness = if (braceletInfo.brightness == -1) 1 else braceletInfo.brightness

        binding.titleBar.setNavTitle(R.string.screen_set)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    // Both commands go out on a background thread 50 ms apart, and the page closes
                    // only if both report success.
                    AppExecutors.getInstance().background().execute {
                        val lightResult = manager.sendBytes(Lorretra.getMrdSend().setLightTime(lightTime).datas)
                        SystemClock.sleep(50)

                        val brightnessResult = manager.sendBytes(Lorretra.getMrdSend().getSystem(SystemEnum.brightness, brightness - 1).datas)

                        if (lightResult && brightnessResult) {
                            runOnUiThread {
                                ToastUtil.show(context, R.string.str_save_success)
                                finish()
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        src.container.visibility = View.VISIBLE
        src.ikvScreenTimeAdjust.setValue(getString(R.string.d_seconds, lightTime))
        src.ikvSetWatchBrightness.setValue(brightness.toString())

        src.ikvScreenTimeAdjust.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.screen_time_adjust))
                .setIntItems(3, 5, 10, 15, 20, 25, 30)
                .showWithSelected(lightTime)
                .setOnResultListener(pickedListener { text ->
                    lightTime = text.toInt()
                    src.ikvScreenTimeAdjust.setValue(getString(R.string.d_seconds, lightTime))
                })
        }

        src.ikvSetWatchBrightness.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.set_watch_brightness))
                .setIntItems(1, 2, 3, 4, 5)
                .showWithSelected(brightness)
                .setOnResultListener(pickedListener { text ->
                    brightness = text.toInt()
                    src.ikvSetWatchBrightness.setValue(text)
                })
        }
    }

    /**
     * The step goal defaults to 8000 and the sleep goal to 8 hours when absent. Only the step goal
     * is sent; the sleep goal is written to the cache after a successful step send. If
     * sportTargetBean is null, the step goal is not cached.
     */
    fun initGoalUI() {
        val src = LayoutBraceletGoalSettingBinding.inflate(layoutInflater)
        binding.flContainer.addView(src.root)

        var stepGoal = braceletInfo.sportTargetBean?.mainTarget ?: 8000

        var sleepGoal = if (braceletInfo.sleepTarget == -1) 8 else braceletInfo.sleepTarget

        binding.titleBar.setNavTitle(R.string.goal_setting)
        binding.titleBar.setOnNavListener {
            when (it) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }
                NavView.NavButton.RightBtnTxt -> {
                    val res = manager.sendBytes(Lorretra.getMrdSend().setSportTarget(stepGoal, 0).datas)
                    if (res) {
                        braceletInfo.sportTargetBean?.mainTarget = stepGoal
                        braceletInfo.sleepTarget = sleepGoal
                        ToastUtil.show(context, R.string.str_save_success)
                        finish()
                    }
                }
                else -> {}
            }
        }

        src.container.visibility = View.VISIBLE
        src.sportEveryDayTarget.setValue(stepGoal.toString() + " " + getString(R.string.str_step_unit))
        src.sleepEveryDayTarget.setValue(sleepGoal.toString() + " " + getString(R.string.str_hours))

        val goalItems = ArrayList<String>()
        // Step options run from 1000 to 50000 in steps of 1000, and sleep options from 1 to 24
        // hours.
        var i = 1
        while (i <= 50) {
            goalItems.add((i * 1000).toString())
            i++
        }

        src.sportEveryDayTarget.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.sport_every_day))
                .setItems(goalItems)
                .showWithSelected(stepGoal)
                .setOnResultListener(pickedListener { text ->
                    stepGoal = text.toInt()
                    src.sportEveryDayTarget.setValue(text + " " + getString(R.string.str_step_unit))
                })
        }

        val sleepGoalItems = ArrayList<String>()
        for (j in 1 until 25) {
            sleepGoalItems.add(j.toString())
        }

        src.sleepEveryDayTarget.setOnClickListener {
            CustomNumberPicker(context)
                .setTitle(getString(R.string.screen_time_adjust))
                .setItems(sleepGoalItems)
                .showWithSelected(sleepGoal)
                .setOnResultListener(pickedListener { text ->
                    sleepGoal = text.toInt()
                    src.sleepEveryDayTarget.setValue(text + " " + getString(R.string.str_hours))
                })
        }
    }

    fun registerResultLauncher2() {
        // Only RESULT_OK with code 14 to 18 rebuilds the reminder overview. Any other return
        // leaves the page as it is.
        mActivityLauncher = registerForActivityResult(VfActivityResultContract()) {
            if (it.resultCode == RESULT_OK) {
                when (it.requestCode) {
                    14, 15, 16, 17, 18 -> {
                        initReminderFunctionUI()
                    }
                }
            }
        }
    }

    /** A number picker listener that hands the picked text to block; cancelling does nothing. */
    private fun pickedListener(block: (String) -> Unit) = object : CustomNumberPicker.OnResultListener {
        override fun onSelected(value: String) = block(value)
        override fun cancel() {}
    }

    /**
     * The popup is anchored below titleBarRightButton with a window alpha of 0.5. Each action
     * dismisses it after starting its own work.
     */
    fun showFemaleHealthMenu() {
        val popupWindow = MoreActionPopWin(context)
        val contentView = View.inflate(this, R.layout.popup_item_female_health_setting, null)
        contentView.findViewById<LinearLayout>(R.id.btn_set_menstrual_periods_time)?.setOnClickListener {
            openMenstrualPeriodSettings()
            popupWindow.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.btn_set_due_date_time)?.setOnClickListener {
            showDueDatePicker()
            popupWindow.dismiss()
        }
        popupWindow.setContentView(contentView)
        popupWindow.setWindowAlpha(0.5f)
        popupWindow.showAsDropDown(binding.titleBarRightButton, 0, 0)
    }

    /**
     * Builds the same intent that start(this, 12, deviceAddress) would. This calendar stays
     * underneath and redraws only when ldFemalePhysiologyInfo emits while it is being observed.
     */
    fun openMenstrualPeriodSettings() {
        val intent = Intent(this, BraceletSettingDetailsActivity::class.java)
        intent.putExtra(KEY_SETTING_TYPE, 12)
        intent.putExtra(KEY_DEVICE_ADDRESS, deviceAddress)
        startActivity(intent)
    }

    /**
     * Offers dates from today up to a fixed upper bound. The picked time becomes a year offset
     * from 2000 plus a 1-based month and day, sent as plain decimals. The result is not checked,
     * and the cache is not updated.
     */
    fun showDueDatePicker() {
        val maxDate = "2088-12-31 00:00"
        val minDate = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd 00:00")
        DatePickerPopup(context, minDate, maxDate)
            .setTitle(getString(R.string.due_date_time_setting))
            .setCancelable(false)
            .setShowTime(false)
            .setOnDateSelectListener(object : DatePickerPopup.OnDateSelectListener {
                override fun onSelected(time: Long) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = time
                    val year = calendar.get(Calendar.YEAR) - 2000
                    val month = calendar.get(Calendar.MONTH) + 1
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    manager.sendBytes(Lorretra.getMrdSend().setDueDate(year, month, day).datas)
                }

                override fun cancel() {

                }
            }).show(minDate)
    }

    /**
     * Lists only the permission groups actually being requested. On confirm, it hands the request
     * to XXPermissions with a ReminderPermissionCallback bound to this screen and to requestCode.
     */
    fun showPermissionDialog(requestCode: Int, permissions: Array<String>) {
        val src = DialogItemRequestPermissionsRemindBinding.inflate(layoutInflater)

        // Codes other than 14, 15 and 18 leave the operation name blank in the tip.
        val op = when (requestCode) {
            14 -> getString(R.string.call_reminder)
            15 -> getString(R.string.sms_reminder)
            18 -> getString(R.string.app_reminder)
            else -> ""
        }
        src.tvTips.text = getString(R.string.dialog_msg_request_permissions_tips, op)

        // The grid is emptied first, so only rows matching the requested permissions are added
        // back. Any one of the three call permissions shows the single call row.
        src.gridPermissions.removeAllViews()
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            src.llPermissionPhone.visibility = View.VISIBLE
            src.gridPermissions.addView(src.llPermissionPhone)
        }
        if (permissions.contains(Manifest.permission.READ_CALL_LOG) ||
            permissions.contains(Manifest.permission.CALL_PHONE) ||
            permissions.contains(Manifest.permission.ANSWER_PHONE_CALLS))
        {
            src.llPermissionCall.visibility = View.VISIBLE
            src.gridPermissions.addView(src.llPermissionCall)
        }
        if (permissions.contains(Manifest.permission.RECEIVE_SMS)) {
            src.llPermissionSms.visibility = View.VISIBLE
            src.gridPermissions.addView(src.llPermissionSms)
        }
        if (permissions.contains(Manifest.permission.READ_CONTACTS)) {
            src.llPermissionContacts.visibility = View.VISIBLE
            src.gridPermissions.addView(src.llPermissionContacts)
        }
        if (permissions.contains("notification")) {
            src.llPermissionNotification.visibility = View.VISIBLE
            src.gridPermissions.addView(src.llPermissionNotification)
        }

        val builder = DialogIOSAlert(context)
        builder.setTitleText(getString(R.string.str_request_permission_title_txt))
            .setCustomContentView(src.root)
            .setCancelable(true)
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) {
                val callback: OnPermissionCallback = ReminderPermissionCallback(this, requestCode)

                // Code 18 requests the notification listener binding permission by its name,
                // rather than the "notification" entry in permissions.
                if (requestCode == 18) {
                    XXPermissions.with(context).permission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE").request(callback)
                } else {
                    XXPermissions.with(context).permission(*permissions).request(callback)
                }
            }
            .showDialog()
    }

}
