/*
 * Shows group members in a vertical list and tracks a multi-select session against a starting
 * selection. setSelectedUserIds sets the starting and current id lists. Taps and setSelectAll then
 * move ids among the current, newly added and removed lists, which callers read back through the
 * getters. Whether a row can be picked depends on multiSelect, admin, and each member's isAdmin
 * and manager state, and the inner adapter reads these shared fields on every bind. A row whose
 * user id is -1 shows a grid of member avatars taken from the local database instead of a single
 * avatar.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GridOptions;
import unnamed.IconResolver;
import unnamed.GlideImageLoader;
import unnamed.ToastUtil;

@SuppressLint("NotifyDataSetChanged")

public class GroupMemberListView extends RecyclerView {

    /**
     * These are raw lists. members holds GroupMemberBean objects and is cast where it is read,
     * while the other four hold boxed Long user ids.
     */
    public final List
            //组员数据
            members = new ArrayList<>(),
            //初始化时选中，索引数组
            initialUserIds = new ArrayList<>(),
            //当前被选中用户索引数组
            newSelectedUserIds = new ArrayList<>(),
            //新选中用户索引数组
            selectedUserIds = new ArrayList<>(),
            //移除用户索引数组
            removedUserIds = new ArrayList<>();

    public OnItemClickListener onItemClickListener;

    public final DBManager dbManager;

    public final JImageLoader imageLoader;

    public MyAdapter adapter;

    /** 是否多选 */
    public boolean multiSelect;

    /** 多选人数上限 */
    public int maxSelectCount;

    /** 选择类型，为1时受多选人数上限限制 */
    public int selectType;

    /** 自己是否为群管理 */
    public boolean admin;

    /**
     * Subtracted from the member count in isAllSelected when the viewer is not an admin.
     */
    public int notSilenceAdminCount;

    public final Context context;

    public GroupMemberListView(Context context) {
        this(context, null);
    }

    public GroupMemberListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Opens the database for the user that SubAccountActivity reports when that activity is in the
     * foreground, and for the default account otherwise. context is assigned first because
     * initRecyclerView uses it for the layout manager.
     */
    public GroupMemberListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        if(companion.isForeground()) {
            dbManager = new DBManager(context, companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }

        this.imageLoader = new JImageLoader(context);
        initRecyclerView();
    }

    /**
     * Returns the live field, so later taps or setSelectAll calls change what the caller holds.
     */
    public List<Long> getNewSelectedUserIds() { return newSelectedUserIds; }

    public List<Long> getRemovedUserIds() { return removedUserIds; }

    public List<Long> getSelectedUserIds() { return selectedUserIds; }

    /**
     * Compares sizes only. Example: with 10 members, admin false and notSilenceAdminCount 2, this
     * is true once the current list holds 8 ids.
     */
    public boolean isAllSelected() {
        return newSelectedUserIds.size() == members.size() - (admin ? 0 : notSilenceAdminCount);
    }

    private void initRecyclerView() {
        setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new MyAdapter();
        setAdapter(adapter);
    }

    /**
     * Does not rebind rows, so call it before setData or setMultiSelect for the rows to reflect
     * it.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Only the member list is replaced; the selection lists keep their ids.
     */
    public void setData(List<GroupMemberBean> data) {
        this.members.clear();
        this.members.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        adapter.notifyDataSetChanged();
    }

    public void setNotSilenceAdminCount(int notSilenceAdminCount) {
        this.notSilenceAdminCount = notSilenceAdminCount;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebuilds the current selection from nothing. The signed-in user's id stays selected if it
     * was in the starting list, whether or not that user is among the members.
     */
    public void setSelectAll(boolean isSelectAll) {
        newSelectedUserIds.clear();
        long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        if(initialUserIds.contains(uid)) {
            newSelectedUserIds.add(uid);
        }
        // Select all. An admin selects every member. A non-admin skips admins, keeps
        // manager-state-1 members only if they started selected, and selects everyone else. Ids
        // that did not start selected are added to selectedUserIds once, and removedUserIds is
        // emptied.
        if(isSelectAll) {
            for(GroupMemberBean member : (List<GroupMemberBean>) members) {
                if(admin) {
                    newSelectedUserIds.add(member.getUserId());
                    if(!initialUserIds.contains(member.getUserId()) && !selectedUserIds.contains(member.getUserId())) {
                        selectedUserIds.add(member.getUserId());
                    }
                } else if(!member.isAdmin()) {
                    if(member.getUserManagerState() == 1) {
                        if (initialUserIds.contains(member.getUserId())) {
                            newSelectedUserIds.add(member.getUserId());
                        }
                    } else {
                        newSelectedUserIds.add(member.getUserId());
                        if(!initialUserIds.contains(member.getUserId()) && !selectedUserIds.contains(member.getUserId())) {
                            selectedUserIds.add(member.getUserId());
                        }
                    }
                }
            }
            removedUserIds.clear();
        } else {
            // Deselect all. Each starting id the viewer is allowed to change goes into
            // removedUserIds once, unless it is still in selectedUserIds. For a non-admin,
            // manager-state-1 members that started selected stay selected. selectedUserIds is
            // cleared only after the loop, because the loop reads it.
            for(GroupMemberBean member : (List<GroupMemberBean>) members) {
                if(admin) {
                    if(initialUserIds.contains(member.getUserId())) {
                        if (!selectedUserIds.contains(member.getUserId()) && !removedUserIds.contains(member.getUserId())) {
                            removedUserIds.add(member.getUserId());
                        }
                    }
                } else if(!member.isAdmin()) {
                    if(member.getUserManagerState() == 1) {
                        if (initialUserIds.contains(member.getUserId())) {
                            newSelectedUserIds.add(member.getUserId());
                        }
                    } else if(initialUserIds.contains(member.getUserId())) {
                        if (!selectedUserIds.contains(member.getUserId()) && !removedUserIds.contains(member.getUserId())) {
                            removedUserIds.add(member.getUserId());
                        }
                    }
                }
            }
            selectedUserIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Starts a new session by setting both the starting and current lists to selectedIds.
     * selectedUserIds and removedUserIds are not cleared here.
     */
    public void setSelectedUserIds(List<Long> selectedIds) {
        initialUserIds.clear();
        initialUserIds.addAll(selectedIds);
        newSelectedUserIds.clear();
        newSelectedUserIds.addAll(selectedIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each row from the outer view's shared fields, and its click handlers write directly
     * into the outer selection lists.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_group_member, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final GroupMemberBean member = (GroupMemberBean) members.get(position);
            // User id -1 marks a row for the whole group. Its avatar is a grid built by
            // imageLoader from the icons of the members that getMemberPage returns for the group.
            // The local members list hides the outer field only inside this block.
            if(member.getUserId() == -1) {
                List<GroupMemberBean> members = dbManager.getDeviceDao().getMemberPage(member.getGroupId(), 1, 9);
                List<String> urls = new ArrayList<>();
                for(GroupMemberBean member2 : members) {
                    urls.add(IconResolver.resolve(member2.getIcon()));
                }
                imageLoader.displayImages(urls, holder.avatarView, new GridOptions());
            } else {
                GlideImageLoader.loadImage(context, IconResolver.resolve(member.getIcon()), holder.avatarView);
            }

            // The alias from the friend record is preferred. A missing user, a missing friend
            // record or an empty alias falls back to the member's nickname.
            UserBean user = dbManager.getSessionDao().findUserByUidAndFriendFlag(member.getUserId(), true);
            String alias = "";
            if (user != null) {
                UserFriendBean friend = user.getUserFriend();
                if (friend != null) {
                    alias = friend.getAliasName();
                }
            }

            String nickname = TextUtils.isEmpty(alias) ? member.getNickName() : alias;
            holder.nameView.setText(nickname);
            // An admin viewer can pick every row. For a non-admin, admins are labelled as group
            // leader and manager-state-1 members as administrator, and both are disabled and shown
            // without the check icon.
            if(multiSelect) {
                if(admin) {
                    holder.itemView.setEnabled(true);
                    holder.selectedIcon.setVisibility(VISIBLE);
                    holder.administratorView.setVisibility(GONE);

                    if (newSelectedUserIds.contains(member.getUserId())) {
                        holder.selectedIcon.setImageResource(R.drawable.sel_icon);
                    } else {
                        holder.selectedIcon.setImageResource(R.drawable.unsel_icon);
                    }
                } else {
                    if(member.isAdmin()) {
                        holder.itemView.setEnabled(false);
                        holder.selectedIcon.setVisibility(GONE);
                        holder.administratorView.setVisibility(VISIBLE);
                        holder.administratorView.setText(R.string.str_group_leader);
                    } else if(member.getUserManagerState() == 1) {
                        holder.itemView.setEnabled(false);
                        holder.selectedIcon.setVisibility(GONE);
                        holder.administratorView.setVisibility(VISIBLE);
                        holder.administratorView.setText(R.string.str_group_administrator);
                    } else {
                        holder.itemView.setEnabled(true);
                        holder.selectedIcon.setVisibility(VISIBLE);
                        holder.administratorView.setVisibility(GONE);

                        if (newSelectedUserIds.contains(member.getUserId())) {
                            holder.selectedIcon.setImageResource(R.drawable.sel_icon);
                        } else {
                            holder.selectedIcon.setImageResource(R.drawable.unsel_icon);
                        }
                    }
                }
            } else {
                // In single-select mode the rows show neither the check icon nor a role label.
                holder.itemView.setEnabled(true);
                holder.selectedIcon.setVisibility(GONE);
                holder.administratorView.setVisibility(GONE);
            }

            // A new listener is set on each bind so it captures this row's member. Rows disabled
            // above do not receive clicks.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    long uid = member.getUserId();
                    if(multiSelect) {
                        // Deselect: the id leaves the current and newly added lists, and is
                        // recorded as removed only if it started selected.
                        if (newSelectedUserIds.contains(uid)) {
                            // uid is a long and cannot narrow to int, so this call resolves to
                            // remove(Object) and removes the id by value, not by position.
                            newSelectedUserIds.remove(uid);
                            selectedUserIds.remove(uid);
                            if(initialUserIds.contains(uid)) {
                                removedUserIds.add(uid);
                            }
                            holder.selectedIcon.setImageResource(R.drawable.unsel_icon);
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(holder, member, false);
                            }
                        } else {
                            // With selectType 1, a new pick is refused once the current list holds
                            // maxSelectCount ids. For example, with a maximum of 3 and 3 selected,
                            // the toast shows and no list changes. Other selectType values have no
                            // cap.
                            if (selectType == 1 && newSelectedUserIds.size() == maxSelectCount) {
                                ToastUtil.show(context, context.getString(R.string.str_most_set_group_administrator_toast, maxSelectCount));
                                return;
                            }

                            newSelectedUserIds.add(uid);
                            // Only ids that did not start selected count as newly added. Picking a
                            // starting id again just cancels its removal.
                            if (!initialUserIds.contains(uid)) {
                                selectedUserIds.add(uid);
                            }
                            removedUserIds.remove(uid);
                            holder.selectedIcon.setImageResource(R.drawable.sel_icon);
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(holder, member, true);
                            }
                        }
                    } else {
                        // Without multi-select, every tap is reported as selected and no list
                        // changes.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder, member, true);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * Looks up the four row views once per inflated row, so binding does not search the layout
         * again.
         */
        public static class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView selectedIcon;
            public ImageView avatarView;
            public TextView nameView;
            public TextView administratorView;

            public MyViewHolder(View itemView) {
                super(itemView);
                selectedIcon = itemView.findViewById(R.id.iv_selected);
                avatarView = itemView.findViewById(R.id.iv_avatar);
                nameView = itemView.findViewById(R.id.tv_name);
                administratorView = itemView.findViewById(R.id.tv_administrator);
            }
        }
    }

    /**
     * selected is true when the tap added the member or multi-select is off, and false when the
     * tap removed it.
     */
    public interface OnItemClickListener {
        void onItemClick(MyAdapter.MyViewHolder holder, GroupMemberBean member, boolean selected);
    }
}
