/*
 * Shows log lines in a RecyclerView: each entry of the public logs list becomes one TextView row,
 * coloured by a numeric level prefix. Callers fill logs directly and must notify the adapter of
 * changes for the view to refresh.
 */
package com.solrerel.voice.network;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class LogcatAdapter extends RecyclerView.Adapter<LogcatAdapter.LogcatViewHolder> {

    public final Context context;
    /**
     * Raw Strings in "<level>&<text>" form. This list is the adapter's only data source, so the
     * item count and binding both read it by position.
     */
    public final List logs = new ArrayList();

    public LogcatAdapter(Context context) {

        this.context = context;
    }

    @Override
    public LogcatAdapter.LogcatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_logcat, parent, false);
        return new LogcatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogcatAdapter.LogcatViewHolder holder, int position) {
        // Each entry is "<level>&<text>"; the level picks the text colour
        String input = (String) this.logs.get(position);
        // The limit of 2 keeps any further '&' in the text, so "102&a&b" shows "a&b" in blue. Each
        // entry must contain '&' after an integer level for binding to succeed.
        String[] strs = input.split("&", 2);
        holder.textView.setText(strs[1]);

        // Levels not listed, such as 0 or 2, fall through to white.
        switch (Integer.parseInt(strs[0])){
            case 1:
                holder.textView.setTextColor(Color.GREEN);
                break;
            case -1:
                holder.textView.setTextColor(Color.parseColor("#910A0A"));
                break;
            case 101:
                holder.textView.setTextColor(Color.DKGRAY);
                break;
            case 102:
                holder.textView.setTextColor(Color.BLUE);
                break;
            case 103:
                holder.textView.setTextColor(Color.parseColor("#00FF00"));
                break;
            case 104:
                holder.textView.setTextColor(Color.parseColor("#7bFF00"));
                break;
            case 105:
                holder.textView.setTextColor(Color.parseColor("#7F0000"));
                break;
            case 106:
                holder.textView.setTextColor(Color.parseColor("#00FFFF"));
                break;
            case 107:
                holder.textView.setTextColor(Color.parseColor("#FFFF00"));
               break;
                default:
                holder.textView.setTextColor(Color.WHITE);
        }
    }


    //相当于 ListView#getCount 数量
    @Override
    public int getItemCount() {
        return logs.size();
    }

    public static class LogcatViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        /**
         * Looks the TextView up once per row, so rebinding reuses it.
         */
        public LogcatViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_log);
        }
    }



}
