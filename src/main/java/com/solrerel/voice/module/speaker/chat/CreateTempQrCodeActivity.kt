/*
 * Edits one temporary QR code record and sends it to the server in one of three launch modes:
 * create, update or bind. The companion starters put a mode number and, for update and bind, a
 * TempQrCode into the intent, and both are read lazily, so they stay fixed for the life of the
 * screen. initViews fills the rows from that one shared tempQrCode. Every picker and activity
 * result writes back into the same object, and submitQrCode turns it into a string map for the
 * matching UserApi call. After a create or bind succeeds, the screen relaunches itself in update
 * mode with the parsed response and finishes; a successful update stays put and redraws the QR
 * image.
 */
package com.solrerel.voice.module.speaker.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.ActivityCreateTempQrCodeBinding
import com.solrerel.voice.databinding.DialogItemQrCodeAllCommunicationDurationPickerBinding
import com.solrerel.voice.databinding.DialogItemQrCodeDurationPickerBinding
import com.solrerel.voice.entity.TempQrCode
import com.solrerel.voice.module.speaker.user.EditNicknameActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.util.StorageUtils
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import kotlin.concurrent.thread
import unnamed.DisplayUtil
import unnamed.JsonMap
import unnamed.JsonUtil
import unnamed.QrCodeUtil
import unnamed.DialogConfig
import unnamed.UserApi

/**
 * 创建临时码Activity
 */
class CreateTempQrCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Inflated on first access, which is setContentView in onCreate, so every later view lookup
     * hits the hierarchy that is actually on screen.
     */
    val binding by lazy { ActivityCreateTempQrCodeBinding.inflate(layoutInflater) }
    /**
     * Without the extra this reads 0, which matches no branch in initViews or submitQrCode, so the
     * title, the switch state and the submit action are all left unset.
     */
    private val type by lazy { intent.getIntExtra(EXTRA_TYPE, 0) }
    /**
     * Shared mutable state for the whole screen. startCreate passes no entity, so create mode
     * starts from a fresh TempQrCode; pickers, activity results and submit callbacks all read and
     * write this one instance.
     */
    val tempQrCode by lazy {
        intent.getParcelableExtra<TempQrCode>(EXTRA_TEMP_QR_CODE) ?: TempQrCode()
    }

    companion object {

        /**
         * The keys are private, so callers must go through the three start functions below to
         * launch this screen.
         */
        private const val EXTRA_TYPE: String = "extra_key_type"
        private const val EXTRA_TEMP_QR_CODE: String = "extra_key_temp_qr_code"

        fun startCreate(activity: Activity) {
            val intent = Intent(activity, CreateTempQrCodeActivity::class.java)
            intent.putExtra(EXTRA_TYPE, 1) //打开创建临时码页面
            activity.startActivity(intent)
        }

        /**
         * Also called by this activity itself after a create or bind succeeds, passing the
         * server's parsed response so the user lands on the details view of the saved code.
         */
        fun startUpdate(activity: Activity, tempQrCode: TempQrCode) {
            val intent = Intent(activity, CreateTempQrCodeActivity::class.java)
            intent.putExtra(EXTRA_TYPE, 2) //打开修改临时码页面
            intent.putExtra(EXTRA_TEMP_QR_CODE, tempQrCode)
            activity.startActivity(intent)
        }

        fun startBind(activity: Activity, tempQrCode: TempQrCode) {
            val intent = Intent(activity, CreateTempQrCodeActivity::class.java)
            intent.putExtra(EXTRA_TYPE, 3) //打开绑定临时码页面
            intent.putExtra(EXTRA_TEMP_QR_CODE, tempQrCode)
            activity.startActivity(intent)
        }
    }

    /**
     * setContentView must run before initViews, because initViews sets listeners and values on
     * views inside binding.root.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        onPreInit()
        initViews()
    }

    fun onPreInit() {}
    fun initViews() {
        // The right text button submits using whichever mode was launched; the left icon closes
        // the screen without sending anything.
        binding.navView.setOnNavListener { id ->
            when (id) {
                NavView.NavButton.RightBtnTxt -> {
                    submitQrCode()
                }

                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }

                else -> {}
            }
        }
        binding.ikvQrCodeType.setOnClickListener(this)
        binding.ikvQrCodeName.setOnClickListener(this)
        binding.ikvQrCodeEffectiveLocation.setOnClickListener(this)
        binding.ikvQrCodeEffectiveDuration.setOnClickListener(this)
        binding.ikvQrCodeAllowCommunicationDuration.setOnClickListener(this)
        binding.ivQrCode.setOnClickListener(this)
        binding.ivQrCodePreview.setOnClickListener(this)
        // Create and bind turn the enable switch on by default. Update mirrors the stored
        // codeState, where only 1 means on, and draws the existing QR at once because a codeId is
        // already known.
        when (type) {
            1 -> { //临时码
                binding.navView.setNavTitle(R.string.str_create_temp_qr_code)
                binding.navView.setRightTxt(R.string.str_create)
                binding.iksEnable.setSwitchOpen(true)
            }

            2 -> { //临时码，修改
                binding.navView.setNavTitle(R.string.str_temp_qr_code_details)
                binding.navView.setRightTxt(R.string.str_update)
                binding.iksEnable.setSwitchOpen(tempQrCode.codeState == 1)
                showQrCodeImage(tempQrCode.codeId)
            }

            3 -> { //绑定临时码
                binding.navView.setNavTitle(R.string.str_binding_temp_qr_code)
                binding.navView.setRightTxt(R.string.str_binding)
                binding.iksEnable.setSwitchOpen(true)
                // In bind mode a status prompt appears as soon as the screen opens, before any
                // input.
                val dialog = MStatusDialog(context)
                dialog.show(
                    getString(R.string.str_plz_bind_move_car_qr_code),
                    ContextCompat.getDrawable(context, R.drawable.ic_prompt)
                )
            }
        }
        // codeCategory is 1-based against the array: category 1 shows typeArray[0]. A value
        // outside the array, such as 0 giving index -1, throws and falls into the catch, which
        // also writes a valid category back so the submit sends it.
        val typeArray = resources.getStringArray(R.array.array_qrcode_type)
        try {
            binding.ikvQrCodeType.setValue(typeArray[tempQrCode.codeCategory - 1])
        } catch (e: Exception) {
            // isSubAccountTheme chooses the second entry (category 2) as the default; otherwise
            // the first entry (category 1) is used.
            if (isSubAccountTheme) {
                binding.ikvQrCodeType.setValue(typeArray[1])
                tempQrCode.codeCategory = 2
            } else {
                binding.ikvQrCodeType.setValue(typeArray[0])
                tempQrCode.codeCategory = 1
            }
        }
        // The placeholder text doubles as an "unset" marker: onClick compares the row value with
        // this same string to decide whether a name already exists.
        binding.ikvQrCodeName.setValue(
            if (tempQrCode.codeName.isNullOrEmpty()) {
                getString(R.string.str_set_qr_code_name)
            } else {
                tempQrCode.codeName
            }
        )
        binding.ikvQrCodeEffectiveLocation.setValue(
            if (tempQrCode.locationStr.isNullOrEmpty()) {
                getString(R.string.str_set_qr_code_effective_location)
            } else {
                tempQrCode.locationStr
            }
        )
        // effectiveDur is in hours. For example, 50 gives day 2 and hours 2 and uses the
        // day-and-hours string, 24 gives day 1 and hours 0 and shows days only, and 5 gives day 0
        // and shows hours only. Zero or negative shows the placeholder.
        binding.ikvQrCodeEffectiveDuration.setValue(
            if (tempQrCode.effectiveDur <= 0) {
                getString(R.string.str_set_qr_code_effective_duration)
            } else {
                val day = tempQrCode.effectiveDur / 24
                val hours = tempQrCode.effectiveDur % 24
                if (day < 1) {
                    getString(R.string.str_d_hours, hours)
                } else if (hours < 1) {
                    getString(R.string.str_d_day, day)
                } else {
                    getString(R.string.str_d_day_d_hours, day, hours)
                }
            }
        )
        // An unset session length is written back as 10 minutes here, so a submit sends 10 even if
        // the user never opens the minutes picker.
        binding.ikvQrCodeAllowCommunicationDuration.setValue(
            if (tempQrCode.sessionDur <= 0) {
                tempQrCode.sessionDur = 10
                getString(R.string.str_d_minutes, 10)
            } else {
                getString(R.string.str_d_minutes, tempQrCode.sessionDur)
            }
        )
    }

    /**
     * Builds the payload as a JSON object holding codeId, appended as a query parameter to a fixed
     * prefix. It renders a square bitmap half the screen width in pixels with the logo overlaid,
     * then reveals the image and the tips text. Called at init in update mode and after an update
     * succeeds.
     */
    fun showQrCodeImage(codeId: String) {
        val content = JsonMap()
        content.put("codeId", codeId)
        val urlQr = "http://app.example?p=" + content.toJsonString()
        val size = DisplayUtil.getScreenWidth(context) / 2
        val logo = BitmapFactory.decodeResource(resources, R.drawable.vf_logo_qrcode)
        val bmpQr = QrCodeUtil.createQrCode(urlQr, size, size, logo)
        binding.ivQrCode.setImageBitmap(bmpQr)
        binding.ivQrCode.visibility = View.VISIBLE
        binding.tvTips.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ikv_qr_code_type -> { //码类型
                showCodeTypePicker()
            }

            // Opens the name editor with an empty string while the placeholder is shown, so the
            // placeholder is never offered as an existing name. The result comes back under
            // request code 101.
            R.id.ikv_qr_code_name -> { //码名称
                val nickname = binding.ikvQrCodeName.getValue()
                EditNicknameActivity.startForQrCodeName(
                    this,
                    if (nickname == getString(R.string.str_set_qr_code_name)) {
                        ""
                    } else {
                        nickname
                    },
                    101
                )
            }

            // The picked location comes back under request code 102 in onActivityResultCompat.
            R.id.ikv_qr_code_effective_location -> //生效位置
                SelectLocationActivity.launchForPicker(this, 102)

            R.id.ikv_qr_code_effective_duration -> { //生效时长
                showEffectiveDurationPicker()
            }

            R.id.ikv_qr_code_allow_communication_duration -> { //单次会话时长
                showSessionDurationPicker()
            }

            // Tapping the small QR opens the full-size overlay; tapping the enlarged image hides
            // it again.
            R.id.iv_qr_code -> {
                showQrPreview()
            }

            R.id.iv_qr_code_preview -> {
                binding.flQrCodePreview.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the type options in code as a RadioGroup with a divider above each RadioButton, then
     * shows them in an alert with cancel and confirm buttons.
     */
    fun showCodeTypePicker() {
        val types = resources.getStringArray(R.array.array_qrcode_type)
        val rgVg = RadioGroup(context)
        rgVg.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rgVg.setBackgroundColor(Color.WHITE)
        types.forEachIndexed { index, option ->
            val divider = View(context)
            divider.layoutParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.common_divider_height)
            )
            divider.setBackgroundColor(0xffdfdfdf.toInt())
            rgVg.addView(divider)
            val rb = RadioButton(context)
            val rLayoutParam = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rLayoutParam.marginStart = DisplayUtil.dp2px(context, 16f)
            rb.layoutParams = rLayoutParam
            val padding = DisplayUtil.dp2px(context, 12f)
            rb.setPadding(padding, padding, padding, padding)
            rb.text = option
            rb.textSize = 18f
            // Button ids start at 1, so a checked id equals a codeCategory directly: the second
            // option gets id 2, which is category 2 and types[1].
            rb.id = index + 1
            rgVg.addView(rb)
        }
        // Preselects the current category by using it as a button id; an id with no matching
        // button leaves nothing checked.
        rgVg.check(tempQrCode.codeCategory)
        val dialog = DialogIOSAlert(context)
        dialog.setTitleText(getString(R.string.str_set_qr_code_type))
        dialog.setNegativeButton(getString(R.string.common_cancel), null)
        // With nothing checked, checkedRadioButtonId is -1, so types[-2] throws and the catch
        // falls back to the first type and category 1.
        dialog.setPositiveButton(getString(R.string.common_confirm)) {
            val optionId = rgVg.checkedRadioButtonId
            try {
                binding.ikvQrCodeType.setValue(types[optionId - 1])
                tempQrCode.codeCategory = optionId
            } catch (e: Exception) {
                binding.ikvQrCodeType.setValue(types[0])
                tempQrCode.codeCategory = 1
            }
        }
        dialog.setCustomContentView(rgVg)
        dialog.showDialog()
    }

    /**
     * Shows a full-width white dialog pinned to the bottom with day and hour wheels. The local
     * binding here shadows the activity's binding, which is why the listeners write through
     * this.binding.
     */
    fun showEffectiveDurationPicker() {
        val binding = DialogItemQrCodeDurationPickerBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).create()
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.decorView?.setBackgroundColor(Color.WHITE)

        // The wheels hold strings, days 0 to 365 and hours 0 to 24, so confirm parses the chosen
        // values back with toInt.
        val valueList = mutableListOf<String>()
        for (i in 0 until 366) {
            valueList.add(i.toString())
        }
        val valueList2 = mutableListOf<String>()
        for (i in 0 until 25) {
            valueList2.add(i.toString())
        }
        binding.npDay.setData(valueList)
        // Preselects from the current total: 50 hours selects day "2" and hour "2", and an unset 0
        // selects "0" on both wheels.
        binding.npDay.setSelected((tempQrCode.effectiveDur / 24).toString())
        binding.npHours.setData(valueList2)
        binding.npHours.setSelected((tempQrCode.effectiveDur % 24).toString())
        binding.tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            val day = binding.npDay.value.toInt()
            val hour = binding.npHours.value.toInt()
            // Choosing zero on both wheels only resets the label to the placeholder; effectiveDur
            // keeps whatever value it had before.
            if (day == 0 && hour == 0) { //不可以都为0
                this.binding.ikvQrCodeEffectiveDuration.setValue(getString(R.string.str_set_qr_code_effective_duration))
            } else {
                // Stores the total in hours; for example, 3 days and 5 hours becomes 77. The label
                // then uses the same three-way format as initViews.
                tempQrCode.effectiveDur = day * 24 + hour
                if (day < 1) {
                    this.binding.ikvQrCodeEffectiveDuration.setValue(getString(R.string.str_d_hours, hour))
                } else if (hour < 1) {
                    this.binding.ikvQrCodeEffectiveDuration.setValue(getString(R.string.str_d_day, day))
                } else {
                    this.binding.ikvQrCodeEffectiveDuration.setValue(
                        getString(
                            R.string.str_d_day_d_hours,
                            day,
                            hour
                        )
                    )
                }
            }
            dialog.dismiss()
        }
        dialog.setView(binding.root)
        dialog.show()
    }

    /**
     * Same bottom dialog layout as the duration picker, with a single minutes wheel from 1 to 60.
     * When nothing is stored it preselects 10, matching the default that initViews writes.
     */
    fun showSessionDurationPicker() {
        val binding = DialogItemQrCodeAllCommunicationDurationPickerBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).create()
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.decorView?.setBackgroundColor(Color.WHITE)

        val valueList = mutableListOf<String>()
        for (i in 1..60) {
            valueList.add(i.toString())
        }
        binding.npMinutes.setData(valueList)
        binding.npMinutes.setSelected(if (tempQrCode.sessionDur <= 0) "10" else tempQrCode.sessionDur.toString())
        binding.tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            val minute = binding.npMinutes.value.toInt()
            // Confirm always stores the chosen minutes, so a session length saved through this
            // picker falls between 1 and 60.
            tempQrCode.sessionDur = minute
            this.binding.ikvQrCodeAllowCommunicationDuration.setValue(
                getString(
                    R.string.str_d_minutes,
                    minute
                )
            )
            dialog.dismiss()
        }
        dialog.setView(binding.root)
        dialog.show()
    }

    /**
     * Results that are not RESULT_OK are ignored, so cancelling the name or location screen leaves
     * tempQrCode unchanged.
     */
    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) return
        when (requestCode) {

            101 -> {
                // A missing extra stores an empty name, but the row label changes only when the
                // returned name is non-empty.
                tempQrCode.codeName = data?.getStringExtra("content") ?: ""
                if (tempQrCode.codeName.isNotEmpty()) {
                    binding.ikvQrCodeName.setValue(tempQrCode.codeName)
                }
            }

            102 -> {
                // Missing extras fall back to 0.0 coordinates and an empty address, and the row
                // shows the address as returned, even when it is empty.
                tempQrCode.longitude = data?.getDoubleExtra("longitude", 0.0) ?: 0.0
                tempQrCode.latitude = data?.getDoubleExtra("latitude", 0.0) ?: 0.0
                tempQrCode.locationStr = data?.getStringExtra("address") ?: ""
                binding.ikvQrCodeEffectiveLocation.setValue(tempQrCode.locationStr)
            }
        }
    }

    /**
     * Shows the overlay and builds the larger bitmap (screen width minus 100dp) only once, marking
     * the image view's tag when done. Later taps reuse that image, even if codeId has changed
     * since.
     */
    fun showQrPreview() {
        binding.flQrCodePreview.visibility = View.VISIBLE
        if (binding.ivQrCodePreview.tag != 7) { //tag为7表示预览图已生成
            val content = JsonMap()
            content.put("codeId", tempQrCode.codeId)
            val urlQr = "http://app.example?p=" + content.toJsonString()
            val size = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 100f)
            val logo = BitmapFactory.decodeResource(resources, R.drawable.vf_logo_qrcode)
            val bmpQr = QrCodeUtil.createQrCode(urlQr, size, size, logo)
            binding.ivQrCodePreview.setImageBitmap(bmpQr)
            binding.ivQrCodePreview.tag = 7
            // The long-press handler keeps the bitmap it was created with, so saving always stores
            // the same image that the preview displays.
            binding.ivQrCodePreview.setOnLongClickListener { v ->
                showSaveMenu(this, bmpQr)
                true
            }
        }
    }

    /**
     * A bottom menu with a single item; tapping that item dismisses the menu and saves the bitmap,
     * and cancel only dismisses it.
     */
    fun showSaveMenu(activity: FragmentActivity, bitmap: Bitmap) {
        val items = mutableListOf<String>()
        items.add(activity.getString(R.string.common_save_picture))
        val menu = ListBottomPushMenu(activity, items)
        menu.dialog.setCancelable(true)
        menu.setOnBottomPushMenuListener(object :
            ListBottomPushMenu.BottomPushMenuListener {
            override fun onItemClick(position: Int) {
                menu.dismiss()
                saveBitmap(activity, bitmap)
            }

            override fun onCancel() {
                menu.dismiss()
            }
        })
        menu.show(activity)
    }

    /**
     * Writes the image on a background thread so the UI stays responsive. The file name is stamped
     * with the current milliseconds, and the status dialog is posted back to the UI thread, which
     * must create and show it.
     */
    private fun saveBitmap(activity: FragmentActivity, bitmap: Bitmap) {
        thread {
            //保存bitmap
            val fileName = "vf_save_" + System.currentTimeMillis() + ".jpg"
            val path = StorageUtils.saveBitmapToPictures(fileName, bitmap)
            activity.runOnUiThread {
                // A null or empty path from StorageUtils is treated as failure; otherwise the
                // success message names the saved file.
                if (path.isNullOrEmpty()) {
                    val dialog = MStatusDialog(activity)
                    dialog.show(
                        activity.getString(R.string.str_save_failed),
                        ContextCompat.getDrawable(activity, R.drawable.icon_save_fail)
                    )
                } else {
                    val dialog = MStatusDialog(activity)
                    dialog.show(
                        activity.getString(R.string.str_saved_picture_to, fileName),
                        ContextCompat.getDrawable(activity, R.drawable.icon_save_success)
                    )
                }
            }
        }
    }

    /**
     * All three modes send the same fields as strings. Update and bind also send codeId, the
     * switch maps to "1" or "0", and a null or empty name or location goes out as an empty string.
     */
    private fun submitQrCode() {
        when (type) {
            1 -> { //创建临时码

                UserApi.getInstance().setUserCode(
                    mapOf(
                        "codeCategory" to tempQrCode.codeCategory.toString(),
                        "codeState" to if (binding.iksEnable.getSwitchOpen()) "1" else "0",
                        "codeName" to if (tempQrCode.codeName.isNullOrEmpty()) "" else tempQrCode.codeName,
                        "longitude" to tempQrCode.longitude.toString(),
                        "latitude" to tempQrCode.latitude.toString(),
                        "locationStr" to if (tempQrCode.locationStr.isNullOrEmpty()) "" else tempQrCode.locationStr,
                        "effectiveDur" to tempQrCode.effectiveDur.toString(),
                        "sessionDur" to tempQrCode.sessionDur.toString()
                    ),
                    object : DefaultNetCallback(this, true) {
                        // After the base handler runs, a success dialog is shown. Only when it
                        // dismisses is the response parsed into a TempQrCode, this screen
                        // relaunched in update mode with it, and the create form finished, so Back
                        // does not return to a form that has already been submitted.
                        override fun onBusinessResult(
                            code: Int,
                            msg: String,
                            traceId: String?,
                            dataLength: Long,
                            res: String
                        ) {
                            super.onBusinessResult(code, msg, traceId, dataLength, res)
                            MStatusDialog(
                                context,
                                DialogConfig.Builder().setOnDismissListener {
                                    val tempQrCode = JsonUtil.parseObject(res, TempQrCode::class.java)
                                    CreateTempQrCodeActivity.startUpdate(
                                        context as Activity,
                                        tempQrCode!!
                                    )
                                    finish()
                                }.build()
                            ).show(
                                getString(R.string.str_create_succeed),
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_success
                                ),
                                600
                            )
                        }

                        // Server or network errors only show the message; the form and tempQrCode
                        // stay as they are, so the user can edit and submit again.
                        override fun handleError(errorCode: Int, msg: String) {
                            MStatusDialog(context).show(
                                msg,
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_fail
                                )
                            )
                        }
                    }
                )
            }

            2 -> { //修改临时码
                UserApi.getInstance().updateUserCode(
                    mapOf(
                        "codeId" to tempQrCode.codeId,
                        "codeCategory" to tempQrCode.codeCategory.toString(),
                        "codeState" to if (binding.iksEnable.getSwitchOpen()) "1" else "0",
                        "codeName" to if (tempQrCode.codeName.isNullOrEmpty()) "" else tempQrCode.codeName,
                        "longitude" to tempQrCode.longitude.toString(),
                        "latitude" to tempQrCode.latitude.toString(),
                        "locationStr" to if (tempQrCode.locationStr.isNullOrEmpty()) "" else tempQrCode.locationStr,
                        "effectiveDur" to tempQrCode.effectiveDur.toString(),
                        "sessionDur" to tempQrCode.sessionDur.toString()
                    ),
                    object : DefaultNetCallback(this, true) {
                        override fun onBusinessResult(
                            code: Int,
                            msg: String,
                            traceId: String?,
                            dataLength: Long,
                            res: String
                        ) {
                            // An update keeps the user on this screen. It copies the returned
                            // codeId into the shared tempQrCode and redraws the small QR from it.
                            super.onBusinessResult(code, msg, traceId, dataLength, res)
                            val dialog = MStatusDialog(context)
                            dialog.show(
                                getString(R.string.str_update_succeed),
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_success
                                )
                            )
                            val tempQrCode = JsonUtil.parseObject(res, TempQrCode::class.java)
                            this@CreateTempQrCodeActivity.tempQrCode.codeId = tempQrCode.codeId
                            this@CreateTempQrCodeActivity.showQrCodeImage(tempQrCode.codeId)
                        }

                        override fun handleError(errorCode: Int, msg: String) {
                            val dialog = MStatusDialog(context)
                            dialog.show(
                                msg,
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_fail
                                )
                            )
                        }
                    }
                )
            }

            // Bind sends the same payload as update, including the codeId of the code being bound,
            // but reports success the way create does.
            3 -> { //绑定临时码
                UserApi.getInstance().bindingUserCode(
                    mapOf(
                        "codeId" to tempQrCode.codeId,
                        "codeCategory" to tempQrCode.codeCategory.toString(),
                        "codeState" to if (binding.iksEnable.getSwitchOpen()) "1" else "0",
                        "codeName" to if (tempQrCode.codeName.isNullOrEmpty()) "" else tempQrCode.codeName,
                        "longitude" to tempQrCode.longitude.toString(),
                        "latitude" to tempQrCode.latitude.toString(),
                        "locationStr" to if (tempQrCode.locationStr.isNullOrEmpty()) "" else tempQrCode.locationStr,
                        "effectiveDur" to tempQrCode.effectiveDur.toString(),
                        "sessionDur" to tempQrCode.sessionDur.toString()
                    ),
                    object : DefaultNetCallback(this, true) {
                        override fun onBusinessResult(
                            code: Int,
                            msg: String,
                            traceId: String?,
                            dataLength: Long,
                            res: String
                        ) {
                            // On success, like create, this waits for the dialog to dismiss, then
                            // reopens the returned record in update mode and finishes the bind
                            // screen.
                            super.onBusinessResult(code, msg, traceId, dataLength, res)
                            MStatusDialog(
                                context,
                                DialogConfig.Builder().setOnDismissListener {
                                    val tempQrCode = JsonUtil.parseObject(res, TempQrCode::class.java)
                                    CreateTempQrCodeActivity.startUpdate(
                                        context as Activity,
                                        tempQrCode!!
                                    )
                                    finish()
                                }.build()
                            ).show(
                                getString(R.string.str_binding_succeed),
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_success
                                ),
                                600
                            )
                        }

                        // Failure leaves the bind form open with its values unchanged, so the user
                        // can submit again.
                        override fun handleError(errorCode: Int, msg: String) {
                            MStatusDialog(context).show(
                                msg,
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.icon_save_fail
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}
