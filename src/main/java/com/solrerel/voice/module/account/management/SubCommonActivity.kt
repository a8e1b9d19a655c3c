/*
 * Lists the hotspot names a device reports, marks the one in use, and lets the user delete, switch
 * to or add a hotspot by sending device commands. onCreate sets the Compose content first and
 * then, on the Wi-Fi screen type, requests the saved list. The response fills ssidList and
 * usedSsidState, and those state holders recompose the rows. Tapping or long-pressing a row opens
 * a confirm dialog that sends command 6 with a select or delete flag. The title bar's right icon
 * opens an add dialog, which scans nearby networks on a worker thread to fill a spinner.
 */
package com.solrerel.voice.module.account.management

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alibaba.fastjson.JSON
import com.kaopiz.kprogresshud.KProgressHUD
import com.alibaba.fastjson.JSONObject
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.PopupItemConfigWifiDeviceBinding
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.DeviceCommandUtil
import com.solrerel.voice.util.KeyboardUtil
import com.solrerel.voice.util.MyWifiManager
import com.solrerel.voice.view.DialogIOSAlert
import unnamed.TitleBar
import unnamed.TitleBarAction
import unnamed.ToastUtil
import java.util.Locale

/** 子账号管理,wifi管理 */
@SuppressLint("MutableCollectionMutableState")
class SubCommonActivity : BaseActivity() {
  /**
   * Read once, on first use. An intent without the extra gives 0, which shows an empty title, no
   * add icon and no list. launch() always passes 1.
   */
  private val activityType: Int by lazy { intent.getIntExtra(EXTRA_KEY_ACTIVITY_TYPE, 0) }
  /**
   * This is Compose state, so adds and removes made from command callbacks recompose
   * buildWifiList. Rows follow insertion order.
   */
  private val ssidList: SnapshotStateList<String> by lazy { mutableStateListOf() }
  /**
   * Name of the hotspot in use. It stays an empty string until loaded, which matches no row, so no
   * check mark shows.
   */
  private val usedSsidState: MutableState<String> by lazy { mutableStateOf("") }


  @OptIn(ExperimentalFoundationApi::class)
  @Composable
  fun buildWifiList() {
    // Builds one row per entry, and each row's click handlers capture that row's own ssid.
    ssidList.forEach { ssid ->
      Column(
        modifier = Modifier
          .fillMaxWidth()
          // 长按删除，点击切换
          .combinedClickable(
            onLongClick = {
              showDeleteDialog(ssid)
            }
          ) {
            // A plain tap asks to switch to this hotspot, and a long press asks to delete it.
            showSwitchDialog(ssid)
          },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Row(
          modifier = Modifier
            .padding(horizontal = 16.dp)
            .defaultMinSize(minHeight = 50.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          Text(
            modifier = Modifier.weight(1.0f),
            text = ssid,
            fontSize = 16.sp
          )
          // The check mark appears only on the row whose name equals usedSsidState. For example,
          // rows "Home" and "Office" with used "Home" mark just the first row.
          if (usedSsidState.value == ssid) {
            Icon(
              imageVector = Icons.Default.Check,
              contentDescription = "checked",
              modifier = Modifier.padding(start = 12.dp),
              tint = colorResource(id = R.color.subColorPrimary)
            )
          }
        }
        Divider(
          color = colorResource(id = R.color.color_common_divider),
          thickness = dimensionResource(id = R.dimen.common_divider_height)
        )
      }
    }
  }

  private fun showDeleteDialog(ssid: String) {
    val dialogAlert = DialogIOSAlert(mContext)
      .setCancelable(true)
      .setTitleText(ssid)
    // The hotspot in use cannot be deleted. In that case the dialog only explains this, and its
    // confirm button does nothing else.
    if (usedSsidState.value == ssid) {
      dialogAlert.setMessageText(getString(R.string.cannot_delete_hotspot_dialog_message))
        .setPositiveButton(getString(R.string.common_confirm), null)
    } else {
      dialogAlert.setMessageText(getString(R.string.delete_hotspot_dialog_message))
        .setNegativeButton(getString(R.string.common_cancel), null)
        .setPositiveButton(getString(R.string.common_confirm)) {
          deleteHotspot(ssid)
        }
    }
    dialogAlert.showDialog()
  }

  private fun deleteHotspot(ssid: String) {
    // Sends {"ssid": ssid, "delete": true} with command code 6, the same code that select and add
    // use.
    val jsonObject = JSONObject().apply {
      put("ssid", ssid)
      put("delete", true)
    }
    DeviceCommandUtil.sendCommand(mContext, 6, jsonObject) { isSuccess ->
      if (isSuccess) {
        // The row disappears only after the device reports success. On failure the list stays as
        // it is.
        ssidList.remove(ssid)
      }
    }
  }

  private fun showSwitchDialog(ssid: String) {
    DialogIOSAlert(mContext)
      .setCancelable(true)
      .setTitleText(ssid)
      .setMessageText(getString(R.string.switch_hotspot_dialog_message))
      .setNegativeButton(getString(R.string.common_cancel), null)
      .setPositiveButton(getString(R.string.common_confirm)) {
        selectHotspot(ssid)
      }
      .showDialog()
  }

  private fun selectHotspot(ssid: String) {
    // The payload is {"ssid": ssid, "select": true} on command 6.
    val jsonObject = JSONObject().apply {
      put("ssid", ssid)
      put("select", true)
    }
    DeviceCommandUtil.sendCommand(
      mContext,
      6,
      jsonObject
    ) { isSuccess ->
      if (isSuccess) {
        // The check mark moves first. Then both this screen and SubAccountActivity are closed
        // through the app instance.
        usedSsidState.value = ssid
        finish()
        // 结束当前子用户控制主界面
        EvdenexIMApp.getInstance().finishActivity(SubAccountActivity::class.java)
      }
    }
  }

  private fun showAddDialog() {
    val alertDialog = AlertDialog.Builder(mContext).create()
    val binding = PopupItemConfigWifiDeviceBinding.inflate(layoutInflater)
    binding.tvTitle.setText(R.string.str_add_device_ap)

    val wifiNameEdtInput = binding.etSsid
    val spnWifi = binding.spinnerWifi
    // Picking a scanned network from the spinner copies its name into etSsid, which is the only
    // name field read on confirm.
    spnWifi.onItemSelectedListener = SsidSelectListener(wifiNameEdtInput)
    // 刷新wifi列表
    val ivRefresh = binding.ivRefreshWifiList
    // Each tap spins the icon once over 500 ms and rescans, which replaces the spinner's entries.
    ivRefresh.setOnClickListener {
      val animation: Animation =
        RotateAnimation(
          0f, 360f,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f
        )
      animation.duration = 500
      ivRefresh.startAnimation(animation)
      scanWifi(binding)
    }

    val ivWriteWifiName = binding.ivEdit
    ivWriteWifiName.visibility = View.VISIBLE
    ivWriteWifiName.setOnClickListener {
      // Toggles between picking from the spinner and typing the name. In typing mode the refresh
      // icon is gone and the spinner is invisible, so the spinner keeps its space in the layout.
      if (wifiNameEdtInput.visibility != View.VISIBLE) {
        ivRefresh.visibility = View.GONE
        spnWifi.visibility = View.INVISIBLE
        wifiNameEdtInput.visibility = View.VISIBLE
        // Puts the cursor after the existing text. For "Home" that is position 4, and it is 0 when
        // the field has no text.
        wifiNameEdtInput.setSelection(wifiNameEdtInput.text?.length ?: 0)
        KeyboardUtil.showKeyboard(
          wifiNameEdtInput
        )
      } else {
        KeyboardUtil.hideKeyboard(wifiNameEdtInput)
        wifiNameEdtInput.visibility = View.GONE
        ivRefresh.visibility = View.VISIBLE
        spnWifi.visibility = View.VISIBLE
      }
    }
    val comment = binding.tvTips
    comment.visibility = View.VISIBLE
    comment.setText(R.string.str_device_not_support_5ghz_wifi)

    val wifiPwdEdtInput = binding.etPassword
    binding.btnConfirm.setOnClickListener {
      // The name comes from etSsid whether it was typed or filled by the spinner. A blank name
      // stops here with a toast.
      val ssid = wifiNameEdtInput.text.toString()
      if (TextUtils.isEmpty(ssid)) {
        ToastUtil.show(mContext, R.string.str_wifi_name_cannot_empty)
        return@setOnClickListener
      }
      val pwd = wifiPwdEdtInput.text.toString()
      val jsonObject = JSONObject().apply {
        put("ssid", ssid)
        // The password is sent only when non-empty. So "Home" with no password sends
        // {"ssid":"Home"}, and with "abc" it sends {"ssid":"Home","pwd":"abc"}.
        if (!TextUtils.isEmpty(pwd)) {
          put("pwd", pwd)
        }
      }
      DeviceCommandUtil.sendCommand(
        mContext,
        6,
        jsonObject
      ) { isSuccess ->
        if (isSuccess) {
          // The name is added after success, and a name already in the list is not added twice.
          if (!ssidList.contains(ssid)) ssidList.add(ssid)
        }
      }
      // The dialog closes right after sending, without waiting for the device's answer.
      alertDialog.dismiss()
    }
    // Touches on the dialog root hide the keyboard. Returning false leaves the touch unconsumed.
    binding.root.setOnTouchListener { view, _ ->
      if (view !is EditText) {
        KeyboardUtil.hideKeyboard(wifiNameEdtInput)
      }
      false
    }
    alertDialog.setView(binding.root)
    alertDialog.show()
    AppUtils.setupDialogWindow(alertDialog)
    // Scans once as the dialog opens, so the spinner fills without a refresh tap.
    scanWifi(binding)
  }

  /** 子线程中扫描周围SSID */
  private fun scanWifi(binding: PopupItemConfigWifiDeviceBinding) {
    val wifiManager = MyWifiManager(mContext)
    // With Wi-Fi off nothing runs: no progress HUD appears and the spinner keeps its old entries.
    if (wifiManager.isWifiEnabled()) {
      val hud = KProgressHUD.create(mContext)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel(getString(R.string.str_scanning_wifi_list))
        .setAnimationSpeed(2)
        .setCancellable(false)
        .show()
      val tempData = ArrayList<String>()
      // The scan starts here, and the worker thread reads the results after a 500 ms wait. The
      // list therefore holds whatever scanResults returns at that moment.
      wifiManager.wifiManager.startScan()
      Thread {
        SystemClock.sleep(500L)
        val scanResults = wifiManager.wifiManager.scanResults
        var index = 0
        // Keeps each non-empty SSID once. A network not on 2.4 GHz is dropped only if its
        // lowercased name contains "5g". For example, "Home" on 2.4 GHz is kept, "Office_5G" on
        // another band is dropped, and "Cafe" on another band is kept.
        while (scanResults.isNotEmpty() && index < scanResults.size) {
          if (!TextUtils.isEmpty(scanResults[index].SSID)) {
            if (wifiManager.is24GHz(scanResults[index].frequency)) {
              if (!tempData.contains(scanResults[index].SSID)) {
                tempData.add(scanResults[index].SSID)
              }
            } else {
              // 设备不支持5G，过滤名称中带5g的热点
              if (!scanResults[index].SSID.lowercase(Locale.getDefault()).contains("5g")) {
                if (!tempData.contains(scanResults[index].SSID)) {
                  tempData.add(scanResults[index].SSID)
                }
              }
            }
          }
          index++
        }
        // The spinner and the HUD are UI, so they are updated through post on the UI
        // thread, not on the scan thread.
        binding.spinnerWifi.post {
          val spinnerAdapter = ArrayAdapter(
            mContext,
            android.R.layout.simple_dropdown_item_1line,
            tempData.toTypedArray()
          )
          // Replacing the adapter refills the spinner. Whenever an entry becomes selected, the
          // SsidSelectListener set in showAddDialog copies its name into etSsid.
          binding.spinnerWifi.adapter = spinnerAdapter
          // The HUD is dismissed only here, after the new list is in place.
          hud.dismiss()
        }
      }.start()
    }
  }

  private fun loadUsedSsids() {
    DeviceCommandUtil.requestData(
      mContext, 512,
      object : DeviceCommandUtil.ResponseListener {
        override fun onResponse(isSuccess: Boolean, response: String?) {
          try {
            // Only a response of type 9 is used. A response that cannot be parsed throws, and the
            // catch leaves the screen unchanged.
            val jsonObject = JSON.parseObject(response)
            if (jsonObject.getIntValue("type") == 9) {
              val data = jsonObject.getJSONObject("data")
              val list = data.getJSONArray("list")
              // Without a list, neither the rows nor the current name change.
              if (list != null) {
                val ssids = list.toJavaList(String::class.java)
                // Appends to whatever rows the list already holds. A missing used value becomes
                // "", which marks no row.
                ssidList.addAll(ssids)
                val used = data.getString("used")
                usedSsidState.value = used ?: ""
              }
            }
          } catch (e: Exception) {
          }
        }

      })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Content is set before loading, so the list starts empty and fills in when the response
    // updates the state.
    this.setComposeContent()
    loadData()
  }

  fun setComposeContent() {
    setContent {
      buildContent()
    }
  }

  fun loadData() {
    // Only the Wi-Fi screen type requests hotspot data.
    if (activityType == EXTRA_VALUE_ACTIVITY_TYPE_WIFI) {
      loadUsedSsids()
    }
  }

  @Composable
  fun buildContent() {
    MaterialTheme(
      colors = lightColors(
        primary = colorResource(id = R.color.subColorPrimary),
        primaryVariant = colorResource(id = R.color.subColorPrimaryDark),
        secondary = colorResource(id = R.color.subColorPrimary),
        secondaryVariant = colorResource(id = R.color.subColorPrimaryDark)
      )
    ) {
      // The title and the add icon show only on the Wi-Fi screen type. Right opens the add dialog,
      // and Back closes this screen.
      Scaffold(topBar = {
        TitleBar(
          showBack = true,
          title = if (activityType == EXTRA_VALUE_ACTIVITY_TYPE_WIFI) {
            stringResource(id = R.string.view_device_hotspot)
          } else {
            ""
          },
          showRightIcon = activityType == EXTRA_VALUE_ACTIVITY_TYPE_WIFI,
          rightIconResId = R.drawable.nav_add_icon
        ) { action ->
          when (action) {
            TitleBarAction.Back -> finish()
            TitleBarAction.Right -> showAddDialog()
          }
        }
      }, content = { bs ->
        val bg = if (activityType == EXTRA_VALUE_ACTIVITY_TYPE_WIFI) {
          Color.White
        } else {
          colorResource(id = R.color.grayBackground)
        }
        Column(
          modifier = Modifier
            .background(bg)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bs)
            .padding(bottom = dimensionResource(id = R.dimen.common_content_bottom_padding)),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) {
          // Other screen types render an empty scrolling column on the gray background.
          if (activityType == EXTRA_VALUE_ACTIVITY_TYPE_WIFI) {
            buildWifiList()
          }
        }
      })
    }
  }

  companion object {
    private const val EXTRA_KEY_ACTIVITY_TYPE = "EXTRA_KEY_ACTIVITY_TYPE"
    private const val EXTRA_VALUE_ACTIVITY_TYPE_WIFI = 1

    @JvmStatic
    fun launch(activity: Activity) {
      // Always starts the Wi-Fi screen type, value 1.
      val intent = Intent(activity, SubCommonActivity::class.java)
      intent.putExtra(EXTRA_KEY_ACTIVITY_TYPE, EXTRA_VALUE_ACTIVITY_TYPE_WIFI)
      activity.startActivity(intent)
    }
  }
}
