/*
 * Shows the user's temporary QR codes in a RecyclerView owned by TempSessionQrCodeActivity, and
 * turns that activity's empty-state view on or off whenever the list changes. updateData replaces
 * the whole list. Binding picks an icon from the category and a status color from the state. A tap
 * opens the edit screen. A long press asks for confirmation, then unbinds or deletes the code
 * through UserApi depending on codeType. When the callback reports a result, the row is removed
 * from the local list and the empty view is checked again.
 */
package com.solrerel.voice.module.speaker.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrerel.voice.R
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.entity.TempQrCode
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.view.DialogIOSAlert

import unnamed.UserApi

@SuppressLint("NotifyDataSetChanged")
internal class TempQrCodeAdapter(private val activity: TempSessionQrCodeActivity) :
    RecyclerView.Adapter<LViewHolder>() {

    /**
     * Backing list, replaced in full by updateData and shrunk one entry at a time by the unbind
     * and delete callbacks through data.
     */
    private val items = ArrayList<TempQrCode>()

    fun updateData(list: List<TempQrCode>?) {
        items.clear()
        // A null or empty list leaves items cleared, so the empty-state view below becomes
        // visible.
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        notifyDataSetChanged()
        activity.binding.clEmpty.visibility =
            if (items.isNotEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
        return LViewHolder.inflate2(
            activity.context,
            parent,
            R.layout.recycle_item_temp_qr_code
        )
    }

    override fun onBindViewHolder(holder: LViewHolder, position: Int) {
        val item = items[position]
        // Category 1 and any unknown category both get the car icon; only category 2 gets the
        // system-message icon.
        val iconResId = when (item.codeCategory) {
            1 -> R.drawable.ic_p_car
            2 -> R.drawable.side_system_message
            else -> R.drawable.ic_p_car
        }
        // A codeState of 1 gives a green status dot; every other value gives red.
        holder.setViewImageResource(
            R.id.iv_icon,
            iconResId
        ).setViewText(
            R.id.tv_name,
            item.codeName
        ).setViewBackgroundResource(R.id.iv_status, if (item.codeState == 1) 
            R.drawable.bg_round_green else R.drawable.bg_round_red)
        holder.rootView.setOnClickListener { v ->
            // 打开编辑二维码界面
            CreateTempQrCodeActivity.startUpdate(activity.context as Activity, item)
        }
        // The position passed on is read from holder.adapterPosition at press time, and that index
        // is later removed when the server call completes.
        holder.rootView.setOnLongClickListener { v ->
            showConfirmDialog(holder.adapterPosition, item)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    private fun showConfirmDialog(position: Int, item: TempQrCode) {
        val iosDialog = DialogIOSAlert(activity.context)
        iosDialog.setTitleText(activity.getString(R.string.str_warm_prompt_txt))
        // codeType 0 shows the unbind wording, and any other value shows the delete wording,
        // matching the branch taken on confirm.
        iosDialog.setMessageText(
            activity.getString(
                if (item.codeType == 0) R.string.str_sure_want_unbind_the_qr_code else
                    R.string.str_sure_want_delete_the_qr_code
            )
        )
        iosDialog.setPositiveButton(activity.getString(R.string.common_confirm)) {
            // 按类型解绑或删除这个二维码
            if (item.codeType == 0) {
                unbindQrCode(position, item.codeId)
            } else {
                deleteQrCode(position, item.codeId)
            }
        }
        iosDialog.setNegativeButton(activity.getString(R.string.common_cancel), null)
        iosDialog.showDialog()
    }

    private fun deleteQrCode(position: Int, codeId: String) {
        UserApi.getInstance().deleteUserCode(
            hashMapOf(
                "codeId" to codeId
            ),
            object : DefaultNetCallback(activity.context, true) {
                override fun onBusinessResult(
                    code: Int,
                    msg: String?,
                    extra: String?,
                    time: Long,
                    json: String?
                ) {
                    // Removes only the entry at the captured index and animates that single row,
                    // instead of rebinding the whole list as updateData does.
                    data.removeAt(position)
                    notifyItemRemoved(position)
                    activity.binding.clEmpty.visibility =
                        if (data.isNotEmpty()) View.GONE else View.VISIBLE
                }
            })
    }

    private fun unbindQrCode(position: Int, codeId: String) {
        UserApi.getInstance().unboundUserCode(hashMapOf(
            "codeId" to codeId
        ), object : DefaultNetCallback(activity.context, true) {
            override fun onBusinessResult(
                code: Int,
                msg: String?,
                extra: String?,
                time: Long,
                json: String?
            ) {
                // Same local update as the delete path: drop the row at the captured index, then
                // show the empty view if nothing is left.
                data.removeAt(position)
                notifyItemRemoved(position)
                activity.binding.clEmpty.visibility =
                    if (data.isNotEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Returns the same list instance as items, not a copy, so removals through data change what
     * the adapter displays.
     */
    val data: ArrayList<TempQrCode>
        get() = items
}
