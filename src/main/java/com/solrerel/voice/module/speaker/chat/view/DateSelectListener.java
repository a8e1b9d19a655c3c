/*
 * Receives the date chosen in the U-disk permission expiry picker and stores it as seconds in the
 * owning ChatTrans2GroupListView through setExpireTime. It also shows the date in the expiration
 * field as year-month-day.
 */
package com.solrerel.voice.module.speaker.chat.view;

import com.solrerel.voice.databinding.DialogItemUdiskSetPermissionsBinding;
import com.solrerel.voice.view.DateTimePickerDialog;

import unnamed.DateUtils;

public class DateSelectListener implements DateTimePickerDialog.OnDateSelectListener {

    private final ChatTrans2GroupListView chatView;
    private final DialogItemUdiskSetPermissionsBinding permissionBinding;

    public DateSelectListener(ChatTrans2GroupListView chatView, DialogItemUdiskSetPermissionsBinding permissionBinding) {
        this.chatView = chatView;
        this.permissionBinding = permissionBinding;
    }

    @Override
    public void onDateSelected(long selectDate) {
        // Milliseconds become seconds, e.g. 86400000 becomes 86400.
        chatView.setExpireTime(selectDate / 1000L);
        permissionBinding.ikvExpirationTime.setValue(DateUtils.format(selectDate, "yyyy-MM-dd"));
    }

    @Override
    public void cancel() {}
}
