package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide target for a picture in a chat row: the subclass gets the loaded bitmap (with where it
 * came from) and decides how to show it.
 */
public abstract class ImageTarget extends ImageViewTarget<Bitmap> {

    public ImageTarget(ImageView view) {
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
        onResourceReady(resource, DataSource.REMOTE);
    }

    public abstract void onResourceReady(Object resource, DataSource dataSource);
}
