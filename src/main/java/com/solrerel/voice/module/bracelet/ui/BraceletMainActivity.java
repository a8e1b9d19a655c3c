/*
 * Shows a bracelet's health pages in a swipeable ViewPager2 with a dot indicator and a fading
 * title, for the device address taken from the launching intent. onCreate first builds the
 * binding, then gives the address to the activity-scoped view model and wires the menu button, the
 * adapter and the page callback. Last, it fills the adapter with six fragments and asks the view
 * model to refresh. The page callback forwards scroll events to the indicator and cross-fades the
 * title between entries of the title array, whose order must match the fragment order in
 * setupPages.
 */
package com.solrerel.voice.module.bracelet.ui;

import kotlin.LazyKt;

import kotlin.Lazy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityBraceletMainBinding;
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel;
import com.solrerel.voice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import unnamed.DimenUtils;

/** 手环主页 */
public final class BraceletMainActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public final Lazy binding;
    public final Lazy viewModel;
    public final Lazy adapter;
    public final Lazy navTitles;
    /**
     * 绑定的蓝牙设备地址（由入口传入）
     */
    public final Lazy deviceAddress;
    public final ViewPager2.OnPageChangeCallback onPageChangeCallback;

    public BraceletMainActivity() {
        BraceletMainActivity activity = this;
        // Each Lazy builds its value on first access through the matching getter and then keeps
        // it. The binding is first resolved in onCreate, and the page callback and the adapter
        // both read it through getBinding.
        binding = LazyKt.lazy(() -> createBinding(activity));
        viewModel = LazyKt.lazy(() -> createViewModel(activity));
        adapter = LazyKt.lazy(() -> createAdapter(activity));
        navTitles = LazyKt.lazy(() -> createNavTitles(activity));
        deviceAddress = LazyKt.lazy(() -> readDeviceAddress(activity));
        // This callback acts only while registered: setupListeners registers it on the pager and
        // onDestroy unregisters it.
        onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                getBinding().indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                getBinding().indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // 标题与设置按钮随滑动渐隐渐显，过半时切换为下一页标题
                float offset;
                if (positionOffset > 0.5F) {
                    // The next title, at position + 1, is used only once the swipe is more than
                    // half way toward the next page.
                    getBinding().tvTitle.setText(getNavTitles()[position + 1]);
                    offset = positionOffset - 0.5F;
                } else {
                    getBinding().tvTitle.setText(getNavTitles()[position]);
                    offset = 0.5F - positionOffset;
                }
                // Alpha is the distance from the midpoint scaled to 0..1. An offset of 0.2 gives
                // 0.3 / 0.5 = 0.6 with the current title, and 0.8 gives 0.6 with the next title.
                // Exactly 0.5 gives 0 with the current title, so the text changes while it is
                // invisible.
                float alpha = offset / 0.5F;
                getBinding().tvTitle.setAlpha(alpha);
                getBinding().btnMenu.setAlpha(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                getBinding().indicator.onPageSelected(position);
            }
        };
    }

    public static final void onSettingClick(BraceletMainActivity activity, View view) {
        BraceletSettingActivity.Companion.start(activity, activity.getDeviceAddress());
    }

    public static final PagesAdapter createAdapter(BraceletMainActivity activity) {
        return activity.new PagesAdapter();
    }

    public static final String readDeviceAddress(BraceletMainActivity activity) {
        // The key matches the one written by Companion.launch. A missing extra becomes the empty
        // string, which init then hands to the view model.
        String stringExtra = activity.getIntent().getStringExtra("extraKeyDeviceAddress");
        return stringExtra == null ? "" : stringExtra;
    }

    public static final String[] createNavTitles(BraceletMainActivity activity) {
        // Titles are indexed by page position in onPageScrolled, so this order must follow the
        // fragment order in setupPages.
        return new String[]{activity.getString(R.string.str_step_count), activity.getString(R.string.str_sleep),
                activity.getString(R.string.str_heart_rate), activity.getString(R.string.str_temp),
                activity.getString(R.string.str_blood_oxygen), activity.getString(R.string.str_blood_pressure)};
    }

    public static final ActivityBraceletMainBinding createBinding(BraceletMainActivity activity) {
        return ActivityBraceletMainBinding.inflate(activity.getLayoutInflater());
    }

    public static final BraceletMainViewModel createViewModel(BraceletMainActivity activity) {
        // The view model is scoped to this activity, so any ViewModelProvider built on this same
        // activity gets this instance; the settings page uses that to trigger refreshData here.
        return new ViewModelProvider(activity).get(BraceletMainViewModel.class);
    }

    public static final void launch(Activity activity, String devAddress) {
        Companion.launch(activity, devAddress);
    }

    /**
     * onCreate calls this before setupPages, so the view model receives the address before
     * refreshData is requested.
     */
    public final void init() {
        getViewModel().init(getDeviceAddress());
    }

    public final PagesAdapter getAdapter() {
        return (PagesAdapter) adapter.getValue();
    }

    public final String getDeviceAddress() {
        return (String) deviceAddress.getValue();
    }

    public final String[] getNavTitles() {
        return (String[]) navTitles.getValue();
    }

    public final ActivityBraceletMainBinding getBinding() {
        return (ActivityBraceletMainBinding) binding.getValue();
    }

    public final BraceletMainViewModel getViewModel() {
        return (BraceletMainViewModel) viewModel.getValue();
    }

    public void setupPages() {
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(WalkFragment.Companion.create());
        list.add(SleepFragment.Companion.newInstance());
        list.add(HeartRateFragment.Companion.newInstance());
        list.add(TempFragment.Companion.create());
        list.add(BloodOxygenFragment.Companion.newInstance());
        list.add(BloodPressureFragment.Companion.newInstance());
        getAdapter().updateItems(list);
        // With six pages, an offscreen limit of six on each side keeps every page created while
        // swiping.
        getBinding().viewPager.setOffscreenPageLimit(list.size());
        getViewModel().refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        // The order matters. init runs first, then setupListeners attaches the adapter to the
        // pager, and only then does setupPages fill the adapter and build the indicator.
        init();
        setupListeners();
        setupPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in setupListeners so the pager stops calling into this
        // activity's binding.
        getBinding().viewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
    }

    public void setupListeners() {
        AppUtils.fitStatusBar(this, getBinding().vStatusBar);
        // The settings page is opened with the same address this page was launched with.
        getBinding().btnMenu.setOnClickListener(view -> onSettingClick(this, view));
        getBinding().viewPager.setAdapter(getAdapter());
        getBinding().viewPager.registerOnPageChangeCallback(onPageChangeCallback);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * 入口：需要外部传入已绑定的设备地址
         */
        public final void launch(Activity activity, String devAddress) {
            Intent intent = new Intent(activity, BraceletMainActivity.class);
            intent.putExtra("extraKeyDeviceAddress", devAddress);
            activity.startActivity(intent);
        }
    }

    /** 手环页面 ViewPager2 适配器。 */
    public final class PagesAdapter extends FragmentStateAdapter {
        /** 页面数据，用于适配 ViewPager2 */
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public PagesAdapter() {
            super(BraceletMainActivity.this);
        }

        /**
         * The old list is replaced; a null or empty list leaves it empty. The changed range covers
         * the larger of the old and new sizes: from 0 to 6 pages it is 6, and from 6 to 0 it is
         * also 6.
         */
        public final void updateItems(List<Fragment> list) {
            int size = fragments.size();
            fragments.clear();
            if (list != null && !list.isEmpty()) {
                fragments.addAll(list);
            }
            notifyItemRangeChanged(0, Math.max(size, fragments.size()));
            // The indicator is rebuilt on every call. Its circle count is read from this adapter
            // after the list is replaced, so it equals the new page count, and radius and spacing
            // are converted from dp.
            CircleNavigator navigator = new CircleNavigator(BraceletMainActivity.this.mContext);
            navigator.setCircleCount(BraceletMainActivity.this.getAdapter().getItemCount());
            navigator.setRadius(DimenUtils.dp2px(BraceletMainActivity.this.mContext, 2.5F));
            navigator.setCircleColor(1728053247);
            navigator.setIndicatorColor(Color.WHITE);
            navigator.setCircleSpacing(DimenUtils.dp2px(BraceletMainActivity.this.mContext, 5.0F));
            BraceletMainActivity.this.getBinding().indicator.setNavigator(navigator);
        }

        @Override
        public Fragment createFragment(int position) {
            // The stored fragment instance at that position is returned; no new fragment is made
            // here.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
