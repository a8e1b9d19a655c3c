/*
 * Shows a list of friends (UserBean entries) with keyword highlighting and three click modes: a
 * plain item click, a multi-select toggle with an optional limit, or a per-friend udisk permission
 * dialog. setData copies entries into the friends list that the inner adapter reads, and
 * handleItemClick routes each row click according to the selectUDiskPermission and mulSel flags.
 * Selections are kept as uids in selUsers, and permissions as uid-keyed arrays in
 * udiskPermissionMap; callers read both back through getters. The binder redraws each row from
 * these collections and flags, so every change to them is followed by notifyDataSetChanged.
 */
package com.solrerel.voice.module.speaker.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.databinding.DialogIsoAlertFullScreenBinding;
import com.solrerel.voice.databinding.DialogItemUdiskSetPermissionsBinding;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.view.DateTimePickerDialog;
import com.solrerel.voice.view.IndexFriendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.DateUtils;
import unnamed.GlideImageLoader;
import unnamed.TimeFormatUtils;
import unnamed.ToastUtil;

/**
 * Indexable list of friends whose index bar is hidden, so it scrolls as a plain linear list.
 * Configuration setters change what later binds show, but they do not refresh by themselves; only
 * setMulSel notifies the adapter.
 */
public class ChatTrans2FriendListView extends IndexableLayout {
    private boolean mulSel = false;
    private boolean headerHidden = true;
    private boolean showMoreIcon = false;
    private final Context hostContext;
    private OnMoreClickListener2 moreClickListener;
    private FriendListAdapter adapter;
    private List friends;
    private String keyword;
    /**
     * Maximum number of uids in selUsers; -1 disables the limit, and 0 blocks every new selection.
     */
    private int maxSelectedCount = -1;
    private ChatTrans2FriendListView.OnItemListener itemListener;
    private boolean selectUDiskPermission = false;
    private boolean udiskSupportReadonly = false;
    private boolean padlockDevice = false;

    /**
     * Maps a uid to Object[]{Integer menu position + 129, Long expiry in seconds, 0 meaning no
     * limit}; the Integer and Long boxing is what the casts in bindUserViewHolder rely on.
     */
    private final HashMap udiskPermissionMap = new HashMap<>();
    /**
     * Uids preset by the caller; in multi-select mode their rows show the disabled icon with the
     * item view disabled.
     */
    private final ArrayList selectedUids = new ArrayList<>();
    /**
     * Working values for the open permission dialog; they are reset whenever the dialog opens and
     * copied into udiskPermissionMap on confirm.
     */
    private int permissionLevel = 0;
    private long permissionExpireTime = 0;


    public ChatTrans2FriendListView(Context context) {
        super(context);
        this.hostContext = context;
        initView();
    }

    public ChatTrans2FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hostContext = context;
        initView();
    }

    public ChatTrans2FriendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.hostContext = context;
        initView();
    }

    /**
     * Gives the adapter the same list object as friends, so setData can refill that list in place
     * and only needs to notify.
     */
    private void initView() {
        setIndexBarVisibility(false);
        setLayoutManager(new LinearLayoutManager(hostContext));

        friends = new ArrayList<>();
        adapter = new FriendListAdapter();
        adapter.setDatas(friends);
        setAdapter(adapter);
        adapter.setOnChildItemListener((position, entity) -> {
            handleItemClick(position, entity);
        });
    }

    /**
     * Permission mode takes priority over multi-select. In multi-select, a click on a selected uid
     * removes it and drops its permission entry. Otherwise the click adds it unless the limit is
     * reached, e.g. with maxSelectedCount 3 and three uids already selected it shows a toast and
     * returns before the refresh and the callback. In plain mode the click is passed straight to
     * the listener.
     */
    private void handleItemClick(int position, UserBean event1) {
        if (selectUDiskPermission) {
            showPermissionDialog(event1);
        } else if (mulSel) {
            if (selUsers.contains(event1.getUid())) {
                selUsers.remove(event1.getUid());
                event1.setSel(false);
                udiskPermissionMap.remove(event1.getUid());
            } else {
                if (maxSelectedCount > -1 && selUsers.size() >= maxSelectedCount) {
                    ToastUtil.show(hostContext, R.string.the_selection_limit_has_been_reached);
                    return;
                }
                selUsers.add(event1.getUid());
                event1.setSel(true);
            }
            adapter.notifyDataSetChanged();
            if (itemListener != null) {
                // hasSelection reports whether any uid is still selected after this toggle, not
                // the state of the clicked friend.
                itemListener.onSelectionChanged(!selUsers.isEmpty(), event1);
            }
        } else {
            if (itemListener != null) {
                itemListener.onItemClick(position, event1);
            }
        }
    }

    /**
     * Removes only the uid from selUsers; the friend's sel flag and any permission entry are left
     * as they are.
     */
    public void removeSelectedUser(UserBean user) {
        selUsers.remove(user.getUid());
        adapter.notifyDataSetChanged();
    }

    public boolean isMultiSelectEnabled() {
        return mulSel;
    }

    /**
     * Padlock devices get two fixed labels; other devices use the resource array. The array
     * position must match the position that the permission menu stores.
     */
    private String[] getMenus() {
        if (padlockDevice) {
            return new String[]{
                    hostContext.getString(R.string.udisk_permission_administrators),
                    hostContext.getString(R.string.regular_user)
            };
        } else {
            return hostContext.getResources().getStringArray(R.array.array_udisk_permissions);
        }
    }

    /**
     * Builds a full-screen permission dialog for one friend. Picking a menu row sets the level and
     * enables OK, and the date picker sets the expiry. OK stores both in udiskPermissionMap. The
     * cast requires hostContext to be an Activity, otherwise it throws ClassCastException.
     */
    private void showPermissionDialog(final UserBean event) {
        // Cleared so a previous friend's choice does not carry into this dialog; an expiry left at
        // 0 is shown as no limit.
        permissionLevel = 0;
        permissionExpireTime = 0;
        final LayoutInflater inflater = ((Activity) hostContext).getLayoutInflater();
        final DialogIsoAlertFullScreenBinding alertBinding = DialogIsoAlertFullScreenBinding.inflate(inflater);
        final DialogItemUdiskSetPermissionsBinding permissionBinding = DialogItemUdiskSetPermissionsBinding.inflate(inflater);

        ListBottomPushMenu permissionMenu = new ListBottomPushMenu(hostContext);
        permissionMenu.setCancelVisible(false);
        permissionMenu.addArrayItems(ChatTrans2FriendListView.this.getMenus());
        if (!padlockDevice && !udiskSupportReadonly) {
            // Hides the third menu row when the device is neither a padlock nor supports
            // read-only, so that position cannot be picked.
            permissionMenu.getItemContainer().getChildAt(2).setVisibility(GONE);
        }
        permissionMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int position) {
                // Menu position is stored offset by 129
                permissionLevel = position + 129;
                try {
                    // If getMenus has no entry at that position, the field shows the "please
                    // select" text instead.
                    permissionBinding.ikvPermission.setValue(getMenus()[position]);
                } catch (Exception e) {
                    permissionBinding.ikvPermission.setValue(hostContext.getString(R.string.ps_please_select));
                }
                alertBinding.btnOk.setTextColor(ContextCompat.getColor(hostContext, R.color.colorPrimary));
                alertBinding.btnOk.setEnabled(true);
                permissionMenu.dismiss();
            }

            @Override
            public void onCancel() {
                permissionMenu.dismiss();
            }
        });
        // The grey mask is shown together with the menu in showMenuAndMask and hidden on every
        // dismiss, including the dismiss after a pick.
        permissionMenu.setOnDismissListener(() -> hideMask(alertBinding));

        permissionBinding.ikvPermission.setOnClickListener(v -> showMenuAndMask(permissionMenu, permissionBinding, alertBinding, v));

        permissionBinding.ikvExpirationTime.setOnClickListener(v -> showExpirationPicker(permissionBinding, v));

        AlertDialog permissionDialog = new AlertDialog.Builder(hostContext).create();
        alertBinding.tvTitle.setText(R.string.set_permissions);
        alertBinding.tvMessage.setVisibility(GONE);
        alertBinding.llContainer.addView(permissionBinding.getRoot());
        alertBinding.btnCancel.setText(R.string.common_cancel);
        alertBinding.btnCancel.setTextColor(Color.GRAY);
        alertBinding.btnCancel.setOnClickListener(v -> dismissDialog(permissionDialog, v));
        alertBinding.btnOk.setText(R.string.common_confirm);
        alertBinding.btnOk.setTextColor(Color.LTGRAY);
        // OK starts grey and disabled, so a permission cannot be confirmed until a menu row has
        // been picked.
        alertBinding.btnOk.setEnabled(false);
        alertBinding.btnOk.setOnClickListener(v -> confirmPermission(event, permissionDialog, v));

        permissionDialog.setView(alertBinding.getRoot());
        permissionDialog.show();
        // The transparent background and the full-screen size are applied to the window after
        // show().
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static void hideMask(DialogIsoAlertFullScreenBinding alertBinding) {
        alertBinding.vMask.setVisibility(INVISIBLE);
    }

    private static void showMenuAndMask(ListBottomPushMenu permissionMenu, DialogItemUdiskSetPermissionsBinding permissionBinding, DialogIsoAlertFullScreenBinding alertBinding, View v) {
        permissionMenu.showAtLocation(permissionBinding.getRoot(), Gravity.BOTTOM, 0, 0);
        alertBinding.vMask.setVisibility(VISIBLE);
    }

    private void showExpirationPicker(DialogItemUdiskSetPermissionsBinding permissionBinding, View v) {
        // The start value comes from TimeFormatUtils.format with a pattern whose time part is
        // fixed at 23:59, and the upper bound is the fixed end date given below.
        String current = TimeFormatUtils.format("yyyy-MM-dd 23:59");
        DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(hostContext, current, "2100-12-31 23:59");
        dateTimePicker.setTitle(hostContext.getString(R.string.str_expiration_time));
        dateTimePicker.setShowTime(false);
        // The listener writes the chosen date back through setPermissionExpireTime and also fills
        // in the expiration field.
        dateTimePicker.setOnDateSelectListener(new ExpirationPickListener(this, permissionBinding));
        dateTimePicker.setCurrentDate(current);
    }

    /**
     * Replaces any earlier entry for the same uid, refreshes the rows so the state column shows
     * the new level, and reports the friend with position 0 rather than its row position.
     */
    private void confirmPermission(UserBean event, AlertDialog permissionDialog, View v) {
        Object[] perm = new Object[2];
        perm[0] = permissionLevel;
        perm[1] = permissionExpireTime;
        udiskPermissionMap.put(event.getUid(), perm);
        adapter.notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onItemClick(0, event);
        }
        permissionDialog.dismiss();
    }

    private void dismissDialog(AlertDialog permissionDialog, View v) {
        permissionDialog.dismiss();
    }

    /**
     * A null or empty list hides the whole view and clears the rows. The keyword is stored for
     * highlighting on the next bind.
     */
    public void setData(List list, String keyword) {
        int visibility = (list == null || list.isEmpty()) ? GONE : VISIBLE;
        setVisibility(visibility);
        friends.clear();
        if (list != null) {
            friends.addAll(list);
        }
        this.keyword = keyword;
        adapter.notifyDataSetChanged();
    }

    /**
     * Uids the user has toggled on in multi-select mode; the list object itself is returned to
     * callers.
     */
    private final List<Long> selUsers = new ArrayList<>();

    public List<Long> getSelUsers() {
        return selUsers;
    }

    public HashMap<Long, Object[]> getUserUDiskPermissionMap() {
        return udiskPermissionMap;
    }

    public void setMaxSelectedCount(int maxSelectedCount) {
        this.maxSelectedCount = maxSelectedCount;
    }

    /**
     * Enabling multi-select clears each friend's sel flag, while selUsers keeps its uids. Every
     * element of friends must be a UserBean or the cast throws.
     */
    public void setMulSel(boolean mulSel) {
        this.mulSel = mulSel;
        if (mulSel && friends != null) {
            for (int i = 0; i < friends.size(); i++) {
                UserBean entity = (UserBean) friends.get(i);
                entity.setSel(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemListener(OnItemListener listener) {
        this.itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener2 listener) {
        this.moreClickListener = listener;
    }

    public void setPadlockDevice(boolean isPadlockDevice) {
        this.padlockDevice = isPadlockDevice;
    }

    public void setSelectUDiskPermission(boolean selectUDiskPermission) {
        this.selectUDiskPermission = selectUDiskPermission;
    }

    /**
     * Copies the uids, so later changes to the caller's list are not seen; null clears the preset.
     */
    public void setSelectedUid(List<Long> uids) {
        selectedUids.clear();
        if (uids != null) {
            selectedUids.addAll(uids);
        }
    }

    public void setShowMoreIcon(boolean showMoreIcon) {
        this.showMoreIcon = showMoreIcon;
    }

    public void setUDiskSupportReadonly(boolean udiskSupportReadonly) {
        this.udiskSupportReadonly = udiskSupportReadonly;
    }

    // Expiration time in seconds, set from the date picker
    void setPermissionExpireTime(long permissionExpireTime) {
        this.permissionExpireTime = permissionExpireTime;
    }

    public interface OnMoreClickListener2 {
        void onMoreClick(UserBean event);
    }

    public interface OnItemListener {
        void onItemClick(int position, UserBean event);

        void onSelectionChanged(boolean hasSelection, UserBean selectedUsers);
    }

    private class FriendListAdapter extends IndexableAdapter<UserBean> {
        private OnChildItemListener childItemListener;

        public void setOnChildItemListener(ChatTrans2FriendListView.OnChildItemListener listener) {
            this.childItemListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(hostContext).inflate(R.layout.view_contact_group_item, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(hostContext).inflate(R.layout.view_chat_trans2friend_item, parent, false);
            return new FriendViewHolder(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserBean event) {
            // Receives each content row together with its UserBean.
            bindUserViewHolder(holder, (UserBean) event);
        }

        /**
         * Highlighting goes in a fixed order. The name is marked in the name view. The second line
         * then shows a signature match, or else a phone match (tried only when name and signature
         * missed), or else a nickname match. If none match, that line stays hidden.
         */
        public void bindUserViewHolder(final RecyclerView.ViewHolder holder, UserBean event) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            String iconUrl = event.getIcon();
            // Icon values containing "R.drawable" are treated as a default marker and show the
            // bundled default avatar instead of loading through Glide.
            if (iconUrl.contains("R.drawable")) {
                viewHolder.headIcon.setImageResource(R.drawable.user_header_default);
            } else {
                GlideImageLoader.loadImage(hostContext, iconUrl, viewHolder.headIcon);
            }
            String name = event.getName();
            boolean hasHighlight = false;
            if (name != null && !name.isEmpty()) {
                // Highlight keyword in the name field
                if (keyword != null && !keyword.isEmpty()) {
                    // The uppercased copies are only used to find the index; the cut is made on
                    // the original name with keyword.length(), so both forms must keep the
                    // original's length.
                    String lowerOriginal = IndexFriendListView.upperSameLength(name);
                    String lowerKeyword = IndexFriendListView.upperSameLength(keyword);
                    int index = lowerOriginal.indexOf(lowerKeyword);
                    boolean found = index >= 0;
                    if (found) {
                        int len = keyword.length();
                        String beforeMatch = name.substring(0, index);
                        String match = name.substring(index, index + len);
                        String afterMatch = name.substring(index + len);
                        // Each piece is HTML-escaped so that markup in a name shows as text and
                        // only the font tag is applied. For example, with name "Anna" and keyword
                        // "nn", index 1 gives "A", a coloured "nn", then "a".
                        name = TextUtils.htmlEncode(beforeMatch) + "<font color='#298DFF'>" + TextUtils.htmlEncode(match) + "</font>" + TextUtils.htmlEncode(afterMatch);
                        hasHighlight = true;
                    }
                }
            } else {
                name = "";
            }

            viewHolder.nameView.setText(hasHighlight ? Html.fromHtml(name) : name);
            String signature;
            // Hidden first because holders are recycled; only a matching branch below makes the
            // second line visible again.
            viewHolder.signatureView.setVisibility(GONE);
            signature = event.getSignature();
            boolean signatureHighlight = false;
            int index = 0;
            int sigLen = 0;
            if (signature == null || signature.isEmpty()) {
                signature = hostContext.getString(R.string.user_info_default_signature);
            } else {
                // Highlight keyword in the signature field
                if (keyword != null && !keyword.isEmpty()) {
                    String lowerOriginal = IndexFriendListView.upperSameLength(signature);
                    String lowerKeyword = IndexFriendListView.upperSameLength(keyword);
                    index = lowerOriginal.indexOf(lowerKeyword);
                    boolean found = index >= 0;
                    if (found) {
                        sigLen = keyword.length();
                        String beforeMatch = signature.substring(0, index);
                        String match = signature.substring(index, index + sigLen);
                        String afterMatch = signature.substring(index + sigLen);
                        signature = TextUtils.htmlEncode(beforeMatch) + "<font color='#298DFF'>" + TextUtils.htmlEncode(match) + "</font>" + TextUtils.htmlEncode(afterMatch);
                        signatureHighlight = true;
                    }
                }
            }
            if (signatureHighlight) {
                viewHolder.signatureView.setText(Html.fromHtml(hostContext.getString(R.string.user_info_signature_key) + "：" + signature));
                viewHolder.signatureView.setVisibility(VISIBLE);
            }

            boolean phoneHighlight = false;
            String phone = null;
            if (!hasHighlight && !signatureHighlight) {
                phone = event.getPhoneNum();
                if (phone != null && !phone.isEmpty()) {
                    if (keyword != null && !keyword.isEmpty()) {
                        // Plain toUpperCase is used here instead of upperSameLength.
                        String lowerPhone = phone.toUpperCase();
                        String lowerKeyword = keyword.toUpperCase();
                        int matchIndex = lowerPhone.indexOf(lowerKeyword);
                        boolean foundMatch = matchIndex >= 0;
                        if (foundMatch) {
                            int len = keyword.length();
                            String beforeMatch = phone.substring(0, matchIndex);
                            String match = phone.substring(matchIndex, matchIndex + len);
                            String afterMatch = phone.substring(matchIndex + len);
                            // Only the matched digits stay readable. For example, phone
                            // "13812345678" with keyword "1234" gives index 3, so "138" becomes
                            // "***", then a coloured "1234", then "****".
                            char[] left = new char[beforeMatch.length()];
                            Arrays.fill(left, '*');
                            String maskedLeft = new String(left);

                            char[] right = new char[afterMatch.length()];
                            Arrays.fill(right, '*');
                            String maskedRight = new String(right);

                            phone = maskedLeft + "<font color='#298DFF'>" + TextUtils.htmlEncode(match) + "</font>" + maskedRight;
                            phoneHighlight = true;
                        }
                    }
                }
            }
            if (phoneHighlight) {
                viewHolder.signatureView.setText(Html.fromHtml(hostContext.getString(R.string.msg_phone_number) + "：" + phone));
                viewHolder.signatureView.setVisibility(VISIBLE);
            }

            // If neither name nor signature was highlighted, and phone was not highlighted, try nickname
            if (!hasHighlight && !signatureHighlight && !phoneHighlight) {
                String nickName = event.getNickName();
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(keyword)) {
                    String lowerOriginal = IndexFriendListView.upperSameLength(nickName);
                    String lowerKeyword = IndexFriendListView.upperSameLength(keyword);
                    int nickIndex = lowerOriginal.indexOf(lowerKeyword);
                    if (nickIndex >= 0) {
                        int nickLen = keyword.length();
                        String before = nickName.substring(0, nickIndex);
                        String match = nickName.substring(nickIndex, nickIndex + nickLen);
                        String after = nickName.substring(nickIndex + nickLen);
                        String highlightedNick = TextUtils.htmlEncode(before) + "<font color='#298DFF'>" + TextUtils.htmlEncode(match) + "</font>" + TextUtils.htmlEncode(after);
                        viewHolder.signatureView.setText(Html.fromHtml(hostContext.getString(R.string.user_info_nickname_key) + "：" + highlightedNick));
                        viewHolder.signatureView.setVisibility(VISIBLE);
                    }
                }
            }

            // In permission mode the state column replaces the select icon. It shows the picked
            // label, and the second line shows the expiry; any keyword text set above is
            // overwritten.
            if (mulSel) {
                if (selectUDiskPermission) {
                    holder.itemView.setEnabled(true);
                    viewHolder.selIcon.setVisibility(GONE);
                    viewHolder.stateView.setVisibility(VISIBLE);
                    Object[] x = (Object[]) udiskPermissionMap.get(event.getUid());
                    if (x == null) {
                        viewHolder.stateView.setTextColor(Color.LTGRAY);
                        viewHolder.stateView.setText(R.string.set_permissions);
                    } else {
                        // Undoes the +129 offset stored at pick time, e.g. a stored 130 shows
                        // getMenus()[1]; an index out of range falls back to the "set permissions"
                        // text.
                        int permissionLevel = (int) x[0] - 129;
                        long expirationTime = (long) x[1];
                        viewHolder.stateView.setTextColor(Color.DKGRAY);
                        try {
                            viewHolder.stateView.setText(getMenus()[permissionLevel]);
                        } catch (Exception ignored) {
                            viewHolder.stateView.setText(R.string.set_permissions);
                        }
                        viewHolder.signatureView.setVisibility(VISIBLE);
                        // The expiry is stored in seconds and multiplied by 1000 for DateUtils,
                        // which takes milliseconds.
                        viewHolder.signatureView.setText(String.format("%s: %s", hostContext.getString(R.string.str_expiration_time), expirationTime == 0 ? hostContext.getString(R.string.str_no_limit) : DateUtils.format(expirationTime * 1000, "yyyy-MM-dd")));
                    }
                } else {
                    viewHolder.selIcon.setVisibility(VISIBLE);
                    viewHolder.stateView.setVisibility(GONE);
                    // Preset uids take priority over the current selection and always show the
                    // disabled icon.
                    if (selectedUids.contains(event.getUid())) {
                        holder.itemView.setEnabled(false);
                        viewHolder.selIcon.setImageResource(R.drawable.dis_icon);
                    } else {
                        holder.itemView.setEnabled(true);
                        if (selUsers.contains(event.getUid())) {
                            viewHolder.selIcon.setImageResource(R.drawable.sel_icon);
                        } else {
                            viewHolder.selIcon.setImageResource(R.drawable.unsel_icon);
                        }
                    }
                }
            } else {
                viewHolder.selIcon.setVisibility(GONE);
            }
            viewHolder.moreButton.setVisibility(showMoreIcon ? VISIBLE : GONE);
            // The position is captured at bind time, so the click reports the row index as it was
            // when last bound.
            final int position = holder.getAbsoluteAdapterPosition();
            viewHolder.llItemRoot.setOnClickListener(v -> notifyChildItemClick(position, event, v));
            // The more button gets a listener only if one was registered before this bind.
            if (moreClickListener != null) {
                viewHolder.moreButton.setOnClickListener(v -> notifyMoreClick(event, v));
            }
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.titleView.setText(indexTitle);
            // headerHidden starts true and has no setter here, so section titles bind with their
            // text but stay hidden.
            if (headerHidden) {
                viewHolder.titleView.setVisibility(GONE);
            } else {
                viewHolder.titleView.setVisibility(VISIBLE);
            }
        }

        private void notifyChildItemClick(int position, UserBean event, View v) {
            if (childItemListener != null) {
                childItemListener.onChildItemClick(position, event);
            }
        }

        private void notifyMoreClick(UserBean event, View v) {
            moreClickListener.onMoreClick(event);
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.TextView_name);
            }
        }

        private class FriendViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout llItemRoot;
            private ImageView selIcon;
            private ImageView headIcon;
            private TextView nameView;
            private TextView signatureView;
            private ImageView moreButton;
            private TextView stateView;

            public FriendViewHolder(final View itemView) {
                super(itemView);
                llItemRoot = itemView.findViewById(R.id.ll_item_root);
                selIcon = itemView.findViewById(R.id.ImageView_sel);
                headIcon = itemView.findViewById(R.id.HeadIconView);
                nameView = itemView.findViewById(R.id.TextView_name);
                signatureView = itemView.findViewById(R.id.TextView_signature);
                moreButton = itemView.findViewById(R.id.btn_more);
                stateView = itemView.findViewById(R.id.tv_state);
            }
        }
    }

    public interface OnChildItemListener {
        void onChildItemClick(int position, UserBean entity);
    }
}
