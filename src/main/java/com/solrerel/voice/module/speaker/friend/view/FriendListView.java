/*
 * Shows a list of UserBean friends grouped under index titles, where tapping a row flips that
 * friend's selection flag and reports the friend to an optional listener. Every constructor runs
 * initView, which installs a vertical layout manager, the inner UserAdapter and a divider, so
 * updateData and the click handler can rely on adapter being set. Selection state lives in the
 * UserBean objects themselves rather than in the view, so whoever supplied the beans sees each
 * toggle. UserAdapter inflates separate layouts for title rows and content rows, and the two
 * static holder classes cache their child views.
 */
package com.solrerel.voice.module.speaker.friend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;

import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.GlideImageLoader;
import me.yokeyword.indexablerv.IndexableEntity;

public class FriendListView extends IndexableLayout {
    public final Context context;
    public UserAdapter adapter;
    /**
     * Null until setOnFriendListener is called; taps still toggle selection without one.
     */
    public OnFriendListener listener;
    public interface OnFriendListener{
        void onItemClick(UserBean item);
    }

    public FriendListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setOnFriendListener(OnFriendListener listener){
        this.listener = listener;
    }

    /**
     * Hands the whole list to the library adapter, which rebuilds the rows from it; selection
     * flags already set carry over because they are stored in the beans.
     */
    public void updateData(List<UserBean> users){
        adapter.setDatas(users);
    }
    private void initView(){
        this.setLayoutManager(new LinearLayoutManager(context));
        // Tints the library's index overlay with the app's primary color.
        this.setOverlayStyle_MaterialDesign(getResources().getColor(R.color.colorPrimary));

        adapter = new UserAdapter(context);
        this.setAdapter(adapter);
        // Uses the common_divider drawable, whose intrinsic height also sets the gap left below
        // each row.
        this.getRecyclerView().addItemDecoration(new RecyclerViewDivider(context,DividerItemDecoration.VERTICAL,R.drawable.common_divider));
        // A tap toggles the friend's selection and tells the listener.
        adapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) -> {
            // The entity comes from the list given to updateData, so the cast holds as long as
            // only UserBeans are supplied.
            UserBean user = (UserBean) entity;
            user.setSel(!user.isSel());
            // A full refresh redraws every visible row so the tapped row's icon changes; the
            // listener then receives the bean already carrying its new flag.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(user);
            }
        });
    }

    public class  UserAdapter extends IndexableAdapter{
        private final LayoutInflater inflater;
        public UserAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            // Title rows and content rows use different layouts, so the two holder types must stay
            // matched to their bind methods.
            View itemView = inflater.inflate(R.layout.view_friend_group_item,parent,false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            viewHolder.title.setText(indexTitle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.view_sel_friend_item,parent,false);
            return new UserViewHolder(itemView);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, IndexableEntity entity) {
            bindUserItem(holder, (UserBean) entity);
        }
        public void bindUserItem(RecyclerView.ViewHolder holder, UserBean entity) {
            UserViewHolder viewHolder = (UserViewHolder) holder;
            if(entity!=null){
                String url = entity.getAvatar();
                GlideImageLoader.loadImage(context, url, viewHolder.avatar);
                viewHolder.name.setText(entity.getDisplayName());
                String signature = entity.getSignature();
                // A null or empty signature falls back to the default string resource, so the row
                // never shows a blank signature.
                if(signature == null || signature.isEmpty()){
                    signature = context.getString(R.string.user_info_default_signature);
                }
                viewHolder.signature.setText(signature);
                // The icon is set in both branches because holders are recycled and would
                // otherwise keep the previous row's icon.
                if(entity.isSel()){
                    viewHolder.selIcon.setImageResource(R.drawable.sel_icon);
                }else{
                    viewHolder.selIcon.setImageResource(R.drawable.unsel_icon);
                }
            }
        }
    }
    public static class UserViewHolder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView signature;
        public ImageView avatar;
        public ImageView selIcon;
        public UserViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.TextView_name);
            this.signature = itemView.findViewById(R.id.TextView_signature);
            this.avatar = itemView.findViewById(R.id.ImageView_icon);
            this.selIcon = itemView.findViewById(R.id.ImageView_sel);
        }
    }
    public static class GroupViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public GroupViewHolder(View itemView){
            super(itemView);
            // Group rows reuse the TextView_name id inside their own layout to show the index
            // title.
            this.title = itemView.findViewById(R.id.TextView_name);
        }
    }
}
