/*
 * Loads a picture from a URL into an ImageView with Glide, showing the default user header
 * drawable while it loads and if the load fails. It uses automatic disk caching and a 5000 ms
 * timeout, and any exception thrown while the request is built or started is caught and printed
 * rather than passed to the caller.
 */
package com.solrerel.voice.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solrerel.voice.R;

public class GlideUtils {

    /**
     * 给头像加载图片
     * @param mContext 上下文对象
     * @param picUrl   图片链接
     * @param imageView 控件
     */
    public static void loadImage(Context mContext, String picUrl, ImageView imageView) {
        try {
            Glide.with(mContext)
                    .load(picUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.user_header_default).placeholder(R.drawable.user_header_default))
                    .timeout(5000)
                    .into(imageView);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
