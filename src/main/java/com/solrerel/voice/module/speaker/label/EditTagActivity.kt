/*
 * A screen for creating or editing a contact tag, made of a name field and a grid of member
 * avatars. The tag key passed in the intent sets the mode. With a key, the screen loads that tag's
 * members from the view model and shows a delete button. Without one, it starts empty. Members are
 * added through a friend picker launched with request code 101 and are appended from its result.
 * Saving sends the original key, the typed name and every member uid to the account API, then
 * returns RESULT_OK and closes.
 */
package com.solrerel.voice.module.speaker.label

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityEditTagBinding
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import unnamed.AccountApi
import unnamed.DensityUtils
import unnamed.GlideImageLoader
import kotlin.math.max

class EditTagActivity : BaseSwipeBackActivity() {

    companion object {
        /**
         * Pass a null tagKey to open the screen in create mode. The result comes back to the
         * caller under requestCode.
         */
        fun start(
            activity: BaseActivity, tagKey: String?, requestCode: Int
        ) {
            val intent = Intent(activity, EditTagActivity::class.java)
            intent.putExtra("keyTag", tagKey)
            activity.startActivityForVfResult(intent, requestCode)
        }
    }

    private val binding by lazy {
        ActivityEditTagBinding.inflate(
            layoutInflater
        )
    }

    private val viewModel by lazy { ViewModelProvider(this)[ContactsTagsViewModel::class.java] }
    /**
     * This is read once from the intent and keeps the original tag name even after the user edits
     * the field. saveTag sends it as the key of the tag being edited.
     */
    private val tagKey by lazy { intent.getStringExtra("keyTag") }

    private val adapter by lazy { TagAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setHideKeyboardOnTouch(true)
        setupViews()
        observeMembers()
    }

    /**
     * 观察标签下的成员列表
     */
    private fun observeMembers() {
        if (!tagKey.isNullOrEmpty()) {
            // The non-null assertion rests on the check above. Each emission of the LiveData
            // replaces the whole member list in the adapter.
            viewModel.getTagUsers(tagKey!!).observe(this) { members ->
                adapter.setData(members)
            }
        }
    }

    private fun setupViews() {
        binding.navView.setOnNavListener {
            if (it == NavView.NavButton.LeftBtnIcon) {
                finish()
            }
        }

        binding.tvCommit.setOnClickListener { saveTag() }

        binding.etTag.setText(tagKey)
        // 设置输入过滤器
        binding.etTag.filters = arrayOf(InputFilter.LengthFilter(18), object : InputFilter {
            // This filter runs after LengthFilter(18), so source may already be trimmed. It checks
            // the whole inserted text against each single separator character. On a match it
            // returns an empty string, which drops the insertion, then vibrates and shows the
            // separator tip.
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): CharSequence? {
                if (source == " " ||  source == "," || source  == "，" || source  == ";" || source  == "；" || source  == "、" ) {
                    vibrate()
                    binding.tvEditTagTips.text = getString(R.string.str_create_tag_tips_1)
                    binding.tvEditTagTips.visibility = View.VISIBLE
                    return ""
                }

                // Typing at or past position 18 only vibrates. The length filter ahead of this one
                // has already cut the text.
                if (dstart >= 18) {
                    vibrate()
                }
                return source
            }
        })

        // 监听文本变化
        binding.etTag.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Commit is enabled only while the field has text. Reaching the 18-character limit
            // vibrates and shows the limit tip. Below the limit the tip is hidden, which also
            // hides any separator tip set by the filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tvCommit.isEnabled = !s.isNullOrEmpty()
                binding.tvEditTagTips.visibility = if (s!!.length >= 18) {
                    vibrate()
                    binding.tvEditTagTips.text = getString(R.string.str_up_to_characters, 18)
                    View.VISIBLE
                } else View.GONE
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // 设置成员列表
        binding.rvMembers.layoutManager = GridLayoutManager(context, 5)
        // With no item animator, the range-change notifications used by the adapter rebind cells
        // in place.
        binding.rvMembers.itemAnimator = null
        binding.rvMembers.adapter = adapter

        // 设置按钮状态
        if (!tagKey.isNullOrEmpty()) {
            binding.navView.setNavTitle(getString(R.string.str_edit_tag))
            // Edit mode starts with commit enabled. In create mode commit stays disabled until the
            // text watcher sees input.
            binding.tvCommit.isEnabled = true

            binding.btnDeleteTag.visibility = View.VISIBLE
            binding.btnDeleteTag.setOnClickListener {
                showDeleteDialog(tagKey!!)
            }
        } else {
            binding.navView.setNavTitle(getString(R.string.new_label))
            binding.tvCommit.isEnabled = false
            binding.btnDeleteTag.visibility = View.GONE
        }
    }

    /**
     * 显示删除标签对话框
     */
    private fun showDeleteDialog(tagKey: String) {
        // On confirm, the view model deletes the tag and hands its success flag to
        // finishWithResult.
        DialogIOSAlert(context)
            .setTitleText(getString(R.string.str_delete_tag))
            .setMessageText(getString(R.string.str_delete_tag_tips))
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) {
                viewModel.deleteLabel(tagKey){
                    finishWithResult(it)
                }
            }
            .showDialog()
    }

    /**
     * Only a successful delete closes the screen. A failure leaves it open with no result set.
     */
    private fun finishWithResult(isSuccess: Boolean) {
        if (isSuccess) {
            setResult(RESULT_OK)
            finish()
        }
    }

    // 发送一次震动
    private fun vibrate() {
        // API 31 and later use the default vibrator of VibratorManager, and older versions use
        // VIBRATOR_SERVICE. Each call gives one 100 ms pulse at default amplitude.
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        val effect =
            VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
        vibrator.vibrate(effect)

    }

    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 101 matches the request the add cell passes to GroupSelectFriendActivity. Picked
        // users are appended to the current members, not used to replace them.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val selectedMembers = data?.getSerializableExtra("selected_users") as ArrayList<UserBean>
            adapter.appendMembers(selectedMembers)
        }
    }

    /**
     * 保存标签
     */
    private fun saveTag() {
        // This local shadows the property. this.tagKey is the original key, null in create mode,
        // and this local is the new name.
        val tagKey = binding.etTag.text.toString()
        val userIds = ArrayList<Long>()
        for (userBean in adapter.members) {
            userIds.add(userBean.uid)
        }
        AccountApi.getInstance().editLabel(
            this.tagKey,
            tagKey,
            userIds,
            object : DefaultNetCallback(context, true) {
                // The screen closes with RESULT_OK from inside this callback.
                override fun onBusinessResult(
                    code: Int,
                    msg: String?,
                    data: String?,
                    time: Long,
                    extra: String?
                ) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        )
    }

    /**
     * The grid holds the members followed by two fixed cells, an add cell at itemCount - 2 and a
     * delete-mode toggle at itemCount - 1. For example, 3 members give 5 items: positions 0 to 2
     * are members, 3 is add and 4 is the toggle.
     */
    private inner class TagAdapter : RecyclerView.Adapter<LViewHolder>() {
        val members = ArrayList<UserBean>()
        /**
         * Member cells use the default view type returned by super, which differs from both of
         * these.
         */
        private val TYPE_ADD = 1
        private val TYPE_DELETE = 2

        /**
         * In edit mode, member cells show a delete badge and a tap removes them. The toggle icon
         * is hidden, and the add icon is hidden while members exist.
         */
        private var editMode = false

        fun setData(members: List<UserBean>?) {
            // The old count is taken before clearing so the notified range covers both lengths.
            // For example, going from 6 items to 3 notifies positions 0 to 5.
            val count = itemCount
            this.members.clear()
            if (!members.isNullOrEmpty()) {
                this.members.addAll(members)
            }

            notifyItemRangeChanged(0, max(count, itemCount))
        }

        fun appendMembers(users: List<UserBean>?) {
            if (users.isNullOrEmpty())  return

            members.addAll(users)
            // Insertion starts where the new users begin. For example, 2 existing members plus 3
            // picked users insert at position 2 with a count of 3. The last cell is then rebound
            // so the delete toggle appears if the list was empty before.
            notifyItemRangeInserted(members.size - users.size, users.size)
            notifyItemChanged(itemCount - 1)
        }

        fun removeMember(pos: Int) {
            members.removeAt(pos)
            notifyItemRemoved(pos)
            // When the last member is removed, every cell is rebound so the toggle hides and the
            // add icon shows again.
            if (members.isEmpty()) {
                notifyItemRangeChanged(0, itemCount)
            }
        }

        fun toggleEditMode() {
            // Flipping the mode rebinds every cell, because badges and icons all depend on it.
            editMode = !editMode
            notifyItemRangeChanged(0, itemCount)
        }

        override fun getItemCount(): Int {
            return members.size + 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            return LViewHolder.inflate2(
                context,
                parent,
                R.layout.view_group_info_member_item
            )
        }

        override fun onBindViewHolder(holder: LViewHolder, position: Int) {
            bindMemberView(holder, position)
        }

        fun bindMemberView(holder: LViewHolder, position: Int) {
            val icon = holder.findViewCached(R.id.ImageView_icon) as ImageView
            val layoutParams = icon.layoutParams
            // The icon is forced to 50 dp square on each bind, whatever the item layout sets.
            layoutParams.height = DensityUtils.dp2px(context, 50f)
            layoutParams.width = DensityUtils.dp2px(context, 50f)

            val viewType = getItemViewType(position)
            if (viewType == TYPE_ADD) {
                // In edit mode, tapping the add cell leaves edit mode. Otherwise it opens the
                // picker with the current members under request code 101.
                holder.setViewImageResource(R.id.ImageView_icon, R.drawable.icon_addpic_focused)
                    .setViewVisibility(R.id.ImageView_icon, if (editMode && !members.isEmpty()) View.INVISIBLE else View.VISIBLE)
                holder.itemView.setOnClickListener {
                    if (editMode) {
                        toggleEditMode()
                    } else {
                        GroupSelectFriendActivity.startForResult(
                            context as BaseActivity,
                            members,
                            101
                        )
                    }
                }
            }
            else if (viewType == TYPE_DELETE) {
                holder.setViewImageResource(
                    R.id.ImageView_icon,
                    R.drawable.icon_subpic_focused
                )
                    .setViewVisibility(
                        R.id.ImageView_icon,
                        if (editMode) View.INVISIBLE else View.VISIBLE
                    )

                // With no members, the toggle cell is removed from layout entirely.
                holder.itemView.visibility =  if(members.isEmpty()) View.GONE else View.VISIBLE
                holder.itemView.setOnClickListener {
                    toggleEditMode()
                }
            }
            else {
                // members[position] is in range because only positions below members.size get the
                // member type.
                val memberBean = members[position]
                GlideImageLoader.loadImage(
                    context,
                    memberBean.avatar,
                    holder.findViewCached(R.id.ImageView_icon) as ImageView
                )
                holder
                    .setViewText(R.id.TextView_name, memberBean.displayName)
                    .setViewVisibility(R.id.iv_delete, if (editMode) View.VISIBLE else View.GONE)

                holder.itemView.setOnClickListener {
                    if (editMode) {
                        // The position is read at click time because earlier removals shift
                        // positions without rebinding this cell.
                        removeMember(holder.absoluteAdapterPosition)
                    } else {
                        FriendInfoActivity.openFriendInfo(context as Activity, memberBean.uid)
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // With no members itemCount is 2, so position 0 is the add cell and position 1 is the
            // toggle.
            return if (position == itemCount - 2) {
                TYPE_ADD
            } else if (position == itemCount - 1) {
                TYPE_DELETE
            } else {
                super.getItemViewType(position)
            }
        }
    }

}
