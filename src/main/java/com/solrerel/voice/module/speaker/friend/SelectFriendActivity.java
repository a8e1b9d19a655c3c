/*
 * Lets the user pick friends loaded from the local database and hands the picks back to the caller
 * as an activity result. Callers start it through toActivity, optionally passing a minimum count,
 * or a uid list with a mode that keeps or drops the listed friends. Each tap in the friend list
 * adds the item to or removes it from the horizontal selection strip. The confirm button sends the
 * strip's data back under KEY_RESULT_DATA with RESULT_OK. The list is rebuilt on every resume.
 */
package com.solrerel.voice.module.speaker.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.friend.view.FriendListView;
import com.solrerel.voice.module.speaker.friend.view.SelFriendHorizontalView;
import unnamed.ToastUtil;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectFriendActivity extends BaseSwipeBackActivity {
    private static final String TAG = SelectFriendActivity.class.getSimpleName();

    public static final String KEY_DATA_INNOT_USERIDS = "KEY_DATA_INNOT_USERIDS";
    public static final String KEY_DATA_INNOT_TYPE = "KEY_DATA_INNOT_TYPE";
    public static final String KEY_DATA_MINCOUNT = "KEY_DATA_MINCOUNT";
    public static final String KEY_RESULT_DATA = "KEY_RESULT_DATA";

    private EmptyView emptyView;
    private FriendListView mFriendListView;
    private SelFriendHorizontalView mSelFriendView;
    private DBManager dbManager;
    /**
     * Stays null unless the caller passed an id list; null or empty means initData shows every
     * friend unfiltered.
     */
    private List<Long> uIds;

    /**
     * Filter mode: 1 keeps only listed uids, 2 drops them; any other value with a non-empty list
     * produces an empty list.
     */
    private int type = 0;
    private TextView SelFriendHorizontalView_tip;
    /**
     * Minimum selection size; the default -1, or any value at or below zero, turns the check off.
     */
    int minCount = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        dbManager = new DBManager(mContext);
        // The mode is read only when the id list extra is present, so a mode without a list is
        // ignored.
        if(getIntent().hasExtra(KEY_DATA_INNOT_USERIDS)){
            type = getIntent().getIntExtra(KEY_DATA_INNOT_TYPE,0);
            uIds = (List<Long>) getIntent().getSerializableExtra(KEY_DATA_INNOT_USERIDS);
        }
        minCount = getIntent().getIntExtra(KEY_DATA_MINCOUNT,-1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from
        // SearchFriendActivity, which the empty view opens.
        initData();
    }

    @Override
    protected void initView() {
        NavView mNavView = findViewById(R.id.NavView);
        mNavView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton type) {
                if(type == NavView.NavButton.LeftBtnIcon){
                    finish();
                }else if(type == NavView.NavButton.RightBtnTxt){
                    if(mSelFriendView != null){
                        List<UserBean> mDatas = mSelFriendView.getSelFriendData();
                        Log.i(TAG,mDatas.toString());
                        // An empty selection shows a toast and keeps the activity open.
                        if(mDatas == null || mDatas.size() <= 0){
                            ToastUtil.show(mContext,getResources().getString(R.string.msg_param_not_empty,"成员"));
                            return;
                        }
                        // With minCount 3 and two picks the confirm is blocked; with minCount -1
                        // it always passes.
                        if(minCount > 0 && mDatas.size() < minCount ){
                            ToastUtil.show(mContext,"至少选择两位成员");
                            return;
                        }
                        Intent outIntent = new Intent();
                        // The list goes in as Serializable, so the caller reads it back with
                        // getSerializableExtra.
                        outIntent.putExtra(KEY_RESULT_DATA, (Serializable) mDatas);
                        ((Activity)mContext).setResult(Activity.RESULT_OK,outIntent);
                    }
                    // If the strip view is null the activity finishes without calling setResult,
                    // so the caller gets the default canceled result.
                    finish();
                }
            }
        });
        SelFriendHorizontalView_tip = findViewById(R.id.SelFriendHorizontalView_tip);
        mFriendListView = findViewById(R.id.FriendListView);
        mSelFriendView = findViewById(R.id.SelFriendHorizontalView);
        mFriendListView.setOnFriendListener(new FriendListView.OnFriendListener() {
            @Override
            public void onItemClick(UserBean item) {
                // The item's selection flag decides add or remove; after an add the strip scrolls
                // to its last entry so the new pick is visible.
                if(item.isSel()){
                    mSelFriendView.addSelected(item);
                    mSelFriendView.scrollToPosition(mSelFriendView.getAdapter().getItemCount()-1);
                }else{
                    mSelFriendView.removeSelected(item);
                }

                // Strip and tip are shown one at a time: the strip only while something is
                // selected, the tip otherwise.
                if(mSelFriendView.getSelFriendData().size() > 0){
                    mSelFriendView.setVisibility(View.VISIBLE);
                    SelFriendHorizontalView_tip.setVisibility(View.GONE);
                }else{
                    mSelFriendView.setVisibility(View.GONE);
                    SelFriendHorizontalView_tip.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts with nothing selected, so the tip is shown in place of the strip.
        mSelFriendView.setVisibility(View.GONE);
        SelFriendHorizontalView_tip.setVisibility(View.VISIBLE);
        emptyView = findViewById(R.id.EmptyView_data);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFriendActivity.launch((Activity) mContext);
            }
        });
        emptyView.setTip("您还没有好友，请先添加好友吧!");
        emptyView.setImage(R.drawable.no_user);
    }

    @Override
    protected void initData() {
        List<UserBean> mFriens = dbManager.getUserDao().getUserBeans(1,1000);

        // The filter applies only to a non-empty id list; otherwise the whole database result is
        // shown.
        if(uIds != null && uIds.size() > 0 ){
            List<UserBean> mFriens_ = new ArrayList<>();
            if(type == 1){
                // Each friend is checked against the id list with a linear contains, so the cost
                // grows with friends times ids.
                for(int i = 0 ; i < mFriens.size() ; i ++){
                    UserBean temp = mFriens.get(i);
                    if(uIds.contains(temp.getUid())){
                        mFriens_.add(temp);
                    }
                }
            }
            if(type == 2){
                for(int i = 0 ; i < mFriens.size() ; i ++){
                    UserBean temp = mFriens.get(i);
                    if(!uIds.contains(temp.getUid())){
                        mFriens_.add(temp);
                    }
                }
            }
            mFriendListView.updateData(mFriens_);
            // An empty filtered result hides both the list and the tip and shows the empty view,
            // whose click opens the friend search.
            if(mFriens_.size() <= 0){
                mFriendListView.setVisibility(View.GONE);
                SelFriendHorizontalView_tip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                mFriendListView.setVisibility(View.VISIBLE);
                // The tip reappears only when nothing is selected, keeping it in step with the
                // strip after a reload.
                SelFriendHorizontalView_tip.setVisibility(mSelFriendView.getSelFriendData().size() > 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }else{
            mFriendListView.updateData(mFriens);
            // A null or empty result shows the empty view instead of the list.
            if(mFriens != null && mFriens.size() > 0){
                mFriendListView.setVisibility(View.VISIBLE);
                SelFriendHorizontalView_tip.setVisibility(mSelFriendView.getSelFriendData().size() > 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }else{
                mFriendListView.setVisibility(View.GONE);
                SelFriendHorizontalView_tip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts with no filter and no minimum; the picks come back to the caller's onActivityResult
     * under the given request code.
     */
    public static void toActivity(Activity from,int code){
        Intent intent = new Intent(from,SelectFriendActivity.class);
        from.startActivityForResult(intent,code);
    }

    public static void toActivity(Activity from,int code,int minIndex){
        Intent intent = new Intent(from,SelectFriendActivity.class);
        // minIndex becomes the minimum selection count checked when confirming.
        intent.putExtra(KEY_DATA_MINCOUNT,minIndex);
        from.startActivityForResult(intent,code);
    }

    public static void toActivity(Activity from,int code, List<Long> uIds,int type){
        Intent intent = new Intent(from,SelectFriendActivity.class);
        intent.putExtra(KEY_DATA_INNOT_USERIDS,(Serializable) uIds);
        // type chooses how initData applies uIds: 1 keeps the listed friends, 2 excludes them.
        intent.putExtra(KEY_DATA_INNOT_TYPE,type);
        from.startActivityForResult(intent,code);
    }
}
