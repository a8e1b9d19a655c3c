package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide target for a picture in a chat row: the subclass gets the loaded bitmap and shows it.
 */
public abstract class BitmapTarget extends ImageViewTarget<Bitmap> {

    public BitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        if (resource != null) {
            view.setImageBitmap(resource);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        onReady(resource, transition);
    }

    public abstract void onReady(Object resource, Transition transition);
}
