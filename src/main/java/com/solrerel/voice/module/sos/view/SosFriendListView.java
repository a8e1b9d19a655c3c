/*
 * Shows friends in an index-grouped list where tapping a row toggles that friend's selection, up
 * to memberLimit picks. Selection is kept as user ids in selectedFriendIds. FriendAdapter reads
 * that list on every bind to choose the selected or unselected icon, so each change to it is
 * followed by a full refresh. Callers supply rows with setFriends, can preload picks with
 * setSelectedFriendIds or drop one with removeFriend, and hear about each toggle through
 * OnFriendListener.
 */
package com.solrerel.voice.module.sos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.speaker.friend.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GlideImageLoader;
import unnamed.ToastUtil;

public class SosFriendListView extends IndexableLayout {

    public final Context context;

    public FriendAdapter adapter;
    public OnFriendListener listener;
    /**
     * Upper bound checked only when adding a pick; lowering it leaves existing picks in place and
     * just blocks new ones until the count drops below it.
     */
    public int memberLimit = 5;
    /**
     * Ids rather than bean objects decide the check icon, so a pick still shows after setFriends
     * replaces the beans, as long as the uid matches.
     */
    public final List<Long> selectedFriendIds = new ArrayList<>();

    public SosFriendListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SosFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SosFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void removeFriend(UserBean bean) {
        long uid = bean.getUid();
        // The primitive long is boxed to Long, so List.remove(Object) runs and the id is removed
        // by value instead of being read as an index.
        selectedFriendIds.remove(uid);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs once from each constructor: sets a vertical layout, tints the index overlay with
     * colorPrimary, attaches the adapter, adds dividers to the inner RecyclerView and installs the
     * toggle handler.
     */
    public final void initView() {
        setLayoutManager(new LinearLayoutManager(context));
        setOverlayStyle_MaterialDesign(getResources().getColor(R.color.colorPrimary));

        adapter = new FriendAdapter(context);
        setAdapter(adapter);

        getRecyclerView().addItemDecoration(new RecyclerViewDivider(context, RecyclerView.VERTICAL, R.drawable.common_divider));

        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<UserBean>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, UserBean entity) {
                toggleSelection(v, originalPosition, currentPosition, (UserBean) entity);
            }

            // Deselecting is always allowed, but selecting is refused once the count reaches
            // memberLimit. With the default limit of 5, a sixth tap shows the limit toast and
            // returns before the refresh and the listener call, so nothing changes.
            public void toggleSelection(View v, int originalPosition, int currentPosition, UserBean entity) {
                // Holding the id as a boxed Long makes contains compare by value and makes remove
                // pick remove(Object), not remove(int).
                Long id = ((UserBean) entity).getUid();
                if (selectedFriendIds.contains(id)) {
                    selectedFriendIds.remove(id);
                    ((UserBean) entity).setSel(false);
                } else {
                    if (selectedFriendIds.size() >= memberLimit) {
                        ToastUtil.showToast(context, R.string.str_number_has_reached_upper_limit_tip);
                        return;
                    }
                    selectedFriendIds.add(id);
                    ((UserBean) entity).setSel(true);
                }

                // The refresh redraws the tapped row's icon from selectedFriendIds. The listener
                // then gets the bean, with its sel flag already updated, for both selections and
                // deselections.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFriendSelected((UserBean) entity);
                }
            }
        });
    }

    public void setFriends(List<UserBean> friends) {
        adapter.setDatas(friends); // 设置好友数据源
    }

    public void setMemberLimit(int limit) {
        this.memberLimit = limit;
    }

    public void setOnFriendListener(OnFriendListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the ids into the list this view owns, so later edits to the caller's list have no
     * effect; null simply clears every pick.
     */
    public void setSelectedFriendIds(List<Long> friendIds) {
        selectedFriendIds.clear();
        if (friendIds != null) {
            selectedFriendIds.addAll(friendIds);
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnFriendListener {
        void onFriendSelected(UserBean friend);
    }

    public class FriendAdapter extends IndexableAdapter<UserBean> {

        public final LayoutInflater inflater;

        public FriendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserBean indexableEntity) {
            bindFriend(holder, indexableEntity);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            // Title rows reuse the TextView_name id inside their own group layout.
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            viewHolder.titleView.setText(indexTitle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            return new FriendViewHolder(inflater.inflate(R.layout.view_sel_friend_item, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            return new GroupViewHolder(inflater.inflate(R.layout.view_friend_group_item, parent, false));
        }

        /**
         * Loads the avatar and falls back to the default signature when the signature is null or
         * empty. It picks sel_icon or unsel_icon by looking up the uid in selectedFriendIds; a
         * null bean leaves the row untouched.
         */
        public void bindFriend(RecyclerView.ViewHolder holder, UserBean userBean) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            if (userBean != null) {
                String iconUrl = userBean.getAvatar();
                GlideImageLoader.loadImage(context, iconUrl, viewHolder.avatarView);
                viewHolder.nameView.setText(userBean.getDisplayName());

                String signature = userBean.getSignature();
                if (signature == null || signature.isEmpty()) {
                    signature = context.getString(R.string.user_info_default_signature);
                }

                viewHolder.signatureView.setText(signature);
                if (selectedFriendIds.contains(userBean.getUid())) {
                    viewHolder.selectView.setImageResource(R.drawable.sel_icon);
                } else {
                    viewHolder.selectView.setImageResource(R.drawable.unsel_icon);
                }
            }
        }
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView signatureView;
        public ImageView avatarView;
        public ImageView selectView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.TextView_name);
            signatureView = itemView.findViewById(R.id.TextView_signature);
            avatarView = itemView.findViewById(R.id.ImageView_icon);
            selectView = itemView.findViewById(R.id.ImageView_sel);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.TextView_name);
        }
    }
}
