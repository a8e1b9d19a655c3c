/*
 * Backs a ListView of saved devices, drawing each Device row with its connection state, signal
 * ring, battery level and an alarm-ignore countdown. The list is held in memory and changed by
 * addDevice, replaceDevices, updateRssi, moveToTop and removeDevice, and each of these calls
 * notifyDataSetChanged so the list redraws. setScanning only flips a flag that changes the state
 * text. getView looks up the stored record through DataBaseDao for every row and queries
 * BleManager and the active BluetoothService, so drawing a row can also clear an expired ignore
 * state, both in the database and on the device.
 */
package com.solrerel.voice.module.main.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.view.AroundCircleView;
import com.solrerel.voice.module.main.view.CountDownCircleView;
import com.solrerel.voice.service.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.ToastUtil;
import unnamed.BleController;
import unnamed.DisplayUtil;
import unnamed.DeviceHelper;

/**
 * 设备列表适配器
 */
public class DevicelistAdapter extends BaseAdapter {
    /**
     * Raw list whose entries are read back with a cast to Device, so anything else added here
     * would fail once its row is drawn.
     */
    private final ArrayList devices;
    private final LayoutInflater inflater;  // 这个用于加载布局xml文件，这样才能拿到布局控件
    private final Context context;
    /**
     * True only after setScanning received exactly "scanning"; getView reads it to swap the state
     * text of devices that are not connected.
     */
    private boolean scanning;

    /**
     * Used inside getView to fetch the stored record by address each time a row is drawn, so
     * ignore and anti-loss settings come from the database rather than from the list entries.
     */
    private final DataBaseDao database;

    public DevicelistAdapter(Context context) {
        super();
        this.context = context;
        devices = new ArrayList();
        inflater = LayoutInflater.from(context);
        database = new DataBaseDao(context);
    }

    public void addDevice(Device device) {
        devices.add(device);
        notifyDataSetChanged();
    }

    /**
     * A null list just leaves the adapter empty.
     */
    public void replaceDevices(List deviceList) {
        devices.clear();
        if (deviceList != null) {
            devices.addAll(deviceList);
        }
        notifyDataSetChanged();
    }

    /**
     * Every entry with a matching address is updated, not only the first, and the list redraws
     * once even when no address matches.
     */
    public void updateRssi(String devAddr, int rssi) {
        for (int i = 0; i < devices.size(); i++) {
            if (((Device) devices.get(i)).getDevAddr().equals(devAddr)) {
                ((Device) devices.get(i)).setRssi(rssi);
            }
        }
        notifyDataSetChanged();
    }

    public void setScanning(String scanState) {
        // Any other value, including null, sets the flag to false, because equals is called on the
        // literal.
        scanning = "scanning".equals(scanState);
        notifyDataSetChanged();
    }

    public Device getDevice(int position) {
        return (Device) devices.get(position);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final DeviceViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // 打开power_adapter_lost.xml布局文件
            view = inflater.inflate(R.layout.power_adapter_lost, viewGroup, false);
            viewHolder = new DeviceViewHolder();
            viewHolder.root = (RelativeLayout) view.findViewById(R.id.root);
            viewHolder.iconView = (AroundCircleView) view.findViewById(R.id.acv_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tx_devName);
            viewHolder.addressView = (TextView) view.findViewById(R.id.tx_mac);
            viewHolder.stateView = (TextView) view.findViewById(R.id.tx_state);
            viewHolder.positionView = (TextView) view.findViewById(R.id.tx_position);
            viewHolder.deleteButton = (ImageView) view.findViewById(R.id.list_delete_btn);
            viewHolder.ignoreButton = (ImageView) view.findViewById(R.id.list_ignore_btn);
            viewHolder.countDownView = (CountDownCircleView) view.findViewById(R.id.count_down_view);
            viewHolder.batteryIcon = view.findViewById(R.id.iv_battery);
            viewHolder.batteryText = view.findViewById(R.id.tv_battery);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) view.getTag();
        }
        // 根据位置设置上下边距和背景
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.root.getLayoutParams();
        // A lone row gets 16dp above and below and the full rounded background. Otherwise the
        // first row gets only the top margin, the last row only the bottom one, and middle rows
        // none. With three rows: position 0 gets 16/0, position 1 gets 0/0, position 2 gets 0/16.
        // The params object is changed in place and then set again so the new margins apply.
        if (getCount() == 1) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 16.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 16.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_bg);
        } else if (position == 0) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 16.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 0.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_top_bg);
        } else if (position == getCount() - 1) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 0.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 16.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_bottom_bg);
        } else {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 0.0F);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 0.0F);
            viewHolder.root.setBackgroundResource(R.drawable.common_setting_item_middle_bg);
        }
        viewHolder.root.setLayoutParams(layoutParams);
        // Give the devices view a state description
        final Device device = (Device) devices.get(position);
        // Reset first because a recycled row may still show the previous device's countdown.
        viewHolder.ignoreButton.setVisibility(View.GONE);
        viewHolder.countDownView.setVisibility(View.GONE);

        final Device deviceEntity = database.getDevice(device.getDevAddr());

        // The countdown runs only while the ignore flag is set and the BLE session is connected. A
        // set flag without a session just hides it.
        if (deviceEntity.isIgnoreAlarm()) {
            BleManager manager = BleManager.getInstance(context);
            final BleController bleController = manager.getOrCreateBleController(device.getDevAddr());
            if (manager.isSessionConnected(bleController)) {
                long protMins = deviceEntity.getIgnoreDuration();
                // A recycled row's running countdown is cancelled here when its maximum differs
                // from protMins in seconds.
                if (viewHolder.countDownView.getMaxValue() != protMins * 60) {
                    viewHolder.countDownView.cancel();
                }
                long intervalSes;
                // Elapsed seconds since ignoring began. With a 5-minute duration protSecs is 300.
                // If ignoring began 120 s ago, the ring is set to max 300 and current 120, and
                // runs for (300 - 120) * 1000 = 180000 ms.
                intervalSes = (System.currentTimeMillis() - deviceEntity.getIgnoreTime()) / 1000;
                long protSecs = protMins * 60;
                // Once the duration has passed, the stored ignore fields are zeroed, and
                // protocol-2 devices also get feature flag 9 switched off.
                if (intervalSes >= protSecs) {//超过指定时间清除告警忽略状态
                    // 结束告警忽略状态
                    database.setIgnoreAlarm(0, 0L, 0L, device.getDevAddr());
                    viewHolder.countDownView.setVisibility(View.GONE);
                    if (bleController.isProtocol2Device()) {
                        bleController.setFeatureFlag((byte) 9, false);
                    }
                } else {
                    viewHolder.countDownView.setVisibility(View.VISIBLE);
                    viewHolder.countDownView.setMaxValue((int) protSecs);
                    // Read again just before the countdown starts, so its start value matches the
                    // time remaining.
                    intervalSes = (System.currentTimeMillis() - deviceEntity.getIgnoreTime()) / 1000;
                    viewHolder.countDownView.setCurrentValue((int) intervalSes);
                    // The listeners use this holder, the one bound on this pass.
                    final DeviceViewHolder captured = viewHolder;
                    viewHolder.countDownView.start((protSecs - intervalSes) * 1000, new CountDownCircleView.OnCountDownListener() {
                        @Override
                        public void onCancel() {
                            captured.countDownView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinish() {
                            captured.countDownView.setVisibility(View.GONE);
                        }
                    });
                    // Tapping the ring ends ignoring early: the countdown stops, the stored ignore
                    // fields are cleared, flag 9 is turned off on protocol-2 devices, and a toast
                    // is shown.
                    viewHolder.countDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            captured.countDownView.cancel();
                            database.setIgnoreAlarm(0, 0L, 0L, device.getDevAddr());
                            if (bleController.isProtocol2Device()) {
                                bleController.setFeatureFlag((byte) 9, false);
                            }
                            ToastUtil.show(context, R.string.str_cancel_ignore_txt);
                        }
                    });
                }
            } else {
                viewHolder.countDownView.setVisibility(View.GONE);// 隐藏倒计时
            }
        } else {
            // Stops a countdown left over from a recycled row whose device was being ignored.
            viewHolder.countDownView.cancel();
        }
        // 信号强度
        if (DeviceHelper.isAntiLossType(device.getDevAddr()) && BleManager.getInstance(context).isDeviceConnected(device.getDevAddr())) {// 已连接时显示满格信号
            viewHolder.iconView.setProgress(100);
        } else {
            viewHolder.iconView.setProgress(device.getRssi());
        }

        // 设备的默认图片
        DeviceHelper.loadDeviceThumbnail(viewHolder.iconView, device.getDevAddr());

        // The "not connected" text stays when no BluetoothService instance is active.
        String connectionState = context.getString(R.string.dev_no_conn);
        BluetoothService bluetoothService = BluetoothService.getActiveInstance();
        if (bluetoothService != null)
            connectionState = bluetoothService.getDeviceStatus(device.getDevAddr());

        // While scanning, any device that is not connected and not anti-loss shows the scanning
        // text instead of its status.
        if (scanning && !Objects.equals(connectionState, context.getString(R.string.dev_connected)) && !DeviceHelper.isAntiLossType(device.getDevAddr()))
            connectionState = context.getString(R.string.scanning_for_device_availability);

        viewHolder.stateView.setVisibility(View.VISIBLE);
        viewHolder.stateView.setText(connectionState);
        // Connection is detected by comparing against the localized connected string. Connected
        // rows use the primary colour, and the rest use 0x8A000000, which is black with 0x8A
        // alpha.
        if (Objects.equals(context.getString(R.string.dev_connected), connectionState))
            viewHolder.stateView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        else
            viewHolder.stateView.setTextColor(0x8A000000);

        // Anti-loss devices get a blue "SPP" tag as HTML markup, so the name is parsed with
        // Html.fromHtml rather than set as plain text.
        String deviceName = context.getString(R.string.str_device_txt, device.getDevName());
        if (DeviceHelper.isAntiLossType(device.getDevAddr()))
            deviceName += " <font color='#298DFF'>SPP</font>";
        viewHolder.nameView.setText(Html.fromHtml(deviceName, Html.FROM_HTML_MODE_LEGACY));
        viewHolder.addressView.setText(String.format("MAC：%s", device.getDevAddr()));
        viewHolder.positionView.setText("");

        BleManager bleManager = BleManager.getInstance(context);
        BleController bleController = bleManager.getOrCreateBleController(device.getDevAddr());
        // Battery is shown only when the device is connected, its ability flags report a battery,
        // and the level is not negative.
        if (bleManager.isDeviceConnected(device.getDevAddr()) &&
                bleController.bleAbility.isBattery()) {
            if (bleController.batteryLevel >= 0) {
                viewHolder.batteryIcon.setVisibility(View.VISIBLE);
                int battIndex;
                // Advanced devices report a percent: 57 gives icon index 5 and text "57%", and
                // anything above 100 shows "100%". Other devices report a step, and the text is
                // step + 1 followed by "0%": step 4 shows "50%", and any step above 9 shows
                // "100%".
                if (DeviceHelper.isAdvancedDevice(device.getDevAddr())) {
                    battIndex = bleController.batteryLevel / 10;
                    if (bleController.batteryLevel > 100) {
                        viewHolder.batteryText.setText(String.format(Locale.getDefault(), "%d%%", 100));
                    } else {
                        viewHolder.batteryText.setText(String.format(Locale.getDefault(), "%d%%", bleController.batteryLevel));
                    }
                } else {
                    battIndex = bleController.batteryLevel;
                    if (battIndex > 9) {
                        viewHolder.batteryText.setText(String.format(Locale.getDefault(), "%d0%%", 10));
                    } else {
                        viewHolder.batteryText.setText(String.format(Locale.getDefault(), "%d0%%", battIndex + 1));
                    }
                }
                // Indexes above 9 fall back to the last icon, so an advanced level of 100 (index
                // 10) still has an icon.
                if (battIndex > 9) {
                    viewHolder.batteryIcon.setImageResource(batteryIcons[9]);
                } else {
                    viewHolder.batteryIcon.setImageResource(batteryIcons[battIndex]);
                }
                // The percentage text is hidden only when the index is exactly 11.
                if (battIndex == 11) {
                    viewHolder.batteryText.setVisibility(View.GONE);
                } else {
                    viewHolder.batteryText.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.batteryIcon.setVisibility(View.GONE);
                viewHolder.batteryText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.batteryIcon.setVisibility(View.GONE);
            viewHolder.batteryText.setVisibility(View.GONE);
        }

        // Delete is visible only for a connected device that does not support anti-loss and whose
        // stored record allows anti-lost.
        viewHolder.deleteButton.setVisibility(DeviceHelper.supportsAntiLoss(device.getDevAddr()) ||
                !bleManager.isDeviceConnected(device.getDevAddr()) ||
                !deviceEntity.isAllowAntiLost() ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * 移动列表item到最顶部位置
     */
    public void moveToTop(Device position) {
        // List.remove(Object) matches by equals. If the device is not in the list, nothing is
        // removed and it is still inserted at index 0.
        devices.remove(position);
        devices.add(0, position);
        notifyDataSetChanged();
    }

    /**
     * 删除设备，刷新列表
     */
    public void removeDevice(Device device) {
        // Removes only the first entry equal to the device; the list redraws even if none matched.
        devices.remove(device);
        notifyDataSetChanged();
    }

    /**
     * Keeps the views found once per inflated row so rebinding skips findViewById.
     */
    static class DeviceViewHolder {
        RelativeLayout root;
        TextView nameView;
        AroundCircleView iconView;
        TextView stateView;
        TextView addressView;
        TextView positionView;
        ImageView deleteButton;
        ImageView ignoreButton;
        ImageView batteryIcon;
        TextView batteryText;
        CountDownCircleView countDownView;
    }

    /**
     * Ten icons indexed 0 to 9 by the battery index computed in getView.
     */
    private static final int[] batteryIcons = new int[]{R.drawable.c5, R.drawable.c15, R.drawable.c25, R.drawable.c35,
            R.drawable.c45, R.drawable.c55, R.drawable.c65, R.drawable.c75, R.drawable.c85, R.drawable.c100};
}
