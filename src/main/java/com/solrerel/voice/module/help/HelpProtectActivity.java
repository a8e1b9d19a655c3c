/*
 * Shows a help screen listing five items, each of which opens HelpViewPagerActivity with its own
 * fixed list of drawable images to page through. initView is called once from onCreate after the
 * layout is set. It wires the navigation back button, and it attaches one shared click listener to
 * all five items. The listener picks the image array by the clicked view's id. initData runs on
 * every resume but does nothing here.
 */
package com.solrerel.voice.module.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

/**
 * 帮助-各机型保护设置图示
 *
 */
public class HelpProtectActivity extends BaseSwipeBackActivity {

    /**
     * Each array's length sets how many pages and indicator circles the pager shows. The five
     * arrays, in the order they are matched below, hold 3, 4, 5, 4 and 3 images.
     */
    private int[] hw_imglist = new int[]{R.drawable.protect_hw_1, R.drawable.protect_hw_2, R.drawable.protect_hw_3};
    private int[] xm_imglist = new int[]{R.drawable.protect_xm_1, R.drawable.protect_xm_2, R.drawable.protect_xm_3, R.drawable.protect_xm_4};
    private int[] vv_imglist = new int[]{R.drawable.protect_vv_1, R.drawable.protect_vv_2, R.drawable.protect_vv_3, R.drawable.protect_vv_4, R.drawable.protect_vv_5};
    private int[] op_imglist = new int[]{R.drawable.protect_op_1, R.drawable.protect_op_2, R.drawable.protect_op_3, R.drawable.protect_op_4};
    private int[] ss_imglist = new int[]{R.drawable.protect_ss_1, R.drawable.protect_ss_2, R.drawable.protect_ss_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_help_protect);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        // The layout must define all six ids. If one is missing, findViewById returns null and the
        // listener calls below throw.
        NavView navView = (NavView) findViewById(R.id.NavView);
        IconKeyValueItemView Item_hw = (IconKeyValueItemView) findViewById(R.id.Item_hw);
        IconKeyValueItemView Item_xm = (IconKeyValueItemView) findViewById(R.id.Item_xm);
        IconKeyValueItemView Item_vv = (IconKeyValueItemView) findViewById(R.id.Item_vv);
        IconKeyValueItemView Item_op = (IconKeyValueItemView) findViewById(R.id.Item_op);
        IconKeyValueItemView Item_ss = (IconKeyValueItemView) findViewById(R.id.Item_ss);
        // Only the left icon button is handled; it closes this screen through the application
        // object's finishActivity.
        navView.setOnNavListener(new NavView.NavListener() {

            @Override
            public void onNavButtonClick(NavView.NavButton btnType) {
                if (btnType == NavView.NavButton.LeftBtnIcon) {
                    EvdenexIMApp.getInstance().finishActivity(HelpProtectActivity.this);
                }
            }
        });

        // One listener instance serves all five items, so onClick must tell them apart by view id.
        MyOnClickListener myOnClickListener = new MyOnClickListener();
        Item_hw.setOnClickListener(myOnClickListener);
        Item_xm.setOnClickListener(myOnClickListener);
        Item_vv.setOnClickListener(myOnClickListener);
        Item_op.setOnClickListener(myOnClickListener);
        Item_ss.setOnClickListener(myOnClickListener);
    }

    @Override
    protected void initData() {

    }

    /**
     * 启动本页面
     *
     * @param activity
     */
    public static void toActivity(Activity activity) {
        // Starts this screen with no extras, since its image lists are fixed fields.
        activity.startActivity(new Intent(activity, HelpProtectActivity.class));
    }

    //click listener
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view id outside the five cases does nothing. mContext comes from the base class
            // and is cast to Activity because HelpViewPagerActivity.toActivity needs an Activity
            // to start the next screen. The cast throws if mContext is not one.
            switch (v.getId()) {
                case R.id.Item_hw:
                    HelpViewPagerActivity.toActivity(((Activity) mContext), hw_imglist);
                    break;
                case R.id.Item_xm:
                    HelpViewPagerActivity.toActivity(((Activity) mContext), xm_imglist);
                    break;
                case R.id.Item_vv:
                    HelpViewPagerActivity.toActivity(((Activity) mContext), vv_imglist);
                    break;
                case R.id.Item_op:
                    HelpViewPagerActivity.toActivity(((Activity) mContext), op_imglist);
                    break;
                case R.id.Item_ss:
                    HelpViewPagerActivity.toActivity(((Activity) mContext), ss_imglist);
                    break;
            }
        }
    }
}
