/*
 * Lists fixed current values from 2500 down to 500 in steps of 100, each formatted with the str_mA
 * string and checked when it equals selectedPosition. The values are built once in the
 * constructor. getValues hands out the very list the adapter reads, so edits to it appear after
 * the next notify. Rows reuse the power_adapter_alarm layout and a ViewHolder tag.
 */
package com.solrerel.voice.module.power.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class DischargeLimitAdapter extends BaseAdapter {

    public Context context;
    public int selectedPosition = 0;
    public List values = null;
    public LayoutInflater inflater;

    public DischargeLimitAdapter(Context context) {
        this.context = context;
        values = new ArrayList();
        inflater = LayoutInflater.from(context);
        // i runs from 25 down to 5, giving 21 entries: position 0 is 2500 and position 20 is 500.
        for (int i = 25; i > 4; i--) {
            values.add(i * 100);
        }
        notifyDataSetChanged();
    }

    public List getValues() {
        return values;
    }

    /**
     * -1 becomes 0, so the first row (2500) is checked; other positions with no row are kept and
     * check nothing.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if(selectedPosition == -1) {
            selectedPosition = 0;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = (View)inflater.inflate(R.layout.power_adapter_alarm, parent, false);
            holder = new ViewHolder();
            holder.setCheckIcon((ImageView) convertView.findViewById(R.id.alarm_check));
            holder.setTextView((TextView) convertView.findViewById(R.id.alarm_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The Integer at the position fills the str_mA format; for example, position 3 passes
        // 2200.
        holder.getTextView().setText(context.getString(R.string.str_mA, values.get(position)));
        holder.getCheckIcon().setVisibility(View.GONE);
        if (selectedPosition == position) {
            holder.getCheckIcon().setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {

        private ImageView checkIcon;
        private TextView textView;
        
        public TextView getTextView() {
            return this.textView;
        }

        public ImageView getCheckIcon() {
            return this.checkIcon;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public void setCheckIcon(ImageView checkIcon) {
            this.checkIcon = checkIcon;
        }
        
    }

}
