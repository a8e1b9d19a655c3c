/*
 * Group chat settings screen that so far only reads the group passed under "KEY_GROUP_DATA" into
 * groupBean.
 */
package com.solrerel.voice.module.speaker.group;

import android.os.Bundle;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupBean;

public class GroupChatSetActivity extends BaseSwipeBackActivity {

    public GroupBean groupBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_set);

        // Loads the bean before initViews so view setup can use it.
        loadGroupData();
        initViews();
    }

    public void initViews() {

    }

    public void loadGroupData() {
        if (getIntent().hasExtra("KEY_GROUP_DATA")) {
            groupBean = (GroupBean)getIntent().getSerializableExtra("KEY_GROUP_DATA");
        }
    }
}
