/*
 * Shows a friend's labels as a flexbox of chips, lets the user toggle which ones apply, and saves
 * that choice through SelectLabelViewModel. Every onResume reloads all labels and, until the user
 * taps a label, the friend's current selection, which comes from the intent extra and then from
 * fetchFriendLabels. LabelAdapter holds the label list, the selection set and the edit-mode flag,
 * and the activity reads and changes them directly. New labels come from a bottom dialog and are
 * added to the adapter, and deleted labels removed from it, only after the view model reports
 * success. Tapping a label in normal mode enables the save button in the nav bar.
 */
package com.solrerel.voice.module.speaker.label

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivitySelectLabelBinding
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.view.NavView

class SelectLabelActivity : BaseSwipeBackActivity() {
    companion object {
        /**
         * Both values travel as intent extras; a missing fid is read back as -1 by the fid field
         * below.
         */
        fun start(activity: Activity, fid: Long, labels: String?) {
            activity.startActivity(Intent(activity, SelectLabelActivity::class.java).apply {
                putExtra("keyFid", fid)
                putExtra("keyLabels", labels)
            })
        }
    }

    private val binding by lazy { ActivitySelectLabelBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this)[SelectLabelViewModel::class.java] }
    private val fid: Long by lazy { intent.getLongExtra("keyFid", -1L) }
    private val labelsExtra: String? by lazy { intent.getStringExtra("keyLabels") }
    private val adapter by lazy { LabelAdapter() }
    /**
     * Becomes true on the first tap on a label in normal mode, and from then on loadData no longer
     * resets the selection.
     */
    private var selectionToggled = false

    private fun applyLabels(list: List<String>?) {
        adapter.setData(list)
    }

    private fun setInitialLabels(s: String?) {
        // The incoming string is split on the fullwidth comma, so "a，b" selects the two labels "a"
        // and "b"; a null or empty string leaves the current selection as it is.
        if (!s.isNullOrEmpty()) adapter.setSelectedLabels(s.split("，"))
    }

    private fun onNavAction(action: NavView.NavButton?) {
        when (action) {
            NavView.NavButton.LeftBtnIcon -> onBackPressedDispatcher.onBackPressed()
            // The right text button saves the selection; it starts disabled and is enabled only by
            // a label tap in the adapter.
            NavView.NavButton.RightBtnTxt -> confirmSelection()
            else -> {}
        }
    }

    private fun openTagManager(view: View) {
        // When the user comes back from this screen, onResume calls loadData again, so the label
        // list is fetched anew.
        ContactsTagsActivity.start(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setBackPressEnabled(true)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        // Called on every resume, so the label list is rebuilt from the view model each time the
        // screen comes back into view.
        viewModel.getLabels()
            .observe(this) { result -> applyLabels(result) }
        // The passed-in labels are selected at once; when fetchFriendLabels delivers a non-empty
        // value, that value replaces this selection. Once the user has toggled a label, a reload
        // keeps the user's selection.
        if (selectionToggled) return
        labelsExtra?.takeIf { it.isNotEmpty() }?.let { adapter.setSelectedLabels(it.split("，")) }
        viewModel.fetchFriendLabels(fid, Observer<String> { setInitialLabels(it) })
    }

    private fun initViews() {
        binding.navView.setOnNavListener {
            onNavAction(it)
        }
        binding.navView.setRightTxtColor(ContextCompat.getColor(mContext, R.color.colorBlack33_61))
        // The save button starts grey and disabled, and nothing can be saved until the user has
        // tapped a label.
        binding.navView.setRightTxtBtnEnable(false)
        binding.tvManagement.setOnClickListener {
            openTagManager(it)
        }
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                var startPos = 0
                var endPos = 0
                // Only the FlexboxLayoutManager set below applies here, which allows dragging in
                // all four directions and no swiping; the LinearLayoutManager branches set flags
                // for other layouts.
                when (val layoutManager = recyclerView.layoutManager) {
                    is GridLayoutManager, is FlexboxLayoutManager -> {
                        startPos = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                        endPos = 0
                    }
                    is LinearLayoutManager -> when (layoutManager.orientation) {
                        RecyclerView.HORIZONTAL -> {
                            startPos = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                            endPos = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                        }
                        RecyclerView.VERTICAL -> {
                            startPos = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                            endPos = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                        }
                    }
                }
                return makeMovementFlags(startPos, endPos)
            }


            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // From and to
                val from = viewHolder.absoluteAdapterPosition
                val to = target.absoluteAdapterPosition

                // The adapter's own list is changed in place, so the new order is what later binds
                // and adds see.
                val labels = adapter.getLabels()
                // The trailing "add" item is not part of the label list
                if (to < labels.size && from < labels.size) {
                    // Swap items in the list
                    if (from < to) {
                        // Moves the dragged label one step at a time by neighbour swaps, so the
                        // labels between shift by one. Example: [a,b,c,d] with from 1 and to 3
                        // swaps 1 with 2 and then 2 with 3, giving [a,c,d,b].
                        for (i in 0 until to - from) {
                            labels[from + i] = labels[from + i + 1].also { labels[from + i + 1] = labels[from + i] }
                        }
                    } else {
                        for (i in 0 until from - to) {
                            labels[from - i] = labels[from - i - 1].also { labels[from - i - 1] = labels[from - i] }
                        }
                    }
                    // Notify adapter
                    adapter.notifyItemMoved(from, to)
                }
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

        }).attachToRecyclerView(binding.rvLabels)

        val layoutManager = FlexboxLayoutManager(this, 0)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.CENTER
        binding.rvLabels.layoutManager = layoutManager
        binding.rvLabels.adapter = adapter
    }

    private fun confirmSelection() {
        // The selected list is sent as it stands in the adapter; the screen closes only when the
        // view model reports success, so on failure the user stays here with the selection kept.
        viewModel.updateFriendLabels(
            fid,
            adapter.getSelectedLabels()
        ) { success -> finishIfSucceeded(success) }
    }

    private fun finishIfSucceeded(success: Boolean) {
        if (success) finish()
    }

    override fun handleBackPressed() {
        // Back first leaves edit mode and restores the management text; only a back press outside
        // edit mode closes the screen.
        if (adapter.isEditMode()) {
            binding.tvManagement.setText(R.string.management)
            adapter.setEditMode(false)
        } else {
            finish()
        }
    }

    private fun showAddLabelDialog() {
        val contentView = View.inflate(mContext, R.layout.view_add_label, null)
        val dialog = Dialog(mContext, R.style.BottomDialogTheme)
        dialog.setContentView(contentView)
        val lp = dialog.window
        // Pins the dialog to the bottom at full screen width, with its height set by the content.
        lp?.setGravity(Gravity.BOTTOM)
        lp?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val ivClose: View = contentView.findViewById(R.id.iv_close)!!
        ivClose.setOnClickListener { v: View -> dismissDialog(dialog, v) }
        val etLabel = contentView.findViewById<EditText>(R.id.edit_text)!!
        val tvTips = contentView.findViewById<TextView>(R.id.tv_tips)!!
        val btnConfirm = contentView.findViewById<Button>(R.id.btn_confirm)!!
        // The keyboard request is posted 200 ms later, after the dialog has been shown.
        etLabel.postDelayed({ showKeyboard(etLabel) }, 200)
        val maxCharCount = 18
        // The length filter caps input at 18 characters; the second filter handles single typed
        // separator characters and signals the limit.
        etLabel.filters = arrayOf(InputFilter.LengthFilter(maxCharCount), object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Space, comma, semicolon and enumeration comma, each in both half- and fullwidth
                // form, are dropped by returning "", with a vibration and a tip; the fullwidth
                // comma is the same character setInitialLabels splits on.
                if (source == " " || source == "," || source == "，"
                    || source == ";" || source == "；" || source == "、"
                ) {
                    vibrate()
                    tvTips.text = getString(R.string.str_create_tag_tips_1)
                    tvTips.visibility = View.VISIBLE
                    return ""
                } else if (dstart >= maxCharCount) {
                    vibrate()
                }
                return source
            }
        })
        etLabel.addTextChangedListener(LabelTextWatcher(btnConfirm, tvTips))
        btnConfirm.setOnClickListener { v: View ->
            confirmAddLabel(etLabel, dialog)
        }
        // The confirm button stays disabled until LabelTextWatcher sees non-empty text.
        btnConfirm.isEnabled = false
    }

    private fun confirmAddLabel(etLabel: EditText, dialog: Dialog) {
        // Surrounding whitespace is trimmed before the duplicate check, so " a " counts as a
        // duplicate of an existing "a"; a duplicate is not sent, but the dialog closes either way.
        val text = etLabel.text.trim().toString()
        if (!adapter.getLabels().contains(text)) {
            addLabel(text)
        }
        dialog.dismiss()
    }

    inner class LabelAdapter : RecyclerView.Adapter<LViewHolder>() {
        /**
         * The add row uses this type and every label row uses the default type from the base
         * adapter, which is 0.
         */
        private val addViewType = 1
        private var lastClickTime: Long = 0
        private val labels: MutableList<String> = ArrayList()
        private val selectedLabels: MutableList<String> = ArrayList()
        private var editMode = false

        fun getLabels() = labels

        fun getSelectedLabels() = selectedLabels

        fun isEditMode() = editMode

        fun setEditMode(edit: Boolean) {
            editMode = edit
            // Rebinds every row, add row included, so the delete icons, the selection highlight
            // and the visibility of the add row all follow the new mode.
            notifyItemRangeChanged(0, itemCount)
        }

        fun setData(data: List<String>?) {
            labels.clear()
            if (!data.isNullOrEmpty()) {
                labels.addAll(data)
            }
            // The count may change with the new data, so every row is rebound.
            notifyDataSetChanged()
        }

        fun addLabel(data: String) {
            labels.add(data)
            // itemCount already counts the new label, so itemCount - 2 is its index. Example: with
            // 3 labels, the add makes 4 labels and itemCount 5, so the insert is at index 3, just
            // before the add row.
            notifyItemInserted(itemCount - 2)
        }

        fun removeLabel(data: String) {
            val index = labels.indexOf(data)
            labels.remove(data)
            notifyItemRemoved(index)
        }

        fun setSelectedLabels(data: List<String>?) {
            selectedLabels.clear()
            if (!data.isNullOrEmpty()) {
                selectedLabels.addAll(data)
            }
            notifyItemRangeChanged(0, itemCount)
        }

        override fun getItemCount(): Int {
            // One extra row for the add button, always last, so an empty label list still shows
            // that single row.
            return labels.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) addViewType else super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            return if (viewType == addViewType) {
                LViewHolder.inflate2(mContext, parent, R.layout.recycle_item_add_label)
            } else {
                LViewHolder.inflate2(mContext, parent, R.layout.recycle_item_label)
            }
        }

        override fun onBindViewHolder(holder: LViewHolder, position: Int) {
            if (getItemViewType(position) == addViewType) {
                // In edit mode the add row is made INVISIBLE rather than GONE, so it keeps its
                // space in the flexbox.
                holder.itemView.visibility = if (editMode) View.INVISIBLE else View.VISIBLE
                holder.itemView.setOnClickListener { showAddLabelDialog() }
                return
            }
            val label = labels[position]
            holder.setViewText(R.id.tv_label, label)
            holder.setViewVisibility(R.id.iv_delete, if (editMode) View.VISIBLE else View.GONE)
            (holder.findViewCached(R.id.tv_label) as TextView).isSelected = selectedLabels.contains(label) && !editMode
            holder.itemView.setOnClickListener {
                if (editMode) {
                    // Taps less than 500 ms after the last delete are ignored, so one quick double
                    // tap cannot fire two delete requests.
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        return@setOnClickListener
                    }
                    lastClickTime = System.currentTimeMillis()
                    // The label captured at bind time is deleted, and the row disappears only
                    // after the view model reports success.
                    deleteLabel(label)
                } else {
                    binding.navView.setRightTxtColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.white
                        )
                    )
                    binding.navView.setRightTxtBtnEnable(true)
                    selectionToggled = true
                    // Tapping toggles membership, so a label is never added twice to the
                    // selection.
                    if (selectedLabels.contains(label)) {
                        selectedLabels.remove(label)
                    } else {
                        selectedLabels.add(label)
                    }
                    // The position is read at click time, since the row may have moved by dragging
                    // after it was bound.
                    notifyItemChanged(holder.absoluteAdapterPosition)
                }
            }
        }
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // API 26 and up use a 100 ms one-shot effect; older versions play the pattern {0,100},
        // meaning no delay and then 100 ms, and -1 means no repeat.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(longArrayOf(0, 100), -1)
        }
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun deleteLabel(label: String) {
        viewModel.deleteLabel(label) { success: Boolean ->
            if (success) {
                // The adapter changes only after the view model reports success, so a failed
                // delete leaves the row in place.
                adapter.removeLabel(label)
            }
        }
    }

    private fun addLabel(label: String) {
        viewModel.addLabel(label) { success: Boolean ->
            if (success) {
                // Added to the end of the list, just before the add row, only once the view model
                // reports success.
                adapter.addLabel(label)
            }
        }
    }

    private fun showKeyboard(etLabel: EditText) {
        CommonUtils.showKeyboard(etLabel)
    }

    private inner class LabelTextWatcher(
        private val mConfirm: Button, private val mTips: TextView
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Confirm is enabled as soon as the text is non-empty.
            mConfirm.isEnabled = !s.isNullOrEmpty()
            val maxCharCount = 18
            // At 18 characters, the same cap as the input filter, the user gets a vibration and a
            // tip showing the limit; shorter text hides the tip, which also clears the separator
            // tip.
            if (s!!.length >= maxCharCount) {
                vibrate()
                mTips.text = getString(R.string.str_up_to_characters, maxCharCount)
                mTips.visibility = View.VISIBLE
            } else {
                mTips.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }
}
