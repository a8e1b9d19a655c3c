package net.evdenex.imui.msglist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.evdenex.imui.msglist.R;

/**
 * A text view on a rounded, filled background (the date label of the message rows).
 */
public class RoundTextView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        background.setColor(a.getColor(R.styleable.RoundTextView_backgroundColor, Color.TRANSPARENT));
        background.setCornerRadius(a.getDimensionPixelSize(R.styleable.RoundTextView_cornerRadius, 0));
        a.recycle();
        setBackground(background);
    }

    public void setBgCornerRadius(int radius) {
        background.setCornerRadius(radius);
        invalidate();
    }

    public void setBgColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
