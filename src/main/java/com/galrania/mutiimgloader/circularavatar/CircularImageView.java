package com.galrania.mutiimgloader.circularavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import unnamed.GridOptions;

/**
 * An image view that shows several bitmaps merged into one grid picture.
 */
public class CircularImageView extends AppCompatImageView {
    private GridOptions options = new GridOptions();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOptions(GridOptions options) {
        this.options = options;
    }

    public void setImageBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        setImageBitmap(bitmaps.size() == 1 ? bitmaps.get(0) : options.merge(bitmaps));
    }
}
