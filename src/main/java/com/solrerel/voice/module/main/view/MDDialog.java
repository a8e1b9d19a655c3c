/*
 * Shows a modal dialog built from the layout_mddialog resource, with an optional title bar, a
 * content area and a two-button row, all driven by one Params object. Builder fills Params and
 * build() hands that same object to a new dialog; onCreate then sets the content view, runs
 * initViews (which calls fillContent) and sizes the window in setupWindow. The content area holds
 * a custom view, an inflated layout, or a generated list of text rows split by dividers. Every
 * click is routed through onClick using integer view tags: -1 for positive, -2 for negative, and
 * the row index for list rows. The shape helpers build rounded, pressed-state backgrounds so rows
 * and the container match the dialog corners.
 */
package com.solrerel.voice.module.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerel.voice.R;

public class MDDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setParams runs; initViews substitutes a default Params if it is still null, so
     * setupWindow can read it afterwards.
     */
    public Params params;// dialog参数
    /**
     * Assigned in initViews, and fillContent adds every generated or custom child to it, so
     * fillContent must not run before initViews.
     */
    public LinearLayout contentLayout;// 内容布局

    public MDDialog(Context context) {
        // Uses the app's R.style.dialog theme for the window.
        super(context, R.style.dialog);
    }

    public static class Builder {

        /**
         * The params field initializer runs before this body even though it is declared below, so
         * params is never null here.
         */
        public Builder(Context context) {
            params.context = context;
        }

        /**
         * The dialog keeps a reference to this Builder's Params rather than a copy, so setters
         * called after build() but before the dialog is first shown still take effect.
         */
        public MDDialog build() {
            MDDialog dialog = new MDDialog(params.context);
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.setParams(params);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            // Clears any custom view because fillContent checks customView before layoutRes;
            // without this an earlier custom view would win.
            params.customView = null;
            params.layoutRes = layoutRes;
            return this;
        }

        /**
         * The listener is called once by fillContent with the first content child, not on a tap.
         */
        public Builder setItemClickListener(OnItemClickListener listener) {
            params.itemClickListener = listener;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonClickListener(View.OnClickListener listener) {
            params.negativeListener = listener;
            return this;
        }

        public Builder setShowNegative(boolean showNegative) {
            params.showNegative = showNegative;
            return this;
        }

        public Builder setShowPositive(boolean showPositive) {
            params.showPositive = showPositive;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            params.showTitle = showTitle;
            return this;
        }
         /**
          * Shared with every dialog this Builder builds.
          */
         public final Params params = new Params();
    }

    /**
     * dialog参数
     */
    public static class Params {

        public Params() { }
        public Context context; // 上下文
        /**
         * When false, both the back key and outside taps leave the dialog open.
         */
        public boolean cancelable = false; // 是否可以取消
        public boolean showTitle = true; // 是否显示标题
        public boolean showButtons = true; // 是否显示底部按钮
        public boolean showNegative = true; // 是否显示Negative按钮
        public boolean showPositive = true; // 是否显示Positive按钮
        public boolean clickable = true; // 列表项是否可点击
        public boolean dismissOnClick = false; // 点击后是否隐藏dialog
        public Drawable icon; // 图标
        public CharSequence title; // 标题
        public CharSequence positiveText; // 右侧按钮文字
        public CharSequence negativeText; // 左侧按钮文字
        public View.OnClickListener positiveListener; // 右侧按钮点击事件
        public View.OnClickListener negativeListener; // 左侧按钮点击事件
        public DialogInterface.OnCancelListener cancelListener; // 取消事件监听器
        public DialogInterface.OnDismissListener dismissListener; // 隐藏事件监听器
        public View customView; // 自定义视图
        public int layoutRes; // 自定义视图资源
        public CharSequence[] items; // 项列表
        public OnItemClickListener itemClickListener; // 项点击事件
        /**
         * Fraction of the screen width in pixels; setupWindow may reduce it further to maxWidth.
         */
        public float widthPercent = 0.9f; // dialog宽度百分比
        /**
         * 0 means no cap.
         */
        public int maxWidth = 0; // 最大宽度(dp)
        /**
         * Also used as the corner radius for the first and last list rows where they meet the
         * dialog edge.
         */
        public int cornerRadius = 20; // 圆角半径(dp)
        public int dividerMargin = 12; // 分割线左右边距(dp)
        public int titleColor = 0xff2ca99f; // 标题颜色
        /**
         * ARGB with alpha 0xaa, so item text is partly transparent.
         */
        public int itemTextColor = 0xaa111111; // 项文字颜色
        public int dividerColor = 0x44999999; // 分割线颜色
        public int itemPaddingH = 16; // 项左右内边距(dp)
        public int minItemHeight = 56; // 最小项目高度(dp)
        /**
         * Passed to TextView.setTextSize(float), which reads it as sp.
         */
        public int textSize = 18; // 文字大小

        // No item callback is ever stored, so this always yields null
        public static ItemCallback getItemCallback(Params params) {
            return null;
        }
        // No button callbacks are ever stored, so these always yield null
        public static ButtonCallback getNegativeCallback(Params params) {return null;}
        public static ButtonCallback getPositiveCallback(Params params) {return null;}
    }

    /**
     * 将dp转化为px
     */
    public final int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 20 dp at density 1.5 gives 30.5, which becomes
        // 30, and at density 2.75 gives 55.5, which becomes 55.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 创建圆角Drawable
     */
    public final Drawable createRoundDrawable(Context context, int dp, int fillColor) {
        float radius = dp2px(context, dp);
        // RoundRectShape takes eight values, an x/y radius pair per corner, clockwise from
        // top-left; all eight equal means every corner is rounded.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius,
                radius};
        return createShapeDrawable(radii, fillColor);
    }

    /**
     * 创建Drawable
     */
    public final Drawable createShapeDrawable(float[] radii, int fillColor) {
        // Null inset and inner radii give a solid rounded rectangle with no hole.
        RoundRectShape r = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(fillColor);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    /**
     * 创建底部圆角Drawable
     */
    public final Drawable createBottomRoundDrawable(Context context, int dp, int fillColor) {
        float radius = dp2px(context, dp);
        // The first four values are zero, so the top-left and top-right corners stay square and
        // only the bottom corners are rounded.
        float[] radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        return createShapeDrawable(radii, fillColor);
    }

    /**
     * 创建顶部圆角Drawable
     */
    public final Drawable createTopRoundDrawable(Context context, int dp, int fillColor) {
        float radius = dp2px(context, dp);
        // Rounds only the top-left and top-right corners; the bottom pair is zero.
        float[] radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        return createShapeDrawable(radii, fillColor);
    }

    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public final int getScreenWidth(Context context) {
        WindowManager currentWindowMgr = (WindowManager) context.getSystemService
                (Context.WINDOW_SERVICE);
        // Width in pixels of the default display, used by setupWindow for the percentage width.
        return currentWindowMgr.getDefaultDisplay().getWidth();
    }

    /**
     * 根据按压状态创建Drawable
     */
    public final Drawable createRoundStateDrawable(Context context, int dp, int pressedColor, int
            normalColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable takes the first state that matches, and the empty set matches
        // everything, so the pressed entry must be added before the default.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                createRoundDrawable(context, dp, pressedColor));
        stateListDrawable.addState(new int[]{}, createRoundDrawable(context, dp, normalColor));
        return stateListDrawable;
    }

    /**
     * 创建底部圆角Drawable
     */
    public final Drawable createBottomStateDrawable(Context context, int dp, int pressedColor, int
            normalColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                createBottomRoundDrawable(context, dp, pressedColor));
        stateListDrawable.addState(new int[]{}, createBottomRoundDrawable(context, dp, normalColor));
        return stateListDrawable;
    }

    /**
     * 创建顶部圆角Drawable
     */
    public final Drawable createTopStateDrawable(Context context, int dp, int pressedColor, int
            normalColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                createTopRoundDrawable(context, dp, pressedColor));
        stateListDrawable.addState(new int[]{}, createTopRoundDrawable(context, dp, normalColor));
        return stateListDrawable;
    }

    /**
     * 初始化dialog内容视图
     */
    public final void initViews() {
        LinearLayout containerLayout = null;
        RelativeLayout titleLayout;
        ImageView iconImage;
        TextView titleText;
        RelativeLayout buttonsLayout;
        Button yesButton;
        Button noButton;
        containerLayout = findViewById(R.id.ll_container);
        titleLayout = findViewById(R.id.rl_title);
        iconImage = findViewById(R.id.iv_title);
        titleText = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.ll_content);
        buttonsLayout = findViewById(R.id.rl_buttons);
        yesButton = findViewById(R.id.btn_yes);
        noButton = findViewById(R.id.btn_no);
        if(params == null){
            params = new Params();
        }
        // Views start visible from the layout; each flag only hides, so turning a flag back to
        // true needs no code here.
        if (!params.showTitle) {
            titleLayout.setVisibility(View.GONE);
        }
        if (!params.showButtons) {
            buttonsLayout.setVisibility(View.GONE);
        }
        if (!params.showNegative) {
            noButton.setVisibility(View.GONE);
        }
        if (!params.showPositive) {
            yesButton.setVisibility(View.GONE);
            // With the positive button gone, the negative button is pinned to the right edge so it
            // takes the slot the positive one held.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noButton
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (params.icon != null) {
            iconImage.setImageDrawable(params.icon);
            iconImage.setVisibility(View.VISIBLE);
            // Padding is cleared only when an icon is shown, so the layout's default title padding
            // stays when there is no icon.
            titleText.setPadding(0, 0, 0, 0);
        }
        titleText.setText(params.title);
        titleText.setTextColor(params.titleColor);
        // Tags -1 and -2 cannot clash with list rows, whose tags start at 0; onClick tells the
        // buttons apart by these values.
        yesButton.setTag(-1);
        yesButton.setOnClickListener(this);
        // An empty or null text keeps the button's label from the layout.
        if (!TextUtils.isEmpty(params.positiveText)) {
            yesButton.setText(params.positiveText);
        }

        noButton.setTag(-2);
        noButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(params.negativeText)) {
            noButton.setText(params.negativeText);
        }
        // White fill, rounded by cornerRadius dp, so the whole container shows rounded corners.
        containerLayout.setBackgroundDrawable(createRoundDrawable(getContext(),
                params.cornerRadius, Color.WHITE));
        // Radius 0 gives a plain rectangle that only shows a grey highlight while pressed.
        noButton.setBackgroundDrawable(createRoundStateDrawable(getContext(), 0, 0xdddddddd,
                Color.TRANSPARENT));
        fillContent();
    }

    /**
     * 填充dialog内容
     */
    public final void fillContent() {
        // Items take precedence; a custom view or layout is used only when the item list is null
        // or empty.
        if (params.items == null || params.items.length == 0) {
            if (params.customView != null) {
                contentLayout.addView(params.customView);
            } else if (params.layoutRes != 0) {
                LayoutInflater.from(getContext()).inflate(params.layoutRes, contentLayout);
            }
            // Gives the caller the inflated or custom root view once, right after it is attached;
            // nothing happens if the content is still empty.
            if(params.itemClickListener!=null&&contentLayout.getChildCount()!=0){
                params.itemClickListener.onItemClick(contentLayout.getChildAt(0));
            }
            return;
        }
        int paddingH = dp2px(getContext(), params.itemPaddingH);
        // Converted once outside the loop because every row uses the same pixel values.
        int MIN_ITEM_HEIGHT = dp2px(getContext(), params.minItemHeight);
        for (int i = 0; i < params.items.length; i++) {
            TextView itemText = new TextView(getContext());
            itemText.setText(params.items[i]);
            itemText.setTextSize(params.textSize);
            itemText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemText.setLayoutParams(layoutParams);
            itemText.setOnClickListener(this);
            itemText.setClickable(params.clickable);
            itemText.setTextColor(params.itemTextColor);
            // The row index is the tag, so onClick sends taps on rows to its index >= 0 branch.
            itemText.setTag(i);
            itemText.setMinHeight(MIN_ITEM_HEIGHT);

            // Only rows that touch the dialog edge get rounded corners, with no title or buttons
            // between them and the edge.
            int titleCorner = params.cornerRadius;
            // A lone row touches the top edge when the title is hidden and the bottom edge when
            // the buttons are hidden; with both shown it stays square, and with both hidden all
            // four corners are rounded.
            if (params.items.length == 1) {
                if (params.showTitle && params.showButtons) {
                    itemText.setBackgroundDrawable(createRoundStateDrawable(getContext(), 0, 0xdddddddd,
                            Color.TRANSPARENT));
                } else if (params.showTitle && !params.showButtons) {
                    itemText.setBackgroundDrawable(createBottomStateDrawable(getContext(), titleCorner, 0xdddddddd,
                            Color.TRANSPARENT));
                } else if (!params.showTitle && params.showButtons) {
                    itemText.setBackgroundDrawable(createTopStateDrawable(getContext(), titleCorner, 0xdddddddd,
                            Color.TRANSPARENT));
                } else {
                    itemText.setBackgroundDrawable(createRoundStateDrawable(getContext(), titleCorner, 0xdddddddd,
                            Color.TRANSPARENT));
                }
            } else {
                // With several rows, only the first can touch the top and only the last the
                // bottom: for three rows with the title shown and buttons hidden, rows 0 and 1 are
                // square and row 2 is rounded at the bottom.
                if (i == 0) {
                    if (params.showTitle) {
                        itemText.setBackgroundDrawable(createRoundStateDrawable(getContext(), 0, 0xdddddddd,
                                Color.TRANSPARENT));
                    } else {
                        itemText.setBackgroundDrawable(createTopStateDrawable(getContext(), titleCorner, 0xdddddddd,
                                Color.TRANSPARENT));
                    }
                } else if (i == (params.items.length - 1)) {
                    if (params.showButtons) {
                        itemText.setBackgroundDrawable(createRoundStateDrawable(getContext(), 0, 0xdddddddd,
                                Color.TRANSPARENT));
                    } else {
                        itemText.setBackgroundDrawable(createBottomStateDrawable(getContext(), titleCorner, 0xdddddddd,
                                Color.TRANSPARENT));
                    }
                } else {
                    itemText.setBackgroundDrawable(createRoundStateDrawable(getContext(), 0, 0xdddddddd,
                            Color.TRANSPARENT));
                }
            }

            itemText.setPadding(paddingH, 0, paddingH, 0);
            contentLayout.addView(itemText);
            // Dividers sit between rows only, so n items add n-1 dividers and contentLayout ends
            // up with 2n-1 children; child indices therefore differ from item indices.
            if (i != (params.items.length - 1)) {
                View line = new View(getContext());
                line.setBackgroundColor(params.dividerColor);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lineParams.setMargins(dp2px(getContext(), params.dividerMargin), 0, dp2px
                        (getContext(), params.dividerMargin), 0);
                line.setLayoutParams(lineParams);
                contentLayout.addView(line);
            }
        }
    }

    /**
     * 设置dialog参数
     */
    public final void setParams(Params params) {
        this.params = params;
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an Integer tag are ignored.
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int index = (Integer) tag;
        if (index == -1) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(v);
            }
            Params.getPositiveCallback(params);
            // dismissOnClick defaults to false, so the dialog stays open after a button tap unless
            // that flag is set or the listener dismisses it.
            if (params.dismissOnClick) {
                dismiss();
            }
        } else if (index == -2) {
            if (params.negativeListener != null) {
                params.negativeListener.onClick(v);
            }
            Params.getNegativeCallback(params);
            if (params.dismissOnClick) {
                dismiss();
            }
        } else if (index >= 0) {
            Params.getItemCallback(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView because it looks up views by id in this layout.
        setContentView(R.layout.layout_mddialog);
        initViews();
        setupWindow();
    }

    public final void setupWindow() {
        Window window = getWindow();
        // Clears the decor padding so the width set below is the dialog's visible width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: 0.9 times a 1080 px screen gives 972 px; with maxWidth 320 dp at density 3 (960
        // px), the width is capped at 960.
        lp.width = (int) (params.widthPercent * getScreenWidth(getContext()));
        if (params.maxWidth != 0 && lp.width > dp2px(getContext(), params.maxWidth)) {
            lp.width = dp2px(getContext(), params.maxWidth);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Outside taps never cancel, even when cancelable is true; the back key still follows
        // setCancelable.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Receives the first child of the content area once, when it is filled.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface ButtonCallback {
    }

    public interface ItemCallback {
    }

}
