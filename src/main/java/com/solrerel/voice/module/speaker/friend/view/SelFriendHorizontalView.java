/*
 * Shows the currently chosen friends as a horizontal strip of avatars and names, and reports a
 * tapped friend to an optional listener. The selected list is the adapter's only data source;
 * addSelected and removeSelected each edit it and then refresh the whole strip, which is why the
 * NotifyDataSetChanged lint warning is suppressed. getSelFriendData hands out that same list, so
 * the caller reads exactly what is shown.
 */
package com.solrerel.voice.module.speaker.friend.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.GlideImageLoader;

@SuppressLint("NotifyDataSetChanged")
public class SelFriendHorizontalView extends RecyclerView {
    public SelectedAdapter adapter;
    public final Context context;
    /**
     * Insertion order is the display order of the strip.
     */
    public List selected;
    public OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(UserBean userBean);
    }
    public SelFriendHorizontalView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelFriendHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SelFriendHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
        this.selected = new ArrayList<UserBean>();
        this.adapter = new SelectedAdapter();
        this.setAdapter(adapter);

    }

    public void addSelected(UserBean userBean){
        if(userBean!=null){
            // There is no duplicate check, so adding the same bean twice shows it twice; a null
            // bean is skipped but the strip still refreshes.
            this.selected.add(userBean);
        }
        this.adapter.notifyDataSetChanged();
    }
    public void removeSelected(UserBean userBean){
        // remove(Object) drops only the first element equal to the bean by its equals method; an
        // absent bean leaves the list unchanged.
        this.selected.remove(userBean);
        this.adapter.notifyDataSetChanged();
    }
    public List<UserBean> getSelFriendData(){
        // Returns the live list, not a copy; changes made through it are not shown until
        // addSelected or removeSelected triggers a refresh.
        return this.selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class SelectedAdapter extends Adapter<SelectedViewHolder>{

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_has_sel_friend_item,parent,false);
            SelectedViewHolder selViewHolder = new SelectedViewHolder(itemView);
            return selViewHolder;
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, final int position) {
            bindItem(holder,position);
        }

        @Override
        public int getItemCount() {
            return selected.size();
        }

        public void bindItem( SelectedViewHolder holder, int position){
            // The cast assumes the list holds only UserBeans, which addSelected keeps unless the
            // public list is edited directly.
            final UserBean entity =  (UserBean)selected.get(position);
            if(entity!=null){
                String url = entity.getAvatar();
                // Falls back to the icon when the avatar is null or empty; GlideImageLoader
                // receives the icon even if that is null as well.
                if(url==null || url.isEmpty()){
                    url = entity.getIcon();
                }
                GlideImageLoader.loadImage(context, url, holder.avatar);
                holder.name.setText(entity.getDisplayName());
                // The handler captures this bean, so a tap reports the bean bound to this row
                // rather than looking it up by position later.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectClick(entity,v);
                    }
                });
            }
        }

        /**
         * The clicked view is not used; only the bean reaches the listener, and nothing happens
         * when no listener is set.
         */
        private void onSelectClick(UserBean userBean,View v){
            if(listener!=null){
                listener.onItemClick(userBean);
            }
        }
    }
    public static class SelectedViewHolder extends ViewHolder {
        public ImageView avatar;
        public TextView name;
        public SelectedViewHolder(View itemView){
            super(itemView);
            this.avatar = itemView.findViewById(R.id.ImageView_avatar);
            this.name = itemView.findViewById(R.id.TextView_name);
        }
    }

}
