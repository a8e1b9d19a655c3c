/*
 * Receives the date chosen in the expiration picker and passes it to the list view in seconds
 * while showing it as a date in the permission dialog.
 */
package com.solrerel.voice.module.speaker.chat.view;

import com.solrerel.voice.databinding.DialogItemUdiskSetPermissionsBinding;
import com.solrerel.voice.view.DateTimePickerDialog;

import unnamed.DateUtils;

class ExpirationPickListener implements DateTimePickerDialog.OnDateSelectListener {
    final ChatTrans2FriendListView outer;
    final DialogItemUdiskSetPermissionsBinding permissionBinding;

    ExpirationPickListener(ChatTrans2FriendListView outer, DialogItemUdiskSetPermissionsBinding permissionBinding) {
        this.outer = outer;
        this.permissionBinding = permissionBinding;
    }

    @Override
    public void onDateSelected(long selectTimeL) {
        // The picker gives milliseconds; the list view stores seconds.
        outer.setPermissionExpireTime(selectTimeL / 1000);
        permissionBinding.ikvExpirationTime.setValue(DateUtils.format(selectTimeL, "yyyy-MM-dd"));
    }

    @Override
    public void cancel() {

    }
}
