/*
 * Applies a bitmap transformation to a Drawable resource by turning the drawable into a bitmap
 * resource, passing it to the wrapped transformation and wrapping any new result back into a
 * drawable. When the drawable cannot become a bitmap, isRequired decides between returning the
 * input untouched and throwing. Equality, hashing and the disk cache key all come only from the
 * wrapped transformation.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;

public class DrawableTransformation implements ResourceTransformation {
    public final ResourceTransformation wrapped;
    /**
     * When false, a drawable that cannot be turned into a bitmap passes through unchanged instead
     * of throwing.
     */
    public final boolean isRequired;

    public DrawableTransformation(ResourceTransformation wrapped, boolean isRequired) {
        this.wrapped = wrapped;
        this.isRequired = isRequired;
    }

    @Override
    public ResourceHolder transform(Context context, ResourceHolder resource, int outWidth, int outHeight) {
        // Pool used by the conversion helper when it needs a bitmap for the drawable.
        BitmapPool bitmapPool = com.bumptech.glide.a.c(context).f();
        Drawable drawable = (Drawable) resource.get();
        ResourceHolder maybeBitmapResource = BitmapTransformUtils.toBitmapResource(bitmapPool, drawable, outWidth, outHeight);
        if (maybeBitmapResource != null) {
            ResourceHolder result = this.wrapped.transform(context, maybeBitmapResource, outWidth, outHeight);
            // An equal result means the wrapped transformation changed nothing, so the
            // intermediate bitmap resource is recycled and the original drawable resource
            // returned.
            if (!result.equals(maybeBitmapResource)) {
                return convertToDrawable(context, result);
            }
            result.recycle();
            return resource;
        } else if (!this.isRequired) {
            return resource;
        } else {
            throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Delegating makes the cache key identical to that of the wrapped transformation alone.
        this.wrapped.updateDiskCacheKey(messageDigest);
    }

    public ResourceTransformation asTransformation() {
        return this;
    }

    public final ResourceHolder convertToDrawable(Context context, ResourceHolder bitmapResource) {
        return ResourceUtils.obtainDrawable(context.getResources(), bitmapResource);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DrawableTransformation)) {
            return false;
        }
        // isRequired is not compared, so two instances wrapping equal transformations are equal
        // whatever their flags.
        return this.wrapped.equals(((DrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return this.wrapped.hashCode();
    }
}
