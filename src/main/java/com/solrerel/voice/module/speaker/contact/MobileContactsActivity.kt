/*
 * Shows the phone contacts that match registered users and lets the user send friend requests to
 * all eligible ones at once. onCreate picks the database and token for either the sub-account or
 * the main account, then checks READ_CONTACTS. Once the permission is granted, it wires the nav
 * bar and list, registers a local friend-state receiver, and syncs contacts. A sync sends
 * deduplicated local numbers to the server, then fills both the visible list and the set of uids
 * still eligible for a request. Sending requests posts those uids, notifies each one, stores
 * welcome chats on the main account, and syncs again.
 */
package com.solrerel.voice.module.speaker.contact

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityMobileContactsBinding
import com.solrerel.voice.entity.MobileContacts
import com.solrerel.voice.entity.EvdenexMsgBean
import com.solrerel.voice.entity.RecentChatBean
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.account.management.SubAccountActivity
import com.solrerel.voice.module.speaker.contact.view.NewFriendListView
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.module.speaker.main.MainActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.Payload
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.util.NotificationUtils
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import unnamed.AppExecutors
import unnamed.ContactsUtil
import unnamed.JsonUtil
import unnamed.LocalBroadcastHelper
import unnamed.SessionCleaner
import unnamed.SessionIdGenerator
import unnamed.ToastUtil
import unnamed.UserApi
import java.util.ArrayList
import net.evdenex.imui.msglist.commons.models.IMessage

/**
 * 手机联系人页面
 */
class MobileContactsActivity : BaseSwipeBackActivity() {
    /**
     * Uids of matched users who have no friend record, or whose friend state is outside 1–3. The
     * set is rebuilt on every sync and is exactly what uploadFriendRequests sends.
     */
    private val selectedUids: ArrayList<Long> by lazy { ArrayList<Long>() }
    private val binding: ActivityMobileContactsBinding by lazy {
        ActivityMobileContactsBinding.inflate(layoutInflater)
    }
    /**
     * Assigned in onCreate before checkContactsPermission runs, so the sync callback always finds
     * it set.
     */
    private lateinit var dbManager: DBManager
    /**
     * Comes from the sub-account or the app instance and may be null; it is passed to the server
     * calls unchanged.
     */
    private var token: String? = null
    /**
     * Stays null until the permission is granted, which is why onDestroy unregisters through a
     * safe call.
     */
    private var broadcastReceiver: LocalBroadcastHelper? = null
    /**
     * Index of the last clicked row, or -1 before any click. The receiver applies each incoming
     * state to this row.
     */
    private var friendPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The same isSubAccountTheme flag later decides which path uploadFriendRequests takes
        // after a successful request.
        if (isSubAccountTheme) {
            dbManager = DBManager(context, SubAccountActivity.currentUser.id)
            token = SubAccountActivity.token
        } else {
            dbManager = DBManager(context)
            token = EvdenexIMApp.getInstance().token
        }
        // Runs last so that dbManager and token already hold values when a granted permission
        // leads straight into a sync.
        checkContactsPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastReceiver?.unregister()
    }

    private fun setupNewFriendList() {
        binding.navView.setOnNavListener { btn ->
            when (btn) {
                NavView.NavButton.LeftBtnIcon -> {
                    finish()
                }

                NavView.NavButton.RightBtnTxt -> {
                    // This button only becomes visible once a sync has shown at least one matched
                    // user.
                    uploadFriendRequests()
                }

                else -> {}
            }
        }
        // Kept hidden until the first sync result decides whether any matches exist.
        binding.navView.setShowRightTxt(false)
        binding.friendListView.setType(1)
        binding.friendListView.setOnNewFriendListener(object :
            NewFriendListView.OnNewFriendListener {
            override fun onItemClick(i: Int, userInfo: UserBean) {
                // Remembers the row so that a friend-state broadcast sent while FriendInfoActivity
                // is open updates that same row.
                friendPosition = i
                FriendInfoActivity.openFriendInfo(context as Activity, userInfo.uid)
            }

            override fun onItemLongPress(position: Int, userInfo: UserBean) {
            }
        })
    }

    /**
     * If the permission is already granted, the screen is set up directly. Otherwise an
     * explanation dialog appears: cancel finishes the activity, and confirm requests the
     * permission with REQUEST_CODE. The request result arrives in onRequestPermissionsResult, and
     * this method runs again after returning from app settings.
     */
    private fun checkContactsPermission() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED -> {
                setupNewFriendList()
                registerFriendStateReceiver()
            }

            else -> {
                DialogIOSAlert(context)
                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.mobile_contacts_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel)) { view: View? -> finish() }
                    .setPositiveButton(
                        getString(R.string.common_confirm)
                    ) { view: View? ->
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            REQUEST_CODE
                        )
                    }
                    .showDialog()
            }
        }
    }

    /**
     * The receiver is registered before the first sync starts. A broadcast without the friendState
     * extra passes -1 to the list.
     */
    private fun registerFriendStateReceiver() {
        broadcastReceiver = LocalBroadcastHelper.with(context)
            .addAction("com.solrerel.voice.ACTION_UPDATE_FRIEND_STATE")
            .register {
                val friendState = it.getIntExtra("friendState", -1)
                binding.friendListView.updateFriendState(friendPosition, friendState)
            }
        syncMobileContacts()
    }

    /**
     * readContacts returns a list whose slot 0 holds the contacts and slot 1 the raw phone
     * numbers. The filtered contacts' numbers are deduplicated in their original order, so
     * contacts with numbers A, B, A send [A, B].
     */
    private fun syncMobileContacts() {
        val contacts = ContactsUtil.readContacts(context)
        val contactses = contacts[0] as ArrayList<MobileContacts>
        val phoneNums = contacts[1] as ArrayList<String>
        val contactsList = ContactsUtil.filterContacts(context, contactses)!!
        val list: ArrayList<String> = ArrayList()
        for (temp in contactsList) {
            if (!list.contains(temp.number)) list.add(temp.number)
        }
        UserApi.getInstance()
            .getMailList(
                token,
                list,
                object : DefaultNetCallback(context, true) {
                    override fun onBusinessResult(
                        code: Int,
                        msg: String?,
                        method: String?,
                        jid: Long,
                        json: String?
                    ) {
                        // The filtered contacts are saved only inside the callback, which means
                        // only after the server has answered.
                        dbManager.pluginDao.saveContacts(*contactsList.toTypedArray())
                        val userBeans = JsonUtil.parseArray(json, UserBean::class.java)
                        val selectedUserBeans = ArrayList<UserBean>()
                        // Cleared on each sync, so a resync after sending requests drops users
                        // whose state has become 1, 2 or 3.
                        selectedUids.clear()
                        userBeans?.let {
                            for (user in userBeans) {
                                // A user is shown only if their phoneNum appears among the raw
                                // numbers read from the device.
                                if (phoneNums.contains(user.phoneNum)) {
                                    selectedUserBeans.add(user)
                                    // Trace: a user with no friend record is selected; state 2 is
                                    // shown but not selected; state 0 or 4 is shown and selected.
                                    user.userFriend?.let { userFriendBean ->
                                        when (userFriendBean.state) {
                                            1, 2, 3 -> {
                                            }

                                            else -> {
                                                selectedUids.add(user.uid)
                                            }
                                        }
                                    } ?: selectedUids.add(user.uid)
                                }
                            }
                        }
                        // Shown whenever any matched user is listed, even if none are selectable.
                        // Tapping it in that case ends at the toast in uploadFriendRequests.
                        binding.navView.setShowRightTxt(selectedUserBeans.isNotEmpty())
                        binding.friendListView.setUsers(selectedUserBeans)
                    }
                })
    }

    private fun uploadFriendRequests() {
        // With nothing eligible, a toast is shown and no request is sent.
        if (selectedUids.isEmpty()) {
            ToastUtil.show(context, R.string.str_all_mobile_contact_has_applied_add_friend)
            return
        }
        UserApi.getInstance()
            .addMailFriend(
                hashMapOf("token" to token, "friendUserIds" to selectedUids.toString()),
                object : DefaultNetCallback(context, true) {
                    override fun onBusinessResult(
                        code: Int,
                        msg: String?,
                        method: String?,
                        jid: Long,
                        json: String?
                    ) {
                        // Passes a copy because syncMobileContacts at the end of this callback
                        // clears selectedUids while the background loop may still be reading it.
                        notifySelectedFriends(ArrayList(selectedUids))
                        // The sub-account only sends action 2. The main account parses the
                        // returned users and stores a welcome chat for each one.
                        if (isSubAccountTheme) {
                            MessageSender.sendAction(this@MobileContactsActivity.context, 2, null)
                        } else {
                            val userBeans = JsonUtil.parseArray(json, UserBean::class.java)
                            saveMobileContacts(userBeans)
                        }
                        // Resyncing refreshes both the list and the selection, so users who have
                        // just been requested drop out if the server now reports them in state
                        // 1–3.
                        syncMobileContacts()
                    }
                })
    }

    /**
     * Null or empty input returns at once. The DBManager is built with the main-account
     * constructor, which matches the only branch that calls this method.
     */
    private fun saveMobileContacts(userBeans: List<UserBean>?) {
        if (userBeans.isNullOrEmpty()) return
        val dbManager = DBManager(context)
        // Database writes, notifications and broadcasts all run off the main thread.
        AppExecutors.getInstance().background().execute {
            addFriendsAsChats(userBeans, this, dbManager)
        }
    }

    /**
     * The sender is the current sub-account or main-account uid. One Notice payload goes to each
     * uid in the list, in list order.
     */
    private fun notifySelectedFriends(uids: ArrayList<Long>) {
        AppExecutors.getInstance().background().execute {
            val uid =
                if (isSubAccountTheme) SubAccountActivity.currentUser.uid else EvdenexIMApp.getInstance().accountOrDefault.uidLong
            for (fromUid in uids) MessageSender.sendPayload(
                "0",
                uid,
                fromUid,
                false,
                Payload.EvdenexMsg.PayloadType.Notice,
                null
            )
        }
    }

    /**
     * Shown after a denial. The settings button opens app settings with
     * OPEN_CONTACTS_SETTING_CODE, and the return comes back through onActivityResultCompat.
     */
    private fun showPermissionSettingsDialog() {
        DialogIOSAlert(this).setTitleText(getString(R.string.str_request_permission_title_txt))
            .setMessageText(getString(R.string.str_request_contacts_permission_txt))
            .setNegativeButton(getString(R.string.common_cancel)) { view: View? -> finish() }
            .setPositiveButton(
                getString(R.string.str_auto_run_go_setting_txt),
                View.OnClickListener { view: View? ->
                    AppUtils.openAppSettings(context, OPEN_CONTACTS_SETTING_CODE)
                }).showDialog()
    }

    /**
     * An empty grantResults array does nothing, so the screen shows neither the list nor a dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setupNewFriendList()
                        registerFriendStateReceiver()
                    } else {
                        showPermissionSettingsDialog()
                    }
                }
            }
        }
    }

    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        // The permission is rechecked whatever the result code, so a permission still denied
        // brings the explanation dialog back.
        if (requestCode == OPEN_CONTACTS_SETTING_CODE) {
            checkContactsPermission()
        }
    }

    /**
     * These two codes separate the permission-request result from the return out of app settings.
     */
    companion object Launcher {
        private const val REQUEST_CODE = 100
        private const val OPEN_CONTACTS_SETTING_CODE = 101

        fun start(activity: Activity) {
            val intent = Intent(activity, MobileContactsActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Runs on a background thread. Each welcome insert runs in turn on this thread, so the
         * broadcasts below go out after those inserts finish.
         */
        private fun addFriendsAsChats(
            userBeans: List<UserBean>,
            activity: MobileContactsActivity,
            dbManager: DBManager
        ) {
            for (userBean in userBeans) {
                val uid = userBean.uid
                // The uid's old session and tag data are cleared before the new welcome chat is
                // written.
                SessionCleaner.getInstance().clear(uid)
                dbManager.tagDao.delete(uid)
                val recentChatBean = EvdenexMsgBean().also {
                    val timestamp = System.currentTimeMillis()
                    // The message id, timestamp and timestring all take the same millisecond
                    // value.
                    it.msgId = timestamp
                    // The welcome message is addressed to the main account and appears to come
                    // from the new friend.
                    it.targetid = EvdenexIMApp.getInstance().accountOrDefault.uidLong
                    it.sourceid = uid
                    it.targettype = 1
                    it.sessionid = SessionIdGenerator.generate().toString()
                    it.timestamp = timestamp
                    it.payloadtype = 4
                    it.messagetype = IMessage.MessageType.RECEIVE_TEXT.ordinal
                    it.text = activity.getString(R.string.msg_add_friend_success_chat)
                    it.messagestatus = IMessage.MessageStatus.RECEIVE_GOING.ordinal
                    it.timestring = timestamp
                }

                insertWelcomeMessage(dbManager, recentChatBean, uid, activity)
            }
            // The three broadcasts go out once after the loop, not once per user.
            activity.apply {
                sendBroadcast(Intent("net.evdenex.im.msgservice.uprecent"))
                sendBroadcast(Intent("net.evdenex.im.msgservice.unreadcount"))
                sendBroadcast(Intent("net.evdenex.im.msgservice.upcontact"))
            }
        }

        /**
         * Saves the message and sets the friend state to 1. It then saves a recent-chat entry and
         * posts a notification that opens MainActivity. The notification title is the stored user
         * name, or an empty string if no user is found.
         */
        private fun insertWelcomeMessage(
            dbManager: DBManager,
            recentChatBean: EvdenexMsgBean,
            uid: Long,
            activity: MobileContactsActivity
        ) {
            dbManager.chatDao.saveMessage(recentChatBean)
            dbManager.sessionDao.updateFriendState(uid, 1)
            val friendBean = dbManager.sessionDao.findUserByUid(uid)
            val title = friendBean?.name ?: ""
            val bean = RecentChatBean(uid, recentChatBean.targettype)
            dbManager.groupDao.saveRecentChat(bean)
            val contentTitle = activity.getString(R.string.str_new_msg_notify_txt)
            val notifyTxt = recentChatBean.text
            val intent = Intent(activity.context, MainActivity::class.java)

            // The friend's uid is narrowed to Int for the id argument, so a uid beyond Int range
            // wraps; for example, 4294967301 becomes 5.
            NotificationUtils.showNotification(
                activity.context,
                R.mipmap.ic_launcher,
                contentTitle,
                title,
                notifyTxt,
                intent,
                bean.uid.toInt(),
                -1
            )
        }
    }
}
