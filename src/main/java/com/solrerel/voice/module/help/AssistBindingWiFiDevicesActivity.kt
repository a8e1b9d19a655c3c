package com.solrerel.voice.module.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityAssistBindingWifiDevicesBinding
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import unnamed.AccountApi
import unnamed.ToastUtil

/**
 * Helper for binding Wi-Fi devices, opened by a long press on the version label: scanning a
 * device's QR code takes its serial number, which the buttons then bind to or unbind from the
 * signed-in account.
 */
class AssistBindingWiFiDevicesActivity : BaseSwipeBackActivity() {

    companion object {
        private const val REQUEST_SCAN = 1

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AssistBindingWiFiDevicesActivity::class.java))
        }
    }

    private val binding by lazy { ActivityAssistBindingWifiDevicesBinding.inflate(layoutInflater) }
    private var serialNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.navView.setNavTitle(R.string.str_assist_binding_wifi_devices)
        binding.passwordVerifyCard.visibility = View.GONE
        binding.scanQrCodeImage.setOnClickListener { ScanQRCodeActivity.launchForResult(this, REQUEST_SCAN) }
        binding.scanQrCodeImage2.setOnClickListener { ScanQRCodeActivity.launchForResult(this, REQUEST_SCAN) }
        binding.clearButton.setOnClickListener { showSerialNumber(null) }
        binding.bindDeviceButton.setOnClickListener { bind(true) }
        binding.unbindDeviceButton.setOnClickListener { bind(false) }
        showSerialNumber(null)
    }

    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCompat(requestCode, resultCode, data)
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            showSerialNumber(data?.getStringExtra("wifi_sn"))
        }
    }

    private fun showSerialNumber(sn: String?) {
        serialNumber = sn
        binding.titleText.text = if (TextUtils.isEmpty(sn)) getString(R.string.str_scan_device_qr_code) else sn
        binding.bindDeviceButton.isEnabled = !TextUtils.isEmpty(sn)
        binding.unbindDeviceButton.isEnabled = !TextUtils.isEmpty(sn)
    }

    private fun bind(bind: Boolean) {
        val sn = serialNumber ?: return
        val callback = object : DefaultNetCallback(this, true) {
            override fun onBusinessResult(opId: Int, partnerId: String?, array: String?, extraId: Long, data: String?) {
                super.onBusinessResult(opId, partnerId, array, extraId, data)
                ToastUtil.show(this@AssistBindingWiFiDevicesActivity, if (bind) R.string.str_bind_success else R.string.str_unbind_success)
            }
        }
        if (bind) AccountApi.getInstance().bindDevice(sn, callback) else AccountApi.getInstance().unbindDevice(sn, callback)
    }
}
