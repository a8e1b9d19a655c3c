/*
 * Shows the current user's blacklist and reloads it from the server each time the screen resumes.
 * initView wires the views and places an empty-state tip next to the list, and loadBlackList then
 * fills the list through a UserApi callback. A status of 100 fills the list and hides the loading
 * overlay, and any other status shows the server message. Tapping an entry opens that user's
 * friend info screen.
 */
package com.solrerel.voice.module.speaker.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.module.speaker.user.view.UserBlackListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.LoadingLayout;
import com.solrerel.voice.view.NavView;

import java.util.List;

import unnamed.JsonUtil;
import unnamed.ResultException;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class UserBlackActivity extends BaseSwipeBackActivity {

    /**
     * Passed as the request tag to blackList2Friend.
     */
    public static final String TAG = GroupInfoActivity.class.getSimpleName();

    public UserBlackListView blackListView;
    public LoadingLayout loadingLayout;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,UserBlackActivity.class));
    }

    /**
     * Errors reach the user in two ways: a ResultException thrown while the request is issued
     * shows its detail, and a non-100 business status shows the server message. In both cases the
     * loading overlay stays visible.
     */
    public final void loadBlackList(){
        try {
            UserApi.getInstance().blackList2Friend(context,TAG,new DefaultNetCallback(context){
                @Override
                public void onBusinessResult(int status, String msg, String requestSign, long reqStartTS, String businessData) {
                    super.onBusinessResult(status, msg, requestSign, reqStartTS, businessData);
                    // Only status 100 counts as success here, and only then does the loading
                    // overlay go away.
                    if (status == 100) {
                        List<UserBean> datas = JsonUtil.parseList(businessData, UserBean.class);
                        blackListView.updateItems(datas);
                        loadingLayout.hideWithAnimation();
                    }else {
                        ToastUtil.show(context,msg);
                    }
                }
            });
        }catch (ResultException e){
            ToastUtil.show(context,e.getDetail());
        }
    }

    public void refresh() {
        loadBlackList();
    }

    public void initView(){
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    finish();
                }
            }
        });
        blackListView = findViewById(R.id.UserBlackListView);
        blackListView.setOnFriendListener(new UserBlackListView.OnFriendListener() {
            @Override
            public void onFriendClick(int position, UserBean friendBean) {
                // allowAction gates the tap, so the friend info screen opens only when CommonUtils
                // allows the action.
                if(CommonUtils.allowAction()){
                    FriendInfoActivity.openFriendInfo((Activity)context,friendBean.getUid());
                }
            }
        });

        loadingLayout = findViewById(R.id.LoadingLayout);
        loadingLayout.setOnLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {
        });

        // when the black list is empty, show a tip instead
        EmptyView emptyView = new EmptyView(context);
        emptyView.setTip(getString(R.string.str_not_add_buddy_to_blacklist_tip));
        emptyView.setImage(R.drawable.no_user);

        // The tip is added to the list's own parent so that setEmptyView can switch between the
        // list and the tip in the same place.
        ViewGroup parent = (ViewGroup) blackListView.getParent();
        parent.addView(emptyView);
        blackListView.setEmptyView(emptyView);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_black);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not only on create, so it is current again after
        // returning from a friend's info screen.
        refresh();
    }
}
