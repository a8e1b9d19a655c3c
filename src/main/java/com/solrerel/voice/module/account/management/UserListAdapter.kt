package com.solrerel.voice.module.account.management

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solrerel.voice.R
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.view.DialogIOSAlert
import unnamed.AccountApi
import unnamed.JsonUtils

/**
 * The sub-accounts (Wi-Fi devices) bound to the logged-in user. A click opens the sub-account or
 * sets its device up, a long press offers the unbind, the row's more icon switches it on or off.
 * currentPosition is the row acted on last.
 */
class UserListAdapter(private val activity: AccountManagementActivity) : RecyclerView.Adapter<LViewHolder>() {
    private val data = ArrayList<UserBean>()
    private var currentPosition = -1

    fun getData(): List<UserBean> = data

    fun getCurrentPosition(): Int = currentPosition

    fun updateData(list: List<UserBean>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addData(user: UserBean) {
        data.add(user)
        notifyItemInserted(data.size - 1)
    }

    /** Replaces the row of the same uid, else appends the user. */
    fun upsertUser(user: UserBean) {
        val index = data.indexOfFirst { it.uid == user.uid }
        if (index < 0) {
            addData(user)
        } else {
            data[index] = user
            notifyItemChanged(index)
        }
    }

    fun removeAt(position: Int) {
        if (position in data.indices) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /** Asks before switching the sub-account on (state true, stored as 2) or off (1). */
    fun showToggleDialogFor(position: Int, bean: UserBean, state: Boolean) {
        DialogIOSAlert(activity)
            .setTitleText(bean.nickName)
            .setMessageText(activity.getString(if (state) R.string.str_sub_account_enable_confirm else R.string.str_sub_account_disable_confirm))
            .setNegativeButton(activity.getString(R.string.common_cancel), null as View.OnClickListener?)
            .setPositiveButton(activity.getString(R.string.common_confirm)) {
                // The setting is made with the sub-account's own token.
                AccountApi.getInstance().getSubAccountToken(bean.uid, object : com.solrerel.voice.net.base.DefaultNetCallback(activity, true) {
                    override fun onBusinessResult(code: Int, msg: String?, token: String?, sysTime: Long, result: String?) {
                        val subToken = JsonUtils.parseMap(result).getString("token")
                        AccountApi.getInstance().setOnlineSet(subToken, if (state) 2 else 1,
                            OnlineStateCallback(bean, state, this@UserListAdapter, position, activity))
                    }
                })
            }
            .showDialog()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
        return LViewHolder.get(activity, parent, R.layout.item_sub_account_user)
    }

    override fun onBindViewHolder(holder: LViewHolder, position: Int) {
        val bean = data[position]
        val enabled = bean.state == 2
        holder.setText(R.id.tv_name, bean.nickName)
            .setText(R.id.tv_uid, bean.uid.toString())
            .setText(R.id.tv_state, activity.getUidStatusMap()[bean.uid]
                ?: activity.getString(if (bean.onlineState == 1) R.string.str_online else R.string.str_offline))
        Glide.with(activity).load(bean.icon).placeholder(R.drawable.no_user).into(holder.getView(R.id.iv_avatar) as ImageView)
        holder.itemView.setOnClickListener {
            currentPosition = holder.bindingAdapterPosition
            activity.onUserAction(bean, 1)
        }
        holder.itemView.setOnLongClickListener {
            currentPosition = holder.bindingAdapterPosition
            activity.unbindUser(bean)
            true
        }
        holder.getView(R.id.iv_more).setOnClickListener {
            currentPosition = holder.bindingAdapterPosition
            val menu = ListBottomPushMenu(activity, listOf(bean.nickName,
                activity.getString(if (enabled) R.string.str_sub_account_disable else R.string.str_sub_account_enable)))
            menu.listener = MenuActionListener(menu, this, holder.bindingAdapterPosition, bean, !enabled)
            menu.show()
        }
    }

    override fun getItemCount(): Int = data.size
}
