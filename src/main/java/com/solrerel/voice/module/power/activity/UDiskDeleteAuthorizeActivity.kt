/*
 * Shows the authorized entries passed in through the launch Intent and lets the user pick which
 * ones to delete, then returns the picked indices as the activity result. Each entry is an array
 * holding an index, a chat type, a user or group id, an authority level and an expiry time. The
 * adapter turns each entry into a name from DBManager lookups and a permission and expiry line.
 * Tapping a row toggles its index in selectedIndices and enables the commit button, which sends
 * that list back.
 */
package com.solrerel.voice.module.power.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityUdiskDeleteAuthorizeBinding
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.view.NavView
import unnamed.DateUtils

class UDiskDeleteAuthorizeActivity : BaseActivity() {

    inner class AuthorizedUserAdapter : RecyclerView.Adapter<LViewHolder>() {
        private val items = ArrayList<Any>()
        private val dbManager by lazy { DBManager(context) }
        /**
         * Holds entry indices taken from item[0], not adapter positions; the commit handler in the
         * activity reads this list directly.
         */
        val selectedIndices = ArrayList<Int>()

        /**
         * A null or empty argument leaves the list empty; either way every row is rebound.
         */
        fun setItems(items: ArrayList<Any>?) {
            this.items.clear()
            if (items.isNullOrEmpty().not()) {
                this.items.addAll(items!!)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            return LViewHolder.inflate2(context, parent, R.layout.recycle_item_udisk_authorized_user)
        }

        override fun onBindViewHolder(holder: LViewHolder, position: Int) {
            // Each item must be an Array<Any> of at least five elements in the order index, chat
            // type, id, authority, expiry; any other shape throws ClassCastException or
            // IndexOutOfBoundsException here.
            val item = items[position] as Array<Any>
            val index = item[0] as Int
            val chatType = item[1] as Int // 1: user, otherwise group
            val uidOrGid = item[2] as Long
            val authority = item[3] as Int
            val expireTime = item[4] as Long

            val title: String
            if (chatType == 1) {
                // The row for the signed-in account is disabled and its selection icon hidden, so
                // it cannot be added to the deletion list.
                val name = if (uidOrGid == currentUid) {
                    holder.itemView.isEnabled = false
                    holder.setViewVisibility(R.id.iv_sel_icon, View.INVISIBLE)
                    getString(R.string.str_oneself)
                } else {
                    // Enabled state and icon visibility are set on every bind because holders are
                    // reused, so a row last bound as the user's own entry would otherwise stay
                    // disabled.
                    holder.itemView.isEnabled = true
                    holder.setViewVisibility(R.id.iv_sel_icon, View.VISIBLE)
                    val userBean = dbManager.getSessionDao().findUserByUidAndFriendFlag(uidOrGid, true)
                    if (userBean == null) {
                        getString(R.string.non_friend_user)
                    } else {
                        userBean.name
                    }
                }
                title = "[$index] " + name
            } else {
                holder.itemView.isEnabled = true
                holder.setViewVisibility(R.id.iv_sel_icon, View.VISIBLE)
                val uid = EvdenexIMApp.getInstance().accountOrDefault.uidLong
                // The group's name is shown only when a user-group record exists for this group
                // and account; it falls back from name to initialName to the unnamed-group label.
                val name = if (dbManager.getSettingDao().getUserGroupBean(uidOrGid, uid) != null) {
                    val groupBean = dbManager.getMessageDao().getGroupById(uidOrGid)
                    if (groupBean.name.isNullOrEmpty().not()) {
                        groupBean.name
                    } else if (groupBean.initialName.isNullOrEmpty().not()) {
                        groupBean.initialName
                    } else {
                        context.getString(R.string.str_unnamed_group)
                    }
                } else {
                    getString(R.string.not_in_group)
                }
                title = "[$index] " + arrayOf(getString(R.string.str_group), name).joinToString("：")
            }
            // Authority is 1-based, so authority 1 picks element 0 of array_udisk_permissions.
            // Expiry is in seconds, so 1700000000 becomes 1700000000000 ms before formatting, and
            // 0 shows the no-limit text.
            val content = String.format(
                "%s: %s，%s: %s",
                getString(R.string.str_permission),
                resources.getStringArray(R.array.array_udisk_permissions)[authority - 1],
                getString(R.string.str_expiration_time),
                if (expireTime == 0L) {
                    getString(R.string.str_no_limit)
                } else {
                    DateUtils.formatDate(expireTime * 1000, "yyyy-MM-dd")
                }
            )
            holder
                .setViewText(R.id.text1, title)
                .setViewText(R.id.text2, content)
                .setViewImageResource(
                    R.id.iv_sel_icon,
                    if (selectedIndices.contains(index)) {
                        R.drawable.sel_icon
                    } else {
                        R.drawable.unsel_icon
                    }
                )
            // The click toggles by entry index, redraws only this row, and enables commit while
            // one or more entries are selected.
            holder.itemView.setOnClickListener {
                if (selectedIndices.contains(index)) {
                    selectedIndices.remove(index)
                } else {
                    selectedIndices.add(index)
                }
                notifyItemChanged(holder.absoluteAdapterPosition)
                binding.tvCommit.isEnabled = selectedIndices.size > 0
            }
        }
    }

    /**
     * A missing extra gives an empty list, which shows the empty tip and leaves nothing to select.
     */
    private val authorizedUsers by lazy {
        intent.getSerializableExtra("INTENT_KEY_AUTHORIZED_USER_MAP") as ArrayList<Any>? ?: ArrayList()
    }

    private val binding by lazy { ActivityUdiskDeleteAuthorizeBinding.inflate(layoutInflater) }
    private val adapter by lazy { AuthorizedUserAdapter() }
    /**
     * Compared with each user entry's id to find the signed-in account's own row.
     */
    private val currentUid by lazy { EvdenexIMApp.getInstance().accountOrDefault.uidLong }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        _setupViews()
        _loadAuthorizedUsers()
    }

    fun _loadAuthorizedUsers() {
        adapter.setItems(authorizedUsers)
    }

    fun _setupViews() {
        binding.navView.setOnNavListener {
            if (it == NavView.NavButton.LeftBtnIcon) {
                finish()
            }
        }
        // With no animator, notifyItemChanged redraws a toggled row without a change animation.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = adapter
        // Evaluated once at setup; the list is not changed afterwards.
        binding.tvEmptyTips.visibility = if (authorizedUsers.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.tvCommit.isEnabled = false
        binding.tvCommit.setOnClickListener {
            // Selecting every entry is reported as the single index 0
            if (adapter.selectedIndices.size == adapter.itemCount) {
                // The test is a count match: three rows with three picked indices send [0] instead
                // of those three indices.
                adapter.selectedIndices.clear()
                adapter.selectedIndices += 0
            }
            val intent = Intent()
            // The ArrayList<Int> is passed as a Serializable extra.
            intent.putExtra("INTENT_KEY_UDISK_DELETE_AUTHORIZED_USER_INDEX_LIST", adapter.selectedIndices)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        /**
         * Puts the entries under the same extra key that authorizedUsers reads.
         */
        fun createIntent(
            activity: Activity,
            authorizedUser: ArrayList<out Any>
        ): Intent {
            val intent = Intent(activity, UDiskDeleteAuthorizeActivity::class.java)
            intent.putExtra("INTENT_KEY_AUTHORIZED_USER_MAP", authorizedUser)
            return intent
        }
    }
}
