/*
 * Shows a vertical, searchable friend list in which each row gets an avatar, a name and a
 * signature line, and rows can be picked either one at a time or with multi-select. setData loads
 * the users and the search keyword, then refreshes the adapter. bindUser uses the keyword to
 * highlight the first case-insensitive match in the name, then the signature, then the phone
 * number, then the nickname, stopping at the first field that matches. Row clicks go from the
 * adapter's ChildItemListener to the outer view, which toggles selection in multi-select mode or
 * forwards the click to the ItemListener otherwise. Selection state is stored as the sel flag on
 * each UserBean in the shared users list.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GlideImageLoader;
import unnamed.IndexableEntity;

public class IndexFriendListView extends IndexableLayout {
    public final Context context;
    /**
     * Backing list given to the adapter once in initView; setData refills this same instance in
     * place, so the adapter only needs to be notified, not given a new list.
     */
    public final List<UserBean> users = new ArrayList<>();
    public FriendAdapter adapter;
    /**
     * Search term used by bindUser for highlighting; null or empty turns all highlighting off.
     */
    public String keyword;
    /**
     * Read at bind time and on each click, so after changing it the adapter must be notified
     * (setMulSel does this).
     */
    public boolean multiSel = false;
    /**
     * Reused by getSelUsers on every call, so a list returned earlier changes when getSelUsers is
     * called again.
     */
    public final List<UserBean> selectedUsers = new ArrayList<>();
    public ItemListener itemListener;

    public IndexFriendListView(Context context) {
        this(context, null);
    }

    public IndexFriendListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Hides the side index bar; the section titles are hidden as well in
        // onBindTitleViewHolder, so the list looks like a plain flat list.
        setIndexBarVisibility(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        adapter = new FriendAdapter();
        adapter.setDatas(users);
        setAdapter(adapter);

        // Routes every row click: in multi-select mode it flips that user's sel flag and redraws
        // all rows, otherwise it passes the click straight to itemListener.
        adapter.setOnChildItemListener(new ChildItemListener() {
            @Override
            public void onChildItemClick(int position, UserBean userBean) {
                if (multiSel) {
                    userBean.setSel(!userBean.isSel());
                    adapter.notifyDataSetChanged();
                    if (itemListener != null) {
                        // getSelUsers rescans after the toggle, so the flag is true while at least
                        // one user, counting this one, is still selected.
                        itemListener.onSelectionChanged(!getSelUsers().isEmpty(), userBean);
                    }
                } else {
                    if (itemListener != null) {
                        itemListener.onItemClick(position, userBean);
                    }
                }
            }
        });
    }

    public void setData(List<UserBean> users, String key) {
        // A null or empty list hides the whole view (GONE) rather than showing an empty list.
        setVisibility(users != null && !users.isEmpty() ? View.VISIBLE : View.GONE);
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        this.keyword = key;
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return users.size();
    }

    /**
     * Builds the result by scanning users for set sel flags, so it reflects every toggle made so
     * far, in list order.
     */
    public List<UserBean> getSelUsers() {
        selectedUsers.clear();
        for (int i = 0; i < users.size(); i++) {
            UserBean userBean = users.get(i);
            if (userBean.isSel()) {
                selectedUsers.add(userBean);
            }
        }
        return selectedUsers;
    }

    /**
     * Turning multi-select on clears every user's sel flag, so each session starts with nothing
     * selected; turning it off leaves the flags as they are.
     */
    public void setMulSel(boolean flag) {
        multiSel = flag;
        if (flag) {
            for (int i = 0; i < users.size(); i++) {
                users.get(i).setSel(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Uppercases char by char so the result has exactly the same length as the input; bindUser
     * depends on this to use match indices from the uppercased copy on the original string.
     */
    public static String upperSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    public class FriendAdapter extends me.yokeyword.indexablerv.IndexableAdapter<UserBean> {

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_contact_group_item, parent, false);
            return new GroupHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup pardnt) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_chat_trans2friend_item, pardnt, false);
            return new FriendHolder(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserBean entity) {
            bindUser(holder, (UserBean) entity);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String index) {
            // The title text is set but then hidden, so group headers take up a row without
            // showing a label.
            GroupHolder gHoler = (GroupHolder) holder;
            gHoler.nameView.setText(index);
            gHoler.nameView.setVisibility(View.GONE);
        }

        public static class FriendHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootLayout;
            public ImageView selIcon;
            public ImageView avatarView;
            public TextView nameView;
            public TextView signatureView;

            public FriendHolder(View convertView) {
                super(convertView);
                rootLayout = convertView.findViewById(R.id.ll_item_root);
                selIcon = convertView.findViewById(R.id.ImageView_sel);
                avatarView = convertView.findViewById(R.id.HeadIconView);
                nameView = convertView.findViewById(R.id.TextView_name);
                signatureView = convertView.findViewById(R.id.TextView_signature);
            }
        }

        public static class GroupHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public GroupHolder(View convertView) {
                super(convertView);
                nameView = convertView.findViewById(R.id.TextView_name);
            }
        }

        public ChildItemListener childItemListener;

        public void setOnChildItemListener(ChildItemListener listener) {
            this.childItemListener = listener;
        }

        /**
         * Fills one friend row: avatar, selection icon, highlighted text, then click listeners,
         * all worked out from the current keyword and multiSel values.
         */
        public void bindUser(RecyclerView.ViewHolder holder, UserBean user) {
            FriendHolder hd = (FriendHolder) holder;
            String uri = user.getIcon();
            // An icon value containing the text R.drawable is treated as the marker for the
            // built-in default avatar; any other value is loaded through GlideImageLoader.
            if (uri.contains("R.drawable")) {
                hd.avatarView.setImageResource(R.drawable.user_header_default);
            } else {
                GlideImageLoader.loadImage(context, uri, hd.avatarView);
            }

            // The icon is only shown in multi-select mode, and it reflects the user's current sel
            // flag.
            if (multiSel) {
                hd.selIcon.setVisibility(View.VISIBLE);
                if (user.isSel()) {
                    hd.selIcon.setImageResource(R.drawable.sel_icon);
                } else {
                    hd.selIcon.setImageResource(R.drawable.unsel_icon);
                }
            } else {
                hd.selIcon.setVisibility(View.GONE);
            }

            boolean containsInName = false;
            String name = user.getName();
            if (name != null && !name.isEmpty() && keyword != null && !keyword.isEmpty()) {
                // Example: name "alice", keyword "LI" gives nameTemp "ALICE" and key "LI", so
                // startIndex is 1 and the length is 2; the name becomes "a" + highlighted "li" +
                // "ce". Only the first occurrence is highlighted.
                String nameTemp = upperSameLength(name);
                String key = upperSameLength(keyword);
                if (nameTemp.contains(key)) {
                    containsInName = true;
                    int startIndex = nameTemp.indexOf(key);
                    int keywordLen = keyword.length();
                    // The pieces around the match are HTML-encoded so that characters in the name
                    // cannot be read as markup by Html.fromHtml; only the font tag is left
                    // unencoded.
                    String nameBefore = TextUtils.htmlEncode(name.substring(0, startIndex));
                    String nameKey = "<font color='#298DFF'>" + TextUtils.htmlEncode(name.substring(startIndex, startIndex + keywordLen)) + "</font>";
                    String nameAfter = TextUtils.htmlEncode(name.substring(startIndex + keywordLen));
                    name = nameBefore + nameKey + nameAfter;
                }
            }
            // Plain text is used when nothing matched, so unmatched names are not passed through
            // HTML parsing.
            hd.nameView.setText(containsInName ? Html.fromHtml(name) : name);

            boolean containsInSign = false;
            String sign = user.getSignature();
            if (sign == null || sign.isEmpty()) {
                // An empty signature is replaced by the default text and is never searched, so a
                // keyword can't match the placeholder.
                sign = context.getString(R.string.user_info_default_signature);
            } else {
                if (keyword != null && !keyword.isEmpty()) {
                    String signTemp = upperSameLength(sign);
                    String key = upperSameLength(keyword);
                    if (signTemp.contains(key)) {
                        containsInSign = true;
                        int startIndex = signTemp.indexOf(key);
                        int keywordLen = keyword.length();
                        String signBefore = TextUtils.htmlEncode(sign.substring(0, startIndex));
                        String signKey = "<font color='#298DFF'>" + TextUtils.htmlEncode(sign.substring(startIndex, startIndex + keywordLen)) + "</font>";
                        String signAfter = TextUtils.htmlEncode(sign.substring(startIndex + keywordLen));
                        sign = signBefore + signKey + signAfter;
                    }
                }
            }
            hd.signatureView.setText(containsInSign ? Html.fromHtml(sign) : sign);

            // The phone number is only searched when neither name nor signature matched
            boolean containsInPhone = false;
            String phone = null;
            if (!containsInName && !containsInSign) {
                phone = user.getPhoneNum();
                if (phone != null && !phone.isEmpty()) {
                    if (keyword != null && !keyword.isEmpty()) {
                        String phoneTemp = phone.toUpperCase();
                        String key = keyword.toUpperCase();
                        if (phoneTemp.contains(key)) {
                            containsInPhone = true;
                            int startIndex = phoneTemp.indexOf(key);
                            int keywordLen = keyword.length();
                            String phoneBefore = phone.substring(0, startIndex);
                            String phoneKey = "<font color='#298DFF'>" + phone.substring(startIndex, startIndex + keywordLen) + "</font>";
                            String phoneAfter = phone.substring(startIndex + keywordLen);
                            phone = phoneBefore + phoneKey + phoneAfter;
                        }
                    }
                }
            }
            // A phone match replaces the signature line with a label and the highlighted number.
            if (containsInPhone) {
                hd.signatureView.setText(Html.fromHtml(context.getString(R.string.msg_phone_number) + "：" + phone));
            }

            // The nickname is checked last, only when name, signature and phone all failed to
            // match; on a match it also takes over the signature line, with its own label.
            if (!containsInName && !containsInSign && !containsInPhone) {
                String nickName = user.getNickName();
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(keyword)) {
                    String nickNameTemp = upperSameLength(nickName);
                    String key = upperSameLength(keyword);
                    if (nickNameTemp.contains(key)) {
                        int startIndex = nickNameTemp.indexOf(key);
                        int keywordLen = keyword.length();
                        String nicknameBefore = TextUtils.htmlEncode(nickName.substring(0, startIndex));
                        String nicknameKey = "<font color='#298DFF'>" + TextUtils.htmlEncode(nickName.substring(startIndex, startIndex + keywordLen)) + "</font>";
                        String nicknameAfter = TextUtils.htmlEncode(nickName.substring(startIndex + keywordLen));
                        nickName = nicknameBefore + nicknameKey + nicknameAfter;
                        hd.signatureView.setText(Html.fromHtml(context.getString(R.string.user_info_nickname_key) + "：" + nickName));
                    }
                }
            }

            // The position is read at bind time and captured in the listeners, so a click reports
            // the position the row had when it was last bound.
            final int position = holder.getAbsoluteAdapterPosition();
            // In multi-select mode both the icon and the whole row trigger the same callback, so
            // tapping either one toggles the user.
            if (multiSel) {
                hd.selIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childItemListener != null) {
                            childItemListener.onChildItemClick(position, user);
                        }
                    }
                });
                hd.rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childItemListener != null) {
                            childItemListener.onChildItemClick(position, user);
                        }
                    }
                });
            } else {
                // The icon is GONE outside multi-select, so only the row listener can be reached,
                // even if a recycled holder still has an icon listener from an earlier bind.
                hd.rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childItemListener != null) {
                            childItemListener.onChildItemClick(position, user);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only one of the two methods fires per click: onItemClick in single mode, onSelectionChanged
     * in multi-select mode.
     */
    public interface ItemListener {
        void onItemClick(int position, UserBean userBean);

        void onSelectionChanged(boolean hasSelectedItem, UserBean userBean);
    }

    /**
     * Inner hook from the adapter to this view; initView registers the only listener, which holds
     * the mode logic.
     */
    public interface ChildItemListener {
        void onChildItemClick(int position, UserBean userBean);
    }
}
