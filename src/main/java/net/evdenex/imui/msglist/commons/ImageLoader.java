package net.evdenex.imui.msglist.commons;

import android.widget.ImageView;

/**
 * Loads the pictures a message row shows; the app supplies it to the adapter.
 */
public interface ImageLoader {

    void loadAvatarImage(ImageView avatarImageView, String url);

    void loadImage(ImageView imageView, String msgId, String path);

    void loadVideo(ImageView imageCover, String uri);

    void loadMapImage(ImageView imageView, String url);
}
