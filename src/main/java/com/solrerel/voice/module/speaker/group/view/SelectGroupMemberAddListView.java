/*
 * Shows a lettered, indexed list of users from which members are picked for a group, in one of two
 * modes chosen by setSelectRole. In tick mode, a row click toggles the user's id in selectedIds
 * and flips the bean's sel flag; when role is above 1, it also records that role in
 * selUserRoleMap. In role mode, a click opens a bottom menu and stores the chosen role instead.
 * Each click redraws the whole list and then reports the user to the listener. The adapter reads
 * selectedIds, oldSelectedIds, selUserRoleMap and the mode flags only at bind time.
 */
package com.solrerel.voice.module.speaker.group.view;

import android.app.Activity;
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

public class SelectGroupMemberAddListView extends IndexableLayout {
    private final Context context;
    private OnFriendSelectListener listener;
    /**
     * Ids ticked in tick mode; a click removes an id it already holds, so each id is stored at
     * most once.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    /**
     * Ids given by setOldSelFriendIds; their rows are drawn disabled with the dis_icon image
     * instead of a tick box.
     */
    private final List<Long> oldSelectedIds = new ArrayList<>();
    private SelectGroupMemberAddAdapter adapter;
    /**
     * Role value per user id, written from the menu in role mode (2 or more) or from role when a
     * user is ticked, read by the binder and returned live by getSelUserRoleMap.
     */
    private final HashMap<Long, Integer> selUserRoleMap = new HashMap<>();
    /**
     * Set by setSelectRole; switches both the click handler and the row binding between ticking
     * and role picking.
     */
    private boolean selectRoleMode;
    /**
     * Role attached to users ticked in tick mode; only values above 1 are recorded.
     */
    private int role;

    public interface OnFriendSelectListener {
        void onSelected(UserBean userBean);
    }

    public SelectGroupMemberAddListView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public SelectGroupMemberAddListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public SelectGroupMemberAddListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    /**
     * Shared setup for every constructor: the adapter is built before being attached, and each
     * content-row click is cast to UserBean and routed to onMemberItemClick.
     */
    private void initView() {
        this.setLayoutManager(new LinearLayoutManager(this.context));
        this.setOverlayStyle_MaterialDesign(getResources().getColor(R.color.colorPrimary));
        this.showAllLetter(false);
        this.adapter = new SelectGroupMemberAddListView.SelectGroupMemberAddAdapter(this.context);
        this.setAdapter(this.adapter);
        this.getRecyclerView().addItemDecoration(new RecyclerViewDivider(this.context, 1, R.drawable.common_divider));
        this.adapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) ->{
            UserBean userBean = (UserBean) entity;
            onMemberItemClick(v, originalPosition, currentPosition, userBean);
        });
    }

    /**
     * Role mode leaves selectedIds and the sel flag untouched and changes the map only once a menu
     * item is picked; tick mode toggles membership right away.
     */
    private void onMemberItemClick(View v, int originalPosition, int currentPosition, final UserBean userBean) {
        Long uid = userBean.getUid();
        if (this.selectRoleMode) {
            ListBottomPushMenu menu = new ListBottomPushMenu(this.context);
            String[] roles = this.context.getResources().getStringArray(R.array.array_group_member_role);
            menu.addArrayItems(roles);
            menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    // menu positions map to role values starting at 2
                    SelectGroupMemberAddListView.this.selUserRoleMap.put(userBean.getUid(), position + 2);
                    // Redraw before notifying so the row shows its new label; for example, picking
                    // the second entry (position 1) stores 3, which the binder shows as str_buyer.
                    SelectGroupMemberAddListView.this.adapter.notifyDataSetChanged();
                    if (SelectGroupMemberAddListView.this.listener != null) {
                        SelectGroupMemberAddListView.this.listener.onSelected(userBean);
                    }
                    menu.dismiss();
                }

                @Override
                public void onCancel() {
                    menu.dismiss();
                }
            });
            // The context must be an Activity, since it is cast for show; any other Context type
            // throws ClassCastException here.
            menu.show((Activity)this.context);
        } else {
            // uid is a boxed Long, so remove uses the remove(Object) overload and deletes the
            // matching id rather than an index.
            if (this.selectedIds.contains(uid)) {
                this.selectedIds.remove(uid);
                userBean.setSel(false);
                // Unticking also drops the user's role entry, so the map holds no role for an
                // unticked user.
                this.selUserRoleMap.remove(uid);
            } else {
                this.selectedIds.add(uid);
                userBean.setSel(true);
                // Only roles above 1 are stored; with the default 0, a ticked user gets no map
                // entry.
                if (this.role > 1) {
                    this.selUserRoleMap.put(uid, this.role);
                }
            }
            // The listener runs after the list is refreshed and is called for both tick and
            // untick.
            this.adapter.notifyDataSetChanged();
            if (this.listener != null) {
                this.listener.onSelected(userBean);
            }
        }

    }

    /**
     * The primitive long is boxed to Long, so this removes by value from both selectedIds and the
     * map, then clears the bean's flag and redraws. The listener is not called.
     */
    public void removeSelected(UserBean member) {
        long id = member.getUid();
        this.selectedIds.remove(id);
        this.selUserRoleMap.remove(id);
        member.setSel(false);
        this.adapter.notifyDataSetChanged();
    }

    public void setItems(List<UserBean> friends) {
        this.adapter.setDatas(friends);
    }

    /**
     * Returns the map itself rather than a copy, so a caller's changes alter what rows show on the
     * next redraw.
     */
    public HashMap<Long, Integer> getSelUserRoleMap() {
        return this.selUserRoleMap;
    }

    /**
     * Replaces the preselected ids; null just clears them. The redraw turns those rows disabled.
     */
    public void setOldSelFriendIds(List<Long> mems) {
        this.oldSelectedIds.clear();
        if (mems != null) {
            this.oldSelectedIds.addAll(mems);
        }
        this.adapter.notifyDataSetChanged();
    }

    public void setOnFriendListener(OnFriendSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw; the value is used only by later tick-mode clicks.
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Does not redraw; rows switch between tick box and role label on their next bind.
     */
    public void setSelectRole(boolean isSelectRole) {
        this.selectRoleMode = isSelectRole;
    }

    /**
     * Holds the child views of one member row, looked up once when the row is created.
     */
    public static class AddMemberViewHolder extends ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public TextView signatureView;
        public ImageView iconView;
        public ImageView selectView;
        public TextView roleView;

        public AddMemberViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(R.id.ll_item_root);
            this.nameView = itemView.findViewById(R.id.TextView_name);
            this.signatureView = itemView.findViewById(R.id.TextView_signature);
            this.iconView = itemView.findViewById(R.id.ImageView_icon);
            this.selectView = itemView.findViewById(R.id.ImageView_sel);
            this.roleView = itemView.findViewById(R.id.tv_role);
        }
    }

    public static class AddTitleViewHolder extends ViewHolder {
        public TextView titleView;

        public AddTitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TextView_name);
        }
    }

    /**
     * Inner (non-static) so binding can read the outer view's selection lists, role map and mode.
     */
    public class SelectGroupMemberAddAdapter extends IndexableAdapter<UserBean> {
        private final LayoutInflater inflater;

        public SelectGroupMemberAddAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.view_friend_group_item, parent, false);
            return new SelectGroupMemberAddListView.AddTitleViewHolder(view);
        }

        @Override
        public ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.view_sel_group_member_item, parent, false);
            return new SelectGroupMemberAddListView.AddMemberViewHolder(view);
        }

        @Override
        public void onBindTitleViewHolder(ViewHolder holder, String indexTitle) {
            ((SelectGroupMemberAddListView.AddTitleViewHolder)holder).titleView.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(ViewHolder holder, UserBean entity) {
            this.bindMemberItem(holder, entity);
        }

        /**
         * Fills one member row; a null entity leaves the recycled row as it was.
         */
        public void bindMemberItem(ViewHolder holder, UserBean info) {
            SelectGroupMemberAddListView.AddMemberViewHolder viewHolder = (SelectGroupMemberAddListView.AddMemberViewHolder) holder;
            if (info != null) {
                String avatarUrl = info.getAvatar();
                // Falls back to the icon field when the avatar is null or empty.
                if (avatarUrl == null || avatarUrl.isEmpty()) {
                    avatarUrl = info.getIcon();
                }

                GlideImageLoader.loadImage(SelectGroupMemberAddListView.this.context, avatarUrl, viewHolder.iconView);
                viewHolder.nameView.setText(info.getDisplayName());
                String signature = info.getSignature();
                if (signature == null || signature.isEmpty()) {
                    signature = SelectGroupMemberAddListView.this.context.getString(R.string.user_info_default_signature);
                }

                viewHolder.signatureView.setText(signature);
                // Role mode hides the tick box and shows a role label, with the row always
                // enabled.
                if (SelectGroupMemberAddListView.this.selectRoleMode) {
                    viewHolder.rootLayout.setEnabled(true);
                    viewHolder.selectView.setVisibility(View.GONE);
                    viewHolder.roleView.setVisibility(View.VISIBLE);
                    Integer role = SelectGroupMemberAddListView.this.selUserRoleMap.get(info.getUid());
                    if (role == null) {
                        role = 0;
                    }

                    // Only 2 and 3 get labels; a missing entry becomes 0 and, like any other
                    // value, shows the light-gray str_plz_choose prompt.
                    switch (role) {
                        case 2:
                            viewHolder.roleView.setTextColor(Color.DKGRAY);
                            viewHolder.roleView.setText(R.string.str_seller);
                            break;
                        case 3:
                            viewHolder.roleView.setTextColor(Color.DKGRAY);
                            viewHolder.roleView.setText(R.string.str_buyer);
                            break;
                        default:
                            viewHolder.roleView.setTextColor(Color.LTGRAY);
                            viewHolder.roleView.setText(R.string.str_plz_choose);
                    }
                } else {
                    viewHolder.roleView.setVisibility(View.GONE);
                    viewHolder.selectView.setVisibility(View.VISIBLE);
                    // Preselected ids take precedence over the current selection: such a row is
                    // disabled and shows dis_icon even if its id is also in selectedIds.
                    if (SelectGroupMemberAddListView.this.oldSelectedIds.contains(info.getUid())) {
                        viewHolder.rootLayout.setEnabled(false);
                        viewHolder.selectView.setImageResource(R.drawable.dis_icon);
                        viewHolder.selectView.setEnabled(false);
                    } else {
                        // Each branch sets both enabled state and image so a recycled row does not
                        // keep a previous row's look.
                        viewHolder.rootLayout.setEnabled(true);
                        if (SelectGroupMemberAddListView.this.selectedIds.contains(info.getUid())) {
                            viewHolder.selectView.setImageResource(R.drawable.sel_icon);
                        } else {
                            viewHolder.selectView.setImageResource(R.drawable.unsel_icon);
                        }
                    }
                }
            }

        }
    }
}
