/*
 * Lists the contacts that match a search keyword passed in the launching intent, and lets the user
 * tick several of them and delete them as friends in one request. The keyword is read once, the
 * matching users are queried on a worker thread and shown in a multi-select list, and each tick
 * updates the delete button and a uid-to-name map. The delete button opens a bottom menu whose
 * first line names the selected users and whose second line confirms. When delFriends replies,
 * each uid's local data is cleared, broadcasts are sent and the screen finishes with RESULT_OK.
 */
package com.solrerel.voice.module.speaker.friend

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.ActivityFriendManageBinding
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.account.management.SubAccountActivity
import com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.NetWorkerService
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.view.NavView
import kotlin.concurrent.thread
import unnamed.ToastUtil
import unnamed.UserApi

class FriendManageActivity : BaseActivity() {

    /**
     * Inflated on first access, which onCreate triggers through setContentView, so every later use
     * of binding refers to the views that are on screen.
     */
    private val binding: ActivityFriendManageBinding by lazy { createBinding(this) }
    /**
     * With the sub-account theme the database is opened for SubAccountActivity.currentUser,
     * otherwise with the default DBManager constructor; the choice is made once, on first access.
     */
    private val dbManager: DBManager by lazy { createDbManager(this) }
    /**
     * Empty string when the launching intent carries no keySearchKeyword extra; the same value
     * titles the screen and drives the search.
     */
    private val searchKeyword: String by lazy { readSearchKeyword(this) }
    /**
     * Uid to display name of each ticked user, kept in step by onSelectionChanged and read only to
     * build the confirmation text of the delete menu.
     */
    private val selectedUsers: HashMap<Long, String> by lazy { createSelectedMap() }

    private val keyword: String
        get() = searchKeyword

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Listeners and multi-select mode are set up before loadData starts the query, so the list
        // is configured by the time its data arrives.
        initViews()
        loadData()
    }

    private fun loadData() {
        loadContacts()
    }

    private fun loadContacts() {
        // The database query runs off the main thread; loadRelatedContacts posts its own result
        // back.
        thread {
            loadRelatedContacts()
        }
    }

    private fun loadRelatedContacts() {
        // The keyword and Int.MAX_VALUE are passed to searchUsers, and the result is handed to
        // showContacts on the UI thread because views may only be changed there.
        val listUser = dbManager.sessionDao.searchUsers(searchKeyword, Int.MAX_VALUE)
        runOnUiThread { showContacts(listUser as List<UserBean>) }
    }

    private fun showContacts(listUser: List<UserBean>) {
        binding.friendListView.setData(listUser, searchKeyword)
    }

    private fun initViews() {
        binding.navView.setNavTitle(getString(R.string.str_related_contact, keyword))
        binding.navView.setOnNavListener { eBtn ->
            if (eBtn == NavView.NavButton.LeftBtnIcon) {
                finish()
            }
        }
        // Multi-select mode and a per-row more icon: selection changes arrive in
        // onSelectionChanged, and taps on the more icon go to the listener set below.
        binding.friendListView.setMulSel(true)
        binding.friendListView.setShowMoreIcon(true)
        binding.friendListView.setOnItemListener(object : ChatTrans2FriendListView.OnItemListener {
            override fun onItemClick(position: Int, data: UserBean) {
            }

            override fun onSelectionChanged(isSel: Boolean, data: UserBean) {
                // The count is read from the list view after the change. With two users ticked,
                // the button shows the delete label followed by (2) and is enabled; at zero it
                // shows the bare label and is disabled.
                val selectedCount = binding.friendListView.selUsers.size
                binding.deleteButton.text = if (selectedCount > 0) {
                    getString(R.string.common_delete) + " ($selectedCount)"
                } else {
                    getString(R.string.common_delete)
                }
                binding.deleteButton.isEnabled = selectedCount > 0
                // The map follows data.isSel, the row's current state, not the isSel argument;
                // unticking removes the uid so that the confirmation text no longer names that
                // user.
                if (data.isSel) {
                    selectedUsers[data.getUid()] = data.getName()
                } else {
                    selectedUsers.remove(data.getUid())
                }
            }
        })
        binding.friendListView.setOnMoreClickListener { data ->
            openFriendInfo(this, data)
        }
        binding.deleteButton.setOnClickListener { view ->
            onDeleteClick(this, view)
        }
    }

    /**
     * Item 0 is an explanatory line built from the size of selectedUsers and their names joined
     * with 、, so two ticked users give 2 and both names. Item 1 is the delete entry.
     */
    private fun showDeleteMenu() {
        val items = arrayListOf(
            getString(
                R.string.str_batch_delete_tips,
                selectedUsers.size,
                selectedUsers.values.joinToString("、")
            ),
            getString(R.string.friend_info_set_delete)
        )
        val menu = ListBottomPushMenu(context, items)
        menu.setOnBottomPushMenuListener(object : ListBottomPushMenu.BottomPushMenuListener {
            override fun onItemClick(position: Int) {
                // Only the entry at index 1 deletes; tapping the explanatory line or cancelling
                // does nothing here.
                if (position == 1) {
                    // The uids sent come from the list view's own selection, not from the keys of
                    // selectedUsers.
                    val selUids = binding.friendListView.selUsers
                    requestDelete(selUids)
                }
            }

            override fun onCancel() {

            }
        })
        // Each menu row is treated as a ViewGroup whose first child is the label. The first row is
        // made multi-line so that a long list of names can wrap, and the second row's text gets
        // its own colour.
        val firstParent = menu.itemContainer.getChildAt(0) as ViewGroup
        val firstItemTv = firstParent.getChildAt(0)
        if (firstItemTv is TextView) {
            firstItemTv.isSingleLine = false
        }
        val secondParent = menu.itemContainer.getChildAt(1) as ViewGroup
        val secondItemTv = secondParent.getChildAt(0)
        if (secondItemTv is TextView) {
            secondItemTv.setTextColor(Color.parseColor("#FFCC0000"))
        }
        menu.show(this)
    }

    fun requestDelete(d: List<Long>) {
        // With the sub-account theme SubAccountActivity.token is sent; otherwise the app
        // instance's token is sent.
        val account =
            if (isSubAccountTheme) SubAccountActivity.token else EvdenexIMApp.getInstance().token
        UserApi.getInstance()
            .delFriends(account, d, object : DefaultNetCallback(context, true) {
                override fun onBusinessResult(
                    code: Int,
                    message: String?,
                    cmd: String?,
                    transId: Long,
                    strResult: String?
                ) {
                    ToastUtil.show(this@FriendManageActivity.context, R.string.str_delete_success_txt)
                    // For each uid in d the friend state is updated, then the chat, recent-chat
                    // and chat-setting rows are deleted, each call taking 1 as its second
                    // argument.
                    for (uid in d) {
                        dbManager.sessionDao.updateFriendState(uid, 3)
                        dbManager.chatDao.deleteByTarget(uid, 1)
                        dbManager.groupDao.deleteRecentChat(uid, 1)
                        dbManager.blacklistDao.deleteChatSet(uid, 1)
                        // A key of the form 1,<uid> (1,42 for uid 42) that identifies the user in
                        // the shortcut list and in the locked-user preference.
                        val userKey = "1," + uid
                        // Shortcuts, intercom targets, the locked user and SOS contacts are
                        // cleared only for the main account; the sub-account path skips all four.
                        if (!isSubAccountTheme) {
                            AppPrefs.getCurrentShortcutPrefs()
                                .removeShortcut(userKey)
                            val pService = NetWorkerService.getInstance()
                            if (pService != null) {
                                // Each array holds a pair at indices 0 and 1; a pair equal to
                                // (uid, 1) is reset to (-1, -1) in the array the service returned.
                                var targetInfo = pService.replyIntercomUser
                                if (targetInfo[0] == uid && targetInfo[1] == 1L) {
                                    targetInfo[0] = -1L
                                    targetInfo[1] = -1L
                                }
                                targetInfo = pService.defaultIntercomUser
                                if (targetInfo[0] == uid && targetInfo[1] == 1L) {
                                    targetInfo[0] = -1L
                                    targetInfo[1] = -1L
                                }
                            }
                            val locked = AppPrefs.getLockedUser(this@FriendManageActivity.context)
                            // The locked-user preference is cleared only when it holds this same
                            // key.
                            if (locked == userKey) {
                                AppPrefs.setLockedUser(this@FriendManageActivity.context, null)
                            }
                            val list = CommonUtils.getSosContacts(this@FriendManageActivity.context) as MutableList<Long>
                            // remove returns true only if uid was in the list, so the alarm is
                            // cleared and the account is saved only for users who were SOS
                            // contacts.
                            if (list.remove(uid)) {
                                MessageSender.clearSosAlarm(this@FriendManageActivity.context, uid)
                                val info = EvdenexIMApp.getInstance().getAccountOrDefault()
                                info.setSosContactIds(list)
                                EvdenexIMApp.getInstance().saveAccount(info)
                            }
                        }
                    }
                    // Sent once after the loop, not once per uid.
                    sendBroadcastAction("net.evdenex.im.msgservice.upcontact")
                    sendBroadcastAction("net.evdenex.im.msgservice.uprecent")
                    sendBroadcastAction("net.evdenex.im.msgservice.unreadcount")
                    if (isSubAccountTheme) {
                        // For the sub-account, finishing waits for sendDataNoticeWithoutId to call
                        // back, and then waits a further 600 ms after success or 1500 ms after
                        // failure before RESULT_OK is set.
                        MessageSender.sendDataNoticeWithoutId(this@FriendManageActivity.context, 2) { isSuc ->
                            binding.getRoot().postDelayed(
                                {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                },
                                (if (isSuc) 600 else 1500).toLong()
                            )
                        }
                    } else {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
    }

    private fun sendBroadcastAction(action: String) {
        sendBroadcast(Intent(action))
    }

    companion object {
        @JvmStatic
        fun launch(activity: BaseActivity, keySearchKeyword: String?, requestCode: Int) {
            val intent = Intent(activity, FriendManageActivity::class.java)
            intent.putExtra("keySearchKeyword", keySearchKeyword)
            // requestCode is passed with the intent to startActivityForVfResult; this activity
            // sets RESULT_OK only after a delete.
            activity.startActivityForVfResult(intent, requestCode)
        }

        private fun readSearchKeyword(activity: FriendManageActivity): String {
            val value = activity.getIntent().getStringExtra("keySearchKeyword")
            return value ?: ""
        }

        private fun createDbManager(activity: FriendManageActivity): DBManager {
            return if (activity.isSubAccountTheme) DBManager(
                activity.context,
                SubAccountActivity.currentUser.getId()
            ) else DBManager(activity.context)
        }

        private fun createBinding(activity: FriendManageActivity): ActivityFriendManageBinding {
            return ActivityFriendManageBinding.inflate(activity.getLayoutInflater())
        }

        private fun createSelectedMap(): HashMap<Long, String> {
            return HashMap()
        }

        private fun openFriendInfo(activity: FriendManageActivity, userInfo: UserBean) {
            FriendInfoActivity.openFriendInfo(
                activity,
                userInfo.getUid()
            )
        }

        private fun onDeleteClick(
            activity: FriendManageActivity,
            @Suppress("UNUSED_PARAMETER") v: View?
        ) {
            activity.showDeleteMenu()
        }
    }
}
