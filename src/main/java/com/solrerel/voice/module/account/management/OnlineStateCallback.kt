/*
 * Updates one user's state after a successful request and redraws only that row, ignoring the
 * response body.
 */
package com.solrerel.voice.module.account.management

import android.content.Context
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.net.base.DefaultNetCallback

/**
 * 网络请求成功后更新用户状态并刷新对应列表项的回调类。
 */
class OnlineStateCallback(
    private val bean: UserBean,
    private val state: Boolean,
    private val adapter: UserListAdapter, // 需要 adapter 来刷新列表
    private val position: Int, // 需要 position 来精确刷新
    context: Context?
) : DefaultNetCallback(context, true) {

    override fun onBusinessResult(bizCode: Int, url: String?, tag: String?, reqTime: Long, data: String?) {
        // A true state stores 2 and a false state stores 1, and onlineState is reset to 0 either
        // way.
        bean.state = if (state) 2 else 1
        bean.onlineState = 0
        adapter.notifyItemChanged(position)
    }
}
