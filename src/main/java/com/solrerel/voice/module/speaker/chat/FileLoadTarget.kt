/*
 * Glide target that receives a downloaded media file for one favorite and asks the favorites
 * adapter to redraw that row once the download finishes.
 */
package com.solrerel.voice.module.speaker.chat

import android.graphics.drawable.Drawable
import java.io.File
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class FileLoadTarget(
    private val activity: FavoritesActivity,
    private val index: Int
) : CustomTarget<File>() {
    override fun onResourceReady(
        resource: File,
        glideAnimation: Transition<in File>?
    ) {
        val file = resource as File
        refreshItem(file, glideAnimation)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}

    /**
     * The file and the transition are unused; only the row index matters.
     */
    fun refreshItem(item: File, glideAnimation: Transition<in File>?) {
        activity.adapter.notifyItemChanged(index)
    }
}
