/*
 * Hosts the temporary-session QR code screen: it inflates the view binding, wires up the
 * navigation bar, help button and list, and fetches the codes from UserApi every time the screen
 * resumes. The fetched JSON is parsed into TempQrCode objects and handed to
 * TempQrCodeAdapter.updateData. That method also uses this activity's public binding to switch the
 * empty-state view. Because loading happens in onResume, codes created or edited in
 * CreateTempQrCodeActivity appear as soon as the user returns here.
 */
package com.solrerel.voice.module.speaker.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration

import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityTempSessionQrCodeBinding
import com.solrerel.voice.entity.TempQrCode
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.view.NavView

import unnamed.JsonUtils
import unnamed.UserApi

/**
 * 临时会话界面
 */
class TempSessionQrCodeActivity : BaseSwipeBackActivity() {
    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, TempSessionQrCodeActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Public so the adapter can reach clEmpty; the first access, from setContentView in onCreate,
     * inflates the layout.
     */
    val binding by lazy {
        ActivityTempSessionQrCodeBinding.inflate(layoutInflater)
    }
    private val adapter by lazy {
        TempQrCodeAdapter(this)
    }

    /**
     * Requests the list with null parameters; the callback parses the JSON body as a TempQrCode
     * list and replaces the adapter's contents.
     */
    fun loadQrCodes() {
        UserApi.getInstance().getUserCodeList(null, object :
            DefaultNetCallback(this@TempSessionQrCodeActivity, true) {
            override fun onBusinessResult(
                code: Int,
                msg: String?,
                extra: String?,
                time: Long,
                json: String?
            ) {
                val qrCodes = JsonUtils.parseList(json, TempQrCode::class.java)
                adapter.updateData(qrCodes)
            }
        })
    }

    private fun initViews() {
        binding.apply {
            // The left icon closes the screen, the right icon opens the creation screen, and any
            // other button is ignored.
            navView.setOnNavListener { button ->
                when (button) {
                    NavView.NavButton.LeftBtnIcon -> {
                        finish()
                    }
                    NavView.NavButton.RightBtnIcon -> {
                        CreateTempQrCodeActivity.startCreate(this@TempSessionQrCodeActivity)
                    }

                    else -> {}
                }
            }
            fabHelp.setOnClickListener {
                // 子账号主题与普通主题打开不同的帮助页
                if (isSubAccountTheme) {
                    WebActivity.start(
                        this@TempSessionQrCodeActivity,
                        11
                    )
                } else {
                    WebActivity.start(
                        this@TempSessionQrCodeActivity,
                        10
                    )
                }
            }
            rvTempQrCode.addItemDecoration(
                DividerItemDecoration(
                    this@TempSessionQrCodeActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            // First access to the lazy adapter, so it is created here with this activity as its
            // owner.
            rvTempQrCode.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
    }

    /**
     * Reloading here covers both first display and returning from the create or edit screens.
     */
    override fun onResume() {
        super.onResume()
        loadQrCodes()
    }
}
