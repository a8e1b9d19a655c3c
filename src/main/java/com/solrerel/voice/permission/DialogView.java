/*
 * Wraps the view inflated from the content_dialog layout in a FrameLayout and holds the window
 * manager, window layout parameters and showing flag that callers set through its setters.
 */
package com.solrerel.voice.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solrerel.voice.R;

public class DialogView extends FrameLayout {

    /**
     * 当前View是否正在执行锚定操作
     */
    private boolean isAnchoring = false;
    /**
     * 当前View是否正在显示
     */
    private boolean isShowing = false;
    /**
     * 窗口管理器
     */
    private WindowManager windowManager = null;
    /**
     * 布局参数
     */
    private WindowManager.LayoutParams mParams = null;

    public DialogView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The window manager is fetched once, at construction, from the context's window system
        // service.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflating with a null parent ignores the layout root's own layout attributes, so addView
        // then gives the content the FrameLayout's default parameters.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.content_dialog, null);
        addView(contentView);
    }

    // 设置布局参数
    public void setParams(WindowManager.LayoutParams params) {
        // Only stored; nothing in this class applies these parameters to a window.
        mParams = params;
    }

    /**
     * 设置View显示状态
     */
    public void setIsShowing(boolean isShowing) {
        // The flag is recorded as given; this class does not add or remove itself from a window
        // when it changes.
        this.isShowing = isShowing;
    }

    private ContentViewOperator mContentViewOperator;

    private void setContentViewOperator(ContentViewOperator contentViewOperator) {
        mContentViewOperator = contentViewOperator;
    }

    /**
     * Reports the view that received the click together with the clicked view.
     */
    interface OnMultiClickListener {
        void onClick(View view, View clickView);
    }

    /**
     * Receives the inflated content view so a caller can configure its children.
     */
    public interface ContentViewOperator {
        void operate(View contentView);
    }

    /**
     * Reports the position of a clicked item.
     */
    interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
