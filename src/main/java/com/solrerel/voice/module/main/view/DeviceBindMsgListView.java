package com.solrerel.voice.module.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceHelper;
import unnamed.DisplayUtil;
import unnamed.GlideImageLoader;
import unnamed.TimeFormatUtil;

/**
 * List that shows two kinds of rows from one message list: device-bind messages (type 1) and SOS
 * contact messages (types 2 to 5). Row clicks and long clicks are passed to OnMsgClickListener.
 */
@SuppressLint("AppCompatCustomView")
public class DeviceBindMsgListView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds DeviceBindMsgBean items only; the adapter and the click handlers cast every element to
     * that type.
     */
    public List mMessages;
    public MsgAdapter mAdapter;
    public DBManager mgrDB;
    public OnMsgClickListener msgClickListener;
    public LayoutInflater inflater;
    public final Context ownerContext;

    public DeviceBindMsgListView(Context context) {
        super(context);
        ownerContext = context;
        initView();
    }

    public DeviceBindMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownerContext = context;
        initView();
    }

    public DeviceBindMsgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ownerContext = context;
        initView();
    }

    public interface OnMsgClickListener{
        void onMsgClick(DeviceBindMsgBean dbm);
        void onMsgLongClick(DeviceBindMsgBean dbm);
    }

    /**
     * Every constructor calls this. The inflater is assigned after setAdapter, which works because
     * the list is still empty then, so getView cannot run before inflater exists.
     */
    public final void initView() {
        mgrDB = new DBManager(ownerContext);
        mMessages = new ArrayList();
        mAdapter = new MsgAdapter();
        this.setAdapter(mAdapter);
        this.setOnItemClickListener(this);
        this.setOnItemLongClickListener(this);

        inflater = LayoutInflater.from(ownerContext);
    }

    /**
     * Replaces the whole list. Passing null leaves it empty.
     */
    public void setMessages(List msgs) {
        mMessages.clear(); // 清空以前的记录
        if (msgs != null) {
            mMessages.addAll(msgs);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to the list. Unlike setMessages there is no null check, and ArrayList.addAll(null)
     * throws NullPointerException.
     */
    public void addMessages(List msg ) {
        mMessages.addAll(msg);
        mAdapter.notifyDataSetChanged();
    }

    public class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getItemViewType returns getMsgType() directly, so every message type must be in the
         * range 0 to 5, or ListView's recycler rejects the row.
         */
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            DeviceBindMsgBean dbm = (DeviceBindMsgBean) mMessages.get(position);
            return dbm.getMsgType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView only hands back a convertView of the same view type, so the holder cast
            // below matches the layout that was inflated for this type.
            int type = getItemViewType(position);
            MsgItemHolder msgIH = null;
            ContactHolder contactHolder = null;
            View v = convertView;
            if (null != v) {
                if (type == 1) {
                    msgIH = (MsgItemHolder)v.getTag();
                } else if (type == 2 || type == 3 || type == 4 || type == 5) {
                    contactHolder = (ContactHolder) v.getTag();
                }
            } else {
                if (type == 1) {
                    v = inflater.inflate(R.layout.view_device_bind_msg_item1, parent, false);
                    msgIH = new MsgItemHolder();
                    msgIH.rootLayout = (LinearLayout)v.findViewById(R.id.ll_item_root);
                    msgIH.topView = (ImageView) v.findViewById(R.id.TopView);
                    msgIH.messageText = (TextView) v.findViewById(R.id.Textview_msg);
                    msgIH.iconView = (ImageView) v.findViewById(R.id.ImageView_icon);
                    v.setTag(msgIH);
                } else if (type == 2 || type == 3 || type == 4 || type == 5) {
                    v = inflater.inflate(R.layout.list_item_sos_msg_contact, parent, false);
                    contactHolder = new ContactHolder();
                    contactHolder.rootCard = v.findViewById(R.id.cv_root);
                    contactHolder.avatarView = v.findViewById(R.id.iv_avatar);
                    contactHolder.nameText = v.findViewById(R.id.tv_name);
                    contactHolder.contentText = v.findViewById(R.id.tv_content);
                    contactHolder.timeText = v.findViewById(R.id.tv_time);
                    contactHolder.redPointText = v.findViewById(R.id.tv_red_point);
                    v.setTag(contactHolder);
                }
            }
            final DeviceBindMsgBean dbm = (DeviceBindMsgBean) mMessages.get(position);
            if (type == 1) {
                if (dbm.getIsBind() == 0) {
                    msgIH.topView.setImageResource(R.drawable.device_bind_msg_item_bg_unconnected);
                } else if (dbm.getIsBind() == 1) {
                    DeviceHelper.loadDeviceImage(msgIH.topView, dbm.getDeviceNo());
                }
                msgIH.messageText.setText(dbm.getContent());
                msgIH.iconView.setImageResource(R.mipmap.ic_launcher);
                msgIH.iconView.setVisibility(View.GONE);
                // The listener is set again on every bind so it captures this row's bean; a
                // recycled row would otherwise report the bean it showed before.
                msgIH.rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgClickListener != null) {
                            msgClickListener.onMsgClick(dbm);
                        }
                    }
                });
            } else if (type == 2 || type == 3 || type == 4 || type == 5) {
                // Margins are reset on every bind because recycled cards keep old values. First
                // row gets 16dp top and 8dp bottom, last row 8dp and 32dp, other rows 8dp and 8dp.
                // With a single row, position 0 matches first, so it gets the first-row margins.
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) contactHolder.rootCard.getLayoutParams();
                if (position == 0) {
                    frameLayoutParams.topMargin = DisplayUtil.dp2px(ownerContext, 16f);
                    frameLayoutParams.bottomMargin = DisplayUtil.dp2px(ownerContext, 8f);
                } else if (position == (getCount() - 1)) {
                    frameLayoutParams.topMargin = DisplayUtil.dp2px(ownerContext, 8f);
                    frameLayoutParams.bottomMargin = DisplayUtil.dp2px(ownerContext, 32f);
                } else {
                    frameLayoutParams.topMargin = DisplayUtil.dp2px(ownerContext, 8f);
                    frameLayoutParams.bottomMargin = DisplayUtil.dp2px(ownerContext, 8f);
                }
                String avatar = "";
                // Types 2 and 4 are sent by this account: the name shows "me", the avatar is the
                // account's own, and the text names the target user. Types 2 and 3 use the alarm
                // wording; types 4 and 5 use the warning wording.
                if (type == 2 || type == 4) {
                    avatar = EvdenexIMApp.getInstance().getAccount().getIcon();
                    UserBean userBean = mgrDB.getSessionDao().findUserByUid(dbm.getTargetId());
                    contactHolder.nameText.setText(R.string.str_me_txt);
                    if (null != userBean) {
                        String contentTypeTxt = "";
                        if (type == 2) {
                            contentTypeTxt = ownerContext.getString(R.string.str_sos_alarm_txt);
                        } else {
                            contentTypeTxt = ownerContext.getString(R.string.str_sos_warning_txt);
                        }
                        contactHolder.contentText.setText(ownerContext.getString(R.string.str_send_sos_msg_content_txt,
                                userBean.getName(), contentTypeTxt));
                    }
                    contactHolder.redPointText.setVisibility(View.GONE);
                } else {
                    // Types 3 and 5 are received messages, so the sender is looked up by sourceId.
                    // If no user is found, avatar stays empty.
                    UserBean userBean = mgrDB.getSessionDao().findUserByUid(dbm.getSourceId());
                    if (null != userBean) {
                        avatar = userBean.getAvatar();
                        contactHolder.nameText.setText(userBean.getName());
                        String contentTypeTxt = "";
                        if (type == 3) {
                            contentTypeTxt = ownerContext.getString(R.string.str_sos_alarm_txt);
                        } else {
                            contentTypeTxt = ownerContext.getString(R.string.str_sos_warning_txt);
                        }
                        contactHolder.contentText.setText(ownerContext.getString(R.string.str_receive_sos_msg_content_txt,
                                userBean.getName(), contentTypeTxt));
                    }
                    // The unread dot appears only on received rows and follows the friend's unread
                    // state for the sender.
                    boolean hasUnread = mgrDB.getFriendDao().isUntreatedSosMsg(dbm.getSourceId());
                    contactHolder.redPointText.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
                }
                contactHolder.timeText.setText(TimeFormatUtil.formatTime(dbm.getTimestamp()));
                GlideImageLoader.loadImage(ownerContext, avatar, contactHolder.avatarView);
            }

            return v;
        }

        public class MsgItemHolder {
            public LinearLayout rootLayout;
            public ImageView topView;
            public TextView messageText;
            public ImageView iconView;
        }

        public class ContactHolder {
            public CardView rootCard;
            public ImageView avatarView;
            public TextView nameText;
            public TextView contentText;
            public TextView timeText;
            public TextView redPointText;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(msgClickListener != null) {
            msgClickListener.onMsgClick((DeviceBindMsgBean)mMessages.get(position));
        }
    }

    /**
     * Type 1 rows return false, so the long press is not consumed. All other types are consumed
     * even when no listener is set.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItemViewType(position) == 1) {
            return false;
        } else {
            if(msgClickListener != null) {
                msgClickListener.onMsgLongClick((DeviceBindMsgBean)mMessages.get(position));
            }
            return true;
        }

    }

    public void setOnMsgClickListener(OnMsgClickListener msgClickListener) {
        this.msgClickListener = msgClickListener;
    }
}
