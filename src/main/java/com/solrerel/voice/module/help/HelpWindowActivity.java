/*
 * Shows a second help screen with the same structure as the protect-settings one, but with its own
 * layout and image sets. It has five items, each opening HelpViewPagerActivity with a fixed array
 * of drawable ids. initView runs once from onCreate after setContentView, connecting the
 * navigation back button and one shared click listener to the five items. initData runs on each
 * resume and is empty.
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
 * 帮助-悬浮窗
 *
 */
public class HelpWindowActivity extends BaseSwipeBackActivity {
    
    /**
     * Array lengths decide page counts in the pager: 3, 7, 5, 4 and 6 images, in the order the
     * items are matched below. The third and fourth arrays go to the views with ids Item_vivo and
     * Item_oppo, whose ids do not follow the array names.
     */
    private int[] hw_imglist = new int[]{R.drawable.window_hw_1,R.drawable.window_hw_2,R.drawable.window_hw_3};
    private int[] xm_imglist = new int[]{R.drawable.window_xm_1,R.drawable.window_xm_2,R.drawable.window_xm_3,R.drawable.window_xm_4,R.drawable.window_xm_5,R.drawable.window_xm_6,R.drawable.window_xm_7};
    private int[] vv_imglist = new int[]{R.drawable.window_vv_1,R.drawable.window_vv_2,R.drawable.window_vv_3,R.drawable.window_vv_4,R.drawable.window_vv_5};
    private int[] op_imglist = new int[]{R.drawable.window_op_1,R.drawable.window_op_2,R.drawable.window_op_3,R.drawable.window_op_4};
    private int[] ss_imglist = new int[]{R.drawable.window_ss_1,R.drawable.window_ss_2,R.drawable.window_ss_3,R.drawable.window_ss_4,R.drawable.window_ss_5,R.drawable.window_ss_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_help_window);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = (NavView) findViewById(R.id.NavView);
        // The layout must define these exact ids. If one is missing, findViewById returns null and
        // setting its listener below throws.
        IconKeyValueItemView Item_hw = (IconKeyValueItemView) findViewById(R.id.Item_hw);
        IconKeyValueItemView Item_xm = (IconKeyValueItemView) findViewById(R.id.Item_xm);
        IconKeyValueItemView Item_vivo = (IconKeyValueItemView) findViewById(R.id.Item_vivo);
        IconKeyValueItemView Item_oppo = (IconKeyValueItemView) findViewById(R.id.Item_oppo);
        IconKeyValueItemView Item_ss = (IconKeyValueItemView) findViewById(R.id.Item_ss);
        // Only the left icon button is handled; it closes this screen through the application
        // object's finishActivity.
        navView.setOnNavListener(new NavView.NavListener() {

            @Override
            public void onNavButtonClick(NavView.NavButton btnType) {
                if (btnType == NavView.NavButton.LeftBtnIcon) {
                    EvdenexIMApp.getInstance().finishActivity(HelpWindowActivity.this);
                }
            }
        });
        
        // A single listener covers all five items, so onClick separates them by view id.
        MyOnClickListener myOnClickListener = new MyOnClickListener();
        Item_hw.setOnClickListener(myOnClickListener);
        Item_xm.setOnClickListener(myOnClickListener);
        Item_vivo.setOnClickListener(myOnClickListener);
        Item_oppo.setOnClickListener(myOnClickListener);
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
        // Starts this screen without extras, since its image lists live in its own fields.
        activity.startActivity(new Intent(activity, HelpWindowActivity.class));
    }

    //click listener
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view id outside the five cases does nothing. mContext, from the base class, is
            // cast to Activity because HelpViewPagerActivity.toActivity starts the next screen
            // from an Activity. The cast throws if mContext is not one.
            switch (v.getId()) {
                case R.id.Item_hw:
                    HelpViewPagerActivity.toActivity(((Activity) mContext),hw_imglist);
                    break;
                case R.id.Item_xm:
                    HelpViewPagerActivity.toActivity(((Activity) mContext),xm_imglist);
                    break;
                case R.id.Item_vivo:
                    HelpViewPagerActivity.toActivity(((Activity) mContext),vv_imglist);
                    break;
                case R.id.Item_oppo:
                    HelpViewPagerActivity.toActivity(((Activity) mContext),op_imglist);
                    break;
                case R.id.Item_ss:
                    HelpViewPagerActivity.toActivity(((Activity) mContext),ss_imglist);
                    break;
            }
        }
    }
}
