/*
 * Shows one of three screens in one Compose activity, chosen by an integer intent extra: a
 * real-name form (1), a read-only view of the stored real-name details (2), and a guide to
 * keep-alive settings (3). The companion starters set that extra, and onCreate installs the
 * content before initData runs, so for screen 2 the server query fills state that the screen
 * already shows. The form sends name, ID number and face SDK meta info to the server, passes the
 * returned token to face verification, and on success reports the token, marks the saved account
 * as bound and closes. The keep-alive screen builds a per-brand list of steps whose codes decide
 * which settings page each button opens, and onStart refreshes the battery state.
 */
package com.solrerel.voice.module.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.alipay.face.api.ZIMCallback
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.module.speaker.chat.WebActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import unnamed.ApiClient
import unnamed.DialogConfig
import unnamed.LogUtil
import unnamed.TitleBar
import unnamed.TitleBarAction

/**
 * 功能：后台保活 +实名认证
 */
class CommonSettingsActivity : BaseActivity() {
    /**
     * Each starter differs only in the EXTRA_KEY_ACTIVITY_TYPE value it puts in the intent.
     * activityType reads that value back lazily, and any other value or a missing extra gives 0,
     * which shows an empty title and no content.
     */
    companion object {
        /**
         * 启动保活界面
         * @param activity
         */
        @JvmStatic
        fun startKeepAlive(activity: Activity) {
            val intent = Intent(activity, CommonSettingsActivity::class.java)
            // Type 3 selects the keep-alive guide, which has the help icon in the title bar. It is
            // also the only type whose battery permission state is refreshed in onStart.
            intent.putExtra("EXTRA_KEY_ACTIVITY_TYPE", 3)
            activity.startActivity(intent)
        }

        /**
         * 启动认证信息界面
         * @param activity
         */
        @JvmStatic
        fun startRealNameInfo(activity: Activity) {
            val intent = Intent(activity, CommonSettingsActivity::class.java)
            // Type 2 selects the info view. initData then calls queryRealNameInfo, which either
            // fills the name and ID fields or swaps this screen for the form when no ID is bound.
            intent.putExtra("EXTRA_KEY_ACTIVITY_TYPE", 2)
            activity.startActivity(intent)
        }

        /**
         * 启动实名认证表单界面
         * @param activity
         */
        @JvmStatic
        fun startRealNameAuth(activity: Activity) {
            val intent = Intent(activity, CommonSettingsActivity::class.java)
            // Type 1 selects the form. Only this type sets RESULT_OK before finishing after a
            // successful face verification, so a caller started for a result can tell success
            // apart.
            intent.putExtra("EXTRA_KEY_ACTIVITY_TYPE", 1)
            activity.startActivity(intent)
        }
    }

    /**
     * 渲染内容界面
     */
    @Composable
    private fun RenderContentView() {
        // Maps the app's primary colors into the Material palette, so the Buttons and TextFields
        // below use colorPrimary without setting it themselves.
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
                    val title = when (activityType) {
                        // Types 1 and 2 share a title, so the form and the info view look like one
                        // real-name feature to the user.
                        1, 2 -> stringResource(id = R.string.real_name_authentication)
                        3 -> stringResource(id = R.string.main_set_background_keep_alive)
                        else -> ""
                    }
                    val showHelp = activityType == 3
                    TitleBar(
                        showBack = true,
                        title = title,
                        showRightIcon = showHelp,
                        rightIconResId = R.drawable.side_help,
                        onItemClick = { action ->
                            // 返回：关闭页面；右侧图标：打开帮助页
                            if (action == TitleBarAction.Back) {
                                // Back only finishes this activity. No result is set here, so a
                                // caller waiting on the form gets the default cancelled result.
                                finish()
                            } else if (action == TitleBarAction.Right) {
                                // The right icon is shown only for type 3, so in practice this
                                // branch is reached only from the keep-alive guide.
                                WebActivity.startHelp(this@CommonSettingsActivity)
                            }
                        },
                    )
                },
            ) { paddingValues ->
                // 页面可滚动
                Column(
                    modifier = Modifier
                        .background(
                            if (activityType == 1) {
                                // Only the form gets a white page. The info view draws its own
                                // white block on the gray page, and the keep-alive column paints
                                // gray itself.
                                Color.White
                            } else {
                                // Background comes before the padding modifiers in the chain, so
                                // the color also fills the area under the Scaffold insets and the
                                // bottom padding.
                                colorResource(
                                    id = R.color.grayBackground,
                                )
                            },
                        )
                        .fillMaxSize()
                        .verticalScroll(
                            rememberScrollState(),
                        )
                        .padding(
                            paddingValues,
                        )
                        .padding(
                            bottom = dimensionResource(id = R.dimen.common_content_bottom_padding),
                        ),
                ) {
                    // No else branch: for an unknown type the scrolling column stays empty under
                    // an empty title.
                    when (activityType) {
                        1 -> RenderRealNameAuthFormContent()
                        2 -> RenderRealNameAuthInfoContent()
                        3 -> RenderKeepAliveContent()
                    }
                }
            }
        }
    }

    /**
     * 渲染保活界面内容
     */
    @Composable
    fun RenderKeepAliveContent() {
        // 子View布局
        val brand = Build.BRAND.lowercase()
        // Each KeepAliveStep holds an action code (first argument) and a title with its own
        // display number. The two differ on purpose. In the fallback list the codes 1, 2 and 5 are
        // shown as 1., 2. and 3., and RenderPermissionStep switches on the code, not the displayed
        // number. Code 6 appears only in the four-item lists and renders as text without a button.
        val steps = when (brand) {
            "huawei", "honor" -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_huawei_open_notification_description)
                ),
                KeepAliveStep(
                    2,
                    "2." + stringResource(id = R.string.keep_alive_allow_background_running),
                    stringResource(id = R.string.keep_alive_huawei_background_running_description)
                ),
                KeepAliveStep(
                    5,
                    "3." + stringResource(id = R.string.keep_alive_ignore_battery_optimization),
                    stringResource(id = R.string.keep_alive_default_ignore_battery_optimization_description)
                ),
                KeepAliveStep(
                    6,
                    "4." + stringResource(id = R.string.keep_alive_multi_tasking_interface_lock),
                    stringResource(id = R.string.keep_alive_huawei_multitasking_lock_description)
                )
            )

            "oneplus", "realme", "oppo" -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_oppo_open_notification_description)
                ),
                KeepAliveStep(
                    2,
                    "2." + stringResource(id = R.string.keep_alive_allow_background_running),
                    stringResource(id = R.string.keep_alive_oppo_background_running_description)
                ),
                KeepAliveStep(
                    4,
                    "3." + stringResource(id = R.string.keep_alive_allow_self_start_and_associated_start),
                    stringResource(id = R.string.keep_alive_oppo_allow_auto_start_and_associated_start)
                ),
                KeepAliveStep(
                    6,
                    "4." + stringResource(id = R.string.keep_alive_multi_tasking_interface_lock),
                    stringResource(id = R.string.keep_alive_oppo_multitasking_lock_description)
                )
            )

            "vivo" -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_vivo_open_notification_description)
                ),
                KeepAliveStep(
                    2,
                    "2." + stringResource(id = R.string.keep_alive_allow_background_running),
                    stringResource(id = R.string.keep_alive_vivo_background_running_description)
                ),
                KeepAliveStep(
                    4,
                    "3." + stringResource(id = R.string.keep_alive_allow_self_start_and_associated_start),
                    stringResource(id = R.string.keep_alive_vivo_allow_auto_start_and_associated_start)
                ),
                KeepAliveStep(
                    6,
                    "4." + stringResource(id = R.string.keep_alive_multi_tasking_interface_lock),
                    stringResource(id = R.string.keep_alive_oppo_multitasking_lock_description)
                )
            )

            "xiaomi", "redmi" -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_xiaomi_open_notification_description)
                ),
                KeepAliveStep(
                    5,
                    "2." + stringResource(id = R.string.keep_alive_allow_background_running),
                    stringResource(id = R.string.keep_alive_xiaomi_background_running_description)
                ),
                KeepAliveStep(
                    3,
                    "3." + stringResource(id = R.string.keep_alive_allow_self_startup),
                    stringResource(id = R.string.keep_alive_xiaomi_allow_auto_start)
                ),
                KeepAliveStep(
                    6,
                    "4." + stringResource(id = R.string.keep_alive_multi_tasking_interface_lock),
                    stringResource(id = R.string.keep_alive_xiaomi_multitasking_lock_description)
                )
            )

            "samsung" -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_default_open_notification_description)
                ),
                KeepAliveStep(
                    3,
                    "2." + stringResource(id = R.string.keep_alive_allow_self_startup),
                    stringResource(id = R.string.keep_alive_samsung_allow_auto_start)
                ),
                KeepAliveStep(
                    5,
                    "3." + stringResource(id = R.string.keep_alive_ignore_battery_optimization),
                    stringResource(id = R.string.keep_alive_default_ignore_battery_optimization_description)
                )
            )

            else -> listOf(
                KeepAliveStep(
                    1,
                    "1." + stringResource(id = R.string.keep_alive_open_message_notification),
                    stringResource(id = R.string.keep_alive_default_open_notification_description)
                ),
                KeepAliveStep(
                    2,
                    "2." + stringResource(id = R.string.keep_alive_allow_background_running),
                    stringResource(id = R.string.keep_alive_default_background_running_description)
                ),
                KeepAliveStep(
                    5,
                    "3." + stringResource(id = R.string.keep_alive_ignore_battery_optimization),
                    stringResource(id = R.string.keep_alive_default_ignore_battery_optimization_description)
                )
            )
        }
        // The column repaints the gray background under the step list. Its horizontal padding of
        // 16dp is what keeps every step and its full-width button inset from the screen edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = colorResource(
                        id = R.color.grayBackground,
                    ),
                )
                .padding(horizontal = 16.dp)
                .padding(top = 32.dp),
        ) {
            // 标题
            Text(
                text = stringResource(id = R.string.keep_alive_not_miss_important_message),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // Fixed spacing between the heading, the description and the divider. The step list
            // then adds its own 24dp above each step.
            Spacer(modifier = Modifier.height(8.dp))
            // 描述文字
            Text(
                text = stringResource(id = R.string.keep_alive_description),
                color = Color.DarkGray,
                fontSize = 15.sp,
            )
            // 分割线
            Spacer(modifier = Modifier.height(12.dp))
            // The divider separates the intro text from the steps and uses the same color and
            // thickness resources as the dividers on the real-name screens.
            Divider(
                color = colorResource(id = R.color.color_common_divider),
                thickness = dimensionResource(id = R.dimen.common_divider_height),
            )
            // 子View
            steps.forEach {
                // Steps are drawn in list order, so the numbers inside the titles must match their
                // position in each brand list.
                RenderPermissionStep(it)
            }
        }
    }

    /**
     * 渲染单个步骤的UI
     */
    @Composable
    fun RenderPermissionStep(
        step: KeepAliveStep,
    ) {
        // The brand is lowercased again here because the click handlers below match against the
        // same lowercase brand strings that chose the step list.
        val brand = Build.BRAND.lowercase()
        Column {
            // 设置子View标题
            Spacer(modifier = Modifier.height(24.dp))
            // The title already has its "n." prefix from the list builder, so no numbering is done
            // here.
            Text(
                text = step.title,
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // 描述文字设置
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = step.description,
                color = Color.DarkGray,
                fontSize = 15.sp,
            )
            // 「前往设置」按钮
            Spacer(modifier = Modifier.height(32.dp))
            // Code 6 steps have no action, so only their title and description are drawn, followed
            // by the trailing 12dp spacer.
            if (step.step != 6) {
                // Only the battery step can be disabled. ignoreBatteryState is true while the
                // permission is not granted. For example, once onStart finds it granted the value
                // becomes false, and the button greys out and reads already_set.
                val buttonEnabled = if (step.step == 5) ignoreBatteryState.value else true
                Button(
                    onClick = {
                        when (step.step) {
                            // Code 1 opens the app's own notification settings page. Devices in
                            // the first brand group of the step list, devices below API 26, and
                            // any failure to start that page all fall back to the permission
                            // settings page opened through XXPermissions.
                            1 -> {
                                // 开启推送通知
                                if (brand != "huawei" && brand != "honor") {
                                    // ACTION_APP_NOTIFICATION_SETTINGS and EXTRA_APP_PACKAGE exist
                                    // only from API 26, hence the version check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        try {
                                            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            // NEW_TASK lets the settings screen open in its own
                                            // task, the same as the intents in
                                            // openSettingsActivity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            intent.putExtra(
                                                Settings.EXTRA_APP_PACKAGE,
                                                getPackageName(),
                                            )
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            // startActivity throws when no activity handles the
                                            // action, so the generic permission page is used
                                            // instead.
                                            XXPermissions.startPermissionActivity(mContext)
                                        }
                                    } else {
                                        XXPermissions.startPermissionActivity(mContext)
                                    }
                                } else {
                                    XXPermissions.startPermissionActivity(mContext)
                                }
                            }

                            // Code 2 targets a brand-specific background-running page where one is
                            // known. Other brands use the generic permission page.
                            2 -> {
                                // 允许后台运行
                                when (brand) {
                                    "huawei" -> {
                                        // Both brand branches open the same settings component.
                                        // openSettingsActivity falls back to the main settings
                                        // screen if that component is missing.
                                        openSettingsActivity(
                                            "com.android.settings",
                                            "com.android.settings.Settings\$AppAndNotificationDashboardActivity",
                                        )
                                    }

                                    "honor" -> {
                                        openSettingsActivity(
                                            "com.android.settings",
                                            "com.android.settings.Settings\$AppAndNotificationDashboardActivity",
                                        )
                                    }

                                    "vivo" -> {
                                        // This branch names a component from a different package.
                                        // If that package is not installed, startActivity throws
                                        // and openSettingsActivity moves on to its fallbacks.
                                        openSettingsActivity(
                                            "com.iqoo.powersaving",
                                            "com.iqoo.powersaving.PowerSavingManagerActivity",
                                        )
                                    }

                                    else -> {
                                        XXPermissions.startPermissionActivity(mContext)
                                    }
                                }
                            }

                            // Code 3 opens a vendor dashboard for one brand only. Every other
                            // brand lands on the generic permission page.
                            3 -> {
                                // 允许自启动
                                if (brand == "samsung") {
                                    openSettingsActivity(
                                        "com.samsung.android.sm_cn",
                                        "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity",
                                    )
                                } else {
                                    XXPermissions.startPermissionActivity(mContext)
                                }
                            }

                            // Code 4 appears only in two brand lists, and each has its own target
                            // here. The else branch is reached only if a list uses code 4 for
                            // another brand.
                            4 -> {
                                // 允许自启动/关联启动
                                when (brand) {
                                    "oneplus", "realme", "oppo" -> {
                                        openSettingsActivity(
                                            "com.android.settings",
                                            "com.android.settings.SubSettings",
                                        )
                                    }

                                    "vivo" -> {
                                        openSettingsActivity(
                                            "com.vivo.permissionmanager",
                                            "com.vivo.permissionmanager.activity.PurviewTabActivity",
                                        )
                                    }

                                    else -> {
                                        XXPermissions.startPermissionActivity(mContext)
                                    }
                                }
                            }

                            // The cast to Activity is required by this overload of
                            // startPermissionActivity. The callback reports back only when the
                            // user grants the permission.
                            5 -> {
                                // 忽略电池管理
                                XXPermissions.startPermissionActivity(
                                    mContext as Activity,
                                    "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                    object : OnPermissionPageCallback {
                                        override fun onGranted() {
                                            // Setting the state to false right away disables the
                                            // button and switches its label without waiting for
                                            // onStart. onStart still re-checks the real grant
                                            // whenever the activity becomes visible again.
                                            ignoreBatteryState.value = false
                                        }
                                    },
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp),
                    enabled = buttonEnabled,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(
                            id = R.color.colorPrimary,
                        ),
                        contentColor = Color.White,
                    ),
                ) {
                    // The label follows the same state as the enabled flag. The battery step shows
                    // go_to_settings while the permission is missing and already_set once it is
                    // granted. Every other step always shows go_to_settings.
                    Text(
                        text = stringResource(
                            id = if (step.step == 5) {
                                if (ignoreBatteryState.value) {
                                    R.string.go_to_settings
                                } else {
                                    R.string.already_set
                                }
                            } else {
                                R.string.go_to_settings
                            }
                        ),
                        fontSize = 15.sp
                    )
                }
            }
            // This spacer sits outside the code 6 check, so steps with and without a button end
            // with the same gap.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }

    /**
     * 渲染认证信息内容
     */
    @Composable
    fun RenderRealNameAuthInfoContent() {
        // Both rows read the lazily created state fields. They show "-" until queryRealNameInfo
        // stores the server values, and keep showing "-" if that call or its JSON parsing fails.
        Column(modifier = Modifier.background(color = Color.White)) {
            // 真实姓名
            Row(
                modifier = Modifier
                    .height(52.dp)
                    .padding(start = 16.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(id = R.string.real_name), modifier = Modifier.weight(
                        1f,
                    ),
                )
                // The 1:3 weights give the value three quarters of the row. textAlign End keeps
                // long values flush right against the padding.
                Text(
                    text = realNameState.value,
                    modifier = Modifier.weight(3f),
                    color = Color.Gray,
                    textAlign = TextAlign.End,
                )
            }
            Divider(
                color = colorResource(id = R.color.color_common_divider),
                thickness = dimensionResource(id = R.dimen.common_divider_height),
            )
            // 身份证号
            Row(
                modifier = Modifier
                    .height(52.dp)
                    .padding(start = 16.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(id = R.string.id_number), modifier = Modifier.weight(
                        1f,
                    ),
                )
                // Shows the ID value exactly as the server returned it. No masking or formatting
                // is done here.
                Text(
                    text = idNumberState.value,
                    modifier = Modifier.weight(3f),
                    color = Color.Gray,
                    textAlign = TextAlign.End,
                )
            }
        }
    }

    /**
     * 渲染认证表单内容
     */
    @Composable
    fun RenderRealNameAuthFormContent() {
        // The form state is kept in remember, so it survives recomposition but is not saved across
        // recreation of the activity. Nothing is written to the activity fields until submit.
        var realNameInput by remember { mutableStateOf("") }
        var idNumberInput by remember {
            mutableStateOf("")
        }
        // The submit button is enabled only when the name is non-empty and the ID is exactly 18
        // characters. Both onValueChange handlers recompute this from the current state, so
        // editing either field updates it.
        var isSubmitEnabled by remember { mutableStateOf(false) }
        // The tap detector below clears focus when the user taps outside a field, which also
        // dismisses the soft keyboard. Its key "tap" is constant, so the detector is not restarted
        // on recomposition.
        val focusManager = LocalFocusManager.current
        // 输入表单
        Column(
            modifier = Modifier
                .padding(16.dp)
                .pointerInput("tap") { detectTapGestures { focusManager.clearFocus() } },
        ) {
            // 认证输入
            Row(verticalAlignment = Alignment.CenterVertically) {
                // 标题
                Text(text = stringResource(id = R.string.real_name), modifier = Modifier.weight(
                    1f,
                ))
                // 分割线
                Divider(
                    modifier = Modifier.width(1.dp),
                    color = Color(0xFFDDDDDD),
                    thickness = 18.dp,
                )
                // 输入框
                TextField(
                    value = realNameInput,
                    onValueChange = {
                        realNameInput = it
                        isSubmitEnabled =
                            realNameInput.isNotEmpty() && idNumberInput.length == 18
                    },
                    modifier = Modifier
                        .weight(3f)
                        .background(Color.Transparent),
                    placeholder = { Text(text = stringResource(id = R.string.real_name)) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
            // Full-width divider under the name row, drawn with the same resources as the info
            // view so both real-name screens match.
            Divider(
                color = colorResource(id = R.color.color_common_divider),
                thickness = dimensionResource(id = R.dimen.common_divider_height),
            )
            // 身份证输入
            Row(
                modifier = Modifier.padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 标题
                Text(
                    text = stringResource(id = R.string.id_number),
                    modifier = Modifier.weight(1f),
                )
                // 分割线
                Divider(
                    modifier = Modifier.width(1.dp),
                    color = Color(0xFFDDDDDD),
                    thickness = 18.dp,
                )
                // 输入框
                TextField(
                    value = idNumberInput,
                    onValueChange = {
                        // 数字和X可以记录
                        if (idNumberInput.length < 18 || it.length < 18) {
                            // Every edit rebuilds the value from the raw input. It is accepted
                            // only if the old value was under 18 characters or the new text is
                            // under 18. At a full 18 characters, typing more is ignored, while
                            // deleting is always taken.
                            val builder = StringBuilder()
                            it.forEach { char ->
                                if (char.isDigit() || char.equals('x', ignoreCase = true)) {
                                    // Only digits and the letter x in either case are kept. For
                                    // example, "12a3x" keeps "123x".
                                    builder.append(
                                        char,
                                    )
                                }
                            }
                            // Lower x is turned into X and the result is cut to 18 characters. For
                            // example, "123x" becomes "123X", and pasting a 20-digit string keeps
                            // its first 18 digits.
                            idNumberInput = builder.toString().replace("x", "X").take(18)
                        }
                        isSubmitEnabled =
                            realNameInput.isNotEmpty() && idNumberInput.length == 18
                    },
                    modifier = Modifier
                        .weight(3f)
                        .background(Color.Transparent),
                    placeholder = { Text(text = stringResource(id = R.string.id_number)) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
            Divider(
                color = colorResource(id = R.color.color_common_divider),
                thickness = dimensionResource(id = R.dimen.common_divider_height),
            )
            // The tips text sits between the inputs and the submit button and has no link to the
            // validation above.
            Text(
                text = stringResource(id = R.string.real_name_authentication_tips),
                modifier = Modifier.padding(top = 16.dp),
                color = Color.DarkGray,
                fontSize = 14.sp,
            )
            // The click clears focus first so the keyboard closes, then hands the current name and
            // ID to prepareFaceVerify. That starts the chain of server request, face verification
            // and report.
            Button(
                onClick = {
                    focusManager.clearFocus()
                    prepareFaceVerify(
                        realNameInput,
                        idNumberInput,
                    )
                },
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = isSubmitEnabled,
                shape = CircleShape,
            ) {
                Text(text = stringResource(id = R.string.real_name_authentication))
            }
        }
    }

    /**
     * Read once, on first use, from the intent that started the activity. Later reads, including
     * in onStart and in dialog callbacks, all see that same value.
     */
    private val activityType by lazy {
        intent.getIntExtra(
            "EXTRA_KEY_ACTIVITY_TYPE",
            0,
        )
    }
    /**
     * True means the battery permission is not yet granted. It stays public because
     * RenderPermissionStep reads it and its callback writes it. Holding a MutableState makes
     * Compose recompose when onStart or the callback changes it.
     */
    val ignoreBatteryState by lazy { mutableStateOf(true) }
    /**
     * Both info fields start at "-", and queryRealNameInfo also uses "-" in place of missing name
     * or idCard values.
     */
    private val realNameState by lazy { mutableStateOf("-") }
    private val idNumberState by lazy { mutableStateOf("-") }

    /**
     * 跳转到系统设置页面
     * @param packageName
     * @param activityName
     */
    private fun openSettingsActivity(packageName: String, activityName: String) {
        // Tries three targets in order: the named component, then the main system settings, then
        // the XXPermissions permission page. Only the first failure is logged.
        try {
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Using an explicit component skips intent resolution. startActivity throws if that
            // package or activity is missing or not exported, which is what triggers the fallback.
            intent.setComponent(ComponentName(packageName, activityName))
            startActivity(intent)
        } catch (exception: Exception) {
            LogUtil.log(exception.toString())
            try {
                // The general settings action is the second attempt. It is wrapped again because
                // even this start can throw on some devices.
                val intent = Intent(Settings.ACTION_SETTINGS)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                // The last resort needs no component name, so a button press always tries to open
                // some settings page.
                XXPermissions.startPermissionActivity(mContext)
            }
        }
    }

    /**
     * step is the action code that RenderPermissionStep switches on (1 to 6), not the display
     * number. title already contains its display prefix.
     */
    data class KeepAliveStep(
        val step: Int,
        val title: String,
        val description: String,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Content is set before initData starts the network query, so the callback writes into
         * state that the composition is already reading.
         */
        initView()
        initData()
    }

    override fun initView() {
        setContent {
            RenderContentView()
        }
    }

    override fun initData() {
        // Only the info view needs server data. The form starts empty, and the keep-alive guide
        // reads its state in onStart.
        if (activityType == 2) {
            queryRealNameInfo()
        }
    }

    private fun queryRealNameInfo() {
        // The true argument to DefaultNetCallback is passed together with the context.
        // onBusinessResult receives the body as tps, which is parsed as JSON here.
        ApiClient.getInstance().getRealNameInfo(object : DefaultNetCallback(mContext, true) {
            override fun onBusinessResult(
                type: Int,
                toChainId: String,
                simpleAssetChainId: String,
                amount: Long,
                tps: String,
            ) {
                try {
                    val json = JSON.parseObject(tps)
                    // getIntValue gives 0 when the key is missing, so an absent flag is handled
                    // the same as not bound and leads to the redirect.
                    val isBindIdCard = json.getIntValue("isBindIdCard")
                    if (isBindIdCard == 1) // 证件已绑定
                    {
                        // A missing name or idCard becomes "-", the same placeholder as the
                        // initial state.
                        realNameState.value = json.getString("name") ?: "-"
                        idNumberState.value = json.getString("idCard") ?: "-"
                        // The bound flag is also saved to the local account, so other screens can
                        // read it without another request.
                        val account = EvdenexIMApp.getInstance().getAccountOrDefault()
                        account.isBindIdCard = 1
                        EvdenexIMApp.getInstance().saveAccount(account)
                    } else {
                        // When no ID is bound, the info screen is replaced by the form. finish
                        // removes this screen from the back stack, so Back from the form does not
                        // return to an empty info view.
                        startRealNameAuth(this@CommonSettingsActivity)
                        finish()
                    }
                } catch (ignored: Exception) {
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, so the state also picks up a grant made
        // from settings pages where no callback fires.
        if (activityType == 3) {
            // Stores the negation: granted gives false, which disables the battery button and
            // labels it already_set.
            ignoreBatteryState.value = !XXPermissions.isGrantedPermissions(
                mContext,
                "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
            )
        }
    }

    /**
     * 提交人脸认证token
     */
    private fun reportFaceVerifyToken(metaInfoToken: String) {
        // Called only after the face SDK returned code 1000. It sends the same token the server
        // issued in submitRealNameInfo.
        ApiClient.getInstance().reportFaceVerify(metaInfoToken, object : DefaultNetCallback(mContext, true) {
            override fun onBusinessResult(
                type: Int,
                toChainId: String,
                simpleAssetChainId: String,
                amount: Long,
                tps: String,
            ) {
                // Updates the locally saved account before showing the dialog, so the bound flag
                // is stored even if the user leaves during the 1.5 second message.
                val account = EvdenexIMApp.getInstance().getAccountOrDefault()
                account.isBindIdCard = 1
                EvdenexIMApp.getInstance().saveAccount(account)
                // finish runs from the dialog's dismiss listener, so the success message stays
                // visible before the screen closes. RESULT_OK is set only when the form was shown.
                val config = DialogConfig.Builder().setOnDismissListener {
                    if (activityType == 1) {
                        setResult(RESULT_OK)
                    }
                    finish()
                }.build()
                // The 1500 argument sets how long the status dialog stays on screen before it
                // dismisses, which then triggers the listener above.
                MStatusDialog(mContext, config).show(
                    getString(
                        R.string.msg_success,
                        getString(R.string.real_name_authentication),
                    ),
                    ContextCompat.getDrawable(mContext, R.drawable.icon_save_success),
                    1500,
                )
            }
        })
    }

    /**
     * 开始人脸认证
     */
    private fun startFaceVerify(metaInfoToken: String) {
        // A new facade is created for each attempt. The UI config names a JSON asset for the SDK's
        // custom screen, together with a numeric argument passed as is.
        val zimFacade = ZIMFacadeBuilder.create(mContext)
        zimFacade.setCustomUIConfig(
            2,
            "DTFCustomUIConfig.json",
        )
        // The token from the server starts the SDK flow. The SDK reports the outcome through the
        // callback below.
        zimFacade.verify(
            metaInfoToken,
            true,
            null,
            object : ZIMCallback {
                override fun response(response: ZIMResponse?): Boolean {
                    // Only code 1000 leads to the report request. Every other outcome, including a
                    // null response, either returns quietly or shows the failure dialog.
                    if (response != null && response.code == 1000) {
                        reportFaceVerifyToken(metaInfoToken)
                    } else {
                        // 1003 且原因为 Z1008/Z1009 时不提示失败
                        if (response != null && response.code == 1003 && (response.reason == "Z1008" || response.reason == "Z1009")
                        ) {
                            // Code 1003 with reason Z1008 or Z1009 returns without any dialog, so
                            // the user sees nothing and stays on the form.
                            return true
                        }
                        // The failure dialog is shown for all other outcomes. The screen stays
                        // open so the user can submit again.
                        val dialog = MStatusDialog(mContext)
                        dialog.show(
                            getString(
                                R.string.msg_fail,
                                getString(R.string.real_name_authentication),
                            ),
                            ContextCompat.getDrawable(mContext, R.drawable.icon_save_fail),
                            1500,
                        )
                    }
                    // The callback returns true on every path.
                    return true
                }
            },
        )
    }

    /**
     * 提交认证
     */
    private fun prepareFaceVerify(realName: String, idNumber: String) {
        // The SDK is installed before its meta info is read. getMetaInfos then gives the string
        // that is sent along with the name and ID.
        ZIMFacade.install(mContext)
        val metaInfo = ZIMFacade.getMetaInfos(mContext)
        val metaInfoUniContent = metaInfo!!
        // The meta info goes to the server with the form values. The server reply supplies the
        // token used to start face verification.
        submitRealNameInfo(realName, idNumber, metaInfoUniContent)
    }

    private fun submitRealNameInfo(realName: String, idNumber: String, metaInfo: String) {
        // The server reply in tps is treated as the token for verification. startFaceVerify runs
        // only when this callback reaches onBusinessResult.
        ApiClient.getInstance().requestRealNameAuth(realName, idNumber, metaInfo, object : DefaultNetCallback(mContext, true) {
            override fun onBusinessResult(
                type: Int,
                toChainId: String,
                simpleAssetChainId: String,
                amount: Long,
                tps: String?,
            ) {
                // A null reply is replaced with an empty string before it is passed to the face
                // SDK.
                startFaceVerify(tps ?: "")
            }
        })
    }
}
