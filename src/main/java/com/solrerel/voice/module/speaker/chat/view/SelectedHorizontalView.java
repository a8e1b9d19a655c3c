/*
 * Shows the currently selected users and groups as a horizontal strip of avatar-and-name items,
 * backed by one mixed list that drives the adapter. addItem and removeItem keep that list in step
 * with two typed lists, and the typed lists are what getSelectedUsers and getSelectedGroups hand
 * back to callers. A user item is bound from its avatar address. A group item is bound from a grid
 * of member icons read from the database, and a display name is built and stored for the group
 * when none exists. Taps on an item are passed to the optional OnItemClickListener.
 */
package com.solrerel.voice.module.speaker.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.GridOptions;
import unnamed.IconResolver;
import unnamed.GlideImageLoader;
import unnamed.IndexableEntity;
import unnamed.UserDao;

@SuppressLint("NotifyDataSetChanged")
public class SelectedHorizontalView extends RecyclerView {

    /**
     * Items of any other IndexableEntity type land only in items, so they are shown but are absent
     * from getSelectedUsers and getSelectedGroups.
     */
    public void addItem(@Nullable IndexableEntity item) {
        // A null item is ignored completely: no list changes and no adapter notification.
        if (item != null) {
            items.add(item);
        }
        if (item instanceof UserBean) {
            selectedUsers.add((UserBean) item);
        } else if (item instanceof GroupBean) {
            selectedGroups.add((GroupBean) item);
        }
        if (item != null) {
            // The item was appended, so its adapter position is the last index; for example, after
            // adding to two existing items, position 2 is reported as inserted.
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Counts every displayed entry, including ones that are neither UserBean nor GroupBean, so it
     * can exceed the sizes of the two typed lists added together.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the backing list itself; callers must not modify it, because items and the adapter
     * would not see the change.
     */
    public List<GroupBean> getSelectedGroups() {
        return selectedGroups;
    }

    public List<UserBean> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Matches by uid or gId rather than by object identity, so a different instance with the same
     * id still removes the stored entry; only the first match is removed, and null or any other
     * type does nothing.
     */
    public void removeItem(@Nullable IndexableEntity item) {
        if (item instanceof UserBean) {
            // index counts every entry it passes, whatever its type, so it equals the adapter
            // position of the matched entry.
            int index = 0;
            for (IndexableEntity itm : items) {
                if (itm instanceof UserBean && ((UserBean) itm).getUid() == ((UserBean) item).getUid()) {
                    // Removing from the list during the for-each loop is only workable because the
                    // method returns straight after, before the iterator advances again.
                    items.remove(itm);
                    // Removes the stored instance found in items, which is the same object that
                    // addItem put into the typed list.
                    selectedUsers.remove(itm);
                    adapter.notifyItemRemoved(index);
                    return;
                } else {
                    index++;
                }
            }
        } else if (item instanceof GroupBean) {
            int index = 0;
            for (IndexableEntity itm : items) {
                if (itm instanceof GroupBean && ((GroupBean) itm).getgId() == ((GroupBean) item).getgId()) {
                    items.remove(itm);
                    selectedGroups.remove(itm);
                    adapter.notifyItemRemoved(index);
                    return;
                } else {
                    index++;
                }
            }
        }
    }

    private OnItemClickListener listener;

    private final Context appContext;

    private final List<UserBean> selectedUsers = new ArrayList<>();

    private final List<GroupBean> selectedGroups = new ArrayList<>();

    public interface OnItemClickListener {

        void onItemClick(IndexableEntity item);
    }

    public SelectedHorizontalView(@NonNull Context context) {
        this(context, null);
    }

    private DBManager dbManager;

    private JImageLoader imageLoader;

    public SelectedHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before init runs, because init uses it for the database manager, the image loader
        // and the layout manager.
        this.appContext = context;
        init();
    }

    private void init() {
        this.dbManager = new DBManager(appContext);
        this.imageLoader = new JImageLoader(appContext);
        // The multi-image loader falls back to the group icon, the same placeholder that bindItem
        // sets for groups.
        imageLoader.setDefaultImage(R.drawable.contact_group_icon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);
        // Without an item animator, inserts and removals appear at once instead of animating.
        setItemAnimator(null);
        // Every constructor reaches init, so items and adapter are non-null before any add, remove
        // or bind.
        items = new ArrayList<>();
        adapter = new ItemAdapter();
        setAdapter(adapter);
    }

    private List<IndexableEntity> items;
    private ItemAdapter adapter;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the enclosing view's items list directly, so it shows exactly what addItem and
     * removeItem have put there.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(appContext)
                    .inflate(R.layout.view_group_has_sel_friend_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void bindItem(@NonNull ItemViewHolder holder, int itemPosition) {
            IndexableEntity item = items.get(itemPosition);
            if (item instanceof UserBean) {
                UserBean userBean = (UserBean) item;
                // The placeholder is set first so that a recycled row does not show the previous
                // avatar while the new one loads.
                holder.avatar.setImageResource(R.drawable.user_header_default);
                GlideImageLoader.loadImage(appContext, userBean.getAvatar(), holder.avatar);
                holder.name.setText(userBean.getName());
            } else if (item instanceof GroupBean) {
                GroupBean groupBean = (GroupBean) item;
                holder.avatar.setImageResource(R.drawable.contact_group_icon);
                List<String> avatarIds = new ArrayList<>();
                // Requests page 1 with a size of 9 for the icon grid; the same list is reused
                // below for the name, so only these members can contribute names.
                List<GroupMemberBean> memberDevices =
                        dbManager.getDeviceDao().getMemberPage(groupBean.getgId(), 1, 9);
                for (GroupMemberBean gmb : memberDevices) {
                    avatarIds.add(IconResolver.resolve(gmb.getIcon()));
                }
                // With no member icons, the group placeholder stays in place.
                if (!avatarIds.isEmpty()) {
                    imageLoader.displayImages(avatarIds, holder.avatar, new GridOptions());
                } else {
                    holder.avatar.setImageResource(R.drawable.contact_group_icon);
                }
                String groupName;
                // A stored name wins; otherwise the stored initial name is used; only when both
                // are empty is a name built.
                if (!TextUtils.isEmpty(groupBean.getName())) {
                    groupName = groupBean.getName();
                } else {
                    groupName = groupBean.getInitialName();
                    if (TextUtils.isEmpty(groupName)) {
                        // Build a name from up to 20 members and store it for the group
                        StringBuilder sb = new StringBuilder();
                        UserDao userDao = dbManager.getSessionDao();
                        // minNumber ends as the smaller of the member count and 20; for example, 5
                        // members give 5 and 25 members give 20.
                        int minNumber = 20;
                        int size = memberDevices.size();
                        if (size <= 20) {
                            minNumber = size;
                        }
                        for (int i = 0; i < minNumber; i++) {
                            // A separator goes before every name except the first, giving for
                            // example "A、B、C".
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            GroupMemberBean member = memberDevices.get(i);
                            // The name of a matching friend is preferred; without one, the
                            // member's nickname is used.
                            UserBean toUser = userDao.findUserByUidAndFriendFlag(member.getUserId(), true);
                            if (toUser == null) {
                                sb.append(member.getNickName());
                            } else {
                                sb.append(toUser.getName());
                            }
                        }
                        // With zero members the loop does not run, so an empty string is stored
                        // and shown.
                        dbManager.getMessageDao().updateInitialName(groupBean.getgId(),
                                sb.toString());
                        groupName = sb.toString();
                    }
                }
                holder.name.setText(groupName);
            }
            // The listener is set again on each bind so that a recycled holder reports the item
            // now bound to it.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        private void onItemClicked(IndexableEntity item, View view) {
            // Without a listener, taps are ignored.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * Looks up the avatar and name views once per inflated row so that binding does not search the
     * view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ImageView_avatar);
            name = itemView.findViewById(R.id.TextView_name);
        }
    }
}
