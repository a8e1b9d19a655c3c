package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The placeholder of an empty list: an image above a line of text, centred. */
public class EmptyView extends LinearLayout {

    private final ImageView image;
    private final TextView tip;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        tip = new TextView(context);
        tip.setTextColor(0xFF999999);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTip(CharSequence text) {
        tip.setText(text);
    }

    public void setTip(int resId) {
        tip.setText(resId);
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }
}
