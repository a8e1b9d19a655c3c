/*
 * Lists the user's contact tags with a per-tag friend count, and lets the user create, edit and
 * delete tags. The view model's getLabels LiveData fills TagAdapter. An empty result hides the
 * gTags group and shows the gTips group instead. The tvManage button toggles manage mode, which
 * shows delete icons and hides the create button; back press leaves manage mode before it closes
 * the screen. Create and edit open EditTagActivity with request code 101. A successful result, or
 * a confirmed deletion, calls syncFriendLabels, and the tags are reloaded when that reports a
 * change.
 */
package com.solrerel.voice.module.speaker.label

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityContactsTagsBinding
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView

class ContactsTagsActivity : BaseSwipeBackActivity() {

    private val hostContext: Context
        get() = context

    val binding by lazy { ActivityContactsTagsBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this).get(ContactsTagsViewModel::class.java) }
    val adapter by lazy { TagAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setBackPressEnabled(true)
        setupViews()
        loadTags()
    }

    /**
     * Each call adds a new observer to getLabels. For example, an empty list hides gTags and shows
     * gTips, while one or more tags do the reverse.
     */
    fun loadTags() {
        viewModel.getLabels().observe(this) { list ->
            adapter.setData(list as List<String>?)
            val hasTags = !list.isNullOrEmpty<Any>()
            binding.gTags.visibility = if (hasTags) View.VISIBLE else View.GONE
            binding.gTips.visibility = if (hasTags) View.GONE else View.VISIBLE
        }
    }

    /**
     * In manage mode, the first back press only leaves manage mode and restores the tvManage label
     * and the create button, as the tvManage click does. The next back press finishes the
     * activity.
     */
    override fun handleBackPressed() {
        if (adapter.isManageMode()) {
            adapter.toggleManageMode()
            binding.tvManage.setText(R.string.management)
            binding.tvCreate.visibility = View.VISIBLE
        } else {
            finish()
        }
    }

    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 is the request code that every EditTagActivity launch in this class uses. Cancelled
        // results are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            observeDeletion()
        }
    }

    /**
     * Called after an edit result and after a deletion; it reloads the tags only when the sync
     * emits true.
     */
    fun observeDeletion() {
        viewModel.syncFriendLabels().observe(this) { changed ->
            if (changed) {
                loadTags()
            }
        }
    }

    fun setupViews() {
        binding.navView.setOnNavListener { button ->
            if (button == NavView.NavButton.LeftBtnIcon) {
                // Sends the nav back button through the dispatcher, so it takes the same path as a
                // system back press, including the manage-mode check.
                onBackPressedDispatcher.onBackPressed()
            }
        }
        binding.rvContactsTags.apply {
            layoutManager = LinearLayoutManager(this@ContactsTagsActivity)
            // With no item animator, the full-range rebind in toggleManageMode redraws rows in
            // place without change animations.
            itemAnimator = null
            adapter = this@ContactsTagsActivity.adapter
        }
        binding.tvCreateTag.setOnClickListener { EditTagActivity.start(this@ContactsTagsActivity, null, 101) }
        binding.tvCreate.setOnClickListener { EditTagActivity.start(this@ContactsTagsActivity, null, 101) }
        binding.tvManage.setOnClickListener {
            adapter.toggleManageMode()
            val manageMode = adapter.isManageMode()
            binding.tvManage.setText(if (manageMode) R.string.exit_management else R.string.management)
            binding.tvCreate.visibility = if (manageMode) View.GONE else View.VISIBLE
        }
    }

    /**
     * The row is removed locally only when the view model reports true, and the friend labels are
     * then synced.
     */
    private fun deleteTag(tag: String) {
        viewModel.deleteLabel(tag, Observer<Boolean> { changed ->
            if (changed) {
                adapter.removeTag(tag)
                observeDeletion()
            }
        })
    }

    fun showDeleteDialog(tag: String) {
        DialogIOSAlert(hostContext)
            .setTitleText(getString(R.string.str_delete_tag))
            .setMessageText(getString(R.string.str_delete_tag_tips))
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) { deleteTag(tag) }
            .showDialog()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ContactsTagsActivity::class.java))
        }
    }

    /**
     * Holds the tag names plus one trailing footer row, so even an empty tag list yields one row.
     * All rows share one layout and differ only in binding.
     */
    inner class TagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // The last row lists the friends that have no tag yet
        val footerViewType = 1
        private var manageMode = false
        private val tags = ArrayList<String>()

        fun isManageMode() = manageMode

        fun toggleManageMode() {
            manageMode = !manageMode
            // Every row is rebound because each one shows or hides its delete icon and uid text in
            // manage mode, and the footer hides itself.
            notifyItemRangeChanged(0, itemCount)
        }

        fun removeTag(data: String) {
            // The index is taken before removal so notifyItemRemoved receives the old position.
            val index = tags.indexOf(data)
            tags.remove(data)
            notifyItemRemoved(index)
            // Removing the last tag drops manage mode and restores the empty-state UI directly,
            // without waiting for a reload.
            if (tags.isEmpty()) {
                manageMode = false
                binding.gTags.visibility = View.GONE
                binding.gTips.visibility = View.VISIBLE
                binding.tvManage.setText(R.string.management)
                binding.tvCreate.visibility = View.VISIBLE
            }
        }

        /**
         * A null or empty list leaves only the footer row.
         */
        fun setData(data: List<String>?) {
            tags.clear()
            if (!data.isNullOrEmpty()) {
                tags.addAll(data)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            return LViewHolder.get(hostContext, parent, R.layout.recycle_item_contacts_tag)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val lvHolder = holder as LViewHolder
            if (getItemViewType(position) == footerViewType) {
                // The footer is hidden while managing, so only deletable tag rows remain.
                if (manageMode) {
                    lvHolder.itemView.setVisibility(View.GONE)
                    return
                }
                // Element 0 of the result is cast to the Int friend count, and element 1 to the
                // String shown in text2.
                val tagInfo = viewModel.getTagUseInfo("")
                val friendCount = tagInfo[0] as Int
                val labelUserUids = tagInfo[1] as String

                // With a count of zero the footer row is hidden entirely.
                if (friendCount == 0) {
                    lvHolder.itemView.setVisibility(View.GONE)
                } else {
                    lvHolder.itemView.setVisibility(View.VISIBLE)
                    lvHolder.setViewVisibility(R.id.v_space, View.VISIBLE)
                        .setViewVisibility(R.id.iv_delete, View.GONE)
                        .setViewText(R.id.text1, Html.fromHtml(String.format("<font color='#000000'>%s</font> <font color='#C1C1C1'>(%d)</font>", getString(R.string.str_not_set_tags_friend), friendCount), Html.FROM_HTML_MODE_LEGACY))
                        .setViewText(R.id.text2, labelUserUids)
                        .setViewVisibility(R.id.text2, View.VISIBLE)
                }

                // The footer's click opens ContactsActivity. hostContext is cast to Activity, so
                // this adapter must run inside an activity.
                lvHolder.itemView.setOnClickListener {
                    ContactsActivity.start(hostContext as Activity)
                }
                return
            }

            // Tag rows map directly onto tags, because the footer always sits after them.
            val tagName = tags[position]
            val tagInfo = viewModel.getTagUseInfo(tagName)
            val friendCount = tagInfo[0] as Int
            val friendUids = tagInfo[1] as String
            // Visibility is reset because a recycled holder may previously have been a hidden
            // footer.
            lvHolder.itemView.setVisibility(View.VISIBLE)
            // For example, tag "Work" with a count of 3 renders "Work" in black followed by "(3)"
            // in grey. text2 shows only when the count is above zero and manage mode is off.
            lvHolder.setViewVisibility(R.id.v_space, View.GONE)
                .setViewText(R.id.text1, Html.fromHtml(String.format("<font color='#000000'>%s</font> <font color='#C1C1C1'>(%d)</font>", tagName, friendCount), Html.FROM_HTML_MODE_LEGACY))
                .setViewText(R.id.text2, friendUids)
                .setViewVisibility(R.id.text2, if (friendCount > 0 && !manageMode) View.VISIBLE else View.GONE)
                .setViewVisibility(R.id.iv_delete, if (manageMode) View.VISIBLE else View.GONE)
                .setViewOnClickListener(
                    R.id.iv_delete,
                    View.OnClickListener { showDeleteDialog(tagName) }
                )
            lvHolder.itemView.setOnClickListener {
                // In manage mode, row taps do nothing; only the delete icon acts.
                if (manageMode) return@setOnClickListener
                EditTagActivity.start(hostContext as BaseActivity, tagName, 101)
            }
        }

        /**
         * The last position is always the footer; every other position takes the default type from
         * super.
         */
        override fun getItemViewType(position: Int) =
            if (position == itemCount - 1) footerViewType else super.getItemViewType(position)

        override fun getItemCount() = tags.size + 1
    }
}
