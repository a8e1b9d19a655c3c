/*
 * Draws a square ring progress indicator: a full background circle first, then a secondary arc and
 * a primary arc. Both arcs start at the top and sweep clockwise in proportion to their value over
 * maxProgress. The constructor reads XML attributes through the public setters, and each setter
 * only stores its field and invalidates. onDraw derives the centre and radius from the width,
 * relying on onMeasure having made the view square. Each paint getter reapplies the current tint
 * and stroke width before use.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.Styleable;

@StabilityInferred(parameters = 0)
public final class CircleProgressBar extends View {
	public int backgroundTint;
	public int progressTint;
	public int secondaryProgressTint;
	public float strokeWidth = 20f;
	public int maxProgress = 100;
	public int progress;
	public int secondaryProgress;

	/**
	 * Each paint is built on its first draw and copies the tint and stroke width current then.
	 * Later setters update the fields and call invalidate, and each draw copies the current tint
	 * and stroke width onto the paint that already exists.
	 */
	public final Lazy circlePaintLazy = LazyKt.lazy(() -> createCirclePaint(CircleProgressBar.this));
	public final Lazy progressPaintLazy = LazyKt.lazy(() -> createProgressPaint(CircleProgressBar.this));
	public final Lazy secondaryPaintLazy = LazyKt.lazy(() -> createSecondaryPaint(CircleProgressBar.this));

	/**
	 * STROKE style makes drawCircle and drawArc paint only an outline strokeWidth wide, so the
	 * circle comes out as a ring rather than a disc.
	 */
	public static final Paint createCirclePaint(CircleProgressBar bar) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bar.strokeWidth);
		paint.setColor(bar.backgroundTint);
		return paint;
	}

	private final Paint getCirclePaint() {
		Paint paint = (Paint) this.circlePaintLazy.getValue();
		paint.setColor(this.backgroundTint);
		paint.setStrokeWidth(this.strokeWidth);
		return paint;
	}

	private final Paint getProgressPaint() {
		Paint paint = (Paint) this.progressPaintLazy.getValue();
		paint.setColor(this.progressTint);
		paint.setStrokeWidth(this.strokeWidth);
		return paint;
	}

	private final Paint getSecondaryProgressPaint() {
		Paint paint = (Paint) this.secondaryPaintLazy.getValue();
		paint.setColor(this.secondaryProgressTint);
		paint.setStrokeWidth(this.strokeWidth);
		return paint;
	}

	public static final Paint createProgressPaint(CircleProgressBar bar) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bar.strokeWidth);
		paint.setColor(bar.progressTint);
		return paint;
	}

	public static final Paint createSecondaryPaint(CircleProgressBar bar) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bar.strokeWidth);
		paint.setColor(bar.secondaryProgressTint);
		return paint;
	}

	public final void drawBackgroundCircle(Canvas canvas, float center, float radius) {
		canvas.drawCircle(center, center, radius, this.getCirclePaint());
	}

	public final void drawProgressArc(Canvas canvas, float center, float radius) {
		// The sweep is progress * 360 / maxProgress; for example, progress 25 of 100 gives 90
		// degrees, a quarter ring. The start angle of -90 puts the arc's start at twelve o'clock.
		// A maxProgress of 0 makes the float division give Infinity or NaN.
		float sweepAngle = ((float) this.progress * 360.0F) / (float) this.maxProgress;
		// The oval is the bounding square of the circle, using center for both x and y because the
		// view is square.
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
		canvas.drawArc(oval, -90.0F, sweepAngle, false, this.getProgressPaint());
	}

	public final void drawSecondaryArc(Canvas canvas, float center, float radius) {
		float sweepAngle = ((float) this.secondaryProgress * 360.0F) / (float) this.maxProgress;
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
		canvas.drawArc(oval, -90.0F, sweepAngle, false, this.getSecondaryProgressPaint());
	}

	public final int getBackgroundTint() {
		return this.backgroundTint;
	}

	public final int getMaxProgress() {
		return this.maxProgress;
	}

	public final int getProgress() {
		return this.progress;
	}

	public final int getProgressTint() {
		return this.progressTint;
	}

	public final int getSecondaryProgress() {
		return this.secondaryProgress;
	}

	public final int getSecondaryProgressTint() {
		return this.secondaryProgressTint;
	}

	public final float getStrokeWidth() {
		return this.strokeWidth;
	}

	public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// Attributes are read by index into Styleable.CircleProgressBar: 0 background tint, 1 max,
		// 2 progress, 3 progress tint, 4 secondary progress, 5 secondary tint, 6 stroke width. The
		// defaults are light grey, 100, 0, blue, 0, dark grey and 20.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CircleProgressBar, defStyleAttr, 0);
		this.setBackgroundTint(typedArray.getColor(0, Color.LTGRAY));
		this.setProgressTint(typedArray.getColor(3, Color.BLUE));
		this.setSecondaryProgressTint(typedArray.getColor(5, Color.DKGRAY));
		// getDimension returns pixels, and the default of 20 is also taken as raw pixels, not dp.
		this.setStrokeWidth(typedArray.getDimension(6, 20.0F));
		this.setMaxProgress(typedArray.getInt(1, 100));
		this.setProgress(typedArray.getInt(2, 0));
		this.setSecondaryProgress(typedArray.getInt(4, 0));
		typedArray.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = (float) this.getWidth() / 2.0F;
		// Insetting the radius by half the stroke keeps the whole stroke inside the bounds. Width
		// 200 and stroke 20 give center 100 and radius 90, so the ring covers 80 to 100 px from
		// the centre.
		float radius = center - this.strokeWidth / 2.0F;
		this.drawBackgroundCircle(canvas, center, radius);
		// The secondary arc is drawn before the primary so the primary arc paints over it where
		// both cover the same angles.
		this.drawSecondaryArc(canvas, center, radius);
		this.drawProgressArc(canvas, center, radius);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec modes are ignored. Each side is the smaller of the screen size and the spec size,
		// and then both sides become the smaller of the two. A 1080 x 2340 screen with spec sizes
		// 600 and 800 gives 600 x 600; a spec size of 0 gives 0 x 0.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		width = Math.min(width, widthSize);
		height = Math.min(height, heightSize);
		width = Math.min(width, height);
		this.setMeasuredDimension(width, width);
	}

	public final void setBackgroundTint(int backgroundTint) {
		this.backgroundTint = backgroundTint;
		this.invalidate();
	}

	public final void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		this.invalidate();
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public final void setProgressTint(int progressTint) {
		this.progressTint = progressTint;
		this.invalidate();
	}

	public final void setSecondaryProgress(int secondaryProgress) {
		this.secondaryProgress = secondaryProgress;
		this.invalidate();
	}

	public final void setSecondaryProgressTint(int secondaryProgressTint) {
		this.secondaryProgressTint = secondaryProgressTint;
		this.invalidate();
	}

	public final void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.invalidate();
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initAttributes(context, attrs, defStyleAttr);
	}
}
