/*
 * Lists users in a friend-request or contact-suggestion screen, each row showing an avatar, a
 * name, an info line and either an action button or a status label. The type field picks the mode:
 * type 1 names rows from the phone's contacts by phone number and needs the database manager,
 * which only setType(1) creates, so setType must run before rows are bound. setUsers, removeUser
 * and updateFriendState change the shared users list and then refresh the adapter. Taps and long
 * presses on a row are forwarded to the OnNewFriendListener with the row's position and user.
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

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactNames;
import unnamed.GlideImageLoader;

public class NewFriendListView extends ListView {

    public NewFriendAdapter adapter;
    public final Context context;
    public OnNewFriendListener listener;
    /**
     * Display mode; 1 switches rows to phone-contact naming and app-name info text, any other
     * value uses the user's own name and apply info.
     */
    public int type;
    /**
     * Backing rows, expected to hold UserBean items; mutated in place so the adapter keeps the
     * same list.
     */
    public List users;
    public DBManager dbManager;

    public NewFriendListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NewFriendListView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NewFriendListView(Context context,
                             AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Returns the number of users in the backing list, the same count the adapter reports.
     */
    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * True only for a non-null friend record whose apply type is 1; getView uses it to label the
     * button as waiting for validation.
     */
    public final boolean isPendingApply(UserFriendBean userFriendBean) {
        if (userFriendBean != null && userFriendBean.getApplyType() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void init() {
        users = new ArrayList();
        adapter = new NewFriendAdapter();
        setAdapter(adapter);
    }

    /**
     * Removes only the first user with a matching uid; a uid of zero or below returns at once
     * without refreshing the list.
     */
    public void removeUser(long uid) {
        if (uid <= 0) return;
        for (int i = 0; i < users.size(); i++) {
            UserBean bean = (UserBean) users.get(i);
            if (bean.getUid() == uid) {
                users.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setUsers(List userList) {
        users.clear();
        if (userList != null)
            users.addAll(userList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the friend state of the user at the given position, creating an empty friend record
     * first if the user has none; an out-of-range position changes nothing but still refreshes the
     * rows.
     */
    public void updateFriendState(int position, int state) {
        List list = users;
        if (list != null && position >= 0 && position < list.size()) {
            UserBean mBean = (UserBean) users.get(position);
            if (mBean != null) {
                UserFriendBean localUserFriendBean = mBean.getUserFriend();
                if (localUserFriendBean == null) {
                    localUserFriendBean = new UserFriendBean();
                    localUserFriendBean.setState(state);
                    mBean.setUserFriend(localUserFriendBean);
                }
                localUserFriendBean.setState(state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnNewFriendListener(OnNewFriendListener newFriendListener) {
        listener = newFriendListener;
    }

    /**
     * The database manager is built only for type 1, scoped to the sub-account's user id while
     * SubAccountActivity is in the foreground; other types leave it unset.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            if (SubAccountActivity.Companion.isForeground()) {
                dbManager = new DBManager(this.context, SubAccountActivity.Companion.getCurrentUser().getId());
            } else {
                dbManager = new DBManager(this.context);
            }
        }
    }

    public static interface OnNewFriendListener {
        public void onItemClick(int position, UserBean bean);

        public void onItemLongPress(int position, UserBean bean);
    }

    public class NewFriendAdapter extends BaseAdapter {

        public int getCount() {
            return users.size();
        }

        /**
         * Always reports the adapter as non-empty, so the list treats itself as having content
         * even when users is empty.
         */
        public boolean isEmpty() {
            return false;
        }

        public Object getItem(int position) {
            return users.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holdView;
            UserFriendBean userFriend;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_new_friend_item, parent, false);
                holdView = new ViewHolder();
                holdView.avatar = (ImageView) convertView.findViewById(R.id.HeadIconView);
                holdView.nameView = (TextView) convertView.findViewById(R.id.TextView_name);
                holdView.applyInfoView = (TextView) convertView.findViewById(R.id.TextView_applyInfo);
                holdView.actionButton = (TextView) convertView.findViewById(R.id.Btn_show);
                holdView.stateView = (TextView) convertView.findViewById(R.id.TextView_state);
                convertView.setTag(holdView);
            } else {
                holdView = (ViewHolder) convertView.getTag();
            }
            final UserBean mBean = (UserBean) users.get(position);
            if (mBean != null) {
                // For type 1, which names the row by phone number, rows for users without one are
                // returned as inflated or recycled, with no binding and no click handlers set.
                if (type == 1 && mBean.getPhoneNum() == null) {
                    return convertView;
                } else {
                    GlideImageLoader.loadImage(context, mBean.getIcon(), holdView.avatar);
                    String contactName;
                    if (type == 1) {
                        // The phone number is mapped to a stored contact id, then to the contacts
                        // display name; if that name is empty the raw phone number is shown
                        // instead.
                        contactName = dbManager.getPluginDao().getIdByPhoneNumber(mBean.getPhoneNum());
                        String convertName = ContactNames.getDisplayName(context, contactName);
                        if (TextUtils.isEmpty(convertName)) {
                            convertName = mBean.getPhoneNum();
                        }
                        holdView.nameView.setText(convertName);
                    } else {
                        holdView.nameView.setText(mBean.getName());
                    }
                    userFriend = mBean.getUserFriend();
                    if (null != userFriend) {
                        if (type == 1) {
                            // Info text for type 1 is the app name and the user's nickname joined
                            // by a full-width colon.
                            String applyInfo = String.format("%s：%s", context.getString(R.string.app_name),
                                    mBean.getNickName());
                            holdView.applyInfoView.setText(applyInfo);
                        } else {
                            holdView.applyInfoView.setText(userFriend.getApplyInfo());
                        }
                        // State 0 shows the action button, labelled as waiting when the apply is
                        // pending and as view otherwise; states 1, 2 and 3 hide the button and
                        // show the added, rejected or deleted label; any other state shows an add
                        // button.
                        if (userFriend.getState() == 0) {
                            if (isPendingApply(userFriend)) {
                                holdView.actionButton.setText(R.string.str_wait_validation_txt);
                            } else {
                                holdView.actionButton.setText(R.string.str_look_txt);
                            }
                            holdView.actionButton.setVisibility(View.VISIBLE);
                            holdView.stateView.setVisibility(View.GONE);
                        } else {
                            if (userFriend.getState() == 1) {
                                holdView.actionButton.setVisibility(View.GONE);
                                holdView.stateView.setVisibility(View.VISIBLE);
                                holdView.stateView.setText(R.string.user_friend_has_add);
                            } else if (userFriend.getState() == 2) {
                                holdView.actionButton.setVisibility(View.GONE);
                                holdView.stateView.setVisibility(View.VISIBLE);
                                holdView.stateView.setText(R.string.user_friend_has_reject);
                            } else if (userFriend.getState() == 3) {
                                holdView.actionButton.setVisibility(View.GONE);
                                holdView.stateView.setVisibility(View.VISIBLE);
                                holdView.stateView.setText(R.string.user_friend_has_delete);
                            } else {
                                holdView.actionButton.setText(R.string.common_add_txt);
                                holdView.actionButton.setVisibility(View.VISIBLE);
                                holdView.stateView.setVisibility(View.GONE);
                            }
                        }
                    } else if (type == 1) {
                        String applyInfo = String.format("%s：%s", context.getString(R.string.app_name),
                                mBean.getNickName());
                        holdView.applyInfoView.setText(applyInfo);
                        holdView.actionButton.setText(R.string.common_add_txt);
                        holdView.actionButton.setVisibility(View.VISIBLE);
                        holdView.stateView.setVisibility(View.GONE);
                    } else {
                        holdView.applyInfoView.setText("");
                        holdView.actionButton.setVisibility(View.GONE);
                        holdView.stateView.setVisibility(View.GONE);
                    }
                    // Both the action button and the whole row report onItemClick, so the listener
                    // cannot tell which was tapped.
                    holdView.actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (null != listener) {
                                listener.onItemClick(position, mBean);
                            }
                        }
                    });
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(position, mBean);
                            }
                        }
                    });
                    // Returning true consumes the long press, so releasing it does not also fire
                    // the row's click listener.
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View view) {
                            if (listener != null) {
                                listener.onItemLongPress(position, mBean);
                            }
                            return true;
                        }
                    });
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView actionButton;
            TextView applyInfoView;
            ImageView avatar;
            TextView nameView;
            TextView stateView;
        }
    }

}
