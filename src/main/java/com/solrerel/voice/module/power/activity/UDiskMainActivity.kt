/*
 * Drives a settings screen for one BLE device, chosen by the address passed to openForDevice and
 * reached through a per-address BleController from the shared BleManager. Requests go out through
 * the controller, and replies come back asynchronously in bleListener. bleListener parses the byte
 * frames, sets plain fields and posts MutableLiveData values, and the observers set up in
 * initViewModelObserver then show or hide rows and switches. The listener is registered before the
 * first requests, which are sent at the end of initViewModelObserver, and it is removed in
 * onDestroy. User lists read from the device feed the add and delete screens started through
 * resultLauncher, and their results are written back on worker threads with pauses between
 * commands, while a KProgressHUD covers each round trip.
 */
package com.solrerel.voice.module.power.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import com.kaopiz.kprogresshud.KProgressHUD
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.VfActivityRequest
import com.solrerel.voice.base.VfActivityResultContract
import com.solrerel.voice.databinding.ActivityUdiskMainBinding
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.view.NavView
import kotlin.concurrent.thread
import net.evdenex.app.telphone.core.BleManager
import unnamed.BleCallback
import unnamed.BleController
import unnamed.BleDevice
import unnamed.ToastUtil

/**
 * State is held in fields of this instance and refilled from device replies; the requests that
 * refill it are sent while the activity is being created.
 */
class UDiskMainActivity : BaseActivity() {

    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate; every later
     * view lookup goes through this same instance.
     */
    val binding: ActivityUdiskMainBinding by lazy { ActivityUdiskMainBinding.inflate(layoutInflater) }

    /**
     * Only one HUD is kept at a time: showProgressHud dismisses the previous one before creating
     * another, and dismissHud clears the field.
     */
    private var progressHud: KProgressHUD? = null

    /**
     * Owner uid taken from user-list entry 31. It stays 0 until that frame arrives, and the
     * owner-info click does nothing while it is 0. It is also passed to the add screen.
     */
    private var friendUid = 0L
    /**
     * Whole frame from command 0, subcommand 1, stored only when it holds more than 11 bytes.
     */
    private var deviceInfo: ByteArray? = null
    /**
     * Set by initLauncherHelper during onCreate; the click handlers call it through the null-safe
     * operator.
     */
    private var resultLauncher: ActivityResultLauncher<VfActivityRequest>? = null

    // Flags reported by the device
    private var speakerEnabled: Boolean = false
    /**
     * Bit 1 of byte 8 in the state frame; when false, item 3 of the default-state menu is hidden.
     * It starts true, so that item stays visible until a long enough state frame arrives.
     */
    private var permissionEnabled: Boolean = true
    /**
     * Bit 4 of byte 6 in the state frame; when false, item 1 of the default-state menu is hidden.
     */
    private var adminEnabled: Boolean = false
    /**
     * Bit 5 of byte 6; for device state 3 the default-state observer hides the manual-unlock panel
     * when this is set.
     */
    private var lockEnabled: Boolean = false

    /**
     * Looked up from the shared manager by deviceAddress on first use. That first use happens in
     * the onCreate path, so the intent extra is read then.
     */
    val controller: BleController by lazy { telphoneCore.getOrCreateBleController(deviceAddress) }
    val telphoneCore: BleManager by lazy { BleManager.getInstance(mContext) }
    /**
     * Compared with the address of each incoming frame, so only replies from this device are
     * handled.
     */
    private val deviceAddress: String? by lazy { intent.getStringExtra("extraKeyDeviceAddress") }
    /**
     * Category 8 switches strings and hides the default-state row. This is evaluated once, so a
     * later change in the controller's ability is not picked up.
     */
    val isBlePadlock: Boolean by lazy { controller.bleAbility.category == 8 }

    // Device state reported over BLE
    private val permissionLive = MutableLiveData<Int?>()
    /**
     * Raw default-state value from byte 7; the observer translates it into a menu index.
     */
    private val defaultStateLive = MutableLiveData<Int?>()
    /**
     * True when bit 0 of byte 6 is clear; drives the disconnect-lock switch and, for padlocks, the
     * manual-unlock panel.
     */
    private val readOnlyLive = MutableLiveData<Boolean>()
    /**
     * Bit 1 of byte 6; drives the enable-password switch and whether the password-verify panel is
     * shown.
     */
    private val reportLive = MutableLiveData<Boolean>()
    /**
     * Bit 3 of byte 6, also set to true after a successful command 8, subcommand 1 reply; drives
     * the modify-password value text.
     */
    private val passwordSetLive = MutableLiveData<Boolean>()
    /**
     * Bit 2 of byte 6; drives the only-verified-password switch and the permission relabel after
     * verification.
     */
    private val pinLive = MutableLiveData<Boolean>()

    /**
     * Upper bound on authorized users, replaced by byte 1 of the state frame. The add button
     * subtracts both uid lists from it to limit new entries.
     */
    private var maxUserCount = 30
    /**
     * Uids of entries whose permission byte has high nibble 8. Used to skip duplicates and passed
     * to the add screen.
     */
    private val addedUidList = ArrayList<Long>()
    /**
     * Uids of entries with any other high nibble; they get the same duplicate check and are also
     * passed to the add screen.
     */
    private val deletedUidList = ArrayList<Long>()

    // Authorized entries read from the device: [index, type, uid, permission, value]
    private val pendingChanges = ArrayList<Array<Any>>()

    // Task to hide HUD after timeout
    val hideHudRunnable: Runnable by lazy {
        // Posted with a ten-second delay by showProgressHud and removed by dismissHud. Being lazy,
        // it is one shared instance, which removeCallbacks needs in order to find the posted task.
        Runnable { dismissHud() }
    }

    // BLE Event Callback
    private val bleListener: BleCallback = object : BleCallback() {
        // postValue and runOnUiThread let this method run on whatever thread the manager calls it
        // from.
        override fun onSubData(bleDevice: BleDevice, command: Int, subCommand: Int, data: ByteArray) {
            // The manager is shared between devices, so frames from any other address are dropped
            // here.
            if (bleDevice.address != deviceAddress) {
                return
            }
            when (command) {
                0 -> {
                    // State frame: each field is read only if the frame is long enough. A short
                    // frame therefore updates a prefix of the fields and leaves the rest
                    // unchanged.
                    if (subCommand == 0) {
                        if (data.size > 1) {
                            // Masking with 255 reads the byte as unsigned, e.g. 0xC8 gives 200
                            // instead of -56.
                            maxUserCount = data[1].toInt() and 255
                        }
                        if (data.size > 5) {
                            permissionLive.postValue(data[5].toInt() and 255)
                        }
                        if (data.size > 6) {
                            // Byte 6 is a bit set. Example 0x0A (binary 1010): bit 0 is clear, so
                            // read-only is true; bit 1 sets report; bit 2 leaves pin false; bit 3
                            // sets password-set; bits 4 and 5 leave admin and lock false.
                            readOnlyLive.postValue((data[6].toInt() and 1) == 0)
                            reportLive.postValue(((data[6].toInt() and 255) shr 1 and 1) == 1)
                            pinLive.postValue(((data[6].toInt() and 255) shr 2 and 1) == 1)
                            passwordSetLive.postValue(((data[6].toInt() and 255) shr 3 and 1) == 1)
                            adminEnabled = ((data[6].toInt() and 255) shr 4 and 1) == 1
                            lockEnabled = ((data[6].toInt() and 255) shr 5 and 1) == 1
                        }
                        if (data.size > 7) {
                            defaultStateLive.postValue(data[7].toInt() and 255)
                        }
                        if (data.size > 8) {
                            speakerEnabled = (data[8].toInt() and 1) == 1
                            // Example byte 8 = 0x03: speaker and permission are both true; 0x01
                            // would make permission false and hide menu item 3.
                            permissionEnabled = ((data[8].toInt() and 255) shr 1 and 1) == 1
                        }
                    } else if (subCommand == 1 && data.size > 11) {
                        // Kept only when longer than 11 bytes; shorter frames leave the previous
                        // value.
                        deviceInfo = data
                    }
                }
                1 -> {
                    // User-list entry: the subcommand is the entry index, and the frame needs at
                    // least 13 bytes: 8 for the uid, 1 for the permission byte and 4 for the
                    // validity value. Subcommand 0 is not parsed here.
                    if (subCommand > 0 && data.size > 12) {
                        // Big-endian 8-byte uid
                        val uid = ((data[0].toLong() and 255) shl 56) or ((data[1].toLong() and 255) shl 48) or
                                ((data[2].toLong() and 255) shl 40) or ((data[3].toLong() and 255) shl 32) or
                                ((data[4].toLong() and 255) shl 24) or ((data[5].toLong() and 255) shl 16) or
                                ((data[6].toLong() and 255) shl 8) or (data[7].toLong() and 255)
                        // Returns before the duplicate lists, so the owner never appears among the
                        // pending changes.
                        if (subCommand == 31) {
                            // Entry 31 carries the owner's uid
                            friendUid = uid
                            return
                        }
                        val high = ((data[9].toInt() and 255) shl 24) or ((data[10].toInt() and 255) shl 16)
                        // Bytes 9 to 12 form a big-endian value, e.g. 00 00 01 2C gives 300. It is
                        // assembled as a 32-bit Int before widening to Long.
                        val validity = (((data[11].toInt() and 255) shl 8) or high or (data[12].toInt() and 255)).toLong()
                        // High nibble 8 stores the entry as type 1 and strips bit 7 from the
                        // stored permission, e.g. 0x82 becomes 0x02. Any other byte is stored
                        // unchanged as type 2.
                        if ((data[8].toInt() and 255) shr 4 == 8) {
                            // A uid already seen is skipped, so repeated replies add no duplicate
                            // rows until resetUserLists clears the lists.
                            if (!addedUidList.contains(uid)) {
                                addedUidList.add(uid)
                                pendingChanges.add(arrayOf<Any>(subCommand, 1, uid, (data[8].toInt() and 255) xor 0x80, validity))
                            }
                        } else if (!deletedUidList.contains(uid)) {
                            deletedUidList.add(uid)
                            pendingChanges.add(arrayOf<Any>(subCommand, 2, uid, data[8].toInt() and 255, validity))
                        }
                    }
                    // Subcommand 0 ends the wait for the user list and removes the loading HUD
                    // along with its timer.
                    if (subCommand == 0) {
                        dismissHud()
                    }
                }
                4 -> {
                    // Bind result: a first byte of 1 means success. After success the state is
                    // requested again, so the permission observer redraws the screen.
                    if (subCommand == 1) {
                        if (data.isNotEmpty() && (data[0].toInt() and 255) == 1) {
                            controller.requestDeviceState()
                            runOnUiThread {
                                if (isBlePadlock) {
                                    ToastUtil.show(mContext, R.string.ble_padlock_bind_success)
                                } else {
                                    ToastUtil.show(mContext, R.string.udisk_bind_succeed)
                                }
                            }
                        } else {
                            runOnUiThread {
                                if (isBlePadlock) {
                                    ToastUtil.show(mContext, R.string.ble_padlock_binding_failed)
                                } else {
                                    ToastUtil.show(mContext, R.string.udisk_bind_failed)
                                }
                            }
                        }
                    } else if (subCommand == 2) {
                        // Unbind result: on success the cached user lists are dropped and the
                        // state is requested again, without a new user-list request.
                        if (data.isNotEmpty() && (data[0].toInt() and 255) == 1) {
                            addedUidList.clear()
                            deletedUidList.clear()
                            pendingChanges.clear()
                            controller.requestDeviceState()
                            runOnUiThread {
                                runOnUiThread {
                                    if (isBlePadlock) {
                                        ToastUtil.show(mContext, R.string.ble_padlock_unbind_success)
                                    } else {
                                        ToastUtil.show(mContext, R.string.udisk_unbind_succeed)
                                    }
                                }
                            }
                        } else {
                            runOnUiThread {
                                runOnUiThread {
                                    if (isBlePadlock) {
                                        ToastUtil.show(mContext, R.string.ble_padlock_unbinding_failed)
                                    } else {
                                        ToastUtil.show(mContext, R.string.udisk_unbind_failed)
                                    }
                                }
                            }
                        }
                    }
                }
                6 -> {
                    // Password-verify result: success hides the verify panel. When pin mode is on,
                    // it also relabels permission levels 3 and 4 with the read-write or
                    // regular-user text.
                    if (subCommand == 3 && data.isNotEmpty()) {
                        runOnUiThread {
                            if ((data[0].toInt() and 255) == 1) {
                                binding.llPasswordVerify.visibility = View.GONE
                                if (pinLive.value == true) {
                                    val curPerm = permissionLive.value
                                    if (curPerm == 4 || curPerm == 3) {
                                        if (isBlePadlock) {
                                            binding.tvNoPermission.setText(R.string.regular_user)
                                        } else {
                                            binding.tvNoPermission.setText(R.string.udisk_permission_rw)
                                        }
                                    }
                                }
                            } else {
                                // Failure only reveals the tip; the tip hides again as soon as the
                                // password text changes.
                                binding.tvPwdVerifyTips.visibility = View.VISIBLE
                            }
                        }
                    }
                    // Manual-unlock result; only success changes the view.
                    if (subCommand == 4 && data.isNotEmpty()) {
                        runOnUiThread {
                            if ((data[0].toInt() and 255) == 1) {
                                binding.llManualUnlock.visibility = View.GONE
                            }
                        }
                    }
                }
                7 -> {
                    // Setting result for command 7. The user has already flipped the switch, so on
                    // failure subcommands 1 and 2 flip it back to match the device.
                    if (data.isNotEmpty() && (data[0].toInt() and 255) == 1) {
                        runOnUiThread {
                            ToastUtil.show(mContext, R.string.udisk_setting_succeed)
                        }
                    } else {
                        runOnUiThread {
                            if (subCommand == 1 || subCommand == 2) {
                                binding.iksBleDisconnectLockUdisk.switchOpen = !binding.iksBleDisconnectLockUdisk.switchOpen
                            }
                            ToastUtil.show(mContext, R.string.udisk_setting_failed)
                        }
                    }
                }
                8 -> {
                    // Password-setting result: success of subcommand 1 marks the password as set.
                    // Failures of subcommands 3 and 4 undo the switch the user toggled.
                    if (data.isNotEmpty() && (data[0].toInt() and 255) == 1) {
                        runOnUiThread {
                            if (subCommand == 1) {
                                passwordSetLive.postValue(true)
                            }
                            ToastUtil.show(mContext, R.string.udisk_setting_succeed)
                        }
                    } else {
                        runOnUiThread {
                            if (subCommand == 3) {
                                binding.iksUdiskEnablePassword.switchOpen = !binding.iksUdiskEnablePassword.switchOpen
                            } else if (subCommand == 4) {
                                binding.iksUdiskOnlyVerifiedPassword.switchOpen = !binding.iksUdiskOnlyVerifiedPassword.switchOpen
                            }
                            ToastUtil.show(mContext, R.string.udisk_setting_failed)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated here, before any listener or observer touches a view.
        setContentView(binding.root)

        // The launcher is registered before the activity is started, which
        // registerForActivityResult requires.
        initLauncherHelper()

        // Register for BLE data
        telphoneCore.addDataListener(bleListener)
        // Click handlers and the initial all-hidden layout are set up before the observers, so the
        // first LiveData values land on a configured screen.
        registerMsgReceiver()
        // Registers the observers and sends the first requests; this runs after the data listener
        // is added, so no reply is missed.
        initViewModelObserver()
    }

    override fun onDestroy() {
        // Removing the data listener stops frames reaching this activity after destroy. The other
        // observers are bound to this lifecycle, which LiveData removes on destroy.
        permissionLive.removeObservers(this)
        // Clean up callbacks
        telphoneCore.removeDataListener(bleListener)
        super.onDestroy()
    }

    companion object Launcher {
        @JvmStatic
        fun openForDevice(activity: Activity, devAddress: String) {
            // The address extra is the only input; onCreate reads it through deviceAddress.
            activity.startActivity(
                Intent(activity, UDiskMainActivity::class.java).apply {
                    putExtra("extraKeyDeviceAddress", devAddress)
                }
            )
        }
    }

    fun initLauncherHelper() {
        // Results are handled only for RESULT_OK. Code 101 is the add-user screen and 102 the
        // delete screen, matching the request codes used by the click handlers.
        resultLauncher = registerForActivityResult(
            VfActivityResultContract()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                when (result.requestCode) {
                    101 -> onUserPermissionResult(result.data)
                    102 -> onDeleteResult(result.data)
                }
            }
        }
    }

    fun initViewModelObserver() {
        // Permission: show the items available to the current permission level
        permissionLive.observe(this) { t ->
            when (t) {
                // Each level sets the full group of row visibilities, so the screen depends only
                // on the latest value. A value outside 1 to 6, or null, leaves the rows as they
                // were.
                1 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_administrators)
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.GONE
                    binding.ikvUdiskOwnerInfo.visibility = View.VISIBLE
                    binding.ikvAddUserAuthorization.visibility = View.VISIBLE
                    binding.ikvDelUserAuthorization.visibility = View.VISIBLE
                    binding.ikvUdiskDefaultState.visibility = View.VISIBLE
                    binding.iksBleDisconnectLockUdisk.visibility = View.VISIBLE
                    binding.iksUdiskEnablePassword.visibility = View.GONE
                    binding.ikvUdiskModifyPassword.visibility = View.GONE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE
                }
                // Level 6 shows every row and turns the bind row into an unbind row; level 5
                // further down shows only the bind row with the bind text.
                6 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_owner)
                    binding.ikvBindUdisk.setKey(getString(R.string.unbind_udisk))
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.VISIBLE
                    binding.ikvUdiskOwnerInfo.visibility = View.GONE
                    binding.ikvAddUserAuthorization.visibility = View.VISIBLE
                    binding.ikvDelUserAuthorization.visibility = View.VISIBLE
                    binding.ikvUdiskDefaultState.visibility = View.VISIBLE
                    binding.iksBleDisconnectLockUdisk.visibility = View.VISIBLE
                    binding.iksUdiskEnablePassword.visibility = View.VISIBLE
                    binding.ikvUdiskModifyPassword.visibility = View.VISIBLE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.VISIBLE

                    if (isBlePadlock) {
                        binding.tvNoPermission.setText(R.string.ble_padlock_owner)
                        binding.ikvBindUdisk.setKey(getString(R.string.unbind_ble_padlock))
                    }

                }
                3 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_r)
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.GONE
                    binding.ikvUdiskOwnerInfo.visibility = View.VISIBLE
                    binding.ikvAddUserAuthorization.visibility = View.GONE
                    binding.ikvDelUserAuthorization.visibility = View.GONE
                    binding.ikvUdiskDefaultState.visibility = View.GONE
                    binding.iksBleDisconnectLockUdisk.visibility = View.GONE
                    binding.iksUdiskEnablePassword.visibility = View.GONE
                    binding.ikvUdiskModifyPassword.visibility = View.GONE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE

                    if (isBlePadlock) {
                        binding.tvNoPermission.setText(R.string.regular_user)
                    }

                }
                2 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_rw)
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.GONE
                    binding.ikvUdiskOwnerInfo.visibility = View.VISIBLE
                    binding.ikvAddUserAuthorization.visibility = View.GONE
                    binding.ikvDelUserAuthorization.visibility = View.GONE
                    binding.ikvUdiskDefaultState.visibility = View.GONE
                    binding.iksBleDisconnectLockUdisk.visibility = View.GONE
                    binding.iksUdiskEnablePassword.visibility = View.GONE
                    binding.ikvUdiskModifyPassword.visibility = View.GONE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE

                    if (isBlePadlock) {
                        binding.tvNoPermission.setText(R.string.regular_user)
                    }

                }
                5 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_no_owner)
                    binding.ikvBindUdisk.setKey(getString(R.string.bind_udisk))
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.VISIBLE
                    binding.ikvUdiskOwnerInfo.visibility = View.GONE
                    binding.ikvAddUserAuthorization.visibility = View.GONE
                    binding.ikvDelUserAuthorization.visibility = View.GONE
                    binding.ikvUdiskDefaultState.visibility = View.GONE
                    binding.iksBleDisconnectLockUdisk.visibility = View.GONE
                    binding.iksUdiskEnablePassword.visibility = View.GONE
                    binding.ikvUdiskModifyPassword.visibility = View.GONE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE

                    if (isBlePadlock) {
                        binding.ikvBindUdisk.setKey(getString(R.string.bind_ble_padlock))
                    }

                }
                4 -> {
                    binding.tvNoPermission.setText(R.string.udisk_permission_nop)
                    binding.tvNoPermission.visibility = View.VISIBLE
                    binding.ikvBindUdisk.visibility = View.GONE
                    binding.ikvUdiskOwnerInfo.visibility = View.VISIBLE
                    binding.ikvAddUserAuthorization.visibility = View.GONE
                    binding.ikvDelUserAuthorization.visibility = View.GONE
                    binding.ikvUdiskDefaultState.visibility = View.GONE
                    binding.iksBleDisconnectLockUdisk.visibility = View.GONE
                    binding.iksUdiskEnablePassword.visibility = View.GONE
                    binding.ikvUdiskModifyPassword.visibility = View.GONE
                    binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE

                }
            }

            // Applied after the level branch, so padlocks never show the default-state row,
            // whatever the level.
            if (isBlePadlock) {
                binding.ikvUdiskDefaultState.visibility = View.GONE
            }
        }

        // Default State
        defaultStateLive.observe(this) { t ->
            // Maps the device value to an index of array_udisk_default_state
            try {
                // Device value 2 maps to index 0, 3 to 1, 1 to 2 and 0 to 3; unknown values fall
                // back to 0. Value 3 also sets the manual-unlock panel: it is hidden when report
                // is on for a non-owner, and otherwise hidden only when the lock flag is set.
                val index = when (t) {
                    3 -> {
                        val isReportOn = reportLive.value == true
                        if (isReportOn && permissionLive.value != 6) {
                            binding.llManualUnlock.visibility = View.GONE
                        } else {
                            binding.llManualUnlock.visibility = if (lockEnabled) View.GONE else View.VISIBLE
                        }
                        1
                    }
                    2 -> 0
                    1 -> 2
                    0 -> 3
                    else -> 0
                }

                val states = resources.getStringArray(R.array.array_udisk_default_state)

                // Only index 0 enables the disconnect-lock switch, the same rule
                // showPermissionMenu applies after a menu choice.
                val enable = index == 0
                binding.ikvUdiskDefaultState.setValue(states[index])
                binding.iksBleDisconnectLockUdisk.setEnable(enable)
            } catch (e: Exception) {
                // Reached when the string array has fewer entries than the index, among other
                // failures; the row then shows a dash.
                binding.ikvUdiskDefaultState.setValue("-")
            }
        }

        // Read Only
        readOnlyLive.observe(this) { t ->
            binding.iksBleDisconnectLockUdisk.switchOpen = t
            // Padlocks show the manual-unlock panel only while not read-only.
            if (isBlePadlock) {
                binding.llManualUnlock.visibility = if (t) View.GONE else View.VISIBLE
            }
        }

        // Report
        reportLive.observe(this) { b ->
            val item = binding.iksUdiskEnablePassword
            item.switchOpen = b
            val pinItem = binding.iksUdiskOnlyVerifiedPassword
            pinItem.setEnable(b)
            // With report on, the verify panel shows unless the user is the owner (level 6) or the
            // controller already reports a verified password. With report off it is always hidden.
            if (b) {
                if (permissionLive.value == 6 || controller.passwordVerified) {
                    binding.llPasswordVerify.visibility = View.GONE
                } else {
                    binding.llPasswordVerify.visibility = View.VISIBLE
                }
            } else {
                binding.llPasswordVerify.visibility = View.GONE
            }
        }

        // Pin
        pinLive.observe(this) { b ->
            val pinItem = binding.iksUdiskOnlyVerifiedPassword
            pinItem.switchOpen = b
            // The only-verified switch stays enabled only while the report flag is on, mirroring
            // the report observer.
            pinItem.setEnable(reportLive.value!!)

            // Relabels levels 3 and 4 once a password is verified in pin mode, matching the
            // relabel done in the command 6 reply.
            if (b && controller.passwordVerified) {
                val curPerm = permissionLive.value
                if (curPerm == 4 || curPerm == 3) {
                    if (isBlePadlock) {
                        binding.tvNoPermission.setText(R.string.regular_user)
                    } else {
                        binding.tvNoPermission.setText(R.string.udisk_permission_rw)
                    }
                }
            }
        }

        // Password
        passwordSetLive.observe(this) { b ->
            val groupItem = binding.iksUdiskEnablePassword
            groupItem.setEnable(b)
            binding.iksUdiskOnlyVerifiedPassword.setEnable(reportLive.value!!)

            // Masks the value when a password is set and shows the not-set text otherwise; the
            // password itself is never read back.
            val countStr = if (b) {
                "******"
            } else {
                getString(R.string.str_not_set_txt)
            }
            binding.ikvUdiskModifyPassword.setValue(countStr)
        }

        // The HUD stays up until a command 1 frame with subcommand 0 arrives, the ten-second timer
        // fires or the user cancels.
        val loadingMsg = getString(R.string.common_loading)
        showProgressHud(loadingMsg)
        // Info, state and user list are requested in this order; resetUserLists also clears any
        // cached entries before asking for the list.
        controller.requestDeviceInfo()
        controller.requestDeviceState()
        resetUserLists()
    }

    fun registerMsgReceiver() {
        binding.navView.setOnNavListener { position ->
            when (position) {
                NavView.NavButton.LeftBtnIcon -> finish()
                else -> {}
            }
        }
        // The same row binds or unbinds. At level 5 it binds the current account's uid; at any
        // other level it resets the default state and then binds uid 0.
        binding.ikvBindUdisk.setOnClickListener { v ->
            if (permissionLive.value != 5) {
                // Unbind in the background to avoid blocking the UI during sleep
                thread {
                    // Runs off the UI thread, so the 20 ms pause between the two commands does not
                    // block it.
                    controller.setDefaultState(5)
                    SystemClock.sleep(20)
                    controller.bindOwner(0L)
                }
            } else {
                // The command 4 branch of bleListener shows the bind and unbind result toasts.
                val currentUser = EvdenexIMApp.getInstance().accountOrDefault.uidLong
                controller.bindOwner(currentUser)
            }
        }
        binding.ikvUdiskOwnerInfo.setOnClickListener { v ->
            if (friendUid > 0L) {
                FriendInfoActivity.openFriendInfo(this, friendUid)
            }
        }
        binding.ikvAddUserAuthorization.setOnClickListener { v ->
            val writeLimit = maxUserCount - addedUidList.size - deletedUidList.size

            // Remaining capacity is maxUserCount minus both lists, e.g. 30 - 4 - 2 = 24 new users.
            // The screen also gets the current lists, the owner uid and the speaker and padlock
            // flags.
            val intent = ChatTrans2OtherActivity.createUdiskIntent(this, writeLimit, addedUidList, deletedUidList, friendUid, speakerEnabled, isBlePadlock)

            resultLauncher?.launch(
                // requesting add
                VfActivityRequest(101, intent)
            )
        }
        binding.ikvDelUserAuthorization.setOnClickListener {
            // Passes the parsed entries; the screen returns the chosen entry indices, which
            // onDeleteResult handles.
            val intent = UDiskDeleteAuthorizeActivity.createIntent(this, pendingChanges)
            resultLauncher?.launch(
                VfActivityRequest(102, intent)
            )
        }

        binding.ikvUdiskDefaultState.setOnClickListener { v ->
            showPermissionMenu()
        }

        // Sends the new switch value directly; the command 7 reply flips the switch back if the
        // device refuses.
        binding.iksBleDisconnectLockUdisk.setOnIKVItemListener { v, b ->
            controller.setAutoAuthorize(b)
        }

        // The only-verified switch is enabled or disabled to match only when the controller
        // accepts the request.
        binding.iksUdiskEnablePassword.setOnIKVItemListener { v, b ->
            if (controller.setReportEnabled(b)) {
                binding.iksUdiskOnlyVerifiedPassword.setEnable(b)
            }
        }

        binding.iksUdiskOnlyVerifiedPassword.setOnIKVItemListener { v, b ->
            controller.setPinEnabled(b)
        }


        binding.ikvUdiskModifyPassword.setOnClickListener { v ->
            showChangePasswordDialog()
        }


        // Init State
        binding.tvNoPermission.setText(R.string.udisk_permission_nop)
        // Everything starts hidden under the no-permission label until the first permission value
        // arrives.
        binding.tvNoPermission.visibility = View.VISIBLE
        binding.ikvBindUdisk.visibility = View.GONE
        binding.ikvUdiskOwnerInfo.visibility = View.GONE
        binding.ikvAddUserAuthorization.visibility = View.GONE
        binding.ikvDelUserAuthorization.visibility = View.GONE
        binding.ikvUdiskDefaultState.visibility = View.GONE
        binding.iksBleDisconnectLockUdisk.visibility = View.GONE
        binding.iksUdiskEnablePassword.visibility = View.GONE
        binding.ikvUdiskModifyPassword.visibility = View.GONE
        binding.iksUdiskOnlyVerifiedPassword.visibility = View.GONE

        // Limits input to 16 characters from a fixed ASCII set, so each character encodes to one
        // byte and the key never exceeds 16 bytes.
        binding.etPassword.filters = arrayOf<android.text.InputFilter>(android.text.InputFilter.LengthFilter(16))
        binding.etPassword.keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()-+=_[]{}|;:',.<>/?")
        binding.etPassword.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Confirm needs at least one character; any edit hides an earlier failure tip.
                binding.btnPwdVerifyConfirm.isEnabled = !(s == null || s.isEmpty())
                binding.tvPwdVerifyTips.visibility = View.GONE
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        binding.btnPwdVerifyConfirm.isEnabled = false
        binding.btnPwdVerifyConfirm.setOnClickListener { v ->
            com.solrerel.voice.util.KeyboardUtil.hideKeyboard(binding.etPassword)
            // The device expects a 16-byte key
            var keyBytes = binding.etPassword.text.toString().toByteArray()
            // Shorter input is padded with zero bytes up to 16, e.g. "abc123" becomes 6 bytes plus
            // 10 zeros. Unlike the change dialog, the text is not trimmed first.
            if (keyBytes.size != 16) {
                keyBytes = keyBytes.copyOf(16)
            }
            // The outcome is shown by the command 6, subcommand 3 branch of bleListener.
            controller.verifyPassword(keyBytes)
        }

        // The manual-unlock panel hides when command 6, subcommand 4 reports success.
        binding.btnManualUnlock.setOnClickListener { v ->
            controller.cancelPasswordVerify()
        }

        // Padlocks swap the title and keys and hide the default-state row, which the observers
        // also keep hidden.
        if (isBlePadlock) {
            binding.navView.setNavTitle(R.string.ble_padlock_management)
            binding.ikvUdiskOwnerInfo.setKey(R.string.ble_padlock_owner_info)
            binding.iksBleDisconnectLockUdisk.setKey(R.string.ble_connected_auto_authorization)
            binding.ikvUdiskDefaultState.visibility = View.GONE
        }
    }

    fun showPermissionMenu() {
        // Menu positions follow the same array the default-state observer indexes into.
        val strings = resources.getStringArray(R.array.array_udisk_default_state)
        val menu = ListBottomPushMenu(this)
        menu.addArrayItems(strings)
        menu.setOnBottomPushMenuListener(object : ListBottomPushMenu.BottomPushMenuListener {
            override fun onItemClick(position: Int) {
                menu.dismiss()
                var success = false

                // Positions map to device values 0→5, 1→6, 2→3 and 3→4. The row text and switch
                // change only when the controller reports that the request was accepted.
                when (position) {
                    0 -> success = controller.setDefaultState(5)
                    1 -> success = controller.setDefaultState(6)
                    2 -> success = controller.setDefaultState(3)
                    3 -> success = controller.setDefaultState(4)
                }

                if (success) {
                    binding.ikvUdiskDefaultState.setValue(strings[position])
                    binding.iksBleDisconnectLockUdisk.setEnable(position == 0)
                }
            }

            override fun onCancel() {
                // Do nothing
            }
        })

        // Positions 1 and 3 are hidden by flags from the last state frame; this relies on the
        // array yielding at least four child views.
        if (!adminEnabled) {
            menu.itemContainer.getChildAt(1).visibility = View.GONE
        }
        if (!permissionEnabled) {
            menu.itemContainer.getChildAt(3).visibility = View.GONE
        }
        menu.show(this)
    }

    /**
     * Writes the add-screen result to the device. Each map is keyed by uid with the value
     * [permission Int, validity Long], and both maps go through the same command.
     */
    fun onUserPermissionResult(data: Intent?) {
        if (data == null) return

        val packetMap = data.getSerializableExtra("INTENT_KEY_UDISK_USER_PERMISSION_MAP") as HashMap<Long, Array<Any>>
        val groupMap = data.getSerializableExtra("INTENT_KEY_UDISK_GROUP_PERMISSION_MAP") as HashMap<Long, Array<Any>>

        // Send the data on a background thread
        thread {
            // The HUD is shown on the UI thread while the commands go out from the worker thread.
            runOnUiThread {
                val hudMsg = getString(R.string.udisk_add_user_loading)
                showProgressHud(hudMsg)
            }

            if (packetMap.isNotEmpty()) {
                for (entry in packetMap.entries) {
                    controller.addUserPermission(entry.key, entry.value[0] as Int, entry.value[1] as Long)
                    // Leaves 50 ms between commands; e.g. five users and two groups take at least
                    // 350 ms of sleeping.
                    Thread.sleep(50)
                }
            }
            if (groupMap.isNotEmpty()) {
                for (entry in groupMap.entries) {
                    controller.addUserPermission(entry.key, entry.value[0] as Int, entry.value[1] as Long)
                    Thread.sleep(50)
                }
            }
            // After all writes, the state and the user list are fetched again; the command 1,
            // subcommand 0 frame then dismisses the HUD.
            controller.requestDeviceState()
            resetUserLists()
        }
    }

    fun onDeleteResult(data: Intent?) {
        if (data == null) return

        // The indices are the entry numbers taken from the user-list subcommand, stored as the
        // first element of each pending change.
        val array = data.getSerializableExtra("INTENT_KEY_UDISK_DELETE_AUTHORIZED_USER_INDEX_LIST") as ArrayList<Int>
        thread {
            runOnUiThread {
                val hudMsg = getString(R.string.udisk_del_user_loading)
                showProgressHud(hudMsg)
            }

            if (array.isNotEmpty()) {
                for (index in array) {
                    controller.deleteUser(index)
                    Thread.sleep(50)
                }
            }
            controller.requestDeviceState()
            resetUserLists()
        }
    }

    /**
     * Clears all three caches before requesting the list, so entries in the coming replies are not
     * mistaken for duplicates.
     */
    fun resetUserLists() {
        addedUidList.clear()
        deletedUidList.clear()
        pendingChanges.clear()
        controller.requestUserList()
    }

    /**
     * Shows the dialog for changing the device password
     */
    fun showChangePasswordDialog() {
        // Inflate a simple dialog layout for password input
        val dialogView = View.inflate(mContext, R.layout.view_add_label, null)


        // A full-width dialog anchored at the bottom that reuses the label layout. The fields are
        // looked up by id with !!, so each must exist in that layout.
        val dialog = Dialog(mContext, R.style.BottomDialogTheme)
        dialog.setContentView(dialogView)

        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        // Set up UI elements
        val ivClose = dialogView.findViewById<View>(R.id.iv_close)!!
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)!!
        val editText = dialogView.findViewById<EditText>(R.id.edit_text)!!
        val tvTips = dialogView.findViewById<TextView>(R.id.tv_tips)!!
        val btnConfirm = dialogView.findViewById<Button>(R.id.btn_confirm)!!

        ivClose.setOnClickListener { dialog.dismiss() }

        tvTitle.setText(R.string.udisk_modify_password)

        // Focus on input
        editText.postDelayed({ com.solrerel.voice.util.KeyboardUtil.showKeyboard(editText) }, 200)

        editText.setHint(R.string.login_input_pwd_hint)
        // Same 16-character limit and character set as the verify field.
        editText.filters = arrayOf<android.text.InputFilter>(android.text.InputFilter.LengthFilter(16))
        editText.keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()-+=_[]{}|;:',.<>/?")

        editText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnConfirm.isEnabled = !(s == null || s.isEmpty())
                // At 16 characters the length tip appears, since the filter blocks further input.
                if (s!!.length >= 16) {
                    tvTips.text = getString(R.string.str_up_to_characters, 16)
                    tvTips.visibility = View.VISIBLE
                } else {
                    tvTips.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        btnConfirm.isEnabled = false
        btnConfirm.setOnClickListener {
            // Trimmed, then padded or truncated to 16 bytes as in the verify path.
            val newPassword = editText.text.trim().toString()
            var newKeyBytes = newPassword.toByteArray()
            if (newKeyBytes.size != 16) {
                newKeyBytes = newKeyBytes.copyOf(16)
            }

            // The dialog closes without waiting for the device's reply.
            controller.changePassword(newKeyBytes)

            dialog.dismiss()
        }
    }

    /**
     * Replaces any HUD already shown. The user may cancel it, and exceptions thrown while showing
     * it are swallowed.
     */
    fun showProgressHud(message: String?) {
        try {
            if (progressHud != null) {
                progressHud!!.dismiss()
                progressHud = null
            }
            // Each call posts another ten-second timer on the navigation view; dismissHud removes
            // all pending ones.
            progressHud = KProgressHUD.create(this)
                .setLabel(message)
                .setCancellable(true)
                .show()

            // Safety timeout
            binding.navView.postDelayed(hideHudRunnable, 10000)
        } catch (ignored: Exception) {}
    }

    /**
     * Leaves the HUD alone when none is shown, but still cancels the timer.
     */
    private fun dismissHud() {
        try {
            if (progressHud != null) {
                progressHud!!.dismiss()
                progressHud = null
            }
            binding.navView.removeCallbacks(hideHudRunnable)
        } catch (ignored: Exception) {}
    }
}
