/*
 * Stands in for the ISwitch toggle view of the com.alex.alexswitch UI library (not served by the
 * registry): a plain View that draws a track and a thumb, flips on click and tells its listener.
 */
package com.alex.alexswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ISwitch extends View {

    /** Told when a click opens or closes the switch. */
    public interface b {
        void open();

        void close();
    }

    private boolean isOpen;
    private int openColor = Color.parseColor("#4CAF50");
    private int closeColor = Color.parseColor("#BDBDBD");
    private int buttonColor = Color.WHITE;
    private b listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            isOpen = !isOpen;
            invalidate();
            if (listener != null) {
                if (isOpen) {
                    listener.open();
                } else {
                    listener.close();
                }
            }
        });
    }

    public void setOnISwitchOnClickListener(b listener) {
        this.listener = listener;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
        invalidate();
    }

    public int getOpenColor() {
        return openColor;
    }

    public void setOpenColor(int color) {
        openColor = color;
        invalidate();
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(isOpen ? openColor : closeColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(isEnabled() ? buttonColor : Color.LTGRAY);
        canvas.drawCircle(isOpen ? w - r : r, r, r - h / 10f, paint);
    }
}
