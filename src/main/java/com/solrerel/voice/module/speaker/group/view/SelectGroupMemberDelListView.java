/*
 * Shows a lettered, indexed list of group members; ticked ids are kept in selectedList, and each
 * click redraws the list and then reports the member to the listener. setData decides whether the
 * current account owns the group and stores the owner id and admin ids. When the current user is
 * the owner, every row is selectable; otherwise the owner's and admins' rows are disabled and
 * labelled. Binding reads these fields each time, so setData refreshes the rows but keeps existing
 * ticks.
 */
package com.solrerel.voice.module.speaker.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.friend.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GlideImageLoader;

public class SelectGroupMemberDelListView extends IndexableLayout {
    private final Context context;
    private OnMemberSelectListener listener;
    /**
     * Ticked member ids; a click adds an id only when it is absent, so each appears at most once.
     */
    private final List<Long> selectedList = new ArrayList<>();
    private SelectGroupMemberDelAdapter adapter;

    /**
     * Set by setData; compared with each row's uid to label the owner when selectMode is off.
     */
    private long groupOwnerUid;
    /**
     * True only when the owner uid passed to setData equals the current user's uid.
     */
    private boolean selectMode;
    /**
     * Admin ids from setData; rows for these ids are disabled when selectMode is off.
     */
    private final List<Long> adminList = new ArrayList<>();

    public interface OnMemberSelectListener {
        void onSelected(UserBean member);
    }

    public SelectGroupMemberDelListView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public SelectGroupMemberDelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public SelectGroupMemberDelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    /**
     * Shared constructor setup; the click route casts each content entity to UserBean.
     */
    private void initView() {
        this.setLayoutManager(new LinearLayoutManager(this.context));
        this.setOverlayStyle_MaterialDesign(getResources().getColor(R.color.colorPrimary));
        this.showAllLetter(false);
        this.adapter = new SelectGroupMemberDelAdapter(this.context);
        this.setAdapter(this.adapter);
        this.getRecyclerView().addItemDecoration(new RecyclerViewDivider(this.context, 1, R.drawable.common_divider));
        this.adapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) ->{
            UserBean userBean = (UserBean) entity;
            onMemberItemClick(v, originalPosition, currentPosition, userBean);
        });
    }

    /**
     * uid is a boxed Long, so remove(Object) deletes by value; the listener is called after the
     * redraw for both tick and untick.
     */
    private void onMemberItemClick(View v, int originalPosition, int currentPosition, UserBean entity) {
        Long uid = entity.getUid();
        if (selectedList.contains(uid)) {
            selectedList.remove(uid);
            entity.setSel(false);
        } else {
            selectedList.add(uid);
            entity.setSel(true);
        }

        this.adapter.notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onSelected(entity);
        }
    }

    /**
     * Boxes the primitive id to Long, so remove(Object) runs and removes by value. Unlike a click,
     * it neither changes the bean's sel flag nor calls the listener.
     */
    public void removeSelected(UserBean member) {
        long id = member.getUid();
        selectedList.remove(id);
        this.adapter.notifyDataSetChanged();
    }

    public void setData(long groudOwnerUid, List<Long> admins) {
        // only the group owner may select any member, including administrators
        if (SubAccountActivity.Companion.isForeground()) {
            // The current user comes from SubAccountActivity while it is in the foreground,
            // otherwise from the app's account; an owner uid equal to that user's uid turns
            // selectMode on.
            this.selectMode = groudOwnerUid == SubAccountActivity.Companion.getCurrentUser().getUid();
        } else {
            this.selectMode = groudOwnerUid == EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }

        this.groupOwnerUid = groudOwnerUid;
        // Admins are replaced, not merged; a null list leaves them empty.
        adminList.clear();
        if (admins != null) {
            adminList.addAll(admins);
        }

        this.adapter.notifyDataSetChanged();
    }

    public void setItems(List<UserBean> items) {
        this.adapter.setDatas(items);
    }

    public void setOnFriendListener(OnMemberSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one member row's child views; administratorView carries the owner or admin label.
     */
    public static class DelMemberViewHolder extends ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public TextView signatureView;
        public ImageView iconView;
        public ImageView selectView;
        public TextView administratorView;

        public DelMemberViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_item_root);
            nameView = itemView.findViewById(R.id.TextView_name);
            signatureView = itemView.findViewById(R.id.TextView_signature);
            iconView = itemView.findViewById(R.id.ImageView_icon);
            selectView = itemView.findViewById(R.id.ImageView_sel);
            administratorView = itemView.findViewById(R.id.tv_administrator);
        }
    }

    public static class DelTitleViewHolder extends ViewHolder {
        public TextView titleView;

        public DelTitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TextView_name);
        }
    }

    /**
     * Inner class so binding can read the outer view's selectMode, owner id, admin list and ticked
     * ids.
     */
    public class SelectGroupMemberDelAdapter extends IndexableAdapter<UserBean> {
        private final LayoutInflater inflater;

        public SelectGroupMemberDelAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.view_friend_group_item, parent, false);
            return new DelTitleViewHolder(view);
        }

        @Override
        public ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = this.inflater.inflate(R.layout.view_sel_group_member_item, parent, false);
            return new DelMemberViewHolder(view);
        }

        @Override
        public void onBindTitleViewHolder(ViewHolder holder, String indexTitle) {
            ((DelTitleViewHolder) holder).titleView.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(ViewHolder holder, UserBean entity) {
            this.bindMemberItem(holder, entity);
        }

        /**
         * Fills one member row; a null entity leaves the recycled row unchanged. Unlike the add
         * list, only getAvatar supplies the picture.
         */
        public void bindMemberItem(ViewHolder holder, UserBean info) {
            DelMemberViewHolder viewHolder = (DelMemberViewHolder) holder;
            if (info != null) {
                String avatarUrl = info.getAvatar();
                GlideImageLoader.loadImage(SelectGroupMemberDelListView.this.context, avatarUrl, viewHolder.iconView);
                viewHolder.nameView.setText(info.getDisplayName());
                String signature = info.getSignature();
                if (signature == null || signature.isEmpty()) {
                    signature = SelectGroupMemberDelListView.this.context.getString(R.string.user_info_default_signature);
                }

                viewHolder.signatureView.setText(signature);
                // The signature text is filled in, but the line stays hidden in this list.
                viewHolder.signatureView.setVisibility(View.GONE);

                // Owner mode: every row, admins included, is enabled and shows its tick state with
                // no label.
                if (SelectGroupMemberDelListView.this.selectMode) {
                    viewHolder.rootLayout.setEnabled(true);
                    viewHolder.selectView.setVisibility(View.VISIBLE);
                    viewHolder.administratorView.setVisibility(View.GONE);
                    if (selectedList.contains(info.getUid())) {
                        viewHolder.selectView.setImageResource(R.drawable.sel_icon);
                    } else {
                        viewHolder.selectView.setImageResource(R.drawable.unsel_icon);
                    }
                } else {
                    // Otherwise the owner is checked before admins, so an owner id that is also in
                    // the admin list gets the leader label.
                    if (groupOwnerUid == info.getUid()) {
                        viewHolder.rootLayout.setEnabled(false);
                        viewHolder.selectView.setVisibility(View.GONE);
                        viewHolder.administratorView.setVisibility(View.VISIBLE);
                        viewHolder.administratorView.setText(R.string.str_group_leader);
                    } else {
                        if (adminList.contains(info.getUid())) {
                            viewHolder.rootLayout.setEnabled(false);
                            viewHolder.selectView.setVisibility(View.GONE);
                            viewHolder.administratorView.setVisibility(View.VISIBLE);
                            viewHolder.administratorView.setText(R.string.str_group_administrator);
                        } else {
                            // Plain members stay selectable; all three branches set enabled state,
                            // visibility and label so recycled rows are fully reset.
                            viewHolder.rootLayout.setEnabled(true);
                            viewHolder.selectView.setVisibility(View.VISIBLE);
                            viewHolder.administratorView.setVisibility(View.GONE);

                            if (selectedList.contains(info.getUid())) {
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
}
