package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan overlay over a camera preview: a centred square frame (70% of the shorter side) with
 * the area outside it dimmed. frameRect is that square in view coordinates, null before layout.
 */
public class ViewfinderView extends View {

    private final Paint mask = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect frameRect;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x80000000);
        border.setColor(0xFF1E88E5);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public Rect getFrameRect() {
        return frameRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = (int) (Math.min(w, h) * 0.7f);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        frameRect = new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameRect == null) return;
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frameRect.top, mask);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, mask);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, mask);
        canvas.drawRect(0, frameRect.bottom, w, h, mask);
        canvas.drawRect(frameRect, border);
    }
}
