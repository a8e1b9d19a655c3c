/*
 * Shows SongBean rows in a RecyclerView and turns taps into commands on the fragment's
 * bleController. Binding uses the controller's note ability to choose the main text and its
 * songIndex to mark the current row. A tap on the current song toggles playMode, and a tap on any
 * other song sends a select command. A long press stores the song and its position, then asks the
 * fragment to show options.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrerel.voice.R
import com.solrerel.voice.base.LViewHolder
import net.evdenex.app.telphone.core.SongBean

internal class SongAdapter(private val fragment: SoundboxRecordFragment) :
    RecyclerView.Adapter<LViewHolder>() {

    var data: ArrayList<SongBean> = ArrayList()
        private set

    /** 长按选中的歌曲。 */
    var selectedSong: SongBean? = null

    /** 长按选中的歌曲位置。 */
    var longPressPosition: Int = -1
        private set

    /** 当前选中的歌曲位置。 */
    private var selectedPosition: Int = -1

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun updateData(list: List<SongBean>?) {
        if (list != null) {
            // The list is taken by reference through a cast, so it must be an ArrayList. A null
            // list keeps the old data but still redraws every row.
            data = list as ArrayList<SongBean>
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder =
        LViewHolder.get(
            fragment.mActivity,
            parent,
            R.layout.view_soundbox_song_list_item
        )

    override fun onBindViewHolder(vh: LViewHolder, pos: Int) {
        val bean = data[pos]
        val controller = fragment.bleController
        // In note mode the main line shows the singer, or the no_remark string when the singer is
        // null or empty, and the second line shows songName. Otherwise the main line shows
        // songName and the second line is hidden.
        val songName = if (controller.bleAbility.isNote()) {
            val singer = bean.singer
            if (singer.isNullOrEmpty()) fragment.getString(R.string.no_remark) else bean.singer
        } else {
            bean.songName
        }
        val holder = vh.setViewText(R.id.TextView_songName, songName)
            .setViewTextColor(R.id.TextView_songName, Color.BLACK)
            .setViewVisibility(
                R.id.TextView_singer,
                if (controller.bleAbility.isNote()) View.VISIBLE else View.GONE
            )
            .setViewText(R.id.TextView_singer, bean.songName)
            .setViewTextColor(R.id.TextView_singer, Color.DKGRAY)

        if (controller.songIndex == bean.id) {
            selectedPosition = vh.absoluteAdapterPosition
            holder.setViewVisibility(R.id.v_selected, View.VISIBLE)
        } else {
            holder.setViewVisibility(R.id.v_selected, View.INVISIBLE)
        }

        vh.itemView.setOnClickListener {
            onSongClick(fragment, bean, it)
        }
        vh.itemView.setOnLongClickListener {
            onSongLongClick(this, bean, vh, fragment, it)
        }
    }

    companion object {
        private fun onSongLongClick(
            adapter: SongAdapter,
            bean: SongBean,
            vh: LViewHolder,
            fragment: SoundboxRecordFragment,
            view: View
        ): Boolean {
            adapter.selectedSong = bean
            adapter.longPressPosition = vh.absoluteAdapterPosition
            fragment.showRecordOptions()
            // Returning true consumes the long press, so the click listener does not also fire.
            return true
        }

        private fun onSongClick(fragment: SoundboxRecordFragment, bean: SongBean, view: View) {
            val controller = fragment.bleController
            // For the current song, a playMode of 1 sends command 7 with 0, and any other playMode
            // sends it with 1. playMode changes only when sendRawCommand returns true.
            if (controller.songIndex == bean.id) {
                if (controller.playMode == 1) {
                    if (controller.sendRawCommand(7, 0)) {
                        fragment.bleController.playMode = 0
                    }
                } else if (controller.sendRawCommand(7, 1)) {
                    fragment.bleController.playMode = 1
                }
            } else {
                // For another song the id is sent low byte first, then high byte, so id 300 goes
                // out as 44 and 1. Only the low 16 bits are sent.
                controller.currentIndex = -1
                controller.sendRawCommand(
                    87,
                    (bean.id and 255).toByte(),
                    (bean.id shr 8).toByte()
                )
            }
        }
    }
}
