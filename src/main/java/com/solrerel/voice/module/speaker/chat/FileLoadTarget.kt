package com.solrerel.voice.module.speaker.chat

import android.graphics.drawable.Drawable
import java.io.File
import unnamed.LoadTarget
import unnamed.TargetTransition

class FileLoadTarget(
    private val activity: FavoritesActivity,
    private val index: Int
) : LoadTarget() {
    override fun onResourceReady(
        resource: Any?,
        glideAnimation: TargetTransition?
    ) {
        val file = resource as File
        refreshItem(file, glideAnimation)
    }

    override fun onLoadCleared(errorDrawable: Drawable?) {}

    fun refreshItem(item: File, glideAnimation: TargetTransition?) {
        activity.adapter.notifyItemChanged(index)
    }
}
