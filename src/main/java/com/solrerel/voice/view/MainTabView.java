package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrerel.voice.R;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainTabView extends LinearLayout {

    public final Context context;

    public TextView intercomUnreadCount;
    public ImageView unreadPoint;

    public int currentItem = 0;

    public View[] tabs;

    public LinearLayout deviceTab;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    public void hideBadge(int index) {
            if (index == 1) {
                intercomUnreadCount.setVisibility(View.GONE);
            } else if (index == 2) {
                unreadPoint.setVisibility(View.GONE);
            }
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_main_tab, this, true);
        intercomUnreadCount = findViewById(R.id.tv_intercom_unread_count);
        unreadPoint = findViewById(R.id.ImageView_point2);
        deviceTab = findViewById(R.id.Tab_device);
    }

    public void setTabIds(List<Integer> ids) {
        tabs = new View[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            View view = findViewById(ids.get(i));
            tabs[i] = view;
            if (ids.get(i) != R.id.Tab_device) {
                view.setVisibility(View.VISIBLE);
            }
        }
        int tabIndex = 0;
        for (View tab : tabs) {
            int finalTabIndex = tabIndex;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean shouldContinue = true;
                    if (onTabChangeListener != null) {
                        shouldContinue = onTabChangeListener.onTabSelect(true, finalTabIndex);
                    }
                    if (shouldContinue) {
                        tabs[currentItem].setSelected(false);
                        tabs[finalTabIndex].setSelected(true);
                        currentItem = finalTabIndex;
                    }
                }
            });
            tabIndex++;
        }

        tabs[currentItem].setSelected(true);
    }


    public interface OnTabChangeListener {
        /**
         * 切换item
         *
         * @param fromUser 是否由用户自行点击切换
         * @param index    切换的index
         * @return true放行，false拦截
         */
        boolean onTabSelect(boolean fromUser, int index);
    }

    public OnTabChangeListener onTabChangeListener;


    public int getCurrentItem() {
        return currentItem;
    }

    public void setDeviceTabVisible(boolean showDevice) {
        if (showDevice) {
            deviceTab.setVisibility(View.VISIBLE);
        } else {
            deviceTab.setVisibility(View.GONE);
        }
    }

    public void showBadge(int index) {
            if (index == 1) {
                intercomUnreadCount.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                unreadPoint.setVisibility(View.VISIBLE);
            }
    }

    public void setCurrentItem(int currentItem) {
        if (currentItem == this.currentItem) {
            return;
        }
        this.tabs[this.currentItem].setSelected(false);
        this.tabs[currentItem].setSelected(true);
        this.currentItem = currentItem;
    }

    public void setIntercomUnreadCount(int count) {
        if (count > 0) {
            intercomUnreadCount.setText(String.valueOf(count));
            intercomUnreadCount.setVisibility(View.VISIBLE);
        } else {
            intercomUnreadCount.setVisibility(View.GONE);
        }
        ShortcutBadger.applyCount(context, count);
    }


    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }
}
