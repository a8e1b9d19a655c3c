package net.evdenex.imui.msglist.commons;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Base of the list styles: keeps the context and resources and gives the helpers that read
 * attribute values in pixels, colours and drawables, and that turn a text size in pixels back
 * into sp.
 */
public abstract class Style {

    protected Context mContext;
    protected Resources mResources;
    protected AttributeSet mAttrs;

    protected Style(Context context, AttributeSet attrs) {
        mContext = context;
        mResources = context.getResources();
        mAttrs = attrs;
    }

    protected final int getColor(int resId) {
        return mContext.getResources().getColor(resId, mContext.getTheme());
    }

    protected final int getDimension(int resId) {
        return mResources.getDimensionPixelSize(resId);
    }

    /** A text size read in pixels, in the sp that TextView.setTextSize(float) takes. */
    protected final float toSp(int px) {
        return px / mResources.getDisplayMetrics().scaledDensity;
    }

    protected final Drawable getDrawable(int resId) {
        return mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    protected final Drawable getDrawable(TypedArray array, int index, int defaultResId) {
        Drawable drawable = array.getDrawable(index);
        return drawable != null ? drawable : (defaultResId != 0 ? getDrawable(defaultResId) : null);
    }
}
