/*
 * Shows a scrollable list of chat groups, one row per group with a grid of member icons, a display
 * name and an intro line. init builds the database manager, image loader, backing list and adapter
 * once per constructor, so every other method can rely on them being non-null. Callers replace the
 * rows through setGroups and receive taps through the registered OnGroupClickListener. The adapter
 * reads the shared groups list on every bind. When a group has no name, it derives one from its
 * members and writes it back to the database.
 */
package com.solrerel.voice.module.speaker.contact.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.GridOptions;
import unnamed.IconResolver;
import unnamed.UserDao;

public class GroupListView extends ListView {
    public final Context context;

    /**
     * Adapter bound to this list in init; it renders rows straight from the groups field.
     */
    public GroupAdapter adapter;
    /**
     * Backing rows for the adapter, expected to hold GroupBean items; it is cleared and refilled
     * in place rather than replaced, so the adapter keeps pointing at the same list.
     */
    public List groups;
    public JImageLoader imageLoader;
    public AccountBean account;
    public OnGroupClickListener listener;

    public DBManager dbManager;

    public GroupListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Copies the given entries into the existing list and refreshes the rows; a null argument
     * leaves the list empty.
     */
    public void setGroups(List groupList) {
        groups.clear();
        if (groupList != null)
            groups.addAll(groupList);
        adapter.notifyDataSetChanged();
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The database manager is scoped to the sub-account's user id while SubAccountActivity reports
     * itself in the foreground, otherwise to the default store, so group names are looked up and
     * saved for whichever account is active when the view is created.
     */
    public final void init() {
        if (SubAccountActivity.Companion.isForeground()) {
            dbManager = new DBManager(this.context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(this.context);
        }
        imageLoader = new JImageLoader(this.context);
        imageLoader.setDefaultImage(R.drawable.contact_group_icon);
        groups = new ArrayList();
        adapter = new GroupAdapter();
        setAdapter(adapter);
        // Cached once at creation; the admin check in getView compares against this account's uid.
        account = EvdenexIMApp.getInstance().getAccountOrDefault();
    }

    public void setOnGroupListListener(OnGroupClickListener groupClickListener) {
        listener = groupClickListener;
    }

    public static interface OnGroupClickListener {
        public void onGroupClick(int position, GroupBean group);
    }

    public class GroupAdapter extends BaseAdapter {

        public int getCount() {
            return groups.size();
        }

        public Object getItem(int position) {
            return groups.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one group row, reusing the holder stored in the view's tag when a recycled view is
         * passed in.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_group_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ImageView_icon);
                holder.adminTip = (RoundedImageView) convertView.findViewById(R.id.ImageView_admin_tip);
                holder.name = (TextView) convertView.findViewById(R.id.TextView_name);
                holder.intro = (TextView) convertView.findViewById(R.id.TextView_intro);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GroupBean mBean = (GroupBean) groups.get(position);
            if (null != mBean) {
                List icons = new ArrayList();
                List mGroupMembers = mBean.getGroupMembers();
                if (null == mGroupMembers)
                    mGroupMembers = new ArrayList();
                // Only the first nine members feed the icon grid and the generated name; a group
                // of 12 uses members 0 to 8, and a group of 4 keeps all four.
                if (!mGroupMembers.isEmpty()) {
                    int pos = mGroupMembers.size();
                    if (pos > 9) {
                        mGroupMembers = mGroupMembers.subList(0, 9);
                    } else {
                        mGroupMembers = mGroupMembers.subList(0, pos);
                    }
                }
                if (!mGroupMembers.isEmpty()) {
                    for (Iterator iterator = mGroupMembers.iterator(); iterator.hasNext(); ) {
                        GroupMemberBean bean = (GroupMemberBean) iterator.next();
                        icons.add(IconResolver.resolve(bean.getIcon()));
                    }
                    if (icons != null && !icons.isEmpty()) {
                        // Resets a recycled row to the default group icon before handing the
                        // member icon list to the loader.
                        holder.icon.setImageResource(R.drawable.contact_group_icon);
                        imageLoader.displayImages(icons, holder.icon, new GridOptions());
                    } else {
                        holder.icon.setImageResource(R.drawable.contact_group_icon);
                    }
                    // The name is resolved from the group and its trimmed member list.
                    holder.name.setText(this.resolveGroupName(mBean, mGroupMembers));
                } else {
                    holder.icon.setImageResource(R.drawable.contact_group_icon);
                    holder.name.setText(this.resolveGroupName(mBean, mGroupMembers));
                }
                if (mBean.getAdminUserId() == account.getUidLong()) {
                    holder.adminTip.setVisibility(View.GONE);
                } else {
                    holder.adminTip.setVisibility(View.GONE);
                }
                // A null intro shows the no-introduction placeholder; an empty string is shown as
                // it is.
                holder.intro.setText(null == mBean.getIntro() ? context.getString(R.string.str_no_group_introduce)
                        : mBean.getIntro());
                // The listener is set on every bind so a recycled row reports its current position
                // and group, not those of the row it last showed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.onGroupClick(position, mBean);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Picks the display name in order: the group's own name, then its cached initial name,
         * then a name joined from the given members. The joined name is written back as the
         * group's initial name, so later binds return it from the cache without querying users
         * again.
         */
        public final String resolveGroupName(GroupBean group, List members) {
            String groupName;
            if (group == null)
                return context.getString(R.string.str_unnamed_group);

            if (group.getName() == null || group.getName().isEmpty()) {
                if (!TextUtils.isEmpty(group.getInitialName())) {
                    groupName = group.getInitialName();
                    return groupName;
                }

                StringBuilder sb = new StringBuilder();
                UserDao sessionDao = dbManager.getSessionDao();
                // Each member contributes the name stored for a matching friend record, or its own
                // nickname when none is found; members Ann (saved as friend "Annie") and Bo give
                // "Annie、Bo". An empty member list gives, stores and returns an empty string.
                for (GroupMemberBean memberBean : (List<GroupMemberBean>) members) {
                    if (!TextUtils.isEmpty(sb.toString()))
                        sb.append("、");
                    UserBean findUser = sessionDao.findUserByUidAndFriendFlag(memberBean.getUserId(), true);
                    if (findUser == null) {
                        sb.append(memberBean.getNickName());
                    } else {
                        sb.append(findUser.getName());
                    }
                }
                dbManager.getMessageDao().updateInitialName(group.getgId(), sb.toString());
                groupName = sb.toString();
            } else {
                groupName = group.getName();
            }
            return groupName;
        }

    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        RoundedImageView adminTip;
        ImageView icon;
        TextView intro;
        TextView name;
    }
}
