package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The selected item sits in the middle, larger and darker; a drag
 * moves the wheel and, on release, it settles on the nearest item and tells the listener. With
 * loop on, the items repeat around the wheel.
 */
public class DatePickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private boolean canScroll = true;
    private boolean loop = true;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) data.addAll(items);
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        offset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setSelected(String text) {
        setSelected(data.indexOf(text));
    }

    /** The selected item, or "" when there are none. */
    public String getValue() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float item = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int n = data.size();
        for (int i = -3; i <= 3; i++) {
            int index = selected + i;
            if (loop) index = ((index % n) + n) % n;
            else if (index < 0 || index >= n) continue;
            float y = cy + i * item + offset;
            float scale = Math.max(0f, 1f - Math.abs(y - cy) / (getHeight() / 2f + 1));
            paint.setTextSize(item * (0.35f + 0.2f * scale));
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || data.isEmpty()) return super.onTouchEvent(event);
        float item = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > item / 2) {
                    if (!move(-1)) { offset = Math.min(offset, item / 2); break; }
                    offset -= item;
                }
                while (offset < -item / 2) {
                    if (!move(1)) { offset = Math.max(offset, -item / 2); break; }
                    offset += item;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) listener.onSelect(getValue());
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean move(int step) {
        int next = selected + step;
        int n = data.size();
        if (loop) {
            selected = ((next % n) + n) % n;
            return true;
        }
        if (next < 0 || next >= n) return false;
        selected = next;
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
