/*
 * Shows search results in a ListView where each row has an avatar, name, signature and an add
 * button that reports the row's position and user to an optional listener. The view keeps its own
 * results list, which setResults refills from the caller's list before telling the adapter to
 * refresh, and the inner ResultAdapter reads that list for its count, items and row contents. Rows
 * are recycled through a ViewHolder stored in each row view's tag.
 */
package com.solrerel.voice.module.speaker.friend.view;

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

public class SearchFriendListView extends ListView {
    public final Context context;
    /**
     * Filled by setResults; the adapter indexes into it directly for every row.
     */
    public List results;
    public ResultAdapter adapter;
    public OnSearchFriendListener listener;
    public interface OnSearchFriendListener{
        void onAddClick(int index,UserBean user);
    }

    public SearchFriendListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchFriendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    public final void initView(){
        this.results = new ArrayList<UserBean>();
        this.adapter = new ResultAdapter();
        this.setAdapter(this.adapter);
    }
    public void setResults(List results){
        // Clearing first makes this a replace rather than an append; a null argument leaves the
        // list empty, and the refresh runs either way.
        this.results.clear();
        if(results!=null){
            // Copies the element references, so later changes to the caller's list do not reach
            // the adapter until setResults is called again.
            this.results.addAll(results);
        }
        this.adapter.notifyDataSetChanged();
    }
    public void setOnSearchFriendListener(OnSearchFriendListener listener){
        this.listener = listener;
    }
    public class ResultAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the results are replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflation and view lookups happen only for new rows; recycled rows get their holder
            // back from the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.view_search_friend_item,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.avatar = convertView.findViewById(R.id.HeadIconView);
                viewHolder.name = convertView.findViewById(R.id.TextView_name);
                viewHolder.signature = convertView.findViewById(R.id.TextView_signature);
                viewHolder.addButton = convertView.findViewById(R.id.Btn_add);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The cast assumes every element passed to setResults is a UserBean; anything else
            // throws here.
            final UserBean userBean = (UserBean) results.get(position);
            if(userBean!=null){
                String url = userBean.getIcon();
                // A null icon, or an icon string containing the text R.drawable, shows the bundled
                // default avatar instead of loading through GlideImageLoader.
                if(url == null || url.contains("R.drawable")){
                    viewHolder.avatar.setImageResource(R.drawable.user_header_default);
                }else{
                    GlideImageLoader.loadImage(context, url, viewHolder.avatar);
                }
                String nickName = userBean.getNickName();
                // A null nickname is shown as empty text so a recycled row does not keep its
                // previous name.
                viewHolder.name.setText(nickName == null ? "" : nickName);
                String signature = userBean.getSignature();
                if(signature == null || signature.isEmpty()){
                    signature = context.getString(R.string.user_info_default_signature);
                }
                viewHolder.signature.setText(signature);
                // A new listener is set on every bind because a recycled row would otherwise
                // report the position and user it was first bound to.
                viewHolder.addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onAddClick(position,userBean);
                        }

                    }
                });
            }
            return convertView;
        }
        public static class ViewHolder{
            public ImageView avatar;
            public TextView name;
            public TextView signature;
            /**
             * Declared as TextView, so the Btn_add view must be a TextView or a subclass such as
             * Button.
             */
            public TextView addButton;
        }
    }
}
