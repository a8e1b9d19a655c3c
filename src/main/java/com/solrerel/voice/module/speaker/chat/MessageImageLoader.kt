/*
 * Supplies images to the favorites message list. Avatars and map images load straight through
 * GlideImageLoader, while message pictures go through ImageLoadTarget. That target keeps the
 * ImageView at a 100 dp square while loading or after a failure, computes a thumbnail size off the
 * UI thread, and then sizes the view and shows the bitmap. Tapping the picture opens MediaPreview
 * over the activity's full image and video list, or over the single picture when that list is
 * empty.
 */
package com.solrerel.voice.module.speaker.chat

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.ImageView
import com.solrerel.voice.R
import net.evdenex.imui.msglist.commons.ImageLoader
import unnamed.AppExecutors
import unnamed.GlideImageLoader
import unnamed.MediaPreview
import com.bumptech.glide.request.target.BitmapImageViewTarget
import unnamed.MediaItem
import com.bumptech.glide.request.transition.Transition
import java.util.ArrayList

class MessageImageLoader(private val activity: FavoritesActivity) : ImageLoader {
    override fun loadAvatarImage(view: ImageView?, s: String?) {
        GlideImageLoader.loadImage(activity.hostContext(), s, view)
    }

    override fun loadImage(imageView: ImageView, sessionId: String, imgUrl: String) {
        // The adapter must tag the view with its position under R.id.iv_picture. A missing or
        // non-Int tag makes the cast throw.
        val position = imageView.getTag(R.id.iv_picture) as Int
        GlideImageLoader.fetchImageWithDefaults(activity.hostContext(), imgUrl, sessionId,
            ImageLoadTarget(
                imageView,
                activity,
                sessionId,
                position,
                imgUrl
            ))
    }

    override fun loadMapImage(view: ImageView?, s: String?) {
        GlideImageLoader.loadImage(activity.hostContext(), s, view)
    }

    override fun loadVideo(view: ImageView?, s: String?) {

    }

    /**
     * Target for one message picture. position, sessionId and imgUrl are kept for the preview that
     * a click starts.
     */
    open class ImageLoadTarget(
        val imageView: ImageView, private val activity: FavoritesActivity,
        private val sessionId: String,
        private val position: Int,
        private val imgUrl: String
    ) :
        BitmapImageViewTarget(imageView) {
        override fun onResourceReady(
            resource: Bitmap,
            glideAnimation: Transition<in Bitmap>?
        ) {
            val bitmap = resource as Bitmap
            // The bitmap is not shown here; decodeInBackground sizes the view first and then sets
            // it.
            decodeInBackground(bitmap, glideAnimation)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // A failed load keeps the same 100 dp square size as onLoadStarted before Glide shows
            // the error drawable.
            val lp = imageView.layoutParams
            lp.width =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    activity.hostContext().resources.displayMetrics
                ).toInt()
            lp.height =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    activity.hostContext().resources.displayMetrics
                ).toInt()
            imageView.layoutParams = lp
            super.onLoadFailed(errorDrawable)
        }

        override fun onLoadStarted(resource: Drawable?) {
            // 100 dp is converted with the display density, giving 300 px on a density of 3.
            val lp = imageView.layoutParams
            lp.width =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    activity.hostContext().resources.displayMetrics
                ).toInt()
            lp.height =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    activity.hostContext().resources.displayMetrics
                ).toInt()
            imageView.layoutParams = lp
            imageView.setImageDrawable(resource)
        }

        fun decodeInBackground(
            resource: Bitmap,
            glideAnimation: Transition<in Bitmap>?
        ) {
            // The request is captured now so the UI step can tell whether this view has since been
            // given another request, as happens when list rows are recycled.
            val current = request
            AppExecutors.getInstance().getWorkExecutor().execute {
                val size = GlideImageLoader.computeThumbnailSize(
                    resource
                )
                activity.runOnUiThread {
                    // Stale or unfinished requests are dropped, leaving the view to whatever
                    // request replaced them.
                    if (request !== current || current?.isComplete != true) return@runOnUiThread
                    // A null size keeps the current layout size and only sets the bitmap. A size
                    // of 120 by 80 dp on density 2 becomes 240 by 160 px.
                    if (size != null) {
                        val lp = imageView.layoutParams
                        lp.width =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                size.width.toFloat(),
                                activity.hostContext().resources.displayMetrics
                            ).toInt()
                        lp.height =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                size.height.toFloat(),
                                activity.hostContext().resources.displayMetrics
                            ).toInt()
                        imageView.layoutParams = lp
                    }
                    imageView.setImageBitmap(resource)
                    // The listener is set only once a bitmap is shown, so a failed or pending
                    // picture opens no preview.
                    imageView.setOnClickListener {
                        val items = ArrayList<MediaItem>()
                        if (activity.mediaItemList.isNotEmpty()) {
                            // The start index is the position of this sessionId in sessionIds,
                            // which lines up with mediaItemList.
                            MediaPreview.show(
                                activity.hostContext(), activity.mediaItemList,
                                activity.sessionIds.indexOf(sessionId), imageView
                            )
                        } else {
                            // With no tracked items, the preview gets a one-item list holding this
                            // picture and starts at 0.
                            items.add(
                                MediaItem(
                                    position,
                                    imgUrl,
                                    sessionId
                                )
                            )
                            MediaPreview.show(activity.hostContext(), items, 0, imageView)
                        }
                    }
                }
            }
        }
    }
}
