/*
 * Shows the user's contacts in an indexed list with an alphabetical index bar, and opens a
 * friend's info screen when a row is tapped. The view model's getContactLabels LiveData feeds the
 * contacts into ContactAdapter, replacing the list on each emission. ContactAdapter builds
 * index-title rows and contact rows from two layouts. Touching the index bar turns off the
 * srlRefresh pull-to-refresh until the finger lifts.
 */
package com.solrerel.voice.module.speaker.label

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityContactsBinding
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity
import com.solrerel.voice.view.NavView

import me.yokeyword.indexablerv.IndexableAdapter
import unnamed.GlideImageLoader

class ContactsActivity : BaseSwipeBackActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ContactsActivity::class.java))
        }
    }

    /**
     * Reads the base class's context. The inner adapter uses it to inflate view holders and to
     * load avatars.
     */
    private val hostContext: Context
        get() = context

    val binding by lazy { ActivityContactsBinding.inflate(layoutInflater) }
    val viewModel by lazy { ViewModelProvider(this).get(ContactsTagsViewModel::class.java) }
    val adapter by lazy { ContactAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        observeTags()
    }

    /**
     * The observer is tied to this activity's lifecycle. Each emission replaces the whole adapter
     * data set, and a null list is cast and passed straight through.
     */
    fun observeTags() {
        viewModel.getContactLabels().observe(this) { list ->
            adapter.setDatas(list as List<UserBean>?)
        }
    }

    fun setupViews() {
        binding.navView.setOnNavListener { button ->
            when (button) {
                NavView.NavButton.LeftBtnIcon -> finish()
                else -> { /* no-op */ }
            }
        }

        binding.lvContacts.apply {
            setLayoutManager(LinearLayoutManager(hostContext))
            setAdapter(this@ContactsActivity.adapter)
            // The letter overlay shown while dragging the index bar uses the app's primary colour.
            setOverlayStyle_MaterialDesign(ContextCompat.getColor(hostContext, R.color.colorPrimary))
            // The drag gesture is only allowed again once the finger leaves the index bar
            setIndexBarTouchListener { _, event ->
                binding.srlRefresh.setEnableRefresh(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
                // Returning false reports the touch as not handled by this listener.
                false
            }
        }

        // The clicked item is cast to UserBean, so the list must only hold UserBean entries; its
        // uid selects which friend to show.
        adapter.setOnItemContentClickListener { _, _, _, item ->
            FriendInfoActivity.openFriendInfo(this, (item as UserBean).uid)
        }
    }

    /**
     * Title rows and content rows use separate layouts, but both write their text into a view with
     * the id TextView_name.
     */
    inner class ContactAdapter : IndexableAdapter<UserBean>() {

        override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return LViewHolder.get(hostContext, parent, R.layout.view_contact_item)
        }

        override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return LViewHolder.get(hostContext, parent, R.layout.view_contact_group_item)
        }

        override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: UserBean?) {
            bindContact(holder, entity)
        }

        override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
            (holder as LViewHolder).setViewText(R.id.TextView_name, indexTitle)
        }

        /**
         * A null user is tolerated through safe calls, which pass a null avatar and a null name to
         * the loader and the text view.
         */
        private fun bindContact(holder: RecyclerView.ViewHolder, user: UserBean?) {
            val lvHolder = holder as LViewHolder
            GlideImageLoader.loadImage(hostContext, user?.avatar, lvHolder.findViewCached(R.id.ImageView_img) as ImageView)
            lvHolder.setViewText(R.id.TextView_name, user?.displayName)
        }
    }
}
