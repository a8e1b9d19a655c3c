/*
 * Shows the chosen friends as a horizontal strip of avatar-and-name chips backed by the selFriends
 * list. addFriend and removeFriend edit that list and then trigger a full refresh, while
 * SelFriendAdapter reads the list directly for its count and for binding. Tapping a chip passes
 * its bean to a listener of the type declared in SelFriendHorizontalView.
 */
package com.solrerel.voice.module.sos.view;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.speaker.friend.view.SelFriendHorizontalView;

import java.util.ArrayList;
import java.util.List;

import unnamed.GlideImageLoader;

/**
 * Every edit redraws the whole strip with notifyDataSetChanged instead of per-item notifications,
 * which is why this lint check is silenced.
 */
@SuppressLint("NotifyDataSetChanged")
public class SosSelFriendHorizontalView extends RecyclerView {

    public final Context context;
    public SelFriendAdapter adapter;
    public SelFriendHorizontalView.OnItemClickListener itemClickListener;

    /**
     * Chips keep insertion order, and there is no duplicate check, so adding the same bean twice
     * shows two chips.
     */
    public final List<UserBean> selFriends = new ArrayList<>();

    public SosSelFriendHorizontalView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SosSelFriendHorizontalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SosSelFriendHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);

        adapter = new SelFriendAdapter();
        setAdapter(adapter);
    }

    /**
     * A null friend is skipped, but the refresh still runs.
     */
    public void addFriend(UserBean friend) {
        if (friend != null) {
            selFriends.add(friend);
        }
        adapter.notifyDataSetChanged();
    }

    public void removeFriend(UserBean friend) {
        // Removes only the first element equal to friend by UserBean.equals; a bean that is not in
        // the list leaves the strip as it was.
        selFriends.remove(friend);
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return selFriends.size();
    }

    public void setOnItemClickListener(SelFriendHorizontalView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the live list, not a copy, so edits made through it are not drawn until the next add
     * or remove refreshes the adapter.
     */
    public List<UserBean> getSelFriendData() {
        return selFriends;
    }

    public class SelFriendAdapter extends RecyclerView.Adapter<SelFriendViewHolder> {

        @NonNull
        @Override
        public SelFriendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_has_sel_friend_item, viewGroup, false);
            return new SelFriendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SelFriendViewHolder viewHolder, int i) {
            bindItem(viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return selFriends.size();
        }

        public void bindItem(SelFriendViewHolder viewHolder, int i) {
            UserBean friend = selFriends.get(i);
            if (friend != null) {
                String avatar = friend.getAvatar();
                // Uses getIcon as the image source when getAvatar is null or empty.
                if (avatar == null || avatar.isEmpty()) {
                    avatar = friend.getIcon();
                }
                GlideImageLoader.loadImage(context, avatar, viewHolder.avatarView);
                viewHolder.nameView.setText(friend.getDisplayName());
                // The click handler is reattached on every bind, so a recycled chip reports the
                // bean it now shows. The listener is read at click time, so one set after binding
                // still receives clicks.
                viewHolder.itemView.setOnClickListener(view -> notifyItemClick(friend, view));
            }
        }

        public final void notifyItemClick(UserBean friend, View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(friend);
            }
        }
    }

    public static class SelFriendViewHolder extends ViewHolder {
        public ImageView avatarView;
        public TextView nameView;

        public SelFriendViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ImageView_avatar);
            nameView = itemView.findViewById(R.id.TextView_name);
        }
    }
}
