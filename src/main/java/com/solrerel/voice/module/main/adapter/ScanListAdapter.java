/*
 * Holds BLE scan results for a ListView, keyed by address, so a device seen again replaces its
 * entry instead of adding a duplicate. Each row shows the name (or a default), the address and one
 * of five signal icons; its margins and background depend on where it sits in the list.
 * addOrUpdateDevice and clear do not call notifyDataSetChanged, so callers must do that after
 * changing the list.
 */
package com.solrerel.voice.module.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solrerel.voice.R;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.BleDevice;

public class ScanListAdapter extends BaseAdapter {

    /**
     * Raw list read back with a cast to BleDevice.
     */
    private final ArrayList devices;
    private final LayoutInflater inflater;  // 这个用于加载布局xml文件，这样才能拿到布局控件
    private final Context context;

    public ScanListAdapter(Context context) {
        super();
        this.context = context;
        devices = new ArrayList();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Linear search by address. A match is replaced in place, keeping its position, and a new
     * address is appended to the end.
     */
    public void addOrUpdateDevice(BleDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (((BleDevice) devices.get(i)).getAddress().equals(device.getAddress())) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    public void clear() {
        devices.clear();
    }

    public BleDevice getDevice(int position) {
        return (BleDevice) devices.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // 打开layout_devicelist.xml布局文件
            view = inflater.inflate(R.layout.layout_devicelist, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.root = (ConstraintLayout) view.findViewById(R.id.root);
            viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
            viewHolder.addressView = (TextView) view.findViewById(R.id.device_address);
            viewHolder.rssiIcon = (ImageView) view.findViewById(R.id.device_rssi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 根据位置设置上下边距和背景
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.root.getLayoutParams();
        // Same placement rules as the saved-device list, but the bottom margin of the last or only
        // row is 32dp instead of 16dp.
        if (getCount() == 1) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 16.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 32.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_bg);
        } else if (position == 0) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 16.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 0.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_top_bg);
        } else if (position == getCount() - 1) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 0.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 32.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_bottom_bg);
        } else {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 0.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 0.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_middle_bg);
        }
        viewHolder.root.setLayoutParams(layoutParams);

        BleDevice device = (BleDevice) devices.get(position);
        int rssi = device.getRssi();
        // RSSI is in negative dBm, so higher is stronger. -85 gives signal_1, -65 gives signal_3
        // (not above -70, but at most -60), -50 gives signal_4, and -49 or higher gives signal_5.
        if (rssi <= -80) {
            viewHolder.rssiIcon.setImageResource(R.drawable.img_signal_1);
        } else if (rssi <= -70) {
            viewHolder.rssiIcon.setImageResource(R.drawable.img_signal_2);
        } else if (rssi <= -60) {
            viewHolder.rssiIcon.setImageResource(R.drawable.img_signal_3);
        } else if (rssi <= -50) {
            viewHolder.rssiIcon.setImageResource(R.drawable.img_signal_4);
        } else {
            viewHolder.rssiIcon.setImageResource(R.drawable.img_signal_5);
        }
        String deviceName = device.getName();
        // A null or empty advertised name falls back to the default device name.
        if (TextUtils.isEmpty(deviceName))
            deviceName = context.getString(R.string.dev_default_name);
        String deviceAddress = device.getAddress();
        viewHolder.nameView.setText(deviceName);
        viewHolder.addressView.setText(deviceAddress);


        return view;
    }

    /**
     * 内部工具类，提高运行速度
     */
    private static final class ViewHolder {
        /**
         * Set once when a row is inflated and reused on every later bind of that view.
         */
        private ConstraintLayout root;
        private TextView nameView;
        private TextView addressView;
        private ImageView rssiIcon;
    }
}
