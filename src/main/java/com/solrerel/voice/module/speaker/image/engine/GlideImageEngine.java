/*
 * Adapts the image browser's ImageEngine callback to the app's GlideUtils helper, so each image
 * the browser asks for is loaded into its view.
 */
package com.solrerel.voice.module.speaker.image.engine;

import android.content.Context;
import android.widget.ImageView;

import com.maning.imagebrowserlibrary.ImageEngine;
import com.solrerel.voice.util.image.GlideUtils;

/**
 * 描述：使用开源库实现图片加载
 */

public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String smallImageUrl, ImageView smallImageView) {
        //加载小图
        GlideUtils.loadImage(context,smallImageUrl,smallImageView);
    }

}
