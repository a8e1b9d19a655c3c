/*
 * A navigation bar view that inflates its own layout, reads appearance options from XML attributes
 * into public fields, and then applies them once to the child views. Construction runs inflate,
 * then readAttributes when attributes exist, then applyViewState; each step depends on the one
 * before it. applyViewState also finds the child views, stores them, and registers this view as
 * their click handler. onClick turns each click into a NavButton value for the single NavListener.
 * The public setters and getters change or expose those children after construction.
 */
package com.solrerel.voice.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.util.AppUtils;

import unnamed.DisplayUtils;
import unnamed.Styleable;

public class NavView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives one callback per click on a registered child, identified only by the NavButton
     * value.
     */
    public interface NavListener {
        void onNavButtonClick(NavButton button);
    }
    /**
     * INVISIBLE keeps the tip's layout space, so nearby views do not shift when it toggles.
     */
    public void setUnreadTipVisible(boolean visible) {
        unreadTip.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public View getMenuBtn() {
        return menuBtn;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public ImageView getRightIcon2() {
        return rightIcon2;
    }

    public TextView getSmallTitle() {
        return smallTitle;
    }

    public TextView getTitle() {
        return title;
    }

    public View getUnreadTip() {
        return unreadTip;
    }

    public enum NavButton {
        LeftBtnIcon, RightBtnIcon, RightBtnTxt, RightBtnIcon2, LeftTxtBtn;
        /**
         * Returns a new array on every call, in declaration order, so callers can change it
         * freely.
         */
        public static NavButton[] buttons() {
            return new NavButton[] {LeftBtnIcon, RightBtnIcon, RightBtnTxt, RightBtnIcon2, LeftTxtBtn};
        }
    }

    /**
     * May be null; onClick checks it before every callback, so clicks are ignored until
     * setOnNavListener is called.
     */
    public NavListener listener;

    /**
     * This true default only takes effect when the view is built without attributes;
     * readAttributes replaces it with false whenever the attribute is absent.
     */
    public boolean showLeftIcon = true;
    public boolean showRightIcon = false;
    public boolean showRightIcon2 = false;
    public boolean showStatusBar = false;

    /**
     * The fields from here to backgroundRes are read once and applied only in applyViewState, so
     * changing them later has no visible effect unless applyViewState runs again.
     */
    public String titleText;
    public float titleSize;
    public int titleColor;

    public String rightTxtValue;
    public float rightTxtSize;
    public int rightIconRes;
    public int rightIcon2Res;

    public int rightIcon2Padding, rightIconPadding, leftIconPadding;

    public int leftIconRes;
    public int backgroundRes;

    /**
     * Assigned in applyViewState, which every constructor calls, so these are set once
     * construction finishes.
     */
    public View menuBtn;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView rightIcon2;
    public ImageView leftSmallIcon;
    public TextView title;
    public TextView smallTitle;
    public TextView leftTxt;
    public TextView rightTxt;

    public View unreadTip;

    public ImageView rightSmallIcon;

    /**
     * Used to inflate the layout and read attributes, and cast to Activity to reach the window
     * when it is one.
     */
    public final Context context;

    public NavView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public NavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    /**
     * The layout must be inflated first because applyViewState looks up its children. Without
     * attributes, the fields keep their Java defaults: title size and color 0, background resource
     * 0 (which clears the background) and icon padding 0.
     */
    public final void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_nav, this, true);

        if (attrs != null) {
            readAttributes(attrs);
        }

        applyViewState();

    }

    public final void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.NavView);
        // A boolean attribute that is absent reads as false, so declaring the view in XML hides
        // the left icon unless the attribute is set.
        showLeftIcon = ta.getBoolean(3, false);
        showRightIcon = ta.getBoolean(4, false);
        showRightIcon2 = ta.getBoolean(5, false);
        titleText = ta.getString(15);
        titleSize = ta.getDimension(17, DisplayUtils.sp2px(context, 18f));
        titleColor = ta.getColor(16, Color.WHITE);
        // The fallback is the field's current value, 0 at this point, and applyViewState treats 0
        // as "keep the layout's drawable".
        leftIconRes = ta.getResourceId(7, leftIconRes);
        rightIconRes = ta.getResourceId(10, rightIconRes);
        rightIcon2Res = ta.getResourceId(11, rightIcon2Res);

        rightTxtValue = ta.getString(12);
        rightTxtSize = ta.getDimension(13, DisplayUtils.sp2px(context, 14f));
        backgroundRes = ta.getResourceId(0, R.drawable.tool_bar_bg);
        showStatusBar = ta.getBoolean(14, false);

        leftIconPadding = ta.getDimensionPixelSize(6, DisplayUtils.dp2px(context, 12f));
        rightIconPadding = ta.getDimensionPixelSize(8, DisplayUtils.dp2px(context, 12f));
        rightIcon2Padding = ta.getDimensionPixelSize(9, DisplayUtils.dp2px(context, 12f));

        // The TypedArray must not be read after this call, so every attribute is read above it.
        ta.recycle();
    }

    /**
     * Status bar spacer handling has four cases. In full-screen layout it stays hidden and the
     * window is set to lay out behind the status bar. In deferred mode a later check decides.
     * Otherwise showStatusBar alone decides.
     */
    public final void applyViewState() {
        View statusBarView = findViewById(R.id.v_status_bar);
        if (AppUtils.isLayoutFullScreen()) {
            statusBarView.setVisibility(GONE);
            if (context instanceof Activity) {
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if(AppUtils.isStatusBarCheckDeferred()) {
            // The spacer stays GONE if the context is not an Activity or if the posted check finds
            // no visible status bar.
            statusBarView.setVisibility(GONE);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                View decorView = activity.getWindow().getDecorView();
                // insets are only known once the decor view is laid out
                decorView.post(() -> applyStatusBarVisibility(decorView, activity, statusBarView));
            }
        } else if(showStatusBar) {
            // The spacer is still shown when the context is not an Activity, just without
            // fitStatusBarView adjusting it.
            if(context instanceof Activity) {
                AppUtils.fitStatusBarView((Activity) context, statusBarView);
            }
            statusBarView.setVisibility(VISIBLE);
        } else {
            statusBarView.setVisibility(GONE);
        }

        setBackgroundResource(backgroundRes);

        menuBtn = findViewById(R.id.ll_menus);
        leftTxt = (TextView) findViewById(R.id.Nav_left_txt);
        leftIcon = (ImageView) findViewById(R.id.Nav_left_icon);

        title = (TextView) findViewById(R.id.Nav_title_txt);
        smallTitle = (TextView) findViewById(R.id.tv_title_small);

        rightTxt = (TextView) findViewById(R.id.Nav_right_txt);
        rightIcon = (ImageView) findViewById(R.id.Nav_right_icon);
        rightIcon2 = (ImageView) findViewById(R.id.Nav_right2_icon);

        leftSmallIcon = findViewById(R.id.iv_left_small_icon);
        rightSmallIcon = findViewById(R.id.iv_right_small_icon);
        unreadTip = findViewById(R.id.v_unread_tip);

        // leftIcon is not registered itself; clicks on the menuBtn container are what report
        // LeftBtnIcon.
        menuBtn.setOnClickListener(this);
        rightTxt.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightIcon2.setOnClickListener(this);
        leftTxt.setOnClickListener(this);

        // The title's maximum width is the screen width minus 180 dp (converted by dp2px). For
        // example, if dp2px returns 540 on a 1080-pixel-wide screen, the title is capped at 540
        // pixels.
        int screenWidth = DisplayUtils.getScreenWidth(context);
        title.setMaxWidth(screenWidth - DisplayUtils.dp2px(context, 180.0F));

        title.setText(titleText);
        // Setting the paint size directly takes pixels, which matches the pixel value getDimension
        // produced.
        title.getPaint().setTextSize(titleSize);
        title.setTextColor(titleColor);

        if (showLeftIcon) {
            leftIcon.setVisibility(VISIBLE);
        } else {
            leftIcon.setVisibility(GONE);
        }

        // A resource id of 0 leaves the layout's own drawable in place, while padding is applied
        // whatever the value.
        if (leftIconRes != 0) {
            leftIcon.setImageResource(leftIconRes);
        }
        leftIcon.setPaddingRelative(leftIconPadding, leftIconPadding, leftIconPadding, leftIconPadding);

        if (showRightIcon) {
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
        }

        if (rightIconRes != 0) {
            rightIcon.setImageResource(rightIconRes);
        }
        rightIcon.setPaddingRelative(rightIconPadding, rightIconPadding, rightIconPadding, rightIconPadding);

        if (showRightIcon2) {
            rightIcon2.setVisibility(VISIBLE);
        } else {
            rightIcon2.setVisibility(GONE);
        }

        if (rightIcon2Res != 0) {
            rightIcon2.setImageResource(rightIcon2Res);
        }
        rightIcon2.setPaddingRelative(rightIcon2Padding, rightIcon2Padding, rightIcon2Padding, rightIcon2Padding);

        // Right text appears only when a string was supplied; a null value hides it, and its size
        // is applied only in the shown case.
        if (rightTxtValue != null) {
            rightTxt.setText(rightTxtValue);
            rightTxt.setVisibility(VISIBLE);
            rightTxt.getPaint().setTextSize(rightTxtSize);
        } else {
            rightTxt.setVisibility(GONE);
        }
    }

    /**
     * Runs from the decor view's posted task. The spacer is made visible only when insets exist,
     * the status bar is reported visible and showStatusBar is true. Otherwise it stays GONE.
     */
    public final void applyStatusBarVisibility(View decorView, Activity activity, View statusBarView) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        if (insets == null) return;

        boolean isStatusBarVisible = insets.isVisible(WindowInsetsCompat.Type.statusBars());
        if (isStatusBarVisible && showStatusBar) {
            AppUtils.fitStatusBarView(activity, statusBarView);
            statusBarView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked view's id to a NavButton. The menu container reports LeftBtnIcon, and
        // views with other ids produce no callback.
        int id = view.getId();
        if (id == R.id.ll_menus) {
           if(listener != null) {
               listener.onNavButtonClick(NavButton.LeftBtnIcon);
           }

        } else if (id == R.id.Nav_right_txt) {
            if(listener != null) {
                listener.onNavButtonClick(NavButton.RightBtnTxt);
            }

        } else if (id == R.id.Nav_right_icon) {
            if(listener != null) {
                listener.onNavButtonClick(NavButton.RightBtnIcon);
            }

        } else if (id == R.id.Nav_right2_icon) {
            if(listener != null) {
                listener.onNavButtonClick(NavButton.RightBtnIcon2);
            }

        } else if (id == R.id.Nav_left_txt) {
            if (listener != null) {
                listener.onNavButtonClick(NavButton.LeftTxtBtn);
            }
        }
    }

    /**
     * Unlike setRightIcon, this also makes the icon visible.
     */
    public void setLeftIcon(int drawableId) {
        leftIcon.setImageResource(drawableId);
        leftIcon.setVisibility(VISIBLE);
    }

    /**
     * The int is used as a color value for the tint, not as a resource id.
     */
    public void setLeftIconColor(int id) {
        leftIcon.setImageTintList(ColorStateList.valueOf(id));
    }

    public void setLeftSmallIconGone(boolean isGone) {
        if(isGone) {
            leftSmallIcon.setVisibility(GONE);
        } else {
            leftSmallIcon.setVisibility(VISIBLE);
        }
    }

    public void setLeftSmallIconResource(int drawableId) {
        leftSmallIcon.setImageResource(drawableId);
    }

    /**
     * The int is a string resource id, and the text is made visible.
     */
    public void setLeftTxt(int text) {
        leftTxt.setText(text);
        leftTxt.setVisibility(VISIBLE);
    }

    public void setLeftTxtColor(int color) {
        leftTxt.setTextColor(color);
    }

    public void setNavTitle(String text) {
        title.setText(text);
    }

    public void setNavTitleColor(int textId) {
        title.setTextColor(textId);
    }

    public void setOnNavListener(NavListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the image, so a hidden right icon also needs setShowRightIcon(true).
     */
    public void setRightIcon(int resid) {
        rightIcon.setImageResource(resid);
    }

    public void setRightSmallIconResource(int resid) { rightSmallIcon.setImageResource(resid);}

    public void setRightSmallIconVisible(boolean visible) {
        if(visible) {
            rightSmallIcon.setVisibility(VISIBLE);
        } else {
            rightSmallIcon.setVisibility(GONE);
        }
    }

    /**
     * Unlike setRightTxt(int), this leaves visibility unchanged, so text hidden by a null
     * attribute stays hidden.
     */
    public void setRightTxt(String text) {
        rightTxt.setText(text);
    }

    public void setRightTxtBtnEnable(boolean enable) {
        rightTxt.setEnabled(enable);
    }

    public void setRightTxtColor(int id) {
        rightTxt.setTextColor(id);
    }

    public void setShowLeftTxt(boolean isShow) {
        int state = GONE;
        if (isShow) {
            state = VISIBLE;
        }
        leftTxt.setVisibility(state);
    }

    public void setShowRightIcon(boolean isShow) {
        int state = GONE;
        if (isShow) {
            state = VISIBLE;
        }
        rightIcon.setVisibility(state);
    }

    public void setShowRightTxt(boolean isShow) {
        int state = GONE;
        if (isShow) {
            state = VISIBLE;
        }
        rightTxt.setVisibility(state);
    }

    public void setSmallTitle(int textId) {
        smallTitle.setText(textId);
    }

    public void setSmallTitleColor(int color) {
        smallTitle.setTextColor(color);
    }

    public void setNavTitle(int textId) {
        title.setText(textId);
    }

    /**
     * Takes a string resource id and also shows the text.
     */
    public void setRightTxt(int textId) {
        rightTxt.setText(textId);
        rightTxt.setVisibility(VISIBLE);
    }
}
