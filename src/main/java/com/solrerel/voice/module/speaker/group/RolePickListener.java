/*
 * Handles the role menu for the join dialog. A pick stores the role code, shows the role name and
 * turns the OK button on, while cancel only closes the menu.
 */
package com.solrerel.voice.module.speaker.group;

import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.databinding.DialogIsoAlertFullScreenBinding;
import com.solrerel.voice.popwin.ListBottomPushMenu;

import kotlin.jvm.internal.Ref;

public final class RolePickListener implements ListBottomPushMenu.BottomPushMenuListener {

    /**
     * The same IntRef that the OK handler reads. Position 1 stores 3, so any pick clears the OK
     * guard of at least 2.
     */
    public final Ref.IntRef holder;
    public final TextView roleText;
    public final String[] roles;
    public final DialogIsoAlertFullScreenBinding overlayBinding;
    public final JoinGroupActivity activity;
    /**
     * A color resource id taken from the theme. It is turned into a color with ContextCompat only
     * when a role is picked.
     */
    public final int colorRes;
    public final ListBottomPushMenu menu;

    public RolePickListener(Ref.IntRef holder,
                            TextView roleText,
                            String[] roles,
                            DialogIsoAlertFullScreenBinding overlayBinding,
                            JoinGroupActivity activity,
                            int colorRes,
                            ListBottomPushMenu menu) {
        this.holder = holder;
        this.roleText = roleText;
        this.roles = roles;
        this.overlayBinding = overlayBinding;
        this.activity = activity;
        this.colorRes = colorRes;
        this.menu = menu;
    }

    @Override
    public void onItemClick(int position) {
        // 将选中的索引 +2 写回 holder.element
        holder.element = position + 2;

        // 更新 UI
        roleText.setText(roles[position]);
        roleText.setTextColor(Color.BLACK);
        overlayBinding.btnOk.setTextColor(
                ContextCompat.getColor(activity.context, colorRes)
        );
        // Enabling happens here and nowhere else, so OK stays unusable until a role is chosen.
        overlayBinding.btnOk.setEnabled(true);
        // 关闭菜单
        menu.dismiss();
    }

    @Override
    public void onCancel() {
        // Cancelling leaves holder, the text and the OK state unchanged.
        menu.dismiss();
    }
}
