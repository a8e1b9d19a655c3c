/*
 * Turns command replies from a Bluetooth LE device into UI updates on a soundbox record fragment.
 * onCommandData drops events from any device other than the controller's current address, then
 * posts the command type, status byte and payload to dispatch on the UI thread, where a when block
 * branches on the type. Several branches answer by sending further raw commands, so replies chain:
 * a song change requests 49, whose reply requests 50 and stamps lastSeekMs, which the 50 reply
 * then uses. State is shared through fields on the fragment and its bleController (play mode, song
 * list, recording and deleting flags, last seek time), so how a branch behaves depends on replies
 * handled earlier.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.solrerel.voice.R
import unnamed.ArrayUtils
import unnamed.BleDevice
import unnamed.BleCallback
import unnamed.DeviceHelper
import unnamed.HexUtils
import unnamed.ToastUtil

/**
 * Keeps no state of its own; everything it reads or writes lives on the fragment or the fragment's
 * bleController.
 */
class PlaybackListener(private val fragment: SoundboxRecordFragment) : BleCallback() {

    override fun onCommandData(
        bleDevice: BleDevice,
        type: Int,
        status: Int,
        data: ByteArray
    ) {
        // The address check is the only filter on which device an event came from; nothing later
        // in the code checks this again.
        if (fragment.bleController.deviceAddress != bleDevice.address) {
            return
        }

        // The branches touch views and the adapter, so the work runs on the activity's UI thread,
        // and this callback returns before dispatch runs.
        fragment.mActivity.runOnUiThread {
            dispatch(type, data, fragment, status, bleDevice)
        }
    }

    companion object {
        /**
         * Types with no branch fall through the when block and are ignored. Branches 5, 6, 20, 86,
         * 92 and 94 handle their cases without a size check where they read data[0], so those
         * types need a non-empty payload.
         */
        private fun dispatch(
            type: Int,
            data: ByteArray,
            fragment: SoundboxRecordFragment,
            status: Int,
            bleDevice: BleDevice
        ) {
            when (type) {
                0 -> {
                    if (data.isNotEmpty()) {
                        data[0]
                    }
                }

                // After a song change, this refreshes the list, shows the new title and stops the
                // countdown, then requests command 49, whose reply is handled by branch 49 below.
                2 -> {
                    fragment.mAdapter.notifyDataSetChanged()
                    fragment.tvRecordName.text = fragment.bleController.songTitle
                    fragment.setCountdownRunning(false)
                    fragment.bleController.sendRawCommand(49)
                }

                5 -> {
                    // For type 5, status 0x55 carries no volume to apply; type 6 below does the
                    // reverse and applies the volume only on 0x55.
                    if (status == 0x55) {
                        return
                    }
                    // toInt on a Byte is signed, so 0xC8 becomes -56 here, whereas branch 12 reads
                    // the byte unsigned and gets 200.
                    val vol = data[0].toInt()
                    fragment.sbVolume.progress = vol
                }

                6 -> {
                    if (status == 0x55) {
                        val vol = data[0].toInt()
                        fragment.sbVolume.progress = vol
                    }
                }

                7 -> {
                    // A playMode of 1 selects the pause icon and a running countdown; any other
                    // value selects the play icon and stops the countdown.
                    val isPause = fragment.bleController.playMode == 1
                    if (isPause) {
                        // Command 13 with 0 is sent only for a nonzero currentSongId, and the id
                        // is cleared only when sendRawCommand returns true, so a failed send keeps
                        // the id for the next type-7 reply.
                        if (fragment.bleController.currentSongId != 0) {
                            if (fragment.bleController.sendRawCommand(13, 0.toByte())) {
                                fragment.bleController.currentSongId = 0
                            }
                        }
                        fragment.clMediaControl.setVisibility(View.VISIBLE)
                    }
                    fragment.ivPlayState.setImageResource(
                        if (isPause) R.drawable.ic_soundbox_pause_white else R.drawable.ic_soundbox_play_white
                    )
                    fragment.setCountdownRunning(fragment.bleController.playMode == 1)
                }

                8 -> {
                    val isPause = fragment.bleController.playMode == 1
                    if (isPause) {
                        // Unlike type 7, this sends command 1 and leaves the countdown as it is.
                        fragment.bleController.sendRawCommand(1)
                        fragment.clMediaControl.setVisibility(View.VISIBLE)
                    }
                    fragment.ivPlayState.setImageResource(
                        if (isPause) R.drawable.ic_soundbox_pause_white else R.drawable.ic_soundbox_play_white
                    )
                }

                // The payload needs at least two bytes with the first equal to 2; the second byte
                // is read unsigned, so 0xC8 gives 200.
                12 -> if (data.size >= 2 && data[0].toUByte().toInt() == 2) {
                    fragment.sbVolume.progress = data[1].toUByte().toInt()
                }

                19 -> {
                    if (fragment.bleController.songList != null) {
                        val defaultLoadSize = 20
                        val length = fragment.bleController.songList!!.size
                        // A list size that is an exact multiple of the page size 20, such as 40,
                        // enables load-more, while 37 leaves it unchanged; an empty list (size 0)
                        // also counts as a multiple.
                        if (length % defaultLoadSize == 0) {
                            fragment.refreshLayout.setEnableLoadMore(true)
                            fragment.hasMoreData = true
                        }
                    }
                    fragment.dismissLoading()
                }

                // A first byte of zero closes the popup and clears the adapter; listPopup must be
                // non-null when this happens.
                20 -> if (data[0] == 0x00.toByte()) {
                    fragment.listPopup!!.dismiss()
                    fragment.mAdapter.clear()
                }

                29 -> if (status == 0x55) {
                    fragment.bleController.sendRawCommand(30)
                }

                30 -> {
                    fragment.bleController.sendRawCommand(50)
                    // lastSeekMs records when the position request went out, so branch 50 can add
                    // the time that passed since then.
                    fragment.lastSeekMs = System.currentTimeMillis()
                }

                49 -> {
                    // The whole payload is read as one number for the total length, and the
                    // current position is requested right after.
                    val allTime = HexUtils.bytesToNumber(data)
                    fragment.setRecordProgressDisplay(allTime)
                    fragment.bleController.sendRawCommand(50)
                    fragment.lastSeekMs = System.currentTimeMillis()
                }

                50 -> {
                    val lastTime = HexUtils.bytesToNumber(data)
                    // The position adds the milliseconds since the request to the reported value,
                    // for example 12000 + 150 = 12150.
                    val time = System.currentTimeMillis() - fragment.lastSeekMs
                    fragment.currentPositionMs = (lastTime + time).toInt()
                    fragment.updateStartTimeDisplay(fragment.currentPositionMs)
                    fragment.setCountdownRunning(fragment.bleController.playMode == 1)
                }

                80 -> if (status == 0x55) {
                    fragment.mView.record.setEnabled(true)
                    fragment.mView.record.setState(1)
                    fragment.mView.play.setEnabled(true)
                }

                81 -> if (status == 0x55) {
                    fragment.mView.record.setEnabled(true)
                    fragment.mView.record.setState(0)
                    fragment.mView.record.setColor(-0xfe7800)
                    fragment.mView.play.setEnabled(false)
                    fragment.mView.ivRecordBg.setImageResource(R.drawable.gif_recording)
                    // The timer is stopped and reset to now, so it shows zero. isRecording is set
                    // for branch 85, which selects the newest song once recording ends.
                    fragment.mView.recordingTimer.stop()
                    fragment.mView.recordingTimer.setBase(SystemClock.elapsedRealtime())
                    fragment.isRecording = true
                }

                82 -> if (status == 0x55) {
                    fragment.mView.record.setEnabled(true)
                    fragment.mView.record.setState(0)
                    fragment.mView.play.setEnabled(true)
                }

                83 -> {
                    // data[0]: recording state, data[1..2]: elapsed seconds (little-endian)
                    val state = data[0].toInt()
                    // State 1 re-enables the list button with the primary tint and holds the timer
                    // at zero, then returns so the later state checks are skipped.
                    if (state == 1) {
                        fragment.mView.record.setEnabled(true)
                        fragment.mView.record.setState(0)
                        fragment.mView.record.setColor(-0xfe7800)
                        fragment.mView.play.setEnabled(false)
                        fragment.mView.ivRecordBg.setImageResource(R.drawable.gif_recording)
                        fragment.mView.recordingTimer.setBase(SystemClock.elapsedRealtime())
                        fragment.mView.recordingTimer.stop()
                        fragment.mView.list.setEnabled(true)
                        fragment.mView.list.setColorFilter(
                            ContextCompat.getColor(
                                fragment.mActivity,
                                R.color.colorPrimary
                            )
                        )
                        return
                    }
                    if (state == 2) {
                        // Two bytes, little-endian, with at least three bytes needed: data[1]=0x2C
                        // and data[2]=0x01 give 0x012C, which is 300 seconds.
                        val seconds =
                            (data[1].toUByte()
                                .toInt() or ((data[2].toUByte().toInt()) shl 8))
                        fragment.mView.record.setEnabled(true)
                        fragment.mView.record.setState(1)
                        fragment.mView.record.setColor(Color.RED)
                        fragment.mView.play.setEnabled(true)
                        val decodeOk = Glide.with(fragment.mActivity)
                            .asGif()
                            .load(R.drawable.gif_recording)
                        decodeOk.into(fragment.mView.ivRecordBg)
                        // Moving the base back by the device's count lets the chronometer carry on
                        // from it: 300 seconds gives a base of now minus 300000 ms, and then the
                        // timer starts.
                        fragment.mView.recordingTimer.setBase(
                            SystemClock.elapsedRealtime() - 1000 * seconds.toLong()
                        )
                        fragment.mView.recordingTimer.start()
                        fragment.clMediaControl.setVisibility(View.GONE)
                        // This is the same playback reset that type 94 performs; the list button
                        // is also greyed out and disabled while this state holds.
                        fragment.bleController.songIndex = -1
                        fragment.bleController.songTitle = ""
                        if (fragment.listPopup != null && fragment.listPopup!!.isShowing) {
                            fragment.listPopup!!.dismiss()
                        }
                        fragment.dismissLoading()
                        fragment.mView.list.setEnabled(false)
                        fragment.mView.list.setColorFilter(-0x333334)
                        return
                    }
                    if (state == 3) {
                        // The same two-byte decode, scaled to milliseconds. The timer is set and
                        // then stopped, so it shows the frozen elapsed value.
                        val elapsed = (data[1].toUByte()
                            .toInt() or ((data[2].toUByte().toInt()) shl 8)) * 1000
                        fragment.mView.record.setEnabled(true)
                        fragment.mView.record.setState(0)
                        fragment.mView.record.setColor(-0xfe7800)
                        fragment.mView.play.setEnabled(true)
                        fragment.mView.ivRecordBg.setImageResource(R.drawable.gif_recording)
                        fragment.mView.recordingTimer.setBase(
                            SystemClock.elapsedRealtime() - elapsed.toLong()
                        )
                        fragment.mView.recordingTimer.stop()
                        fragment.mView.list.setEnabled(false)
                        fragment.mView.list.setColorFilter(-0x333334)
                    }
                }

                85 -> {
                    if (fragment.bleController.songList == null) {
                        return
                    }
                    // When a recording has just ended, the last song in the list becomes the
                    // selection and the method returns without refreshing the adapter. If
                    // isDeleting is set, that song is removed from the list first.
                    if (fragment.isRecording) {
                        fragment.isRecording = false
                        fragment.mAdapter.selectedSong =
                            fragment.bleController.songList.lastOrNull()
                        if (fragment.isDeleting) {
                            fragment.bleController.songList.remove(fragment.mAdapter.selectedSong)
                        }
                        // Category 8 devices and devices that DeviceHelper reports as legacy
                        // models skip command 7 with 1.
                        if (fragment.bleController.bleAbility.category != 8) {
                            if (DeviceHelper.isLegacyModel(bleDevice.name)) {
                                return
                            }
                            fragment.bleController.sendRawCommand(7, 1.toByte())
                        }
                        return
                    }
                    if (fragment.bleController.songList != null) {
                        fragment.mAdapter.updateData(fragment.bleController.songList)
                    }
                }

                86 -> {
                    if (fragment.alertDialog != null) {
                        fragment.alertDialog!!.dismiss()
                    }
                    // alertDialog is dismissed before the size check, so a payload of two bytes or
                    // fewer still closes it.
                    if (data.size <= 2) {
                        return
                    }
                    if (fragment.mAdapter.selectedSong != null) {
                        // data[0..1]: song id (little-endian), rest: name (first 29 chars) followed by note
                        val id = String.format("%02X%02X", data[1], data[0]).toInt(16)
                        var nameAndNote = HexUtils.hexToText(HexUtils.bytesToHex(ArrayUtils.copyOfRange(data, 2, data.size)))
                        var note = ""
                        // Text past 29 characters becomes the note stored in singer: a
                        // 35-character string gives a 29-character name and a 6-character note,
                        // while a string of 29 or fewer leaves the note empty.
                        if (nameAndNote.length > 29) {
                            note = nameAndNote.substring(29)
                            nameAndNote = nameAndNote.substring(0, 29)
                        }
                        "ID:$id name:$nameAndNote note:$note"
                        fragment.mAdapter.selectedSong!!.id = id
                        fragment.mAdapter.selectedSong!!.songName = nameAndNote
                        fragment.mAdapter.selectedSong!!.singer = note
                        fragment.mAdapter.notifyDataSetChanged()
                    }
                }

                87 -> if (status == 0x55) {
                    fragment.clMediaControl.setVisibility(View.VISIBLE)
                }

                88 -> if (status == 0x55) {
                    // isDeleting is set here, and no branch in this file clears it. selectedSong
                    // must be non-null. When longPressPosition lies past the end of the data, the
                    // method returns without a toast and keeps the selection.
                    fragment.isDeleting = true
                    if (fragment.bleController.songIndex == fragment.mAdapter.selectedSong!!.id) {
                        fragment.clMediaControl.setVisibility(View.GONE)
                    }
                    if (fragment.mAdapter.data.size <= fragment.mAdapter.longPressPosition) {
                        return
                    }
                    fragment.mAdapter.data
                        .removeAt(fragment.mAdapter.longPressPosition)
                    fragment.mAdapter.notifyItemRemoved(fragment.mAdapter.longPressPosition)
                    ToastUtil.show(fragment.mActivity, R.string.str_delete_success_txt)
                    fragment.mAdapter.selectedSong = null
                }

                // Types 92 and 93 both store the quality from data[0]: 92 only on status 0x55, 93
                // on any non-empty payload.
                92 -> if (status == 0x55) {
                    fragment.recordQuality = data[0].toInt()
                }

                93 -> if (data.isNotEmpty()) {
                    fragment.recordQuality = data[0].toInt()
                }

                // Resets playback: hides the controls, sets the song index to -1, clears the
                // title, closes the popup if it is showing and dismisses loading.
                94 -> {
                    fragment.clMediaControl.setVisibility(View.GONE)
                    fragment.bleController.songIndex = -1
                    fragment.bleController.songTitle = ""
                    if (fragment.listPopup != null && fragment.listPopup!!.isShowing) {
                        fragment.listPopup!!.dismiss()
                    }
                    fragment.dismissLoading()
                }
            }
        }
    }
}
