/*
 * Shows a flat list of groups read from the local database, with the index bar and section titles
 * hidden. setData fills groupList and an optional keyword, and the adapter binds each row from
 * DBManager: member icons, the stored name and the intro. When no members are cached for a group
 * it fetches the group over GroupApi, stores what comes back and repaints the row. The keyword is
 * highlighted in the name or intro; failing those, it is highlighted in matching members' phone,
 * name, signature or nickname. Row clicks pass through OnChildItemListener to the outer
 * OnItemListener, and in multi-select mode they toggle each GroupBean's sel flag instead.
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

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GridOptions;
import unnamed.GroupApi;
import unnamed.IconResolver;
import unnamed.JsonUtil;
import unnamed.ResultException;
import unnamed.ToastUtil;
import unnamed.UserDao;

/**
 * Selection state lives on each GroupBean's sel flag rather than in a separate set, so it survives
 * rebinds and travels with whatever beans setData passes in.
 */
public class IndexGroupListView extends IndexableLayout {

    /**
     * Kept for inflating rows, opening the database and image loader, reading strings and showing
     * toasts.
     */
    public final Context context;
    /**
     * Opened once in initView; every read and write during binding and in the network callback
     * goes through it.
     */
    public DBManager dbManager;
    public JImageLoader imageLoader;
    public GroupAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; setData refills it in place instead of
     * replacing it, so the adapter keeps pointing at the same list.
     */
    public final List<GroupBean> groupList = new ArrayList<>();
    /**
     * When true, clicks toggle selection and every row shows a selected or unselected icon.
     */
    public boolean mulSel = false;
    /**
     * Reused buffer: getSelUsers clears and refills it on each call, so a list a caller kept from
     * an earlier call changes on the next one.
     */
    public final List<GroupBean> selUsers = new ArrayList<>();

    public OnItemListener onItemListener;
    /**
     * Search term used for highlighting; null or empty turns off both highlighting and the
     * member-search fallback in bindGroupItem.
     */
    public String keyword;

    public IndexGroupListView(Context context) {
        this(context, null);
    }

    public IndexGroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs once per instance, after
     * IndexableLayout's own setup.
     */
    public IndexGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // While the sub-account screen is in front, the database is opened with that screen's
        // current user id instead of the default, so rows reflect that user's data.
        if (SubAccountActivity.Companion.isForeground()) {
            dbManager = new DBManager(context,SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }
        imageLoader = new JImageLoader(context);
        // Hiding the index bar, together with hiding each title in onBindTitleViewHolder, makes
        // the indexable layout read as a plain list.
        setIndexBarVisibility(false);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new GroupAdapter();
        adapter.setDatas(groupList);
        setAdapter(adapter);
        adapter.setOnChildItemListener(new OnChildItemListener() {
            @Override
            public void onItemClick(int position, GroupBean group) {
                // A multi-select click flips the flag and redraws all rows so the icon updates.
                // hasSel is computed over the whole list after the flip, so deselecting the last
                // selected group reports false.
                if (mulSel) {
                    group.setSel(!group.isSel());
                    adapter.notifyDataSetChanged();
                    if (onItemListener != null) {
                        onItemListener.onSelectionChanged(!getSelUsers().isEmpty(), group);
                    }
                } else {
                    // Single mode passes the click straight through without touching any flag.
                    if (onItemListener != null) {
                        onItemListener.onItemClick(position, group);
                    }
                }
            }
        });
    }

    /**
     * Replaces the shown groups and the highlight keyword, treating a null list as empty. The view
     * is hidden when nothing is left to show, for example a search with no group hits.
     */
    public void setData(List<GroupBean> list, String keywords) {
        setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
        groupList.clear();
        if (list != null) {
            groupList.addAll(list);
        }
        this.keyword = keywords;
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return groupList.size();
    }

    /**
     * Scans groupList in order and collects the beans whose sel is set, so the result follows list
     * order rather than click order.
     */
    public List<GroupBean> getSelUsers() {
        selUsers.clear();
        for (int i = 0; i < groupList.size(); i++) {
            GroupBean groupBean = groupList.get(i);
            if (groupBean.isSel()) {
                selUsers.add(groupBean);
            }
        }
        return selUsers;
    }

    /**
     * Entering multi-select clears every sel flag so selection starts empty. Leaving it keeps the
     * flags, but rows then hide the icons.
     */
    public void setMulSel(boolean mulSel) {
        this.mulSel = mulSel;
        if (mulSel) {
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).setSel(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemListener(OnItemListener itemListener) {
        this.onItemListener = itemListener;
    }

    /**
     * Binds GroupBean content rows. Title rows still exist because IndexableAdapter groups items
     * by index, but they are never visible.
     */
    public class GroupAdapter extends IndexableAdapter<GroupBean> {
        public OnChildItemListener childItemListener;

        public void setOnChildItemListener(OnChildItemListener itemListener) {
            this.childItemListener = itemListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_contact_group_item, parent, false);
            return new NameViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_chat_trans2friend_item, parent, false);
            GroupViewHolder holder = new GroupViewHolder(view);
            return holder;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, GroupBean group) {
            bindGroupItem(holder, group);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            NameViewHolder groupViewHolder = (NameViewHolder) holder;
            groupViewHolder.tvName.setText(indexTitle);
            groupViewHolder.tvName.setVisibility(View.GONE);
        }

        /**
         * Called when no members are cached for gId. On code 100 it stores the group, the user's
         * group settings and each member, and marks members missing from the response as quit. It
         * then paints up to nine member icons, but only if the holder still shows gId. Any other
         * code toasts the server message, and a ResultException from the request toasts its
         * detail.
         */
        public final void loadGroupIcon(long gId, GroupViewHolder holder) {
            try {
                GroupApi.getInstance().getGroupInfo(context, "GroupListView", String.valueOf(gId),
                        new DefaultNetCallback(context) {
                            @Override
                            public void onNetStart() {
                                super.onNetStart();
                            }

                            @Override
                            public void onNetTimeout() {
                                super.onNetTimeout();
                            }

                            @Override
                            public void onBusinessResult(int code, String msg, String seqNo,
                                                         long timeStamp, String response) {
                                super.onBusinessResult(code, msg, seqNo, timeStamp, response);
                                // 100 is the only code treated as success here; every other code
                                // goes to the toast branch.
                                if (code == 100) {
                                    GroupBean groupBean = JsonUtil.fromJson(response, GroupBean.class);
                                    UserGroupBean userGroupBean = groupBean.getUserGroup();
                                    List<GroupMemberBean> memberList = groupBean.getGroupMembers();
                                    dbManager.getMessageDao().save(groupBean);
                                    dbManager.getSettingDao().saveUserGroupBean(userGroupBean);
                                    List<String> memberIcons = new ArrayList<>();
                                    // Members absent from the fresh memberList are marked as quit
                                    // for this group; this runs before the loop below saves the
                                    // current members.
                                    dbManager.getDeviceDao().markMembersQuitExcept(gId, memberList);
                                    for (GroupMemberBean member : memberList) {
                                        // Each member gets the group's id and an admin flag that
                                        // is true only when its user id equals the group's admin
                                        // user id.
                                        member.setGroupId(groupBean.getgId());
                                        member.setAdmin(!(groupBean.getAdminUserId() != member.getUserId()));
                                        dbManager.getDeviceDao().saveMember(member);
                                        // Icons are limited to the first nine members, the same 9
                                        // passed to getMemberPage in bindGroupItem; a 30-member
                                        // group still paints a grid of nine.
                                        if (memberIcons.size() < 9) {
                                            String icon = IconResolver.getIconUrl(member.getIcon());
                                            memberIcons.add(icon);
                                        }
                                    }
                                    // boundGroupId is written at the start of every bindGroupItem,
                                    // so a holder recycled for another group fails this check and
                                    // keeps its newer image.
                                    if (holder.boundGroupId != gId) {
                                        // The row has been rebound to another group meanwhile.
                                    } else if (!memberIcons.isEmpty()) {
                                        imageLoader.displayImages(memberIcons, holder.headIcon, new GridOptions());
                                    } else {
                                        // A group whose response lists no members gets the default
                                        // group icon.
                                        holder.headIcon.setImageResource(R.drawable.contact_group_icon);
                                    }
                                } else {
                                    ToastUtil.show(context, msg);
                                }
                            }
                        });
            } catch (ResultException e) {
                // The request can throw before any callback runs; the user then sees the
                // exception's detail text.
                ToastUtil.show(context, e.getDetail());
            }
        }

        /**
         * Fills one row in four steps: icon, name, intro or member-match line, then the selection
         * icon and click handlers. Each bind reads the local database and may start a network
         * fetch.
         */
        public void bindGroupItem(RecyclerView.ViewHolder holder, final GroupBean group) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Set first so that a fetch started below, or by an earlier bind of this holder, can
            // tell whether the row still belongs to this group.
            groupHolder.boundGroupId = group.getgId();
            List<String> memberIcons = new ArrayList<>();
            // Members cached locally for this group, requested with page arguments 1 and 9; the
            // same list later feeds the built name for unnamed groups.
            List<GroupMemberBean> memberList = dbManager.getDeviceDao().getMemberPage(group.getgId(), 1, 9);
            // Nothing is cached, so the default icon is shown right away and the server fetch
            // fills it in later if the row still shows this group.
            if (memberList.isEmpty()) {
                groupHolder.headIcon.setImageResource(R.drawable.contact_group_icon);
                loadGroupIcon(group.getgId(), groupHolder);
            } else {
                for (GroupMemberBean member : memberList) {
                    String icon = IconResolver.getIconUrl(member.getIcon());
                    memberIcons.add(icon);
                }
                if (!memberIcons.isEmpty()) {
                    imageLoader.displayImages(memberIcons, groupHolder.headIcon, new GridOptions());
                } else {
                    groupHolder.headIcon.setImageResource(R.drawable.contact_group_icon);
                }
            }
            String name = "";
            boolean isNameContains = false;
            boolean isSignatureContains = false;
            String signature = "";
            // The name comes from the stored group record, not the passed bean. If no record
            // exists, name stays empty and nothing is highlighted.
            GroupBean rsGroup = dbManager.getMessageDao().getGroupById(group.getgId());
            if (rsGroup != null) {
                name = rsGroup.getName();
                // Fallback order: stored name, then stored initialName, then a name joined from
                // member names.
                if (name == null || name.isEmpty()) {
                    name = rsGroup.getInitialName();
                    if (TextUtils.isEmpty(name)) {
                        // Unnamed group: join the names of up to 20 members
                        StringBuilder userBuilder = new StringBuilder();
                        UserDao sessionDao = dbManager.getSessionDao();
                        // Caps the join at 20 entries; with 5 cached members it joins 5. With no
                        // cached members the result is an empty string, and that is still stored.
                        int count = memberList.size();
                        if (count > 20) {
                            count = 20;
                        }
                        for (int i = 0; i < count; i++) {
                            // The separator goes before every entry except the first, so the
                            // joined text has no leading or trailing separator.
                            if (!TextUtils.isEmpty(userBuilder.toString())) {
                                userBuilder.append("、");
                            }
                            GroupMemberBean groupMemberBean = memberList.get(i);
                            // Prefers the name from the friend record for this user id; members
                            // not found that way fall back to their group nickname.
                            UserBean userInfo = sessionDao.findUserByUidAndFriendFlag(groupMemberBean.getUserId(), true);
                            if (userInfo == null) {
                                userBuilder.append(groupMemberBean.getNickName());
                            } else {
                                userBuilder.append(userInfo.getName());
                            }
                        }
                        // Storing the built name lets later binds of this group take the
                        // initialName branch without looking up members again.
                        dbManager.getMessageDao().updateInitialName(rsGroup.getgId(), userBuilder.toString());
                        name = userBuilder.toString();
                    }
                }
            }
            if (name != null && !name.isEmpty()) {
                if (keyword != null && !keyword.isEmpty()) {
                    // Matching ignores case: both sides are upper-cased and the first occurrence
                    // is found. Its offset and the keyword length then cut the original name, so
                    // upper-casing must keep lengths equal. For name "Team Alpha" and keyword
                    // "alp", the match is at 5 with length 3, giving "Team <font
                    // color='#298DFF'>Alp</font>ha".
                    String nameUp = IndexFriendListView.upperSameLength(name);
                    String keywordUp = IndexFriendListView.upperSameLength(keyword);
                    if (nameUp.contains(keywordUp)) {
                        isNameContains = true;
                        int index = nameUp.indexOf(keywordUp);
                        int length = keyword.length();
                        // Each piece is HTML-escaped before the font tag is added, so characters
                        // such as < or & in the name show literally once Html.fromHtml parses the
                        // markup.
                        String str1 = TextUtils.htmlEncode(name.substring(0, index));
                        String str2 = TextUtils.htmlEncode(name.substring(index, index + length));
                        String str3 = TextUtils.htmlEncode(name.substring(index + length));
                        name = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                    }
                }
            }
            // Html.fromHtml is applied only when markup was added; otherwise the plain name is set
            // as is.
            groupHolder.nameView.setText(isNameContains ? Html.fromHtml(name) : name);
            // The intro comes from the passed bean, not the stored record, and is highlighted the
            // same way as the name.
            signature = group.getIntro();
            if (signature == null || signature.isEmpty()) {
                signature = "";
            } else {
                if (keyword != null && !keyword.isEmpty()) {
                    String signatureUp = IndexFriendListView.upperSameLength(signature);
                    String keywordUp = IndexFriendListView.upperSameLength(keyword);
                    if (signatureUp.contains(keywordUp)) {
                        isSignatureContains = true;
                        int index = signatureUp.indexOf(keywordUp);
                        int length = keyword.length();
                        String str1 = TextUtils.htmlEncode(signature.substring(0, index));
                        String str2 = TextUtils.htmlEncode(signature.substring(index, index + length));
                        String str3 = TextUtils.htmlEncode(signature.substring(index + length));
                        signature = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                    }
                }
            }
            // This default intro text can be replaced below by a member-match summary.
            groupHolder.signatureView.setText(isSignatureContains ? Html.fromHtml(signature) : signature);
            // Neither name nor intro matched: look for the keyword in the members' phone numbers,
            // then names, then signatures, then nicknames
            if (!isNameContains && !isSignatureContains && (keyword != null && !keyword.isEmpty())) {
                // Fetches members of this group matching the keyword. Each later stage runs only
                // while isContains is still false, and a stage that finds a hit overwrites the
                // intro line with its summary.
                List<UserBean> userList = dbManager.getMessageDao().searchGroupMembers(group.getgId(),
                        keyword, 2);
                StringBuilder phoneBuilder = new StringBuilder();
                boolean isContains = false;
                for (int i = 0; i < userList.size(); i++) {
                    UserBean user = userList.get(i);
                    String contentPhone = user.getPhoneNum();
                    if (contentPhone != null && !contentPhone.isEmpty()) {
                        if (keyword != null && !keyword.isEmpty()) {
                            String contentUp = contentPhone.toUpperCase();
                            String keywordUp = keyword.toUpperCase();
                            if (contentUp.contains(keywordUp)) {
                                isContains = true;
                                int index = contentUp.indexOf(keywordUp);
                                int length = keyword.length();
                                String str1 = contentPhone.substring(0, index);
                                String str2 = contentPhone.substring(index, index + length);
                                String str3 = contentPhone.substring(index + length);
                                // Each hit appends the member's name and the highlighted number in
                                // parentheses plus a separator, after a prefix added once. For
                                // user "Christopher", phone "13800" and keyword "80", it adds
                                // "Christop...(13<font color='#298DFF'>80</font>0)、".
                                contentPhone = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                                String uName = user.getName();
                                // Names longer than 8 characters are cut to 8 and followed by
                                // "...".
                                if (uName != null && uName.length() > 8) {
                                    uName = uName.substring(0, 8) + "...";
                                }
                                if (phoneBuilder.toString().isEmpty()) {
                                    phoneBuilder.append(context.getString(R.string.str_forward_contains_txt));
                                }
                                phoneBuilder.append(uName);
                                phoneBuilder.append("(");
                                phoneBuilder.append(contentPhone);
                                phoneBuilder.append(")、");
                            }
                        }
                    }
                }
                // Once the builder holds more than 3 characters, its last character, the separator
                // after the final entry, is dropped.
                if (phoneBuilder.length() > 3) {
                    phoneBuilder = new StringBuilder(phoneBuilder.substring(0, phoneBuilder.length() - 1));
                }
                // An empty builder means no phone matched, and the intro line set above stays.
                if (!phoneBuilder.toString().isEmpty()) {
                    groupHolder.signatureView.setText(Html.fromHtml(phoneBuilder.toString()));
                }
                // Name stage: the member name itself is the match, so it is shown highlighted
                // without a separate name label.
                if (!isContains) {
                    StringBuilder nameBuilder = new StringBuilder();
                    for (int i = 0; i < userList.size(); i++) {
                        UserBean user = userList.get(i);
                        String contentName = user.getName();
                        if (contentName != null && !contentName.isEmpty()) {
                            if (keyword != null && !keyword.isEmpty()) {
                                String contentUp = IndexFriendListView.upperSameLength(contentName);
                                String keywordUp = IndexFriendListView.upperSameLength(keyword);
                                if (contentUp.contains(keywordUp)) {
                                    isContains = true;
                                    int index = contentUp.indexOf(keywordUp);
                                    int length = keyword.length();
                                    String str1 = TextUtils.htmlEncode(contentName.substring(0, index));
                                    String str2 = TextUtils.htmlEncode(contentName.substring(index, index + length));
                                    String str3 = TextUtils.htmlEncode(contentName.substring(index + length));
                                    contentName = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                                    if (nameBuilder.toString().isEmpty()) {
                                        nameBuilder.append(context.getString(R.string.str_forward_contains_txt));
                                    }
                                    nameBuilder.append(contentName);
                                    nameBuilder.append("、");
                                }
                            }
                        }
                    }
                    if (nameBuilder.length() > 3) {
                        nameBuilder = new StringBuilder(nameBuilder.substring(0, nameBuilder.length() - 1));
                    }
                    if (!nameBuilder.toString().isEmpty()) {
                        groupHolder.signatureView.setText(Html.fromHtml(nameBuilder.toString()));
                    }
                }
                // Signature stage, same format as the phone stage: truncated member name, then the
                // highlighted signature in parentheses.
                if (!isContains) {
                    StringBuilder signatureBuilder = new StringBuilder();
                    for (int i = 0; i < userList.size(); i++) {
                        UserBean user = userList.get(i);
                        String contentSignature = user.getSignature();
                        if (contentSignature != null && !contentSignature.isEmpty()) {
                            if (keyword != null && !keyword.isEmpty()) {
                                String contentUp = IndexFriendListView.upperSameLength(contentSignature);
                                String keywordUp = IndexFriendListView.upperSameLength(keyword);
                                if (contentUp.contains(keywordUp)) {
                                    isContains = true;
                                    int index = contentUp.indexOf(keywordUp);
                                    int length = keyword.length();
                                    String str1 = TextUtils.htmlEncode(contentSignature.substring(0, index));
                                    String str2 = TextUtils.htmlEncode(contentSignature.substring(index, index + length));
                                    String str3 = TextUtils.htmlEncode(contentSignature.substring(index + length));
                                    contentSignature = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                                    String uName = user.getName();
                                    if (uName != null && uName.length() > 8) {
                                        uName = uName.substring(0, 8) + "...";
                                    }
                                    if (signatureBuilder.toString().isEmpty()) {
                                        signatureBuilder.append(context.getString(R.string.str_forward_contains_txt));
                                    }
                                    signatureBuilder.append(uName);
                                    signatureBuilder.append("(");
                                    signatureBuilder.append(contentSignature);
                                    signatureBuilder.append(")、");
                                }
                            }
                        }
                    }
                    if (signatureBuilder.length() > 3) {
                        signatureBuilder = new StringBuilder(signatureBuilder.substring(0, signatureBuilder.length() - 1));
                    }
                    if (!signatureBuilder.toString().isEmpty()) {
                        groupHolder.signatureView.setText(Html.fromHtml(signatureBuilder.toString()));
                    }
                }
                // Nickname stage, the last one; it leaves isContains unchanged because no stage
                // follows.
                if (!isContains) {
                    StringBuilder nickBuilder = new StringBuilder();
                    for (int i = 0; i < userList.size(); i++) {
                        UserBean user = userList.get(i);
                        String contentNick = user.getNickName();
                        if (contentNick != null && !contentNick.isEmpty()) {
                            if (keyword != null && !keyword.isEmpty()) {
                                String contentUp = IndexFriendListView.upperSameLength(contentNick);
                                String keywordUp = IndexFriendListView.upperSameLength(keyword);
                                if (contentUp.contains(keywordUp)) {
                                    int index = contentUp.indexOf(keywordUp);
                                    int length = keyword.length();
                                    String str1 = TextUtils.htmlEncode(contentNick.substring(0, index));
                                    String str2 = TextUtils.htmlEncode(contentNick.substring(index, index + length));
                                    String str3 = TextUtils.htmlEncode(contentNick.substring(index + length));
                                    contentNick = str1 + "<font color='#298DFF'>" + str2 + "</font>" + str3;
                                    String uName = user.getName();
                                    if (uName != null && uName.length() > 8) {
                                        uName = uName.substring(0, 8) + "...";
                                    }
                                    if (nickBuilder.toString().isEmpty()) {
                                        nickBuilder.append(context.getString(R.string.str_forward_contains_txt));
                                    }
                                    nickBuilder.append(uName);
                                    nickBuilder.append("(");
                                    nickBuilder.append(contentNick);
                                    nickBuilder.append(")、");
                                }
                            }
                        }
                    }
                    if (nickBuilder.length() > 3) {
                        nickBuilder = new StringBuilder(nickBuilder.substring(0, nickBuilder.length() - 1));
                    }
                    if (!nickBuilder.toString().isEmpty()) {
                        groupHolder.signatureView.setText(Html.fromHtml(nickBuilder.toString()));
                    }
                }
            }
            // The icon reflects the group's current sel flag on every bind, which is why toggles
            // call notifyDataSetChanged.
            if (mulSel) {
                groupHolder.selIcon.setVisibility(View.VISIBLE);
                if (group.isSel()) {
                    groupHolder.selIcon.setImageResource(R.drawable.sel_icon);
                } else {
                    groupHolder.selIcon.setImageResource(R.drawable.unsel_icon);
                }
            } else {
                groupHolder.selIcon.setVisibility(View.GONE);
            }

            // Position is read once at bind time and captured by the listeners. In multi-select
            // the icon gets the same listener as the row, so tapping either one toggles the group.
            int position = holder.getAbsoluteAdapterPosition();
            if (mulSel) {
                groupHolder.selIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childItemListener != null) {
                            childItemListener.onItemClick(position, group);
                        }
                    }
                });
                groupHolder.rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childItemListener != null) {
                            childItemListener.onItemClick(position, group);
                        }
                    }
                });
            } else {
                // In single mode only the row is clickable; the selection icon is hidden above.
                groupHolder.rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childItemListener != null) {
                            childItemListener.onItemClick(position, group);
                        }
                    }
                });
            }
        }

        /**
         * Holds the title row's text view; its text is set but the view stays hidden.
         */
        public static class NameViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;

            public NameViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.TextView_name);
            }
        }

        /**
         * Views of one group row, plus the id of the group it currently shows.
         */
        public static class GroupViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootLayout;
            public ImageView selIcon;
            public ImageView headIcon;
            public TextView nameView;
            public TextView signatureView;
            /**
             * Written by bindGroupItem and compared in loadGroupIcon's callback before painting
             * icons.
             */
            public long boundGroupId;

            public GroupViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.ll_item_root);
                selIcon = itemView.findViewById(R.id.ImageView_sel);
                headIcon = itemView.findViewById(R.id.HeadIconView);
                nameView = itemView.findViewById(R.id.TextView_name);
                signatureView = itemView.findViewById(R.id.TextView_signature);
            }
        }
    }

    /**
     * Outer callbacks. onItemClick fires in single mode, and onSelectionChanged fires after each
     * multi-select toggle, with hasSel true while any group is selected.
     */
    public interface OnItemListener {
        void onItemClick(int position, GroupBean group);

        void onSelectionChanged(boolean hasSel, GroupBean group);
    }

    /**
     * Hook between adapter and view; the implementation installed in initView decides between a
     * toggle and a plain click.
     */
    public interface OnChildItemListener {
        void onItemClick(int position, GroupBean group);
    }
}
