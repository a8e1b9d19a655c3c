/*
 * Wraps a ViewPager2 in a FrameLayout so callers drive it through a few forwarding setters. The
 * constructor builds the pager full size, turns off overscroll on its inner RecyclerView and
 * attaches it as child 0. The page-change callback is kept in a field so onDetachedFromWindow can
 * unregister it, and setCurrentItem never animates.
 */
package com.solrerel.voice.module.speaker.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

// 相当于一个ViewPager2的代理类
public class ViewPagerSlide extends FrameLayout {
    public final ViewPager2 viewPager;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    public ViewPagerSlide(Context context) {
        this(context, null);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(lp);
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; if that child
        // is anything else, overscroll is left as it was.
        View view = viewPager.getChildAt(0);
        // 设置滚动模式
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setOverScrollMode(OVER_SCROLL_NEVER);
        }
        // attachViewToParent adds the pager without requesting a layout, unlike addView.
        this.attachViewToParent(viewPager, 0, lp);
    }

    public void setPageChangeCallback(ViewPager2.OnPageChangeCallback pageChangeCallback) {
        // Only the latest callback is kept in the field, and that is the one onDetachedFromWindow
        // unregisters.
        this.pageChangeCallback = pageChangeCallback;
        this.viewPager.registerOnPageChangeCallback(this.pageChangeCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.pageChangeCallback != null) {
            this.viewPager.unregisterOnPageChangeCallback(this.pageChangeCallback);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.viewPager.setAdapter(adapter);
    }

    public void setCanScroll(boolean userInputEnabled) {
        this.viewPager.setUserInputEnabled(userInputEnabled);
    }

    public void setCurrentItem(int item) {
        // Passing false skips the smooth-scroll animation, so the pager jumps straight to the
        // page.
        this.viewPager.setCurrentItem(item, false);
    }

    public void setOffscreenPageLimit(int limit) {
        this.viewPager.setOffscreenPageLimit(limit);
    }
}
