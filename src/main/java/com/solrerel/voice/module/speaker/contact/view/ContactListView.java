/*
 * Contact list with an alphabetical side index, built on IndexableLayout. A fixed header section
 * titled "↑" lists built-in entries marked by negative uids, plus an assistant entry with uid 1000
 * for main, unrestricted accounts. The indexed body shows the contacts passed to setContacts, and
 * a one-row footer shows a count. initView wires these up in that order, and clicks in both the
 * header and the body are forwarded to the single ContactItemListener. On the first measure, the
 * view's layout width is set to the screen width read at construction.
 */
package com.solrerel.voice.module.speaker.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.ContactGroupBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.StringChecks;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableEntity;
import me.yokeyword.indexablerv.IndexableFooterAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GlideImageLoader;

public class ContactListView extends IndexableLayout {
    /**
     * Kept so the inner adapters can inflate rows and read resources.
     */
    public final Context context;
    public ContactItemListener listener;
    public ContactAdapter adapter;
    /**
     * Owned copy of the last list given to setContacts; the body adapter and the count footer read
     * this same instance.
     */
    public List<UserBean> contacts;
    /**
     * Stays 0 when no WindowManager is available.
     */
    public int screenWidth;
    /**
     * One-shot flag, so onMeasure overrides the layout width only once.
     */
    public boolean widthApplied;
    /**
     * Kept so refreshHeader can rebind the built-in entries.
     */
    public ContactSection headerSection;

    public ContactListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        setLayoutManager(new LinearLayoutManager(context));
        setOverlayStyle_MaterialDesign(ContextCompat.getColor(context, R.color.colorPrimary));
        contacts = new ArrayList<>();

        adapter = new ContactAdapter();

        // Body clicks are routed through onContentClick; the cast holds because contacts only ever
        // contains UserBean items.
        adapter.setOnItemContentClickListener((v, originalPos, currentPos, entity) -> {
            onContentClick(v, originalPos, currentPos, (UserBean) entity);
        });
        setAdapter(adapter);

        // The header section is added before the count footer.
        this.addSpecialEntries();

        this.addCountSection();
    }

    public final void addCountSection(){
        List<Integer> indexList2 = new ArrayList<>();
        // A single placeholder item makes the footer adapter produce exactly one row; the count
        // shown is computed in bindCount, not taken from this 0.
        indexList2.add(0);
        this.addFooterAdapter(new IndexableFooterAdapter(null,null,indexList2){
            @Override
            public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object t) {
                bindCount(holder, (Integer) t);
            }

            @Override
            public int getItemViewType() {
                // Type 0 here and 1 in ContactSection keep the two kinds of holder apart, since
                // each bind casts to its own holder class.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
                return new CountViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_text_1, parent, false));
            }

            private void bindCount(RecyclerView.ViewHolder holder, Integer count) {
                CountViewHolder countVH = (CountViewHolder) holder;
                // The count is read from contacts when the row is bound. With a sub-account in the
                // foreground or a restricted account it is contacts.size(); otherwise it is one
                // more, so 12 contacts display as 13.
                if(SubAccountActivity.Companion.isForeground() || AppUtils.isRestrictedAccount()) {
                    countVH.countView.setText(context.getString(R.string.str_contacts_count, contacts.size()));
                }else{
                    countVH.countView.setText(context.getString(R.string.str_contacts_count, contacts.size() + 1));
                }
            }

            class CountViewHolder extends RecyclerView.ViewHolder {
                final TextView countView;
                CountViewHolder(View view) {
                    super(view);
                    countView = view.findViewById(R.id.text1);
                }
            }
        });
    }

    public final void addSpecialEntries() {
        List<UserBean> list = new ArrayList<>();

        UserBean contactEntry_friend = new UserBean();
        // Negative uids mark built-in entries: bindItem treats uid < 0 as having a resource-id
        // avatar, and -1 and -2 select which dot preference is read.
        contactEntry_friend.setUid(-1L);
        contactEntry_friend.setNickName(context.getString(R.string.str_new_friend));
        // The avatar field stores the drawable resource id as a decimal string, which bindItem
        // converts back with Integer.parseInt.
        contactEntry_friend.setAvatar(String.valueOf(R.drawable.contact_new_friend_icon));
        list.add(contactEntry_friend);

        UserBean contactEntry_group = new UserBean();
        contactEntry_group.setUid(-2L);
        contactEntry_group.setNickName(context.getString(R.string.str_group));
        contactEntry_group.setAvatar(String.valueOf(R.drawable.contact_group_icon));
        list.add(contactEntry_group);

        UserBean contactEntry_label = new UserBean();
        contactEntry_label.setUid(-3L);
        contactEntry_label.setNickName(context.getString(R.string.friend_info_label_key));
        contactEntry_label.setAvatar(String.valueOf(R.drawable.ic_label));
        list.add(contactEntry_label);

        // The assistant entry is added only for a main, unrestricted account and edition; its uid
        // 1000 is the same uid bindItem looks up in the local database.
        if (!SubAccountActivity.Companion.isForeground() && !AppUtils.isRestrictedAccount() && !AppUtils.isRestrictedEdition()) {
            UserBean contactEntry_assistant = new UserBean();
            contactEntry_assistant.setUid(1000L);
            contactEntry_assistant.setNickName("小星助手");
            contactEntry_assistant.setAvatar("https://images.example/WechatIMG69.png");
            list.add(contactEntry_assistant);
        }

        // Header title "↑" with a null index text; the entries above are its fixed data.
        headerSection = new ContactSection("↑", null, list);
        headerSection.setOnItemHeaderClickListener((v, index, t) -> {
            onHeaderClick(v, index, (UserBean) t);
        });
        this.addHeaderAdapter(headerSection);
    }

    public final void onContentClick(View view, int originalPos, int currentPos, UserBean user) {
        if (listener != null) {
            // Body clicks carry no group, so null is passed for the ContactGroupBean argument.
            listener.onItemContentClick(originalPos, currentPos, null, user);
        }
    }

    public final void onHeaderClick(View view, int clickedIndex, UserBean user) {
        // Without a listener, header clicks are dropped.
        if (listener != null) {
            listener.onItemHeaderClick(clickedIndex, user);
        }
    }

    public void setOnContactListener(ContactItemListener listener) {
        this.listener = listener;
    }

    public void setContacts(List<UserBean> list) {
        // clear then addAll copies the caller's list, so later changes to that list don't alter
        // what is shown; a null argument leaves the list empty.
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
        adapter.setDatas(contacts);
    }

    public void refreshHeader() {
        // Rebinds the header rows so the dots read their preferences again, for example after
        // NewFriendActivity has cleared the new-friend flag.
        headerSection.notifyDataSetChanged();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure pass changes the layout width; later passes keep whatever width
        // the params then hold.
        if (!widthApplied) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = screenWidth;
            widthApplied = true;
        }
    }

    public interface ContactItemListener {
        void onItemHeaderClick(int clickedIndex, UserBean headerEntity);
        void onItemContentClick(int originalPos, int currentPos, ContactGroupBean rd, UserBean contact);
    }

    public class ContactAdapter extends IndexableAdapter {

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            // Index title rows use GroupViewHolder, created in onCreateTitleViewHolder.
            GroupViewHolder gvh = (GroupViewHolder) holder;
            gvh.nameView.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, IndexableEntity entity) {
            bindContact(holder, (UserBean) entity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
            return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.view_contact_item, viewGroup, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup viewGroup) {
            return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.view_contact_group_item, viewGroup, false));
        }

        public void bindContact(RecyclerView.ViewHolder holder, UserBean user) {
            ContactViewHolder cvh = (ContactViewHolder) holder;

            // The display name is the friend record's alias when StringChecks.isBlank rejects it
            // as blank; otherwise it is the nickname, which is also used when there is no friend
            // record.
            UserFriendBean friend = user.getUserFriend();
            if (friend != null) {
                if (!StringChecks.isBlank(friend.getAliasName())) {
                    cvh.nameView.setText(friend.getAliasName());
                } else {
                    cvh.nameView.setText(user.getNickName());
                }
            } else {
                cvh.nameView.setText(user.getNickName());
            }
            // Body rows load the image from getIcon, while header rows use getAvatar.
            GlideImageLoader.loadImage(context,user.getIcon(), cvh.avatarView);
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView avatarView;

            ContactViewHolder(View view) {
                super(view);
                nameView = (TextView)view.findViewById(R.id.TextView_name);
                avatarView = (ImageView)view.findViewById(R.id.ImageView_img);
            }
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;

            GroupViewHolder(View view) {
                super(view);
                nameView = (TextView)view.findViewById(R.id.TextView_name);
            }
        }
    }

    public class ContactSection extends IndexableHeaderAdapter {
        /**
         * One DBManager per section, queried for uid 1000 on every bind of an entry with a
         * non-negative uid.
         */
        public final DBManager dbManager = new DBManager(context);
        public ContactSection(String title, String indexText, List ds) {
            super(title, indexText, ds);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.view_contact_item, viewGroup, false));
        }

        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object t) {
            bindItem(holder, (UserBean) t);
        }

        public void bindItem(RecyclerView.ViewHolder holder, UserBean contactEntry) {
            SectionViewHolder vh = (SectionViewHolder) holder;
            // For negative uids the avatar string is parsed as a resource id, which the entries
            // built in addSpecialEntries supply.
            if(contactEntry.getUid()<0) {
                vh.avatarView.setImageResource(Integer.parseInt(contactEntry.getAvatar()));
            }else {
                // Entries with a non-negative uid show the stored assistant profile when there is one
                UserBean assistant = dbManager.getSessionDao().findUserByUid(1000L);
                if (assistant != null) {
                    // When a stored profile exists the whole entry is replaced, so the name set
                    // below also comes from the stored profile.
                    contactEntry = assistant;
                }
                GlideImageLoader.loadImage(context,contactEntry.getAvatar(), vh.avatarView);
            }
            vh.nameView.setText(contactEntry.getNickName());
            // Dots are updated only for the new-friend and group entries, and only for main
            // accounts; otherwise pointView is hidden.
            vh.pointView.setVisibility(View.GONE);
            if(contactEntry.getUid()==-1) {
                if (!SubAccountActivity.Companion.isForeground()) {
                    AppPrefs.UserPrefs prefs = AppPrefs.getCurrentUserPrefs();
                    // The flag is cleared by NewFriendActivity.clearNewFriendPoint; a change shows
                    // here only after the row is rebound, for example through refreshHeader.
                    boolean isNewFriend = prefs.getBoolean("KEY_NOTICE_ADD_FRIEND_POINT");
                    vh.pointView.setVisibility(isNewFriend ? View.VISIBLE : View.GONE);
                }
            } else if(contactEntry.getUid()==-2) {
                if (!SubAccountActivity.Companion.isForeground()) {
                    AppPrefs.UserPrefs prefs = AppPrefs.getCurrentUserPrefs();
                    // Same pattern as the new-friend entry, but for the group entry and its own
                    // preference key.
                    boolean isNewGroup = prefs.getBoolean("KEY_NOTICE_JOIN_GROUP_POINT");
                    vh.pointView.setVisibility(isNewGroup ? View.VISIBLE : View.GONE);
                }
            }
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final ImageView avatarView;
            final ImageView pointView;

            SectionViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.TextView_name);
                avatarView = (ImageView) view.findViewById(R.id.ImageView_img);
                // Only header rows have a dot view; ContactViewHolder inflates the same layout but
                // never looks it up.
                pointView = (ImageView) view.findViewById(R.id.ImageView_point);
            }
        }
    }
}
