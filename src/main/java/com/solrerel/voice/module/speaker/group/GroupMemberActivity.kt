/*
 * Shows the members of one group in a grid with online markers, plus add and remove tiles, and
 * filters them through a search field. refresh reads the cached group for the id from the intent,
 * then loadGroupInfo requests online status and full group info from the server. That reply sets
 * the admin, anonymous and role fields and rebuilds the grid and title. A background task then
 * saves the group and its members and records each member's online state. Searches read members
 * back from the database, restore those states and post the result to the UI thread.
 */
package com.solrerel.voice.module.speaker.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.LongSparseArray
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityGroupMemberBinding
import com.solrerel.voice.entity.GroupBean
import com.solrerel.voice.entity.GroupMemberBean
import com.solrerel.voice.entity.GroupMemberOnlineStatus
import com.solrerel.voice.entity.ImageBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.EvdenexNetLink
import com.solrerel.voice.view.NavView
import unnamed.AppExecutors
import unnamed.GroupApi
import unnamed.JsonUtil

class GroupMemberActivity : BaseSwipeBackActivity() {

    /**
     * Taken from KEY_EXTRA_GROUP_ID; 0 means the extra was absent.
     */
    private var groupId: Long = 0
    /**
     * True when the group's adminUserId equals the current account's uid. It is set by refresh
     * from the cache and again from the server reply, and it decides whether a remove tile is
     * added.
     */
    var isAdmin = false
    private var adminUserId: Long = 0
    /**
     * When true, tapping an ordinary member opens nothing.
     */
    private var anonymous = false
    /**
     * The number of real members shown in the title; the add and remove tiles are never counted in
     * it.
     */
    var memberCount: Int = 0
    /**
     * The current user's role in the group, taken from the reply's userGroup and handed to the
     * add-member screen.
     */
    private var role = 1
    private val dbManager: DBManager by lazy { createDbManager(this) }
    /**
     * Member uid to online state, filled by the background save in loadGroupInfo and used by
     * searchMembers to restore states on rows read back from the database.
     */
    private val onlineStates: LongSparseArray<Any> by lazy { createOnlineStates() }
    private val binding: ActivityGroupMemberBinding by lazy { createBinding(this) }

    private fun loadGroupInfo() {
        // Sent alongside the group info request; its callback only passes the online members to
        // the grid.
        EvdenexNetLink.getInstance()
            .getOnlineStatus(
                2,
                groupId, object : EvdenexNetLink.GroupOnlineStatusCallback {
                    override fun onGroupStatus(groupMemberOnlineStatus: GroupMemberOnlineStatus) {
                        binding.memberGrid.setOnlineMembers(
                            groupMemberOnlineStatus.onlineMembers
                        )
                    }
                })
        GroupApi.getInstance()
            .getGroupInfo(
                context,
                "",
                groupId.toString(),
                object : DefaultNetCallback(context, true) {
                    override fun onBusinessResult(
                        code: Int,
                        message: String?,
                        cmd: String?,
                        transId: Long,
                        strResult: String?
                    ) {
                        super.onBusinessResult(code, message, cmd, transId, strResult)
                        // The reply body is parsed as a GroupBean. adminUserId, isAdmin, anonymous
                        // and role are updated before the grid is rebuilt, so onMemberClick sees
                        // the new values.
                        val groupBean = JsonUtil.fromJson<GroupBean>(strResult, GroupBean::class.java)
                        val groupUser = groupBean.userGroup
                        val groupMembers = groupBean.groupMembers

                        adminUserId = groupBean.adminUserId
                        isAdmin =
                            groupBean.adminUserId == EvdenexIMApp.getInstance().getAccountOrDefault()!!.uidLong
                        anonymous = groupBean.isAnonymous
                        role = groupUser.role

                        // A copy of the members, so the sentinel tiles can be appended without
                        // changing groupMembers, which is saved below.
                        val all: MutableList<GroupMemberBean?> = ArrayList<GroupMemberBean?>(
                            groupMembers
                        )
                        // A sentinel tile with userId -1 that onMemberClick treats as add. Its
                        // icon is the JSON of an ImageBean whose url names a drawable resource.
                        val addMember = GroupMemberBean()
                        addMember.userId = -1L
                        addMember.nickName = ""
                        val addIcon = ImageBean()
                        addIcon.key = "-1"
                        addIcon.width = 100
                        addIcon.height = 100
                        addIcon.url = "R.drawable.icon_addpic_focused"
                        addMember.icon = JsonUtil.toJson(addIcon)
                        all.add(addMember)
                        // The remove tile (userId -2) is added only for the admin and only when
                        // there is more than one member. With 3 members the admin sees 5 tiles and
                        // others see 4; an admin alone in the group sees 2.
                        if (isAdmin && groupMembers.size > 1) {
                            val delMember = GroupMemberBean()
                            delMember.userId = -2L
                            delMember.nickName = ""
                            val delIcon = ImageBean()
                            delIcon.key = "-1"
                            delIcon.width = 100
                            delIcon.height = 100
                            delIcon.url = "R.drawable.icon_subpic_focused"
                            delMember.icon = JsonUtil.toJson(delIcon)
                            all.add(delMember)
                        }

                        binding.memberGrid.setAnonymous(anonymous)
                        binding.memberGrid.setMembers(all)
                        // Counted from groupMembers, so the tiles appended above are excluded.
                        memberCount = groupMembers.size
                        binding.navView.setNavTitle(
                            getString(R.string.nav_member_of_the_chat, memberCount)
                        )

                        // The database writes run on the background executor.
                        // markMembersQuitExcept gets the returned member list first, then each
                        // member is stored in onlineStates and saved with its groupId and admin
                        // flag.
                        AppExecutors.getInstance().backgroundExecutor().execute {
                            dbManager.messageDao.save(groupBean)
                            dbManager.settingDao.saveUserGroupBean(groupUser)
                            dbManager.deviceDao.markMembersQuitExcept(groupId, groupMembers)
                            for (groupMember in groupMembers) {
                                onlineStates.put(groupMember.getUserId(), groupMember.onlineState)
                                groupMember.groupId = groupBean.getgId()
                                groupMember.isAdmin = groupBean.adminUserId == groupMember.userId
                                dbManager.deviceDao.saveMember(
                                    groupMember
                                )
                            }
                        }
                    }
                })
    }

    /**
     * Called on every text change, with an empty string when the field is cleared.
     */
    fun searchMembers(keyword: String) {
        AppExecutors.getInstance().backgroundExecutor().execute {
            val list = dbManager.deviceDao.searchMembers(
                groupId,
                true, keyword
            )
            // Results for a keyword the field no longer shows are dropped, so a slow query for an
            // earlier keystroke cannot overwrite the result of a newer one.
            if (keyword != binding.searchEditText.text.toString()) {
                return@execute
            }
            for (groupMember in list) {
                // onlineStates is filled by the background task in loadGroupInfo. Each row read
                // back from the database gets its state restored by userId when one is stored.
                (onlineStates[groupMember.userId] as? Int)?.let {
                    groupMember.onlineState = it
                }
            }
            // Only the unfiltered list sets memberCount and gets the add and remove tiles; a
            // filtered result keeps the previous count and shows only the matches.
            if (keyword.isEmpty()) {
                memberCount = list.size
                val addMember = GroupMemberBean()
                addMember.userId = -1L
                addMember.nickName = ""
                val addIcon = ImageBean()
                addIcon.key = "-1"
                addIcon.width = 100
                addIcon.height = 100
                addIcon.url = "R.drawable.icon_addpic_focused"
                addMember.icon = JsonUtil.toJson(addIcon)
                list.add(addMember)
                // Here the size already includes the add tile, so > 2 means more than one member,
                // the same rule as in loadGroupInfo. For example, 4 rows become 5, or 6 for the
                // admin.
                if (isAdmin && list.size > 2) {
                    val delMember = GroupMemberBean()
                    delMember.userId = -2L
                    delMember.nickName = ""
                    val delIcon = ImageBean()
                    delIcon.key = "-1"
                    delIcon.width = 100
                    delIcon.height = 100
                    delIcon.url = "R.drawable.icon_subpic_focused"
                    delMember.icon = JsonUtil.toJson(delIcon)
                    list.add(delMember)
                }
            }
            // The title and grid are changed on the UI thread.
            runOnUiThread {
                binding.navView.setNavTitle(
                    getString(
                        R.string.nav_member_of_the_chat,
                        this.memberCount
                    )
                )
                binding.memberGrid.setAnonymous(anonymous)
                binding.memberGrid.setMembers(
                    list
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        groupId = intent.getLongExtra(KEY_EXTRA_GROUP_ID, 0)
        if (groupId == 0L) {
            finish()
        }
        initViews()
        // refresh runs here and again in the onResume that follows onCreate.
        refresh()
    }

    override fun onResume() {
        super.onResume()

        // Also reloads when the user returns from the add or remove screens, so their changes
        // appear.
        refresh()
    }

    fun refresh() {
        // The cached group is read on the calling thread and prefills the admin and anonymous
        // state before the server replies; a group that is not cached leaves the fields unchanged.
        val groupInfo = dbManager.messageDao.getGroupById(groupId)
        if (groupInfo != null) {
            adminUserId = groupInfo.adminUserId
            isAdmin =
                groupInfo.adminUserId == EvdenexIMApp.getInstance().getAccountOrDefault()!!.uidLong
            anonymous = groupInfo.isAnonymous
        }
        loadGroupInfo()
    }

    private fun initViews() {
        binding.navView.setOnNavListener { eBtn ->
            onNavEvent(
                this,
                eBtn
            )
        }
        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke starts a search; outdated results are discarded inside
                // searchMembers.
                searchMembers(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.memberGrid.setCanScroll(true)
        binding.memberGrid.setShowOnlineState(true)
        binding.memberGrid.setOnGroupMemberListListener { position, data -> onMemberClick(position, data) }
    }

    private fun onMemberClick(
        @Suppress("UNUSED_PARAMETER") position: Int,
        data: GroupMemberBean
    ) {
        // These sentinel ids must match the ones set where the tiles are built: -1 opens the add
        // screen with the user's role, and -2 opens the remove screen with the admin's uid.
        if (data.userId == -1L) {
            SelectGroupMemberAddActivity.start(
                context as Activity,
                groupId,
                this.role
            )
        } else if (data.userId == -2L) {
            SelectGroupMemberDelActivity.start(
                context as Activity,
                groupId,
                this.adminUserId
            )
        } else if (anonymous) {
            return
        } else {
            // The current user's own tile passes a null nickname; any other member passes its
            // userNickName.
            val nickname =
                if (data.userId != EvdenexIMApp.getInstance().getAccountOrDefault().uidLong) data.userNickName
                else null
            FriendInfoActivity.openFriendInfoWithNickname(
                context as Activity,
                data.userId,
                nickname
            )
        }
    }

    companion object {
        /**
         * The intent extra key shared by launch and onCreate.
         */
        private const val KEY_EXTRA_GROUP_ID: String = "KEY_EXTRA_GROUP_ID"

        fun launch(activity: Activity, groupId: Long) {
            val intent = Intent(activity, GroupMemberActivity::class.java)
            intent.putExtra(KEY_EXTRA_GROUP_ID, groupId)
            // Started with startActivity, so no result is returned to the caller.
            activity.startActivity(intent)
        }

        fun onNavEvent(activity: GroupMemberActivity, eBtn: NavView.NavButton) {
            if (eBtn == NavView.NavButton.LeftBtnIcon) {
                activity.finish()
            }
        }

        private fun createDbManager(activity: GroupMemberActivity): DBManager {
            // Uses the DBManager constructor that takes only the context, with no sub-account id.
            return DBManager(activity.context)
        }

        private fun createOnlineStates(): LongSparseArray<Any> {
            return LongSparseArray<Any>()
        }

        private fun createBinding(activity: GroupMemberActivity): ActivityGroupMemberBinding {
            return ActivityGroupMemberBinding.inflate(activity.getLayoutInflater())
        }
    }
}
