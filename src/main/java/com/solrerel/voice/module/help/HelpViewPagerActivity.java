/*
 * Pages through a list of drawable resource ids passed in by the caller, with a row of circles
 * under the pager marking the current page. onCreate copies the int array from the intent extra
 * "imglist" into mDataList before calling initView. This order matters because both the pager
 * adapter and the circle count are built from that list. The circles and the pager are bound both
 * ways: tapping a circle moves the pager, and swiping the pager moves the highlighted circle.
 */
package com.solrerel.voice.module.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.module.help.adapter.HelpViewPagerAdapter;
import com.solrerel.voice.util.DensityUtil;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 帮助页面viewpager
 *
 */
public class HelpViewPagerActivity extends BaseSwipeBackActivity {

    private List<Integer> mDataList = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_help_viewpager);
        // The extra must be present: without it the array is null and the loop below throws.
        int[] img_list = getIntent().getIntArrayExtra("imglist");
        mDataList.clear();
        for (int img : img_list)
            mDataList.add(img);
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
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton btnType) {
                if (btnType == NavView.NavButton.LeftBtnIcon) {
                    EvdenexIMApp.getInstance().finishActivity(HelpViewPagerActivity.this);
                }
            }
        });

        // The adapter is built from mDataList, so the list must already be filled, which onCreate
        // does before calling initView.
        HelpViewPagerAdapter adapter = new HelpViewPagerAdapter(mDataList);
        viewPager.setAdapter(adapter);

        initMagicIndicator();
    }

    @Override
    protected void initData() {

    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CircleNavigator circleNavigator = new CircleNavigator(this);
        // One circle per image, so a four-image array gives four circles. The 20 dp spacing and 2
        // dp stroke are converted to pixels by DensityUtil.dip2px.
        circleNavigator.setCircleCount(mDataList.size());
        circleNavigator.setCircleColor(Color.RED);
        circleNavigator.setCircleSpacing(DensityUtil.dip2px(mContext, 20));
        circleNavigator.setStrokeWidth(DensityUtil.dip2px(mContext, 2));
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        // Binding after the pager has its adapter lets the indicator follow page scrolls and
        // selections.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 启动本页面
     *
     * @param activity
     */
    public static void toActivity(Activity activity, int[] img_list) {
        // The key must match the one read in onCreate, and the array's order becomes the page
        // order.
        Intent intent = new Intent(activity, HelpViewPagerActivity.class);
        intent.putExtra("imglist", img_list);
        activity.startActivity(intent);
    }
}
