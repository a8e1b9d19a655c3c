package com.solrerel.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centred alert in the iOS style: title, message (or a custom view), then a row of a negative and
 * a positive button. The setters return this so calls chain; nothing is built until showDialog().
 * A button click runs its listener and then dismisses the dialog, unless the button was set with
 * autoDismiss false.
 */
public class DialogIOSAlert {

    private final Context context;
    private Dialog dialog;
    private CharSequence title;
    private CharSequence message;
    private int messageGravity = Gravity.CENTER;
    private int titleGravity = Gravity.CENTER;
    private MovementMethod movementMethod;
    private View customView;
    private boolean cancelable = true;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private boolean positiveAutoDismiss = true;
    private int titleColor = Color.BLACK;
    private int messageColor = 0xFF333333;
    private int negativeColor = 0xFF8A8A8A;
    private int positiveColor = 0xFF1E88E5;
    private int style;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public DialogIOSAlert(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public DialogIOSAlert setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogIOSAlert setTitleGravity(int gravity) {
        this.titleGravity = gravity;
        return this;
    }

    public DialogIOSAlert setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public DialogIOSAlert setMessageText(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogIOSAlert setMsgColor(int color) {
        this.messageColor = color;
        return this;
    }

    public DialogIOSAlert setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public DialogIOSAlert setMessageMovementMethod(MovementMethod method) {
        this.movementMethod = method;
        return this;
    }

    /** A view shown in place of the message. */
    public DialogIOSAlert setCustomContentView(View view) {
        this.customView = view;
        return this;
    }

    public DialogIOSAlert setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
        return this;
    }

    public DialogIOSAlert setStyle(int style) {
        this.style = style;
        return this;
    }

    public DialogIOSAlert setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogIOSAlert setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButtonAutoDismiss(text, true, listener);
    }

    public DialogIOSAlert setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /** With autoDismiss false the listener decides when the dialog closes (dismiss()). */
    public DialogIOSAlert setPositiveButtonAutoDismiss(String text, boolean autoDismiss, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveAutoDismiss = autoDismiss;
        this.positiveListener = listener;
        return this;
    }

    public DialogIOSAlert setPositiveButtonTextColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public DialogIOSAlert setNegativeButtonTextColor(int color) {
        this.negativeColor = color;
        return this;
    }

    public DialogIOSAlert setButtonTextColor(int color) {
        this.positiveColor = color;
        this.negativeColor = color;
        return this;
    }

    public DialogIOSAlert setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DialogIOSAlert setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Window getWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public DialogIOSAlert showDialog() {
        if (dialog == null) dialog = build();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private Dialog build() {
        Dialog d = style != 0 ? new Dialog(context, style) : new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        root.setBackground(bg);

        if (!TextUtils.isEmpty(title)) {
            TextView tv = new TextView(context);
            tv.setText(title);
            tv.setTextColor(titleColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(titleGravity);
            tv.setPadding(dp(16), dp(18), dp(16), dp(4));
            root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) ((ViewGroup) customView.getParent()).removeView(customView);
            FrameLayout holder = new FrameLayout(context);
            holder.setPadding(dp(12), dp(8), dp(12), dp(8));
            holder.addView(customView);
            root.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (!TextUtils.isEmpty(message)) {
            TextView tv = new TextView(context);
            tv.setText(message);
            tv.setTextColor(messageColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setGravity(messageGravity);
            tv.setPadding(dp(18), dp(10), dp(18), dp(16));
            if (movementMethod != null) tv.setMovementMethod(movementMethod);
            root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (negativeText != null) {
            buttons.addView(button(negativeText, negativeColor, v -> {
                if (negativeListener != null) negativeListener.onClick(v);
                dismiss();
            }), new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        if (negativeText != null && positiveText != null) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFDDDDDD);
            buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (positiveText != null || positiveListener != null) {
            buttons.addView(button(positiveText != null ? positiveText : context.getString(android.R.string.ok), positiveColor, v -> {
                if (positiveListener != null) positiveListener.onClick(v);
                if (positiveAutoDismiss) dismiss();
            }), new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        d.setContentView(root);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        if (onCancelListener != null) d.setOnCancelListener(onCancelListener);
        if (onDismissListener != null) d.setOnDismissListener(onDismissListener);
        if (d.getWindow() != null) d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return d;
    }

    private TextView button(String text, int color, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(listener);
        return tv;
    }
}
