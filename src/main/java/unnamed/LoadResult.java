package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A finished image load handed to the main thread: one bitmap for imageView, or (imageView null)
 * the bitmaps of a merged avatar for view.
 */
public class LoadResult {
    public ImageView imageView;
    public String url;
    public Bitmap bitmap;
    public View view;
    public List<Bitmap> bitmaps;

    public LoadResult(ImageView imageView, String url, Bitmap bitmap) {
        this.imageView = imageView;
        this.url = url;
        this.bitmap = bitmap;
    }

    public LoadResult(View view, String url, List<Bitmap> bitmaps) {
        this.view = view;
        this.url = url;
        this.bitmaps = bitmaps;
    }
}
