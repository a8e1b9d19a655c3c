/*
 * Backs a single-choice list of strings, each row showing its text unchanged and a check icon only
 * on selectedPosition. Rows are inflated from power_adapter_chargelimit and recycled through a
 * ViewHolder kept as the view's tag, so the two child lookups happen once per inflated row.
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

public class ChargeLimitAdapter extends BaseAdapter {
    
    public LayoutInflater inflater;
    public int selectedPosition = 0;
    /**
     * Filled by addItem without a notify; getView casts each entry to CharSequence, so only text
     * values belong here.
     */
    public List items = new ArrayList<>();
    
    public ChargeLimitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    public void addItem(String text) {
        items.add(text);
    }
    
    /**
     * Stores the position as given and redraws; an index with no row checks nothing.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * All rows share id 0.
     */
    public long getItemId(int positon) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = (View)inflater.inflate(R.layout.power_adapter_chargelimit, parent, false);
            holder = new ViewHolder();
            holder.setCheckIcon((ImageView) convertView.findViewById(R.id.alarm_check));
            holder.setTextView((TextView) convertView.findViewById(R.id.alarm_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getTextView().setText((CharSequence) items.get(position));
        // Hidden first so a recycled row does not keep the check from the position it showed
        // before.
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
