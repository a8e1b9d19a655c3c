/*
 * Shows the signed-in account's sub-accounts and walks the user through binding a WiFi-capable
 * speaker over BLE. The user first passes a permission check and a Bluetooth check. A BLE scan
 * then runs, and five seconds later message 107 either auto-picks the device or lists the results.
 * The chosen device is connected, or an existing link is reused, before the WiFi dialog opens and
 * sends command 120 with the network credentials kept in bytesPayload. bindDevice registers the
 * device with the server, and sendConfigMessage answers the device with command 121. uiHandler
 * acts as the shared timer, and devAddress names the device that every disconnect targets.
 */
package com.solrerel.voice.module.account.management

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityAccountManagementBinding
import com.solrerel.voice.databinding.DialogItemWifiDeviceListBinding
import com.solrerel.voice.databinding.PopupItemConfigWifiDeviceBinding
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.dao.DataBaseDao
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.NetWorkerService
import com.solrerel.voice.popwin.MoreActionPopWin
import com.solrerel.voice.service.BluetoothService
import com.solrerel.voice.util.AppHelper
import com.solrerel.voice.util.CommonUtil
import com.solrerel.voice.util.MyWifiManager
import com.solrerel.voice.util.UserUtils
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import net.evdenex.app.telphone.core.BleManager
import unnamed.AccountApi
import unnamed.ApiConfig
import unnamed.BleController
import unnamed.BleDevice
import unnamed.ByteXorCipher
import unnamed.ByteUtils
import unnamed.DeviceHelper
import unnamed.HttpHelper
import unnamed.JsonMap
import unnamed.JsonUtil
import unnamed.LocalBroadcastHelper
import unnamed.ToastUtil
import java.nio.charset.StandardCharsets
import kotlin.concurrent.thread

class AccountManagementActivity : BaseActivity() {
    private val bindingHolder = lazy { ActivityAccountManagementBinding.inflate(layoutInflater) }
    private val userAdapterHolder = lazy { UserListAdapter(this) }
    private val scanCallbackHolder = lazy { WifiScanCallback(this) }
    private val bleAdapterHolder = lazy { BleDeviceAdapter() }
    private val dataBaseDaoHolder = lazy { DataBaseDao(mContext) }
    private val wifiManagerHolder = lazy { MyWifiManager(mContext) }
    /**
     * The first call to getBleCore() adds the connect callback and data listener to the shared
     * BleManager, so any access, even the one in onDestroy, registers them before they can be
     * removed.
     */
    private val bleCoreHolder = lazy {
        BleManager.getInstance(mContext)
            .addConnectCallback(getDeviceCallback())
            .addDataListener(getBleStateCallback())
    }
    private val deviceCallbackHolder = lazy { DeviceConnectionCallback(this) }
    private val bleStateCallbackHolder = lazy { ConfigResponseCallback(this) }
    /**
     * Scan results are keyed by device address, so a device reported twice keeps one entry.
     * startBleScan clears the map at the start of each scan.
     */
    private val scanResultMapHolder = lazy { HashMap<String, BleDevice>() }
    /**
     * Maps a user uid to a status string. In this class it is only written, in bindDevice, where a
     * newly bound uid gets "LY".
     */
    private val uidStatusMapHolder = lazy { HashMap<Long, String>() }

    // 105: WiFi configuration timed out, 106: refresh the list again, 107: BLE scan finished
    internal val uiHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so each branch may touch views and dialogs directly.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The timeout is posted by showConfigProgress 120 s ahead. It is removed when the
                // config HUD is cancelled, when bindDevice gets an error, and in onDestroy.
                105 -> {
                    wifiConfigDialog?.dismiss()
                    configHud?.dismiss()
                    MStatusDialog(mContext).show(
                        this@AccountManagementActivity.getString(R.string.str_config_failed),
                        ResourcesCompat.getDrawable(
                            this@AccountManagementActivity.resources,
                            R.drawable.icon_save_fail,
                            null
                        )
                    )
                    // Dropping the link for devAddress also ends the config session, so a later
                    // retry must reconnect.
                    getBleCore().disconnectDevice(devAddress, true)
                }

                106 -> {
                    this@AccountManagementActivity.refreshUserList()
                    // The branch reposts itself, so the list reloads every 10 s until onStop
                    // removes message 106.
                    sendEmptyMessageDelayed(106, 10000L)
                }

                107 -> {
                    // A speaker that BluetoothService already holds connected is not guaranteed to
                    // show up in the scan. It is therefore added to the results by hand and marked
                    // "ble_connected".
                    val connection: BleController? = getTargetBleDevice()
                    val found: Boolean
                    if (connection != null) {
                        // The stored device name replaces the name in the live connection's info
                        // before the entry goes into the map.
                        val devBeanStatic = getDataBaseDao().getDevice(connection.deviceAddress)
                        val devBean = connection.deviceInfo
                        devBean.name = devBeanStatic.devName
                        devBean.state = "ble_connected"
                        getScanResultMap()[connection.deviceAddress] = devBean
                        found = true
                    } else {
                        found = false
                    }
                    scanHud?.dismiss()
                    // The HUD is dismissed before this check, so an empty scan ends with only a
                    // toast and the scan is left running here.
                    if (getScanResultMap().isEmpty()) {
                        ToastUtil.show(mContext, R.string.str_device_not_scanned)
                        return
                    }
                    // With two or more devices the user chooses from a list. For example, a
                    // connected speaker plus one advertising device gives a map of size 2 and
                    // opens the dialog.
                    if (getScanResultMap().size > 1) {
                        val list = ArrayList<BleDevice>()
                        for (device in getScanResultMap().values) {
                            list.add(device)
                        }
                        showBleDeviceDialog()
                        // The dialog is created first and then filled. updateData replaces the
                        // adapter contents and redraws.
                        getBleAdapter().updateData(list)
                        return
                    }
                    // From here exactly one device was found, so the scan stops and that device is
                    // used without asking.
                    getBleCore().stopScan(getScanCallback())
                    val iterator = getScanResultMap().values.iterator()
                    if (!iterator.hasNext()) {
                        return
                    }
                    val bleDevice = iterator.next()

                    // When a connected WiFi speaker was put in the map and it is the only entry,
                    // that entry is the connected device. Its existing link is reused and the
                    // config dialog opens at once.
                    if (found) {
                        devAddress = bleDevice.address
                        val devAddress = devAddress
                        StringBuilder().append("配置WiFi设备-已添加BLE设备：").append(devAddress)
                        showWifiConfigDialog()
                        return
                    }
                    // Marking the state as temporary before connecting lets the connection
                    // callback tell this link apart from a device already added.
                    showConnectingHud()
                    bleDevice.state = "temp_ble_connect"
                    getBleCore().connect(bleDevice)
                }
            }
        }
    }
    /**
     * Separates the first onResume, which uses the refresh layout's own refresh, from later ones.
     */
    private var firstResume = true
    /**
     * The WiFi credentials built on Confirm, laid out as the SSID in bytes 0–31, then the
     * password, then a zero byte. Only command 120 is sent when it is set.
     */
    internal var bytesPayload: ByteArray? = null
    /**
     * The device-choice dialog from showBleDeviceDialog. Dismissing it stops the BLE scan.
     */
    private var scanDialog: Dialog? = null
    /**
     * The open WiFi config dialog. Its dismiss listener disconnects devAddress, and the timeout,
     * the error paths and onDestroy close it.
     */
    internal var wifiConfigDialog: Dialog? = null
    /**
     * Shown while a BLE connection is being set up. Cancelling it disconnects devAddress.
     */
    internal var connectHud: KProgressHUD? = null
    /**
     * Created once by showConfigProgress and reused, with only its label changed, on later calls.
     */
    internal var configHud: KProgressHUD? = null
    private var scanHud: KProgressHUD? = null
    /**
     * The address of the device being configured. Every disconnect in this class uses it, so it
     * must be set before the config dialog opens.
     */
    internal var devAddress: String? = null
    /**
     * The address passed in through startWithBleAddress. If it is non-empty when the activity is
     * created or receives a new intent, a scan starts automatically.
     */
    internal var pendingDevAddress: String? = null
    /**
     * The phone number of the most recently bound user, set in bindDevice just before
     * sendConfigMessage(2) encrypts it into the payload.
     */
    private var phoneNum: String = ""
    /**
     * The BLE controller for devAddress. showWifiConfigDialog refreshes it on open and on Confirm,
     * and showConfigProgress and sendConfigMessage read it.
     */
    internal var bleConnection: BleController? = null
    private var bluetoothReceiver: LocalBroadcastHelper? = null

    companion object {
        /**
         * Opens the screen with no device address, so no scan starts on its own.
         */
        fun start(context: Activity) {
            val intent = Intent(context, AccountManagementActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Passes the address under "extraKeyDevAddress", the key onCreate and onNewIntent read to
         * start a scan right away.
         */
        fun startWithBleAddress(context: Activity, devAddress: String) {
            val intent = Intent(context, AccountManagementActivity::class.java)
            intent.putExtra("extraKeyDevAddress", devAddress)
            context.startActivity(intent)
        }
    }

    fun getDataBaseDao(): DataBaseDao {
        return dataBaseDaoHolder.value
    }

    private fun getWifiManager(): MyWifiManager {
        return wifiManagerHolder.value
    }

    fun getBleCore(): BleManager {
        return bleCoreHolder.value
    }

    fun getViewBinding(): ActivityAccountManagementBinding {
        return bindingHolder.value
    }

    fun getUserListAdapter(): UserListAdapter {
        return userAdapterHolder.value
    }

    fun getScanCallback(): WifiScanCallback {
        return scanCallbackHolder.value
    }

    fun getBleAdapter(): BleDeviceAdapter {
        return bleAdapterHolder.value
    }

    fun getDeviceCallback(): DeviceConnectionCallback {
        return deviceCallbackHolder.value
    }

    fun getBleStateCallback(): ConfigResponseCallback {
        return bleStateCallbackHolder.value
    }

    fun getScanResultMap(): HashMap<String, BleDevice> {
        return scanResultMapHolder.value
    }

    fun getUidStatusMap(): HashMap<Long, String> {
        return uidStatusMapHolder.value
    }

    /**
     * Walks BluetoothService's connected devices in the map's iteration order and returns a
     * controller for the first one DeviceHelper reports as WiFi-capable. It returns null when the
     * service, its map or a match is missing.
     */
    fun getTargetBleDevice(): BleController? {
        val service = BluetoothService.getInstance()
        if (service != null) {
            val devices = service.connectedDevices
            if (devices != null) {
                for (device in devices.values) {
                    if (DeviceHelper.isWifiCapable(device.devCode, device.devModel)) {
                        return BleManager.getInstance(mContext).getOrCreateBleController(device.devAddr)
                    }
                }
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getViewBinding().root)
        // The three config fetches are started before any view work and their results are not used
        // in this class.
        HttpHelper.getInstance2().fetchTelphoneConfigC()
        HttpHelper.getInstance2().fetchTelphoneConfigA()
        HttpHelper.getInstance2().fetchTelphoneConfigB()
        // The Bluetooth receiver is registered before the scan check, so turning Bluetooth on from
        // the off dialog below still triggers a scan.
        registerMsgReceiver()
        initViews()
        this.pendingDevAddress = intent.getStringExtra("extraKeyDevAddress")
        val pendingDevAddress = this.pendingDevAddress
        // A scan runs only with an address in the intent and the BLE permissions already held.
        // Otherwise checkLocationPermission shows its request dialog and nothing else happens
        // until the user tries again.
        if (!pendingDevAddress.isNullOrEmpty() && checkLocationPermission()) {
            if (!getBleCore().isBluetoothEnabled()) {
                showBluetoothOffDialog()
            } else {
                // Each scan start is paired with message 107 five seconds later. The scan callback
                // fills the map in that window, and 107 then decides what to show.
                startBleScan()
                uiHandler.sendEmptyMessageDelayed(107, 5000L)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Uses the same logic as onCreate, so a second launch with startWithBleAddress on a live
        // instance also rescans.
        this.pendingDevAddress = intent.getStringExtra("extraKeyDevAddress")
        val pendingDevAddress = this.pendingDevAddress
        if (!pendingDevAddress.isNullOrEmpty() && checkLocationPermission()) {
            if (!getBleCore().isBluetoothEnabled()) {
                showBluetoothOffDialog()
            } else {
                startBleScan()
                uiHandler.sendEmptyMessageDelayed(107, 5000L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made on the first getBleCore() call. The activity's
        // callbacks stay attached to the BleManager instance until here.
        getBleCore().stopScan(getScanCallback())
            .removeConnectCallback(getDeviceCallback())
            .removeDataListener(getBleStateCallback())
        getBleCore().disconnectDevice(devAddress, true)
        // Pending 105 and 107 are cancelled so neither fires against a destroyed activity. Message
        // 106 was already removed in onStop.
        uiHandler.removeMessages(105)
        uiHandler.removeMessages(107)
        val hud = this.configHud
        if (hud != null) {
            hud.dismiss()
        }
        val dialog = this.wifiConfigDialog
        if (dialog != null) {
            dialog.dismiss()
        }
        val receiver = this.bluetoothReceiver
        receiver?.unregister()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is the request code used in checkLocationPermission. Every result must be granted.
        // An empty array, as from a cancelled request, counts as denied.
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                return
            }
            CommonUtil.showPermissionDeniedDialog(mContext, "android.permission.ACCESS_FINE_LOCATION")
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume asks the refresh layout to refresh itself, so its indicator shows
        // during the first load. Later resumes call refreshUserList directly.
        if (firstResume) {
            firstResume = false
            getViewBinding().refreshLayout.autoRefresh()
        } else {
            refreshUserList()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the 106 reload loop while the screen is not visible.
        uiHandler.removeMessages(106)
    }

    private fun registerMsgReceiver() {
        // The callback acts only on a change to STATE_ON and ignores pendingDevAddress, so
        // enabling Bluetooth while this screen is registered always starts a scan.
        this.bluetoothReceiver = LocalBroadcastHelper.with(this)
            .addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            .register { intent ->
                // Bluetooth switched on: start scanning
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action &&
                    BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                ) {
                    startBleScan()
                    uiHandler.sendEmptyMessageDelayed(107, 5000L)
                }
            }
    }

    fun initViews() {
        setBackPressEnabled(true)
        setBadgeView(getViewBinding().navView.unreadTip)
        val navView = getViewBinding().navView
        navView.setOnNavListener { navAction -> onNavAction(navAction) }
        // Both pull-to-refresh and the first onResume go through this listener.
        getViewBinding().refreshLayout.setOnRefreshListener { refreshUserList() }
        val recyclerView = getViewBinding().recyclerView
        // Vertical dividers separate rows.
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        recyclerView.setAdapter(getUserListAdapter())
        getViewBinding().emptyView.setImage(R.drawable.no_user)
        getViewBinding().emptyView.setTip(R.string.str_not_bind_sub_account)
    }

    private fun onNavAction(action: NavView.NavButton?) {
        when (action) {
            NavView.NavButton.LeftBtnIcon -> getViewBinding().drawerView.openDrawer(GravityCompat.START)
            NavView.NavButton.RightBtnIcon -> showMoreMenu()
            else -> {}
        }
    }

    /**
     * Fetches the sub-account list. Both the error path and the success path call finishRefresh so
     * the spinner never stays up.
     */
    fun refreshUserList() {
        AccountApi.getInstance().getSubAccountList(object : DefaultNetCallback(mContext) {
            override fun handleError(errCode: Int, msg: String?) {
                super.handleError(errCode, msg)
                getViewBinding().refreshLayout.finishRefresh()
            }

            override fun onBusinessResult(code: Int, bodyStr: String?, head: String?, timeOffSet: Long, result: String?) {
                super.onBusinessResult(code, bodyStr, head, timeOffSet, result)
                getViewBinding().refreshLayout.finishRefresh()
                // A null or empty parse result shows the empty view. The adapter is still handed
                // the parsed value, even when it is null.
                val list = JsonUtil.parseArray(result, UserBean::class.java)
                getUserListAdapter().updateData(list)
                val emptyViewLayout = getViewBinding().emptyView
                val isEmpty = list == null || list.isEmpty()
                emptyViewLayout.setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
            }
        })
    }

    /**
     * Clears the previous results, starts the scan and shows a cancellable HUD. Cancelling it
     * removes the pending 107, so no result dialog follows.
     */
    fun startBleScan() {
        getScanResultMap().clear()
        getBleCore().startScan(getScanCallback())
        scanHud = KProgressHUD.create(mContext)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.str_is_scanning_the_surrounding_equipment))
            .setAnimationSpeed(2)
            .setCancellable(DialogInterface.OnCancelListener {
                uiHandler.removeMessages(107)
                getBleCore().stopScan(getScanCallback())
            })
            .show()
    }

    private fun showBleDeviceDialog() {
        val d = AlertDialog.Builder(mContext)
        val binding = DialogItemWifiDeviceListBinding.inflate(layoutInflater)
        // The list is capped at 60% of the screen height. A 2000 px screen gives 1200 px.
        binding.rvWifiDevice.layoutParams.height = (CommonUtil.getScreenHeight(this) * 0.6).toInt()
        binding.rvWifiDevice.setAdapter(getBleAdapter())
        d.setView(binding.root)
        // Closing the picker without choosing also stops scanning.
        d.setOnDismissListener {
            getBleCore().stopScan(getScanCallback())
        }
        scanDialog = d.create()
        scanDialog?.show()
        CommonUtil.setDialogWidth(scanDialog)
    }

    fun showWifiConfigDialog() {
        // The dialog only opens over a live BLE session for devAddress. Otherwise a toast is shown
        // and nothing else happens.
        bleConnection = getBleCore().getOrCreateBleController(devAddress)
        if (!getBleCore().isSessionConnected(bleConnection)) {
            ToastUtil.show(mContext, R.string.str_wifi_device_not_connected_ble)
            return
        }
        val d = AlertDialog.Builder(mContext)
        val binding = PopupItemConfigWifiDeviceBinding.inflate(layoutInflater)
        // A touch on the root hides the keyboard. Returning false lets the touch continue to the
        // child views.
        binding.root.setOnTouchListener { v, _ ->
            if (v !is EditText) {
                AppHelper.hideSoftInput(binding.etPassword)
            }
            false
        }
        // With WiFi off the Confirm button is hidden, because startWifiScan does nothing in that
        // case and the spinner would stay empty.
        if (!getWifiManager().isWifiEnabled()) {
            binding.btnConfirm.setVisibility(View.GONE)
            binding.tvTips.setVisibility(View.VISIBLE)
            binding.tvTips.setText(R.string.str_plz_open_wifi)
        } else {
            binding.tvTips.setVisibility(View.VISIBLE)
            binding.tvTips.setText(R.string.str_device_not_support_5ghz_wifi)
        }
        binding.ivRefreshWifiList.setOnClickListener {
            val rotate = RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.setDuration(500L)
            binding.ivRefreshWifiList.startAnimation(rotate)
            startWifiScan(binding)
        }
        // Choosing a network copies its SSID into etSsid, which Confirm reads, so a hidden etSsid
        // still holds the selection.
        binding.spinnerWifi.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.etSsid.setText(parent!!.getItemAtPosition(position) as String)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                binding.etSsid.setText("")
            }
        })
        val ivEdit = binding.ivEdit
        ivEdit.setVisibility(View.VISIBLE)
        // Switches between picking from the spinner and typing an SSID. INVISIBLE keeps the
        // spinner's space so the layout does not jump.
        ivEdit.setOnClickListener {
            if (binding.etSsid.getVisibility() == View.VISIBLE) {
                AppHelper.hideSoftInput(binding.etSsid)
                binding.etSsid.setVisibility(View.GONE)
                binding.ivRefreshWifiList.setVisibility(View.VISIBLE)
                binding.spinnerWifi.setVisibility(View.VISIBLE)
            } else {
                binding.ivRefreshWifiList.setVisibility(View.GONE)
                binding.spinnerWifi.setVisibility(View.INVISIBLE)
                binding.etSsid.setVisibility(View.VISIBLE)
                binding.etSsid.setSelection(binding.etSsid.text!!.length)
                AppHelper.showSoftInput(binding.etSsid)
            }
        }
        binding.cbHiddenSsid.setOnClickListener {
            binding.cbHiddenSsid.toggle()
        }
        binding.btnConfirm.setOnClickListener {
            val strSsid = binding.etSsid.text.toString()
            val strPwd = binding.etPassword.text.toString()
            // The controller is fetched again because the link may have dropped while the dialog
            // was open.
            bleConnection = getBleCore().getOrCreateBleController(devAddress)
            if (getBleCore().isSessionConnected(bleConnection)) {
                showConfigProgress(1)
                val byteBssid = strSsid.toByteArray()
                // An empty password becomes a single zero byte. With "Home" and "abc12345" the
                // array is 8+33 = 41 bytes: "Home" at 0–3, zeros at 4–31, the password at 32–39
                // and a zero at 40. With an empty password the array is 34 bytes.
                val bytePwd = if (strPwd.isEmpty()) byteArrayOf(0) else strPwd.toByteArray()
                // SSID in the first 32 bytes, then the password and a trailing zero byte
                val byteSend = byteBssid.copyOf(bytePwd.size + 33)
                System.arraycopy(bytePwd, 0, byteSend, 32, bytePwd.size)
                bytesPayload = byteSend
                // Only command 120 with one zero byte goes out here. The payload itself is kept in
                // bytesPayload and is not written in this method.
                bleConnection?.sendRawCommand(120, 0)
                AppHelper.writeBleLog(120L, 0L, null, bleConnection?.deviceAddress, null, "APP -> [00]")
            } else {
                ToastUtil.show(mContext, R.string.str_wifi_device_not_connected_ble)
            }
        }
        // Closing the config dialog by any path drops the BLE link to devAddress.
        d.setOnDismissListener {
            getBleCore().disconnectDevice(devAddress, true)
        }
        d.setView(binding.root)
        wifiConfigDialog = d.create()
        wifiConfigDialog!!.show()
        CommonUtil.setDialogWidth(wifiConfigDialog)
        // The WiFi list is filled as soon as the dialog opens.
        startWifiScan(binding)
    }

    fun startWifiScan(binding: PopupItemConfigWifiDeviceBinding) {
        // With WiFi off nothing happens, so the spinner keeps whatever adapter it had.
        if (getWifiManager().isWifiEnabled()) {
            val wifiList = ArrayList<String>()
            getWifiManager().getWifiManager().startScan()
            val hud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.str_scanning_wifi_list))
                .setAnimationSpeed(2)
                .setCancellable(false)
                .show()
            // The scan results are read on a worker thread after a 500 ms pause. The spinner
            // adapter and the HUD are touched only back on the UI thread.
            thread {
                SystemClock.sleep(500L)
                val list = getWifiManager().getWifiManager().getScanResults()
                var i = 0
                while (list.size > 0 && i < list.size) {
                    val wifi = list.get(i)
                    val ssid: CharSequence? = wifi.SSID
                    // SSIDs are deduplicated and blank ones dropped. Networks is24GHz accepts are
                    // kept, and any others are kept unless the name starts with "5g" in any case.
                    // "Home" on 2.4 and 5 GHz gives one entry, "5G-Office" is dropped, and
                    // "Office-5G" stays.
                    if (ssid != null && ssid.length != 0) {
                        if (getWifiManager().is24GHz(wifi.frequency)) {
                            if (!wifiList.contains(wifi.SSID)) {
                                wifiList.add(wifi.SSID)
                            }
                        } else {
                            if (!wifi.SSID.startsWith("5g", true) && !wifiList.contains(wifi.SSID)) {
                                wifiList.add(wifi.SSID)
                            }
                        }
                    }
                    i++
                }
                runOnUiThread {
                    val adapter = ArrayAdapter(
                        mContext,
                        android.R.layout.simple_dropdown_item_1line,
                        wifiList.toTypedArray()
                    )
                    binding.spinnerWifi.setAdapter(adapter)
                    hud.dismiss()
                }
            }
        }
    }

    private fun showConnectingHud() {
        connectHud = KProgressHUD.create(mContext)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.str_is_establishing_connection))
            .setAnimationSpeed(2)
            .setCancellable(DialogInterface.OnCancelListener {
                getBleCore().disconnectDevice(devAddress, true)
            })
            .show()
    }

    /**
     * Each call posts a new 105 timeout 120 s ahead. Type 1 speaks a tip chosen by the connected
     * device's deviceType, and any other type only shows the generic label.
     */
    fun showConfigProgress(type: Int) {
        uiHandler.sendEmptyMessageDelayed(105, 120000L)
        // The HUD is built once. Its cancel removes the timeout and drops the link.
        if (configHud == null) {
            configHud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.str_is_config_wifi_devices))
                .setAnimationSpeed(2)
                .setCancellable(DialogInterface.OnCancelListener {
                    uiHandler.removeMessages(105)
                    getBleCore().disconnectDevice(devAddress, true)
                })
        }
        val hud = this.configHud
        if (hud != null) {
            val string: String

            if (type == 1) {
                // deviceType 2014 selects the second tip text. Any other or missing type uses the
                // first.
                string = if (bleConnection?.deviceInfo?.deviceType == 2014) {
                    getString(R.string.tts_config_wifi_loading_tips_2)
                } else {
                    getString(R.string.tts_config_wifi_loading_tips)
                }
                NetWorkerService.getActiveInstance()?.sendEventWithSound("configWifiTone", 0, string)
            } else {
                string = getString(R.string.str_is_config_wifi_devices)
            }

            hud.setLabel(string)?.show()
        }
    }

    // Sends message 121 to the device: 1 = "hello", 2 = account data, 3 = device already bound, else an empty object
    private fun sendConfigMessage(type: Int) {
        // The bytes are built and sent off the main thread. Only the disconnect after types 3 and
        // 4 goes back to the UI thread.
        thread {
            val bytes: ByteArray
            if (type == 1) {
                bytes = "hello".toByteArray(StandardCharsets.UTF_8)
            } else if (type == 2) {
                // The type 2 payload is the JSON
                // {"type":1,"random":...,"data":{"UUID":...,"webUrl":...}}. UUID is phoneNum
                // encrypted with ByteXorCipher under the same string put in "random", so phoneNum
                // must be set first.
                val message = JsonMap()
                message.put("type", 1)
                message.put("random", "YOUR_16_CHAR_KEY")
                val data = JsonMap()
                data.put("UUID", ByteXorCipher.encrypt(phoneNum, "YOUR_16_CHAR_KEY"))
                data.put("webUrl", ApiConfig.apiAddress)
                message.put("data", data)
                val json = message.toJsonString()!!
                bytes = json.toByteArray(StandardCharsets.UTF_8)
            } else if (type == 3) {
                // The type 3 payload is just {"type":2}.
                val message = JsonMap()
                message.put("type", 2)
                val json = message.toJsonString()!!
                bytes = json.toByteArray(StandardCharsets.UTF_8)
            } else {
                bytes = "{}".toByteArray(StandardCharsets.UTF_8)
            }
            // Command 121 carries the raw UTF-8 bytes. The log entry shows them as hex.
            bleConnection?.sendRawCommand(121, *bytes)
            AppHelper.writeBleLog(
                121L,
                0L,
                null,
                bleConnection?.deviceAddress,
                null,
                "APP -> [" + ByteUtils.toHexString(bytes, true) + "]"
            )
            // 3 and 4 end the exchange: the link drops only once the message is out.
            if (type >= 3) {
                runOnUiThread { getBleCore().disconnectDevice(devAddress, true) }
            }
        }
    }

    fun showBind4gDialog() {
        // Binds a device by pairing code instead of BLE. PairingNetCallback receives the dialog
        // along with the activity.
        val dialog = AlertDialog.Builder(mContext).create()
        val view = View.inflate(mContext, R.layout.popup_item_bind_4g_device, null)
        val sn = view.findViewById<EditText>(R.id.et_pairing_code)!!
        val confirmButton = view.findViewById<TextView>(R.id.btn_confirm)!!
        // Confirm is enabled only while the pairing code field has text.
        sn.addTextChangedListener(EnableOnTextWatcher(confirmButton))
        confirmButton.setOnClickListener {
            val pairingCode = sn.text.toString()
            AccountApi.getInstance().bindDeviceByCode(pairingCode, PairingNetCallback(this, dialog, mContext))
        }
        dialog.setView(view)
        dialog.show()
        CommonUtil.setDialogWidth(dialog)
    }

    /**
     * Enables the target view whenever the watched text is non-empty and disables it when the text
     * is cleared, null or empty.
     */
    class EnableOnTextWatcher(private val target: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            target.setEnabled(!s.isNullOrEmpty())
        }
    }

    fun showBluetoothOffDialog() {
        val d = DialogIOSAlert(this)
        d.setTitleText(getString(R.string.bluetooth_close))
        d.setMessageText(getString(R.string.blue_message))
        // The dialog can't be dismissed by back or an outside tap, only by one of its buttons.
        d.setCancelable(false)
        d.setNegativeButton(getString(R.string.common_cancel), null as View.OnClickListener?)
        // The first attempt turns Bluetooth on directly. If enableBluetooth returns false, the
        // system Bluetooth settings open instead, and the receiver starts the scan once the state
        // turns on.
        d.setPositiveButton(getString(R.string.str_openBlue)) {
            if (!getBleCore().enableBluetooth()) {
                CommonUtil.openBluetoothSettings(mContext)
            }
        }
        d.showDialog()
    }

    fun showMoreMenu() {
        val popWin = MoreActionPopWin(mContext)
        val contentView = View.inflate(this, R.layout.popup_item_account_management_more, null)
        contentView.findViewById<LinearLayout>(R.id.btn_scan)!!.setOnClickListener {
            ScanQRCodeActivity.launch(mContext)
            popWin.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.btn_bind_device)!!.setOnClickListener {
            // The address from a launching intent is cleared before this manual scan, which then
            // runs the same permission, Bluetooth and 107 steps.
            pendingDevAddress = null
            if (checkLocationPermission()) {
                if (!getBleCore().isBluetoothEnabled()) {
                    showBluetoothOffDialog()
                } else {
                    startBleScan()
                    uiHandler.sendEmptyMessageDelayed(107, 5000L)
                }
            }
            popWin.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.btn_bind_4g_device)!!.setOnClickListener {
            showBind4gDialog()
            popWin.dismiss()
        }
        popWin.setContentView(contentView)
        popWin.setWindowAlpha(0.5f)
        popWin.showAsDropDown(getViewBinding().navView.rightIcon, 0, 0)
    }

    /**
     * Returns true only when every BLE permission is already held. Otherwise it shows an
     * explanation whose confirm button requests them with code 1001 and returns false at once, so
     * after a grant the user has to start the action again.
     */
    fun checkLocationPermission(): Boolean {
        if (!CommonUtil.hasPermissions(*CommonUtil.getBlePermissions())) {
            DialogIOSAlert(mContext)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.bind_device_request_permission_tips))
                .setNegativeButton(getString(R.string.common_cancel), null as View.OnClickListener?)
                .setPositiveButton(getString(R.string.common_confirm)) {
                    ActivityCompat.requestPermissions(
                        this@AccountManagementActivity,
                        CommonUtil.getBlePermissions(),
                        1001
                    )
                }
                .showDialog()
            return false
        }
        return true
    }

    /**
     * Asks the server to unbind the device for uid. The row at position is removed only on a
     * business result, so a failed request leaves the list unchanged.
     */
    fun sendBindState(uid: String, position: Int) {
        AccountApi.getInstance().unbindDevice(uid, object : DefaultNetCallback(this, true) {
            override fun onBusinessResult(code: Int, bodyStr: String?, head: String?, timeOffSet: Long, result: String?) {
                super.onBusinessResult(code, bodyStr, head, timeOffSet, result)
                // The row is removed only after the server confirms the unbind.
                getUserListAdapter().removeAt(position)
            }
        })
    }

    /**
     * Registers the device with the server and reports the outcome to it over BLE. Every error
     * cancels the 120 s timeout.
     */
    fun bindDevice(bleAddr: String) {
        AccountApi.getInstance().bindDevice(bleAddr, object : DefaultNetCallback(mContext) {
            override fun handleError(errCode: Int, msg: String?) {
                uiHandler.removeMessages(105)
                // 100005: the device is already bound to another account
                if (errCode == 100005) {
                    wifiConfigDialog!!.dismiss()
                    configHud!!.dismiss()

                    val title = this@AccountManagementActivity.getString(R.string.str_warm_prompt_txt)
                    val bleAddrStr = this@AccountManagementActivity.getString(
                        R.string.str_device_has_bind2, bleAddr
                    )
                    DialogIOSAlert(mContext)
                        .setTitleText(title)
                        .setMessageText(bleAddrStr)
                        .setMessageGravity(Gravity.CENTER)
                        .setNegativeButton(
                            this@AccountManagementActivity.getString(R.string.common_cancel),
                            null as View.OnClickListener?
                        )
                        .setPositiveButton(this@AccountManagementActivity.getString(R.string.copy_device_id)) {
                            val clipboard =
                                this@AccountManagementActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Label", bleAddr))
                        }
                        .showDialog()

                    // After telling the user, the device receives the type 3 message, after which
                    // the link is dropped.
                    sendConfigMessage(3)
                } else {
                    super.handleError(errCode, msg)
                    // Any other error runs the default handling, sends the type 4 message, which
                    // also drops the link, and shows the failure status.
                    sendConfigMessage(4)
                    wifiConfigDialog?.dismiss()
                    configHud?.dismiss()

                    val title = this@AccountManagementActivity.getString(R.string.str_config_failed)
                    val resources = this@AccountManagementActivity.resources
                    val drawable = ResourcesCompat.getDrawable(resources, R.drawable.icon_save_fail, null)
                    MStatusDialog(mContext).show(title, drawable)
                }
            }

            override fun onBusinessResult(
                code: Int, bodyStr: String?,
                head: String?, timeOffSet: Long, result: String?
            ) {
                super.onBusinessResult(code, bodyStr, head, timeOffSet, result)

                // The broadcast is sent before the result is parsed, so it goes out even when
                // parsing fails.
                val intent = Intent("net.evdenex.im.msgservice.upcontact")
                this@AccountManagementActivity.sendBroadcast(intent)

                val parseUser = JsonUtil.parseObject(result, UserBean::class.java)
                if (parseUser == null) {
                    sendConfigMessage(4)
                    wifiConfigDialog?.dismiss()
                    configHud?.dismiss()

                    val title = this@AccountManagementActivity.getString(R.string.str_config_failed)
                    val resources = this@AccountManagementActivity.resources
                    val drawable = ResourcesCompat.getDrawable(resources, R.drawable.icon_save_fail, null)
                    MStatusDialog(mContext).show(title, drawable)
                } else {
                    // Every user already in the list gets status 2 before the new user is added.
                    for (user in getUserListAdapter().getData()) {
                        UserUtils.updateUserStatus(user.uid, 2)
                    }

                    val map = getUidStatusMap()
                    val uid = parseUser.uid
                    map.put(uid, "LY")

                    getUserListAdapter().addData(parseUser)
                    getViewBinding().emptyView.setVisibility(View.GONE)
                    // phoneNum must be set before sendConfigMessage(2), which encrypts it on its
                    // worker thread.
                    phoneNum = parseUser.phoneNum
                    sendConfigMessage(2)
                }
            }
        })
    }

    /**
     * Unbinding only happens after the user confirms. Confirming runs onUserAction with action 2.
     */
    fun unbindUser(user: UserBean) {
        val alert = DialogIOSAlert(mContext)
        alert.setTitleText(getString(R.string.str_warm_prompt_txt))
        alert.setMessageText(getString(R.string.str_dialog_message_unbind_confirm))
        alert.setNegativeButton(getString(R.string.common_cancel), null as View.OnClickListener?)
        alert.setPositiveButton(getString(R.string.common_confirm)) {
            onUserAction(user, 2)
        }
        alert.showDialog()
    }

    /**
     * Action 2 goes to bindUserRecord with the adapter's current position. Every other action
     * fetches the user's details and lets WifiLoginCheckCallback act on them.
     */
    fun onUserAction(user: UserBean, actionType: Int) {
        if (actionType == 2) {
            bindUserRecord(user, getUserListAdapter().getCurrentPosition(), null)
        } else {
            AccountApi.getInstance().getUserDetail(
                user.uid,
                WifiLoginCheckCallback(actionType, user, this, mContext)
            )
        }
    }

    /**
     * Calls AccountApi.unbindUser for the user, handing UserRecordCallback the position and the
     * optional device id.
     */
    fun bindUserRecord(user: UserBean, position: Int, deviceId: String?) {
        AccountApi.getInstance().unbindUser(user.uid, UserRecordCallback(deviceId, this, position, mContext))
    }

    /**
     * Lists scanned BLE devices for the picker dialog. A click either reuses a connected device or
     * starts a new connection.
     */
    inner class BleDeviceAdapter : RecyclerView.Adapter<LViewHolder>() {
        val devices = ArrayList<BleDevice>()

        /**
         * Ignores a device whose address is already listed. A new one is appended and only its row
         * is inserted.
         */
        fun addDevice(bleDevice: BleDevice) {
            for (device in devices) {
                if (device.address == bleDevice.address) {
                    return
                }
            }
            devices.add(bleDevice)
            notifyItemInserted(devices.size - 1)
        }

        override fun onBindViewHolder(holder: LViewHolder, position: Int) {
            val bleDevice = devices[position]
            // The row's root is expected to have FrameLayout.LayoutParams. Its side margins are
            // zeroed so rows fill the dialog width.
            val view: View = holder.getView(R.id.root) as ConstraintLayout
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.marginStart = 0
            params.marginEnd = 0
            view.layoutParams = params
            holder.setVisible(R.id.device_product, View.GONE)
                .setText(R.id.device_name, bleDevice.name)
                .setText(R.id.device_address, bleDevice.address)
                .setVisible(R.id.device_rssi, View.VISIBLE)
            // Signal bars by RSSI in dBm: ≤ -80 gives 1, ≤ -70 gives 2, ≤ -60 gives 3, ≤ -50 gives
            // 4, anything stronger gives 5. For example, -75 shows two bars and -49 shows five.
            val rssi = bleDevice.rssi
            holder.setImageResource(
                R.id.device_rssi,
                if (rssi <= -80) R.drawable.img_signal_1
                else if (rssi <= -70) R.drawable.img_signal_2
                else if (rssi <= -60) R.drawable.img_signal_3
                else if (rssi <= -50) R.drawable.img_signal_4
                else R.drawable.img_signal_5
            )
            holder.itemView.setOnClickListener {
                // Dismissing the picker already stops the scan through its listener. The explicit
                // stop covers the case where no dialog was shown.
                scanDialog?.dismiss()
                getBleCore().stopScan(getScanCallback())
                // A device marked "ble_connected" by message 107 reuses its live link. Any other
                // device goes through a new connection first.
                if ("ble_connected" == bleDevice.state) {
                    StringBuilder().append("配置WiFi设备-已添加BLE设备：").append(devAddress)
                    devAddress = bleDevice.address
                    showWifiConfigDialog()
                } else {
                    StringBuilder().append("配置WiFi设备-未添加到BLE设备：").append(bleDevice.address)
                    showConnectingHud()
                    bleDevice.state = "temp_ble_connect"
                    getBleCore().connect(bleDevice)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            return LViewHolder.get(mContext, parent, R.layout.layout_devicelist)
        }

        override fun getItemCount(): Int {
            return devices.size
        }

        /**
         * Replaces every row. A null list leaves the adapter empty.
         */
        fun updateData(list: List<BleDevice>?) {
            devices.clear()
            if (list != null) {
                devices.addAll(list)
            }
            notifyDataSetChanged()
        }
    }
}
