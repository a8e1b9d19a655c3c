/*
 * Draws a divider under each child of a RecyclerView and reserves space for it. getItemOffsets
 * adds dividerHeight below every item, and onDraw paints into that gap before the items are drawn,
 * choosing a drawing method by the orientation checked in the constructor. The divider comes from
 * the theme's listDivider unless a drawable resource is given, and the public paint, when set, is
 * drawn over the same rectangle.
 */
package com.solrerel.voice.module.speaker.friend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * 默认主题的属性
     */
    public static final int[] ATTRS = new int[] {
            android.R.attr.listDivider
    };
    public Drawable divider;
    public Paint paint;
    /**
     * Thickness in pixels used with the theme divider; the three-argument constructor overwrites
     * it with the drawable's intrinsic height.
     */
    public int dividerHeight = 2;
    /**
     * 分割线方向
     */
    public int orientation;

    public RecyclerViewDivider(Context context, int orientation) {
        // Only the two LinearLayoutManager orientation constants are accepted; anything else
        // throws before any resource is read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数");
        }
        this.orientation = orientation;
        // Reads the theme's listDivider into divider; the TypedArray is recycled right after
        // reading, as the platform requires.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 资源文件传递
     */
    public RecyclerViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        // Replaces the theme divider that the two-argument constructor just read.
        divider = context.getResources().getDrawable(drawableId);
        // The drawable's own height becomes both the reserved gap and the drawn thickness; a
        // drawable with no intrinsic height reports -1 here.
        dividerHeight = divider.getIntrinsicHeight();
    }

    /**
     * 设置间隔值
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass set: every item, the last one included, gets
        // dividerHeight of space at its bottom and none on other sides.
        outRect.set(0, 0, 0, dividerHeight);
    }

    /**
     * 设置分割线的大小和位置
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 垂直样式
     */
    public final void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its left and right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers are drawn for the rows currently laid
        // out.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin; for example a child ending at 300 with a 4
            // px bottom margin and dividerHeight 2 gets a divider from 304 to 306.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            // Drawable and paint are each optional; when both exist the paint rectangle is drawn
            // on top of the drawable.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 横向样式
     */
    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
