/*
 * Inflates a fixed tab layout into itself and turns a chosen subset of its child views into a
 * single-selection tab bar. setTabs must run before setCurrentItem or any click, because it builds
 * tabViews, shows the chosen views and attaches the click handlers. currentIndex is a position in
 * that array. On a click, the optional listener decides whether the switch happens; the selected
 * state then moves, and all labels get one of two color sets depending on whether the new tab is
 * the Tab_tfcard view.
 */
package com.solrerel.voice.module.soundbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;

import java.util.List;

/**
 * 音响主界面的蓝牙、音乐、调频、录音的切换器
 */

public class SoundboxMainTabView extends LinearLayout {

    public final Context context;
    /**
     * A position in tabViews, not a view id; it starts at 0 and is kept across later setTabs
     * calls.
     */
    public int currentIndex = 0;
    public View[] tabViews;
    public OnTabChangeListener listener;

    public SoundboxMainTabView(Context context) {
        super(context);
        this.context = context;
        inflateTabLayout();
    }

    public SoundboxMainTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateTabLayout();
    }

    public SoundboxMainTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateTabLayout();
    }

    public final void inflateTabLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_soundbox_main_tab,this,true);
    }

    public void setTabs(List<Integer> tabsId) {
        if (tabsId == null || tabsId.isEmpty()) {
            return;
        }
        // The order of tabsId sets each tab's index, and every id must name a view in the inflated
        // layout.
        tabViews = new View[tabsId.size()];
        for(int i = 0; i < tabsId.size(); i++) {
            View v = findViewById(tabsId.get(i));
            v.setVisibility(VISIBLE);
            tabViews[i] = v;
        }
        // The initial label colors follow the first tab in the list.
        if (tabViews[0].getId() == R.id.Tab_tfcard) {
            setTabTextColor(R.color.main_tab_txt_2);
        } else {
            setTabTextColor(R.color.main_tab_txt);
        }
        int id = 0;
        for (final View view : tabViews) {
            // Each handler captures its own index, so a click always refers to that tab's position
            // in the list.
            final int tabIndex = id++;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, every click switches tabs; with one, a false return leaves
                    // selection and colors unchanged. The first argument is always true.
                    if (listener != null ? listener.onTabSelected(true, tabIndex) : true) {
                        if (tabViews[tabIndex].getId() == R.id.Tab_tfcard) {
                            setTabTextColor(R.color.main_tab_txt_2);
                        } else {
                            setTabTextColor(R.color.main_tab_txt);
                        }
                        // Deselecting the old tab before selecting the new one keeps a single tab
                        // selected; clicking the current tab leaves it selected.
                        tabViews[currentIndex].setSelected(false);
                        tabViews[tabIndex].setSelected(true);
                        currentIndex = tabIndex;
                    }
                }
            });
        }
        // Marks the starting tab; because currentIndex keeps its earlier value, it must be within
        // the new list's size.
        tabViews[currentIndex].setSelected(true);
    }

    public void setCurrentItem(final int item) {
        // Asking for the current index does nothing. item must be within tabViews, and the
        // listener is not consulted here.
        if (item != currentIndex) {
            if (tabViews[item].getId() == R.id.Tab_tfcard) {
                setTabTextColor(R.color.main_tab_txt_2);
            } else {
                setTabTextColor(R.color.main_tab_txt);
            }
            tabViews[currentIndex].setSelected(false);
            tabViews[item].setSelected(true);
            currentIndex = item;
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The resource is loaded as a ColorStateList, and all four labels are recolored together
     * whichever tabs are shown.
     */
    public void setTabTextColor(@ColorRes int resId) {
        TextView bluetooth = findViewById(R.id.tv_bluetooth);
        TextView music = findViewById(R.id.tv_music);
        TextView amfm = findViewById(R.id.tv_fm);
        TextView record = findViewById(R.id.tv_record);
        bluetooth.setTextColor(ContextCompat.getColorStateList(context,resId));
        music.setTextColor(ContextCompat.getColorStateList(context,resId));
        amfm.setTextColor(ContextCompat.getColorStateList(context,resId));
        record.setTextColor(ContextCompat.getColorStateList(context,resId));
    }

    public interface OnTabChangeListener {
        /**
         * Returning true lets the clicked tab become selected.
         */
        boolean onTabSelected(boolean canSelect, int tabIndex);
    }

}
