package com.solrerel.voice.module.speaker.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.RecentChatBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.TimeUtils;

/**
 * The recent chats list of the main screen: one row per friend (type 1) or group (type 2) chat,
 * with avatar, name, last message, time and unread count. Pinned chats show a tinted row.
 */
public class RecentChatRecyclerView extends RecyclerView {

    public interface OnRecentChatListener {
        void onChatClick(int position, RecentChatBean bean);

        void onChatLongClick(int position, RecentChatBean bean);

        void onGroupChatClick(int position, RecentChatBean bean);
    }

    private final List<RecentChatBean> items = new ArrayList<>();
    private final ChatAdapter adapter = new ChatAdapter();
    private OnRecentChatListener listener;
    private int selectedPosition = -1;

    public RecentChatRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RecentChatRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentChatRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setOnRecentChatListener(OnRecentChatListener listener) {
        this.listener = listener;
    }

    public void setItems(List<RecentChatBean> chats) {
        items.clear();
        if (chats != null) {
            items.addAll(chats);
        }
        adapter.notifyDataSetChanged();
    }

    public void appendItems(List<RecentChatBean> chats) {
        if (chats == null || chats.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(chats);
        adapter.notifyItemRangeInserted(start, chats.size());
    }

    public int getItemCount() {
        return items.size();
    }

    public List<RecentChatBean> getItems() {
        return items;
    }

    /** Removes the chat with this id. */
    public void removeByUid(long uid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUid() == uid) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /** Scrolls back to the row last clicked or long-pressed. */
    public void scrollToSelected() {
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            scrollToPosition(selectedPosition);
        }
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name, content, time, unread;

        ChatHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_recent_avatar);
            name = v.findViewById(R.id.tv_recent_name);
            content = v.findViewById(R.id.tv_recent_content);
            time = v.findViewById(R.id.tv_recent_time);
            unread = v.findViewById(R.id.tv_recent_unread);
        }
    }

    class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {
        @NonNull
        @Override
        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_recent_chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
            RecentChatBean bean = items.get(position);
            holder.name.setText(bean.getName());
            holder.content.setText(bean.getContent());
            holder.time.setText(bean.getTimestamp() > 0 ? TimeUtils.formatChatTime(bean.getTimestamp()) : "");
            int unread = bean.getUnReadCount();
            holder.unread.setVisibility(unread > 0 ? VISIBLE : GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.itemView.setSelected(bean.isTop());
            Glide.with(holder.avatar).load(bean.getAvatar())
                    .placeholder(bean.getType() == 2 ? R.drawable.contact_group_icon : R.drawable.user_header_default)
                    .into(holder.avatar);
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (listener == null || pos == NO_POSITION) {
                    return;
                }
                selectedPosition = pos;
                if (items.get(pos).getType() == 2) {
                    listener.onGroupChatClick(pos, items.get(pos));
                } else {
                    listener.onChatClick(pos, items.get(pos));
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (listener != null && pos != NO_POSITION) {
                    selectedPosition = pos;
                    listener.onChatLongClick(pos, items.get(pos));
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
