/*
 * Draws integer samples as a line graph across the view's width, over a dashed horizontal baseline
 * at the vertical middle. Paints, path and a corner effect are built lazily on first access, and
 * the constructor styles the paints. onMeasure sets the width, the drawable height, the top
 * padding and the step between points. setData stores samples, widens the value range and
 * recomputes the step, then requests a redraw. Until data is set, onDraw draws a flat line along
 * the baseline.
 */
package com.solrerel.voice.module.soundbox.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;

import kotlin.LazyKt;
import kotlin.Lazy;

@StabilityInferred(parameters = 0)
public final class CurveView extends View {
    /**
     * Null until setData runs; onDraw treats null as having no curve.
     */
    public int[] data;
    /**
     * Number of points plotted; 10 until setData replaces it with the array length.
     */
    public int pointCount = 10;
    /**
     * The bounds start at -8 and 8 and setData only pushes them outward, so the divisor in onDraw
     * is always at least 16.
     */
    public float minValue = -8f;
    public float maxValue = 8f;

    /**
     * Each Kotlin Lazy builds its object on the first getValue call, made through the private
     * getters below.
     */
    public final Lazy linePaint = LazyKt.lazy(() -> createLinePaint());
    public final Lazy cornerPathEffect = LazyKt.lazy(() -> createCornerPathEffect(this));
    public final Lazy path = LazyKt.lazy(() -> createPath());
    /**
     * Defaults used until onMeasure reports a positive width and height.
     */
    public float viewWidth = 300.0f;
    public float viewHeight = 300.0f;
    public final Lazy dashLinePaint = LazyKt.lazy(() -> createDashLinePaint());
    public int topPadding;
    /**
     * The first point sits at x 0 and the last at the right edge. For example, width 300 with 10
     * points gives a step of 300 / 9 ≈ 33.3.
     */
    public float xStep;

    public CurveView(Context context) {
        this(context, null);
    }

    public static final CornerPathEffect createCornerPathEffect(CurveView view) {
        return new CornerPathEffect(view.xStep / 2);
    }

    public static final Paint createDashLinePaint() {
        return new Paint();
    }

    private final CornerPathEffect getCornerPathEffect() {
        return (CornerPathEffect) this.cornerPathEffect.getValue();
    }

    private final Paint getDashLinePaint() {
        return (Paint) this.dashLinePaint.getValue();
    }

    private final Paint getLinePaint() {
        return (Paint) this.linePaint.getValue();
    }

    private final Path getPath() {
        return (Path) this.path.getValue();
    }

    public final void initPaints() {
        getDashLinePaint().setAntiAlias(true);
        getDashLinePaint().setColor(Color.LTGRAY);
        getDashLinePaint().setStyle(Paint.Style.STROKE);
        getDashLinePaint().setStrokeWidth(2.0f);
        // Dashes and gaps are 4 px each.
        getDashLinePaint().setPathEffect(new DashPathEffect(new float[]{4.0f, 4.0f}, 0.0f));
        getLinePaint().setAntiAlias(true);
        getLinePaint().setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        getLinePaint().setStyle(Paint.Style.STROKE);
        getLinePaint().setStrokeWidth(10.0f);
        getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        // This fixed corner is replaced by onMeasure and setData with half the step.
        getLinePaint().setPathEffect(new CornerPathEffect(30.0f));
    }

    public static final Paint createLinePaint() {
        return new Paint();
    }

    public static final Path createPath() {
        return new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits halfway down the drawable height, shifted by the top padding, which is
        // the middle of the area inside the padding.
        canvas.drawLine(0.0f, (this.viewHeight / 2) + this.topPadding, this.viewWidth, (this.viewHeight / 2) + this.topPadding, getDashLinePaint());
        if (this.data == null) {
            // Without data, a solid line along the baseline stands in for the curve.
            canvas.drawLine(0.0f, (this.viewHeight / 2) + this.topPadding, this.viewWidth, (this.viewHeight / 2) + this.topPadding, getLinePaint());
        } else {
            // Reset on every frame so points from earlier draws do not pile up.
            getPath().reset();
            for (int i = 0; i < this.pointCount; i++) {
                float x = this.xStep * i;
                // values above zero go up from the vertical middle, scaled by the value range
                float y = (this.viewHeight / 2) - ((this.data[i] / (this.maxValue - this.minValue)) * this.viewHeight) + this.topPadding;
                if (i == 0) {
                    getPath().moveTo(x, y);
                } else {
                    getPath().lineTo(x, y);
                }
            }
        }
        canvas.drawPath(getPath(), getLinePaint());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (defaultWidth > 0 && defaultHeight > 0) {
            this.viewWidth = defaultWidth;
            // The height excludes vertical padding, while the width still includes horizontal
            // padding.
            this.viewHeight = (defaultHeight - getPaddingTop()) - getPaddingBottom();
        }
        this.topPadding = getPaddingTop();
        // Recomputed on every measure pass from the current pointCount.
        this.xStep = this.viewWidth / (this.pointCount - 1);
        // Replaces the fixed 30 px corner set in initPaints with a corner effect sized to the
        // current step.
        getLinePaint().setPathEffect(createCornerPathEffect(this));
    }

    public final void setData(int[] values) {
        if (values == null) {
            return;
        }
        // Stored by reference, so later changes to the caller's array show up on the next draw.
        this.data = values;
        // The range only grows. A value of 12 raises maxValue to 12, and it stays there after
        // later calls with smaller values; a value of 5 leaves the default 8.
        for (int value : values) {
            float current = value;
            if (current < this.minValue) {
                this.minValue = current;
            }
            if (current > this.maxValue) {
                this.maxValue = current;
            }
        }
        int length = values.length;
        this.pointCount = length;
        // Uses the width last seen by onMeasure, which is 300 before the first measure.
        this.xStep = this.viewWidth / (length - 1);
        // Half the step as corner radius, matching what onMeasure sets.
        getLinePaint().setPathEffect(new CornerPathEffect(this.xStep / 2));
        invalidate();
    }

    public CurveView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both shorter constructors route here, so the paints are styled on every construction path.
     */
    public CurveView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaints();
    }
}
