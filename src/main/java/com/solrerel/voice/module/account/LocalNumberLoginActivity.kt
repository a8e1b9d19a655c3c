package com.solrerel.voice.module.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solrerel.voice.databinding.ActivityLocalNumberLoginBinding
import com.solrerel.voice.module.welcome.QrCodeLoginActivity
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.util.AppUtils

/**
 * Login with this phone's number: shows the number last used here and hands it to the password
 * login; the other ways in (password, QR code) are one tap away.
 */
class LocalNumberLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLocalNumberLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLocalNumberLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvVersion.text = String.format("v%s", AppUtils.getVersionName(this))
        binding.tvPhoneNumber.text = AppPrefs.getGlobalPrefs().getString("phone", "")
        binding.ivClose.setOnClickListener { finish() }
        binding.tvPhoneNumber.setOnClickListener { openPasswordLogin() }
        binding.tvPasswordLogin.setOnClickListener { openPasswordLogin() }
        binding.tvQrcodeLogin.setOnClickListener {
            startActivity(Intent(this, QrCodeLoginActivity::class.java))
            finish()
        }
    }

    private fun openPasswordLogin() {
        LoginActivity.start(this, false)
        finish()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LocalNumberLoginActivity::class.java))
        }
    }
}
