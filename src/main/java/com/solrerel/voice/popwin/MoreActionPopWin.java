/*
 * Shows a small popup menu with four action buttons and dims the hosting activity's window. The
 * constructor sizes the popup to its content, makes it focusable and dismissible by an outside
 * tap, and sets the window to half opacity; the dismiss listener restores full opacity. Every
 * button routes to onClick, which calls the matching listener method and then dismisses, so each
 * choice closes the menu. The context must be an Activity, because setWindowAlpha casts it to
 * reach the window attributes.
 */
package com.solrerel.voice.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solrerel.voice.R;

/**
 * 创建群组、加入群组、添加好友、扫一扫的弹出菜单
 */
public class MoreActionPopWin extends PopupWindow implements View.OnClickListener {
    public final Context context;
    public MoreActionListener listener;

    public MoreActionPopWin(final Context context) {
        super(context);
        this.context = context;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with setFocusable, this lets a tap outside the popup or the back key dismiss
        // it; the transparent background drawable below is set alongside for the same purpose.
        setOutsideTouchable(true);
        setFocusable(true);
        // The dim is applied when the popup is constructed, not when it is shown, and is undone
        // only by the dismiss listener below.
        setWindowAlpha(0.5f);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = LayoutInflater.from(context).inflate(R.layout.win_more_action, null, false);
        // Measuring with unspecified specs gives the content its natural size, so its measured
        // width and height are available before the popup is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(contentView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        bindClickListeners();
    }

    /**
     * Hides one view by id; any exception, such as a null from an id not in the content view, is
     * swallowed, so an unknown id has no effect.
     */
    public void hideView(int viewId) {
        try {
            getContentView().findViewById(viewId).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Final because the constructor calls it; all four buttons share this instance as their click
     * handler.
     */
    public final void bindClickListeners() {
        getContentView().findViewById(R.id.Btn_create_group).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_join_group).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_add_friend).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_scan).setOnClickListener(this);
    }

    public void setWindowAlpha(float alpha) {
        // Throws ClassCastException if the context is not an Activity.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_create_group:
                if (listener != null) {
                    listener.onCreateGroup();
                }
                break;
            case R.id.Btn_join_group:
                if (listener != null) {
                    listener.onJoinGroup();
                }
                break;
            case R.id.Btn_add_friend:
                if (listener != null) {
                    listener.onAddFriend();
                }
                break;
            case R.id.Btn_scan:
                if (listener != null) {
                    listener.onScan();
                }
                break;
        }
        // Runs after the switch whether or not a listener is set, which also triggers the alpha
        // reset to 1.
        dismiss();
    }

    public void setOnMoreActionListener(MoreActionListener listener) {
        this.listener = listener;
    }

    public interface MoreActionListener {
        void onCreateGroup();

        void onJoinGroup();

        void onAddFriend();

        void onScan();
    }
}
