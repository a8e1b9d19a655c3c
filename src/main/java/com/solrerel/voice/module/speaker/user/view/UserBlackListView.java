/*
 * A ListView that shows UserBean rows with avatar, display name and signature through an inner
 * adapter that reads this view's own items list. Callers supply data with updateItems, which
 * replaces the contents and then refreshes the adapter. Row taps go to an optional
 * OnFriendListener together with the tapped UserBean. All three constructors call initialize, so
 * the list, adapter and click listener exist however the view is created.
 */
package com.solrerel.voice.module.speaker.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.util.StringChecks;

import java.util.ArrayList;
import java.util.List;

import unnamed.GlideImageLoader;

public class UserBlackListView extends ListView implements AdapterView.OnItemClickListener {
    public final Context context;
    /**
     * A raw list owned by this view. The adapter reads it directly, so any change must be followed
     * by notifyDataSetChanged, which updateItems does.
     */
    public List items;
    public UserBlackListAdapter adapter;
    public OnFriendListener listener;

    public UserBlackListView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public UserBlackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public UserBlackListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public final void initialize() {
        // 初始化数据
        items = new ArrayList<UserBean>();
        // 初始化Adapter
        adapter = new UserBlackListAdapter();
        // 设置ListView事件监听
        setOnItemClickListener(this);

        // 绑定Adapter对象
        setAdapter(adapter);
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later edits to that list do not
     * reach the adapter. A null argument simply empties the view.
     */
    public void updateItems(List items) {
        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onFriendClick(position, (UserBean) items.get(position));
        }
    }

    public void setOnFriendListener(OnFriendListener listener) {
        this.listener = listener;
    }

    public interface OnFriendListener {
        void onFriendClick(int position, UserBean friendBean);
    }

    public class UserBlackListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not an id taken from the user.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_user_black_item, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.HeadIconView);
                holder.nameView = (TextView) convertView.findViewById(R.id.TextView_name);
                holder.signatureView = (TextView) convertView.findViewById(R.id.TextView_signature);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserBean friendBean = (UserBean) items.get(position);
            if (friendBean != null) {
                GlideImageLoader.loadImage(context, friendBean.getIcon(), holder.iconView);

                UserFriendBean userFriend = friendBean.getUserFriend();
                if (userFriend != null) {
                    // The name is chosen in this order: a non-blank alias, then the nickname, then
                    // an empty string. Example: an alias of "  " counts as blank, so the nickname
                    // is shown.
                    if (!StringChecks.isBlank(userFriend.getAliasName())) {
                        holder.nameView.setText(userFriend.getAliasName());
                    } else {
                        holder.nameView.setText(friendBean.getNickName() != null ? friendBean.getNickName() : "");
                    }
                } else {
                    holder.nameView.setText(friendBean.getNickName() != null ? friendBean.getNickName() : "");
                }

                String signature = friendBean.getSignature();
                // Only a null or empty signature is replaced with the default text, so a signature
                // of only spaces is shown as it is.
                if (signature == null || signature.isEmpty()) {
                    signature = context.getString(R.string.user_info_default_signature);
                }
                holder.signatureView.setText(signature);
            }

            return convertView;
        }

        public static class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView signatureView;
        }
    }
}
