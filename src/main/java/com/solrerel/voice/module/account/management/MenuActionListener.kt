/*
 * Handles a tap in a user row's bottom menu. It closes the menu and, for one item, asks the
 * adapter to show the toggle dialog with the position, user and state captured at construction.
 */
package com.solrerel.voice.module.account.management

import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.popwin.ListBottomPushMenu

// =====================================================================================
// 用户列表项菜单的点击监听器。
// =====================================================================================
class MenuActionListener(
    private val menu: ListBottomPushMenu,
    private val adapter: UserListAdapter,
    private val position: Int,
    private val bean: UserBean,
    private val state: Boolean
): ListBottomPushMenu.BottomPushMenuListener {
    override fun onItemClick(index: Int) {
        menu.dismiss()
        // Only index 1 acts, and every other index just closes the menu.
        if (index == 1) {
            adapter.showToggleDialogFor(position, bean, state)
        }
    }
    override fun onCancel() {
        // Do nothing
    }
}
