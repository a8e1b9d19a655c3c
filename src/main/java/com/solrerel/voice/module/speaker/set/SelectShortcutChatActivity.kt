/*
 * Lets the user bind a shortcut slot to a friend, a group or nothing, and returns the choice as
 * EXTRA_KEY_TYPE and EXTRA_KEY_ID; the slot comes from the launching intent's EXTRA_KEY_CODE.
 * Typing is debounced through a main-looper handler, which then starts one friend query and one
 * group query on two single-thread executors. Each query leaves out the ids already stored in the
 * shortcut map and posts its results back to the UI thread. A pick first goes to setUserKeyboard.
 * The main account gets its result at once, while a sub-account has the chosen name fetched as
 * audio, uploaded and announced with a typed notice before the result is returned.
 */
package com.solrerel.voice.module.speaker.set

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.kaopiz.kprogresshud.KProgressHUD
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivitySelectShortcutChatBinding
import com.solrerel.voice.entity.GroupBean
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.account.management.SubAccountActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.view.IndexFriendListView
import com.solrerel.voice.view.IndexGroupListView
import unnamed.DownloadManager
import unnamed.JsonMap
import unnamed.UserApi
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SelectShortcutChatActivity : BaseSwipeBackActivity() {
    // Guards against starting the name upload twice; cleared by hideLoading()
    private var busy = false
    /**
     * Assigned only as a side effect of the first evaluation of searchCache, which the first
     * search task triggers; the network calls pass whatever value it holds at that point.
     */
    private var token: String? = null

    private val binding by lazy { ActivitySelectShortcutChatBinding.inflate(layoutInflater) }
    private val dbManager by lazy {
        // A sub-account opens the database keyed by its own user id, so searches and name lookups
        // stay within that account.
        if (isSubAccountTheme) DBManager(context, SubAccountActivity.currentUser.id) else DBManager(context)
    }
    private val searchCache by lazy {
        // Shortcut map for the active account: entry 1 is passed as the exclusion list for user
        // searches and entry 2 for group searches. Evaluating it also picks the matching token.
        if (isSubAccountTheme) {
            token = SubAccountActivity.token
            AppPrefs.getShortcutPrefs(SubAccountActivity.currentUser.id).getShortcutMap(18)
        } else {
            token = EvdenexIMApp.getInstance().token
            AppPrefs.getShortcutPrefs(EvdenexIMApp.getInstance().uid).getShortcutMap(18)
        }
    }
    /**
     * -1 when the extra is absent; selectTarget then ignores every pick, so nothing is sent or
     * returned.
     */
    private val requestCode by lazy { intent.getIntExtra("EXTRA_KEY_CODE", -1) }
    private val handler by lazy { SearchHandler(this, Looper.getMainLooper()) }
    private var progressHud: KProgressHUD? = null
    /**
     * Each executor runs one task at a time, so a new search queues behind the previous one
     * instead of running beside it; the cancel flag lets the earlier one drop its results.
     */
    private val groupExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var groupTask: GroupSearchTask? = null
    private val friendExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var friendTask: FriendSearchTask? = null
    /**
     * Latest search box text, read by SearchHandler when the delay expires, so the search uses the
     * text as it stands then and not when the message was queued.
     */
    var keyword = ""

    // Runs the debounced search once message 555 fires
    private class SearchHandler(
        private val activity: SelectShortcutChatActivity, looper: Looper,
    ) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 555) {
                activity.startFriendSearch(activity.keyword)
                activity.startGroupSearch(activity.keyword)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setBackPressEnabled(true)
        bindListeners()
        loadInitialData()
    }

    override fun onDestroy() {
        // The pending debounce message is removed first so no new search can start, then running
        // tasks are flagged so they post nothing; shutdown still lets tasks already queued run but
        // accepts no new ones.
        handler.removeMessages(555)
        friendTask?.cancel()
        groupTask?.cancel()
        friendExecutor.shutdown()
        groupExecutor.shutdown()
        super.onDestroy()
    }

    fun loadInitialData() {
        // With an empty keyword every friend and group not already bound is listed, and the tasks
        // show the none row because the keyword is empty.
        startFriendSearch("")
        startGroupSearch("")
    }

    fun bindListeners() {
        binding.ivBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.ivSearch.setOnClickListener {
            binding.flSearchInput.visibility = View.VISIBLE
            showKeyboard(binding.etSearch)
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?, start: Int, before: Int, count: Int,
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?, start: Int, before: Int, count: Int,
            ) {
                // Each keystroke drops the pending message and schedules a new one 500 ms later:
                // typing a, b and c 200 ms apart runs one search for "abc", 500 ms after the last
                // key.
                if (handler.hasMessages(555)) {
                    handler.removeMessages(555)
                }
                keyword = charSequence.toString()
                binding.ivClear.visibility = if (charSequence?.isNotEmpty() == true) View.VISIBLE else View.GONE
                // Both lists are emptied and the loading row is shown right away, so old results
                // are not visible during the delay; the tasks hide the loading row when they
                // finish.
                binding.tvFriendListTip.visibility = View.GONE
                binding.tvGroupListTip.visibility = View.GONE
                binding.tvNone.visibility = View.GONE
                binding.llLoading.visibility = View.VISIBLE
                binding.friendListView.setData(null, keyword)
                binding.groupListView.setData(null, keyword)
                handler.sendEmptyMessageDelayed(555, 500)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.ivClear.setOnClickListener {
            binding.etSearch.text!!.clear()
        }
        // The none row sends id -1 and type -1, which requestSetShortcut turns into uid "0" and
        // type 0.
        binding.tvNone.setOnClickListener { selectTarget(-1L, -1) }

        binding.friendListView.setMulSel(false)
        binding.friendListView.setOnItemListener(object : IndexFriendListView.ItemListener {
            override fun onItemClick(position: Int, bean: UserBean) {
                hideKeyboard(binding.etSearch)
                // Type 1 marks a user pick; resolveNameAndSend uses it to look the name up among
                // friends.
                selectTarget(bean.uid, 1)
            }

            override fun onSelectionChanged(isSelect: Boolean, bean: UserBean) {
            }
        })
        binding.groupListView.setMulSel(false)
        binding.groupListView.setOnItemListener(object : IndexGroupListView.OnItemListener {
            override fun onItemClick(position: Int, bean: GroupBean) {
                hideKeyboard(binding.etSearch)
                // Type 2 marks a group pick, looked up through the group table.
                selectTarget(bean.getgId(), 2)
            }

            override fun onSelectionChanged(isSelect: Boolean, bean: GroupBean) {
            }
        })
        binding.tvJumpGroup.setOnClickListener {
            // Scrolls to the y position of the group heading, which sits above the group list.
            binding.scrollView.smoothScrollTo(0, binding.tvGroupListTip.y.toInt())
        }
    }

    /**
     * Repeats onDestroy's cleanup before finishing, so no search posts to the UI while the
     * activity closes.
     */
    override fun handleBackPressed() {
        if (handler.hasMessages(555)) handler.removeMessages(555)
        friendTask?.cancel()
        groupTask?.cancel()
        friendExecutor.shutdown()
        groupExecutor.shutdown()
        finish()
    }

    private fun showLoading() {
        try {
            // Any earlier HUD is dismissed before a new one is created, so repeated calls leave
            // one HUD on screen; exceptions while showing are swallowed.
            progressHud?.dismiss()
            progressHud = KProgressHUD.create(this@SelectShortcutChatActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.common_loading)).setAnimationSpeed(2).setCancellable(true).show()
        } catch (ignored: Exception) {
        }
    }

    private fun hideLoading() {
        busy = false
        try {
            progressHud?.dismiss()
            progressHud = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Final step of the sub-account flow: sends typed notice 7 with the slot index, the target id
     * as a string and its type, with negative values mapped to "0" and 0. The HUD is dismissed
     * whatever the outcome. Only on success is the result set, after 600 ms, with the unmapped id
     * and type, so a none pick still returns -1 and -1.
     */
    private fun requestSetShortcut(id: Long, type: Int) {
        val jsonBuilder = JsonMap()
        jsonBuilder["index"] = requestCode
        jsonBuilder["uid"] = if (id < 0) "0" else id.toString()
        jsonBuilder["type"] = if (type < 0) 0 else type
        MessageSender.sendTypedNotice(this@SelectShortcutChatActivity, 7, jsonBuilder) { success ->
            hideLoading()
            if (success) binding.root.postDelayed({
                val intent = Intent()
                intent.putExtra("EXTRA_KEY_TYPE", type)
                intent.putExtra("EXTRA_KEY_ID", id)
                setResult(RESULT_OK, intent)
                finish()
            }, 600)
        }
    }

    /**
     * Queries groups matching its keyword, minus the ids in shortcut map entry 2. It shows them
     * only if it was not superseded and the search box still holds the same text.
     */
    private inner class GroupSearchTask(key: String) : Runnable {
        private var cancelled = false
        var keyword: String = key

        fun cancel() {
            cancelled = true
        }

        override fun run() {
            try {
                val list = dbManager.messageDao.searchGroupsExcluding(
                    keyword,
                    searchCache.get(2) as List<*>?,
                    Int.MAX_VALUE
                )
                // Set when a newer search or teardown replaced this task. It is checked only after
                // the query, so the query itself still runs to the end.
                if (cancelled) return
                // Drop results that no longer match the current input
                if (keyword != binding.etSearch.text.toString()) {
                    return
                }
                if (list.isNotEmpty()) {
                    runOnUiThread {
                        binding.llLoading.visibility = View.GONE
                        binding.tvGroupListTip.visibility = View.VISIBLE
                        // The none row appears only with the unfiltered list.
                        binding.tvNone.visibility = if (TextUtils.isEmpty(keyword)) View.VISIBLE else View.GONE
                        binding.groupListView.setData(list, keyword)
                        // The jump link needs both lists non-empty: groups were found here, so it
                        // depends on whether the friend list already has items.
                        binding.tvJumpGroup.visibility = if (binding.friendListView.itemCount > 0) View.VISIBLE else View.GONE
                    }
                } else {
                    runOnUiThread {
                        binding.llLoading.visibility = View.GONE
                        binding.tvGroupListTip.visibility = View.GONE
                        binding.tvNone.visibility = if (TextUtils.isEmpty(keyword)) View.VISIBLE else View.GONE
                        binding.tvJumpGroup.visibility = View.GONE
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    fun startGroupSearch(key: String) {
        // Cancels the previous group task before queuing the new one, so an older task that
        // finishes its query afterwards drops its results.
        groupTask?.cancel()
        val localGroupTask = GroupSearchTask(key)
        groupTask = localGroupTask
        groupExecutor.execute(localGroupTask)
    }

    private inner class FriendSearchTask(key: String) : Runnable {
        var keyword: String = key
        private var cancelled = false

        fun cancel() {
            cancelled = true
        }

        override fun run() {
            try {
                val list = dbManager.sessionDao.searchUsersExcluding(
                    keyword, searchCache.get(1) as List<*>?, Int.MAX_VALUE
                )
                if (cancelled) return
                // Drop results that no longer match the current input
                if (keyword != binding.etSearch.text.toString()) {
                    return
                }
                if (list.isNotEmpty()) {
                    runOnUiThread {
                        binding.llLoading.visibility = View.GONE
                        binding.tvFriendListTip.visibility = View.VISIBLE
                        binding.tvNone.visibility = if (TextUtils.isEmpty(keyword)) View.VISIBLE else View.GONE
                        binding.friendListView.setData(list, keyword)
                        // Mirrors the group task: the jump link shows when the group list already
                        // has items.
                        binding.tvJumpGroup.visibility = if (binding.groupListView.itemCount > 0) View.VISIBLE else View.GONE
                    }
                } else {
                    runOnUiThread {
                        binding.llLoading.visibility = View.GONE
                        binding.tvFriendListTip.visibility = View.GONE
                        binding.tvNone.visibility = if (TextUtils.isEmpty(keyword)) View.VISIBLE else View.GONE
                        // With no friends found, the jump link is hidden whatever the group list
                        // holds.
                        binding.tvJumpGroup.visibility = View.GONE
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    fun startFriendSearch(key: String) {
        friendTask?.cancel()
        val loaclFriendTask = FriendSearchTask(key)
        this.friendTask = loaclFriendTask
        friendExecutor.execute(loaclFriendTask)
    }

    private fun showKeyboard(editText: EditText) {
        // The box is made focusable and focused before the soft keyboard is requested, since
        // showSoftInput acts on the focused view.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputMethodManager = editText.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    private fun selectTarget(id: Long, type: Int) {
        if (requestCode == -1) return
        // The HUD is shown only for a sub-account, whose longer flow ends in hideLoading on each
        // failure path or final callback.
        if (isSubAccountTheme) showLoading()
        sendShortcutRequest(id, type)
    }

    private fun sendShortcutRequest(id: Long, type: Int) {
        // Stores the slot on the server first; on error the HUD is dismissed and the screen stays
        // open for another pick. On success the main account returns type and id straight away,
        // while a sub-account continues with resolveNameAndSend.
        UserApi.getInstance().setUserKeyboard(token, requestCode, id, type,
            object : DefaultNetCallback(context, true) {
                override fun handleError(code: Int, message: String) {
                    super.handleError(code, message)
                    hideLoading()
                }

                override fun onBusinessResult(
                    code: Int, message: String?, errorDetail: String?, serverTime: Long, rawData: String?,
                ) {
                    if (isSubAccountTheme) resolveNameAndSend(id, type)
                    else {
                        val intent = Intent()
                        intent.putExtra("EXTRA_KEY_TYPE", type)
                        intent.putExtra("EXTRA_KEY_ID", id)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            })
    }

    private fun resolveNameAndSend(id: Long, type: Int) {
        // busy blocks a second run until hideLoading clears it, so repeated picks during the
        // download and upload start no second chain.
        if (busy) return
        busy = true
        // A none pick uploads no audio; the null bytes become an empty string in
        // uploadShortcutAudio.
        if (id == -1L || type == -1) {
            uploadShortcutAudio(id, type, null)
            return
        }
        // Users are looked up only with the friend flag set. A missing user or group, or any other
        // type, gives an empty name and so an upload without audio.
        val name = when (type) {
            1 -> dbManager.sessionDao.findUserByUidAndFriendFlag(id, true)?.name ?: ""
            2 -> dbManager.messageDao.getGroupById(id)?.name ?: ""
            else -> ""
        }
        if (TextUtils.isEmpty(name)) {
            uploadShortcutAudio(id, type, null)
            return
        }
        // Collects the streamed audio for the name, then uploads it
        DownloadManager.getInstance().download(name, object : DownloadManager.DownloadCallback {
            // onStart must run before onData, because value is lateinit and is first set to an
            // empty array there.
            private lateinit var value: ByteArray
            override fun onData(bytes: ByteArray?) {
                // Grows the buffer by each chunk: with 3 bytes held and a 2-byte chunk, copyOf
                // makes 5 bytes and the chunk is copied into positions 3 and 4.
                value = value.copyOf(value.size + bytes!!.size)
                java.lang.System.arraycopy(bytes, 0, value, value.size - bytes.size, bytes.size)
            }

            override fun onComplete() {
                uploadShortcutAudio(id, type, value)
            }

            override fun onStart() {
                value = ByteArray(0)
            }

            // A failed download ends the flow with no upload and no result, and clears busy
            // through hideLoading.
            override fun onFailure() {
                hideLoading()
            }
        })
    }

    private fun uploadShortcutAudio(id: Long, type: Int, bs: ByteArray?) {
        // The audio is sent as Base64 text, or as an empty string when there is none. Success
        // leads to requestSetShortcut; an error only dismisses the HUD.
        val encoded = if (bs == null) "" else Base64.encodeToString(bs, Base64.DEFAULT)
        UserApi.getInstance().uploadShortCutKeyFile(token, requestCode, encoded, object : DefaultNetCallback(context, true) {
            override fun handleError(code: Int, message: String) {
                super.handleError(code, message)
                hideLoading()
            }

            override fun onBusinessResult(
                code: Int, message: String?, errInfo: String?, serverTime: Long, rawData: String?,
            ) {
                requestSetShortcut(id, type)
            }
        })
    }

    companion object Launcher {
        /**
         * Passes the slot code both as EXTRA_KEY_CODE and as the request code, so the caller gets
         * back type and id for that slot.
         */
        fun start(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, SelectShortcutChatActivity::class.java)
            intent.putExtra("EXTRA_KEY_CODE", requestCode)
            activity.startActivityForVfResult(intent, requestCode)
        }
    }
}
