/*
 * Shows an SOS screen with one button. Each tap reads two stored preferences and, when they allow
 * it, sends a broadcast asking another component to send the SOS. The screen passes no data in
 * that broadcast, so the stored settings are the only input.
 */
package com.solrerel.voice.module.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageButton
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.util.LogUtils
import com.solrerel.voice.util.PreferencesUtils

class SosAlarmActivity : BaseActivity() {

    private var myBroadcastReceiver: MyBroadcastReceiver? = null

    companion object {
        /**
         * Opens the screen with an explicit intent and no extras, so everything the screen needs
         * comes from preferences.
         */
        fun toActivity(activity: Activity) {
            val intent = Intent(activity, SosAlarmActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up ib_sos; without it the
        // lookup returns null and no click listener is attached.
        setContentView(R.layout.activity_sos_alarm)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.ib_sos)?.setOnClickListener {
            // Both values are read again on every tap, so changed settings take effect without
            // reopening the screen; for example, sosStatus true with sosUserId 0 sends nothing.
            var sosStatus = PreferencesUtils.getBoolean(this, "sosStatus")
            var sosUserId = PreferencesUtils.getLong(this, "sosUserId")
            // Ask the message service to send an SOS only when SOS is enabled and a target user is set
            if (sosStatus && sosUserId > 0) {
                // No extras are added, so the user id checked above is not passed along with the
                // action.
                var intent: Intent = Intent("net.evdenex.im.msgservice.sendsos");
                sendBroadcast(intent);
            }
        }
    }

    private fun registerBroadcast() {
        LogUtils.i("注册广播")
        myBroadcastReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("net.evdenex.im.msgservice.sos")
        registerReceiver(myBroadcastReceiver, filter)
    }

    private fun unregisterBroadcast() {
        LogUtils.i("销毁广播")
        myBroadcastReceiver?.let {
            unregisterReceiver(it)
            myBroadcastReceiver = null
        }
    }

    override fun initData() {

    }

    private inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("net.evdenex.im.msgservice.sos" == action) {
            }
        }
    }
}
