/*
 * Stores the date picked in the trajectory query popup into the LongRef it shares with that
 * popup's search button, shows the date as yyyy-MM-dd in the start-date field, and enables search
 * for a positive time; cancel does nothing.
 */
package com.solrerel.voice.module.speaker.chat;

import android.view.View;

import com.solrerel.voice.databinding.PopupItemFindChatRecordBinding;
import com.solrerel.voice.view.DateTimePickerDialog;

import unnamed.DateUtils;
import kotlin.jvm.internal.Ref;

public final class DatePickerListener implements DateTimePickerDialog.OnDateSelectListener {
    public final Ref.LongRef selectedTime;
    public final PopupItemFindChatRecordBinding binding;

    public DatePickerListener(Ref.LongRef selectedTime, PopupItemFindChatRecordBinding binding) {
        this.selectedTime = selectedTime;
        this.binding = binding;
    }

    @Override
    public void onDateSelected(long time) {
        this.selectedTime.element = time;

        this.binding.tvStartDate.setText(
                DateUtils.format(time, "yyyy-MM-dd")
        );

        View btnSearch = this.binding.btnSearch;
        // The LongRef starts at 0, so search stays disabled until a positive time has been stored.
        btnSearch.setEnabled(this.selectedTime.element > 0);
    }

    @Override
    public void cancel() {
    }
}
