/*
 * Lists friends in a plain ListView, each row showing an avatar, a display name and an ID line.
 * updateData swaps in a new backing list and refreshes. SelectFriendAdapter reads friends by
 * position and reuses row views through a view holder stored in each row's tag. Taps and long
 * presses report the row position and bean to OnSosFriendListener.
 */
package com.solrerel.voice.module.sos.view;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import unnamed.GlideImageLoader;

public class SosSelectFriendListView extends ListView {

    public final Context context;
    public SelectFriendAdapter adapter;
    /**
     * initList sets this to an empty list and updateData replaces null with an empty list, so the
     * adapter's size and get calls have a list to read.
     */
    public List<UserBean> friends;
    public OnSosFriendListener listener;

    public SosSelectFriendListView(Context context) {
        super(context);
        this.context = context;
        initList();
    }

    public SosSelectFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initList();
    }

    public SosSelectFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initList();
    }

    public final void initList() {
        friends = new ArrayList<>();

        adapter = new SelectFriendAdapter();
        setAdapter(adapter);
    }

    public void setOnSosFriendListener(OnSosFriendListener sosListener) {
        this.listener = sosListener;
    }

    public void updateData(List<UserBean> list) {
        // Stores the caller's list itself, not a copy, so later changes to that list appear at the
        // next refresh.
        friends = list == null ? new ArrayList<>() : list;
        adapter.notifyDataSetChanged();
    }

    public interface OnSosFriendListener {
        void onShow(int index, UserBean userBean);

        void onLongShow(int index, UserBean userBean);
    }

    public class SelectFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids follow positions rather than particular
            // friends.
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            SelectFriendViewHolder viewHolder;
            // Child views are inflated and looked up only for new rows; recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_sos_friend_item, parent, false);
                viewHolder = new SelectFriendViewHolder();
                viewHolder.avatarView = convertView.findViewById(R.id.HeadIconView);
                viewHolder.nameView = convertView.findViewById(R.id.TextView_name);
                viewHolder.nicknameView = convertView.findViewById(R.id.TextView_nickname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SelectFriendViewHolder) convertView.getTag();
            }

            UserBean friend = friends.get(i);
            if (friend != null) {
                String icon = friend.getAvatar();
                GlideImageLoader.loadImage(context, icon, viewHolder.avatarView);

                // A null display name is shown as empty text.
                viewHolder.nameView.setText(friend.getDisplayName() == null ? "" : friend.getDisplayName());
                // Formats the id with %s, so an id of 42 shows as ID:42.
                viewHolder.nicknameView.setText(String.format("ID:%s", friend.getNmId()));

                // Listeners are reset on every bind so a recycled row reports its current position
                // i and its current bean.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onShow(i, friend);
                        }
                    }
                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onLongShow(i, friend);
                        }
                        // Returning true consumes the long press, so the ordinary click does not
                        // fire as well.
                        return true;
                    }
                });
            }
            return convertView;
        }

        public class SelectFriendViewHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView nicknameView;
        }
    }
}
