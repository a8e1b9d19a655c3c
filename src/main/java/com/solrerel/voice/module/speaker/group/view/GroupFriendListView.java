package com.solrerel.voice.module.speaker.group.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.speaker.friend.view.RecyclerViewDivider;
import com.solrerel.voice.popwin.ListBottomPushMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import unnamed.GlideImageLoader;

/**
 * The friend list of the create-group screen. In checkbox mode a tap toggles a friend and the
 * listener is told; the preset user (the one the group is started from) and the friends chosen
 * before (setPrevSelFriendIds) show checked and disabled. In role mode (anonymous groups) a tap
 * opens the role menu and records the role per uid in selUserRoleMap (2 seller, 3 buyer).
 */
public class GroupFriendListView extends IndexableLayout {
    private final Context context;
    private OnFriendListener listener;
    private final List<UserBean> friends = new ArrayList<>();
    private final List<Long> selectedIds = new ArrayList<>();
    private final List<Long> prevSelectedIds = new ArrayList<>();
    private final HashMap<Long, Integer> selUserRoleMap = new HashMap<>();
    private GroupFriendAdapter adapter;
    private boolean selectRoleMode;
    private long presetUserId = -1;

    public interface OnFriendListener {
        void onFriend(UserBean userBean);
    }

    public GroupFriendListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GroupFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GroupFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(context));
        setOverlayStyle_MaterialDesign(getResources().getColor(R.color.colorPrimary));
        adapter = new GroupFriendAdapter(context);
        setAdapter(adapter);
        getRecyclerView().addItemDecoration(new RecyclerViewDivider(context, 1, R.drawable.common_divider));
        adapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) -> onFriendClick(entity));
    }

    private boolean isFixed(long uid) {
        return uid == presetUserId || prevSelectedIds.contains(uid);
    }

    private void onFriendClick(UserBean userBean) {
        long uid = userBean.getUid();
        if (selectRoleMode) {
            ListBottomPushMenu menu = new ListBottomPushMenu(context);
            menu.addArrayItems(context.getResources().getStringArray(R.array.array_group_member_role));
            menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    selUserRoleMap.put(uid, position + 2);
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFriend(userBean);
                    }
                    menu.dismiss();
                }

                @Override
                public void onCancel() {
                    menu.dismiss();
                }
            });
            menu.show();
            return;
        }
        if (isFixed(uid)) {
            return;
        }
        setSelected(userBean, !selectedIds.contains(uid));
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onFriend(userBean);
        }
    }

    private void setSelected(UserBean userBean, boolean selected) {
        Long uid = userBean.getUid();
        if (selected) {
            if (!selectedIds.contains(uid)) {
                selectedIds.add(uid);
            }
        } else {
            selectedIds.remove(uid);
        }
        userBean.setSel(selected);
    }

    /** Shows the given friends; safe to call from a worker thread. */
    public void setFriendData(List<UserBean> users, long presetUserId) {
        post(() -> {
            this.presetUserId = presetUserId;
            friends.clear();
            if (users != null) {
                friends.addAll(users);
            }
            for (UserBean user : friends) {
                user.setSel(selectedIds.contains(user.getUid()));
            }
            adapter.setDatas(friends);
        });
    }

    public void setOnFriendListener(OnFriendListener listener) {
        this.listener = listener;
    }

    public List<Long> getSelFriendIds() {
        return new ArrayList<>(selectedIds);
    }

    public void setSelFriendIds(List<Long> ids) {
        selectedIds.clear();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        for (UserBean user : friends) {
            user.setSel(selectedIds.contains(user.getUid()));
        }
        adapter.notifyDataSetChanged();
    }

    public void setPrevSelFriendIds(List<Long> ids) {
        prevSelectedIds.clear();
        if (ids != null) {
            prevSelectedIds.addAll(ids);
        }
        adapter.notifyDataSetChanged();
    }

    public void unselectFriend(UserBean bean) {
        for (UserBean user : friends) {
            if (user.getUid() == bean.getUid()) {
                setSelected(user, false);
            }
        }
        selectedIds.remove(Long.valueOf(bean.getUid()));
        adapter.notifyDataSetChanged();
    }

    /** True when the list has selectable friends and all of them are selected. */
    public boolean isAllSelected() {
        boolean any = false;
        for (UserBean user : friends) {
            if (isFixed(user.getUid())) {
                continue;
            }
            any = true;
            if (!selectedIds.contains(user.getUid())) {
                return false;
            }
        }
        return any;
    }

    /** Selects or clears every selectable friend shown; the listener hears of each change. */
    public void setSelectAll(boolean selectAll) {
        List<UserBean> changed = new ArrayList<>();
        for (UserBean user : friends) {
            if (isFixed(user.getUid()) || selectedIds.contains(user.getUid()) == selectAll) {
                continue;
            }
            setSelected(user, selectAll);
            changed.add(user);
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            for (UserBean user : changed) {
                listener.onFriend(user);
            }
        }
    }

    public void setSelectRole(boolean selectRole) {
        this.selectRoleMode = selectRole;
        adapter.notifyDataSetChanged();
    }

    public HashMap<Long, Integer> getSelUserRoleMap() {
        return selUserRoleMap;
    }

    public static class FriendViewHolder extends ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public TextView signatureView;
        public ImageView iconView;
        public ImageView selectView;
        public TextView roleView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_item_root);
            nameView = itemView.findViewById(R.id.TextView_name);
            signatureView = itemView.findViewById(R.id.TextView_signature);
            iconView = itemView.findViewById(R.id.ImageView_icon);
            selectView = itemView.findViewById(R.id.ImageView_sel);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }

    public static class TitleViewHolder extends ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.TextView_name);
        }
    }

    public class GroupFriendAdapter extends IndexableAdapter<UserBean> {
        private final LayoutInflater inflater;

        public GroupFriendAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            return new TitleViewHolder(inflater.inflate(R.layout.view_friend_group_item, parent, false));
        }

        @Override
        public ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            return new FriendViewHolder(inflater.inflate(R.layout.view_sel_group_member_item, parent, false));
        }

        @Override
        public void onBindTitleViewHolder(ViewHolder holder, String indexTitle) {
            ((TitleViewHolder) holder).titleView.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(ViewHolder holder, UserBean info) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            String avatarUrl = info.getAvatar();
            if (avatarUrl == null || avatarUrl.isEmpty()) {
                avatarUrl = info.getIcon();
            }
            GlideImageLoader.loadImage(context, avatarUrl, viewHolder.iconView);
            viewHolder.nameView.setText(info.getDisplayName());
            String signature = info.getSignature();
            if (signature == null || signature.isEmpty()) {
                signature = context.getString(R.string.user_info_default_signature);
            }
            viewHolder.signatureView.setText(signature);
            if (selectRoleMode) {
                viewHolder.rootLayout.setEnabled(true);
                viewHolder.selectView.setVisibility(View.GONE);
                viewHolder.roleView.setVisibility(View.VISIBLE);
                Integer role = selUserRoleMap.get(info.getUid());
                if (role != null && role == 2) {
                    viewHolder.roleView.setTextColor(Color.DKGRAY);
                    viewHolder.roleView.setText(R.string.str_seller);
                } else if (role != null && role == 3) {
                    viewHolder.roleView.setTextColor(Color.DKGRAY);
                    viewHolder.roleView.setText(R.string.str_buyer);
                } else {
                    viewHolder.roleView.setTextColor(Color.LTGRAY);
                    viewHolder.roleView.setText(R.string.str_plz_choose);
                }
            } else {
                viewHolder.roleView.setVisibility(View.GONE);
                viewHolder.selectView.setVisibility(View.VISIBLE);
                if (isFixed(info.getUid())) {
                    viewHolder.rootLayout.setEnabled(false);
                    viewHolder.selectView.setImageResource(R.drawable.dis_icon);
                } else {
                    viewHolder.rootLayout.setEnabled(true);
                    viewHolder.selectView.setImageResource(selectedIds.contains(info.getUid())
                            ? R.drawable.sel_icon : R.drawable.unsel_icon);
                }
            }
        }
    }
}
