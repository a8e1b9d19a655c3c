package com.solrerel.voice.module.speaker.group.view;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.OnlineStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GlideImageLoader;

/**
 * Grid of group member avatars with names, five to a row. User id -1 is the "add member" tile and
 * -2 the "remove member" tile. In an anonymous group a member shows its role (seller or buyer)
 * instead of its name; with the online state shown, members not online are dimmed. It does not
 * scroll by itself unless setCanScroll(true) (it usually sits in a scrolling page).
 */
public class GroupMemberGridView extends RecyclerView {
    private static final int COLUMNS = 5;

    private final List<GroupMemberBean> members = new ArrayList<>();
    private final Map<Long, OnlineStatus> onlineMembers = new HashMap<>();
    private final MemberAdapter adapter = new MemberAdapter();
    private OnGroupMemberListListener listener;
    private boolean anonymous;
    private boolean showOnlineState;
    private boolean canScroll;

    public interface OnGroupMemberListListener {
        void onItemClick(int position, GroupMemberBean member);
    }

    public GroupMemberGridView(@NonNull Context context) {
        this(context, null);
    }

    public GroupMemberGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupMemberGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new GridLayoutManager(context, COLUMNS) {
            @Override
            public boolean canScrollVertically() {
                return canScroll && super.canScrollVertically();
            }
        });
        setNestedScrollingEnabled(false);
        setAdapter(adapter);
    }

    public void setMembers(List<GroupMemberBean> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setMemberList(List<GroupMemberBean> list) {
        setMembers(list);
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
        adapter.notifyDataSetChanged();
    }

    public void setShowOnlineState(boolean show) {
        this.showOnlineState = show;
        adapter.notifyDataSetChanged();
    }

    public void setOnlineMembers(Map<Long, OnlineStatus> online) {
        onlineMembers.clear();
        if (online != null) {
            onlineMembers.putAll(online);
        }
        adapter.notifyDataSetChanged();
    }

    public void updateOnlineMembers(Map<Long, OnlineStatus> online) {
        setOnlineMembers(online);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnGroupMemberListListener(OnGroupMemberListListener listener) {
        this.listener = listener;
    }

    private String nameOf(GroupMemberBean member) {
        if (anonymous && member.getRole() != 1) {
            return getContext().getString(member.getRole() == 3 ? R.string.str_buyer : R.string.str_seller);
        }
        if (!TextUtils.isEmpty(member.getAliasName())) {
            return member.getAliasName();
        }
        if (!TextUtils.isEmpty(member.getNickName())) {
            return member.getNickName();
        }
        return member.getUserNickName();
    }

    static class MemberHolder extends ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        MemberHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ImageView_icon);
            nameView = itemView.findViewById(R.id.TextView_name);
        }
    }

    private class MemberAdapter extends Adapter<MemberHolder> {
        @NonNull
        @Override
        public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_group_info_member_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
            GroupMemberBean member = members.get(position);
            long userId = member.getUserId();
            holder.itemView.setAlpha(1f);
            if (userId == -1) {
                holder.iconView.setImageResource(R.drawable.icon_addpic_focused);
                holder.nameView.setText("");
            } else if (userId == -2) {
                holder.iconView.setImageResource(R.drawable.icon_subpic_focused);
                holder.nameView.setText("");
            } else {
                GlideImageLoader.loadImage(getContext(), member.getIcon(), holder.iconView);
                holder.nameView.setText(nameOf(member));
                if (showOnlineState) {
                    OnlineStatus status = onlineMembers.get(userId);
                    holder.itemView.setAlpha(status != null && status.getOnline() ? 1f : 0.4f);
                }
            }
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getBindingAdapterPosition();
                if (listener != null && index != NO_POSITION) {
                    listener.onItemClick(index, members.get(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
