/*
 * Draws a thin horizontal bar made of a grey track and a fill whose length is currentCount /
 * maxCount of the width. Up to a quarter the fill is solid red, or transparent at zero. Above that
 * it becomes a left-to-right gradient over the first three or four palette colors. Call
 * setMaxCount before setCurrentCount: the latter clamps to the current maximum and redraws, while
 * setMaxCount alone does not redraw.
 */
package com.solrerel.voice.module.power.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {

    public Paint paint;
    public float maxCount;
    public float currentCount;
    /**
     * Static, so setColor replaces the palette for every ProgressBar at once; onDraw copies up to
     * its first four entries.
     */
    public static int[] colors = new int[]{Color.RED, Color.rgb(255, 127, 0), Color.rgb(0, 178, 0), Color.rgb(0, 123, 255)};
    public int width, height;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Rounds half away from zero: 6 dp at density 2.75 is 16.5 + 0.5, giving 17 px, and -6 dp
     * gives -17.
     */
    public final int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    public final void init(Context context) {
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xC3, 0xC3, 0xC3));
        RectF bgRectF = new RectF(2, 2, width - 2, height - 2);
        canvas.drawRect(bgRectF, paint);
        // Fill fraction: 30 of 100 gives 0.3, so on a view 200 px wide the fill runs from x 3 to
        // 197 × 0.3 ≈ 59.
        float radio = currentCount / maxCount;
        RectF rectF = new RectF(3, 3, (width - 3) * radio, height - 3);
        // At 0.25 or below a single color is used: red for any nonzero fraction, and transparent
        // at exactly zero so only the grey track shows.
        if (radio <= 0.25) {
            if (radio != 0) {
                paint.setColor(colors[0]);
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
        } else {
            // Above 0.25 the gradient takes red, orange and green up to 0.5, and adds blue beyond
            // that.
            int count = 4;
            if (radio <= 0.5) {
                count = 3;
            }
            int[] colorArr = new int[count];
            System.arraycopy(colors, 0, colorArr, 0, count);
            float[] position = new float[count];
            int reColorTime = 4;
            if (count == 2) {
                reColorTime = 5;
                position[0] = (float) (1.0 / reColorTime);
                float offset = position[0]; // 0.2
                position[1] = 1.0f - offset;
            } else if (count == 4) {
                reColorTime = 4;
                position[0] = 1.0f / 50;
                position[1] = (float) (1.0 / reColorTime);
                position[2] = 0.4f;
                position[3] = 1.0f;
            } else {
                float offset = 0;
                position[0] = offset;
                position[1] = maxCount / reColorTime / currentCount;
                position[2] = 1 - offset * 2;
            }
            position[count - 1] = 1.0f;
            // The gradient spans only from the left edge to the end of the fill, so its colors
            // stretch over the filled part rather than the whole track.
            LinearGradient linearGradient = new LinearGradient(3, 3, (width - 3) * radio,
                    height - 3, colorArr, null, Shader.TileMode.MIRROR);
            paint.setShader(linearGradient);
        }
        canvas.drawRect(rectF, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the offered size under EXACTLY or AT_MOST and 0 when UNSPECIFIED. Height
        // takes the offered size only under EXACTLY, otherwise 6 dp, so wrap_content gives a 6 dp
        // bar. Both are kept for onDraw.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = dpToPx(6);
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    public void setColor(int[] color) {
        colors = color;
    }

    /**
     * Values above maxCount are cut to it: with a maximum of 100, 150 is stored as 100. Values
     * below zero are stored as given.
     */
    public void setCurrentCount(float currentCount) {
        if (currentCount > maxCount) {
            currentCount = maxCount;
        }
        this.currentCount = currentCount;
        invalidate();
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }
}
