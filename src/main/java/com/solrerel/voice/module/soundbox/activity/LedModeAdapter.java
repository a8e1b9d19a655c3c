/*
 * Lists LED mode names from a string array resource as RecyclerView rows and marks one of them as
 * selected. The mark is set in two ways. The owning LedSettingActivity calls setSelectedMode with
 * the 1-based mode the device reports. A row tap sends the new mode through the activity's channel
 * and moves the mark only if that send succeeds. The activity's shared LED value array supplies
 * the other three fields of each command.
 */
package com.solrerel.voice.module.soundbox.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.LViewHolder;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.LazyKt;
import kotlin.Lazy;

@SuppressLint({"NotifyDataSetChanged"})
public final class LedModeAdapter extends RecyclerView.Adapter<LViewHolder> {
    public final LedSettingActivity activity;
    public final Lazy itemsLazy;
    // Zero-based row that shows the mark; -1 means no row is marked until a mode is set.
    public int selectedIndex;

    public LedModeAdapter(LedSettingActivity activity) {
        this.activity = activity;
        // The names are read from resources on first use, not while the adapter is built.
        this.itemsLazy = LazyKt.lazy(() -> loadItems(activity));
        this.selectedIndex = -1;
    }

    public final List<String> getItems() {
        return (List)this.itemsLazy.getValue();
    }

    public int getItemCount() {
        return this.getItems().size();
    }

    public void onBindViewHolder(LViewHolder holder, final int position) {
        // Unchecked rows keep their space for the mark.
        holder.setViewText(R.id.text, getItems().get(position)).setViewVisibility(R.id.iv_checked, selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener((v) -> {
            onRowClick(this, position, activity, holder, v);
        });
    }

    public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return LViewHolder.get(activity.context, parent, R.layout.view_led_mode);
    }

    public final void setSelectedMode(final int mode) {
        // Mode is 1-based, so mode 3 marks row 2; a mode of 0 or one past the list size is ignored
        // and the old mark stays.
        if (mode >= 1 && mode <= this.getItems().size()) {
            this.selectedIndex = mode - 1;
            this.notifyDataSetChanged();
        }

    }

    public static final List loadItems(LedSettingActivity activity) {
        return ArraysKt.toMutableList(activity.getResources().getStringArray(R.array.led_mode_list));
    }

    public static final void onRowClick(LedModeAdapter adapter, int position, LedSettingActivity activity, LViewHolder holder, View v) {
        // Tapping the row that is already marked sends nothing.
        if (adapter.selectedIndex == position) {
            return;
        }

        // Only the mode byte changes, so tapping row 1 sends mode 2; if the send fails, the stored
        // mode and the mark stay as they were.
        if (activity.getChannel().sendRawCommand(220, (byte)activity.getLedValues()[0], (byte)(position + 1), (byte)activity.getLedValues()[2], (byte)activity.getLedValues()[3])) {
            activity.getLedValues()[1] = position + 1;
            adapter.selectedIndex = holder.getAbsoluteAdapterPosition();
            adapter.notifyDataSetChanged();
        }

    }
}
