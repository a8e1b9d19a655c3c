/*
 * Shows one Bluetooth power device, chosen by the MAC in the launch intent: its connection state,
 * signal strength and battery figures, plus a grid of toggle circles built from the abilities the
 * device reports. onCreate reads the device record from the database, registers connect, data and
 * RSSI listeners on the shared BleManager, and starts a ten-second countdown that shows an
 * initializing progress until the connected device reports stable. Listener callbacks ignore other
 * devices by comparing against mac and send redraws through MessageHandler on the main looper,
 * which repaints from the shared fields powerState, device and workMode. Taps send commands
 * through the BleController and may also update the database or notify fortify contacts, while the
 * lost-settings dialog and a popup menu manage anti-lost options and a timed alarm-ignore window.
 * Background threads retry device queries, calling each query up to four times with 50 ms pauses.
 */
package com.solrerel.voice.module.power.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogLostSettingsBinding;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.power.view.ProgressBar;
import com.solrerel.voice.module.power.view.SetChargeTimeView;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.CustomNumberPicker;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.PowerState;

import unnamed.AppExecutors;
import unnamed.BleCallback;
import unnamed.ConnectCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.DeviceHelper;
import unnamed.Logger3;
import unnamed.RssiListener;
import unnamed.ToastUtil;

@SuppressLint("DefaultLocale")
public class MainActivity2 extends BaseSwipeBackActivity
        implements
        View.OnClickListener
{
    public final String                tag                  = "MainActivity2";
    public       SlidingDrawer         slidingDrawer;
    public       ImageView             mainBackIcon;
    public       TextView              titleText;
    public       LinearLayout          noConnLayout, antiLostRecountLayout;
    public       RelativeLayout        connectedLayout;
    public       ImageView             productImage;
    public       ProgressBar           rssiProgress;
    public       TextView              rssiText;
    public       LinearLayout          circleLostLayout;
    public       LinearLayout          circlePowLayout;
    public       LinearLayout          circleAlarmLayout;
    public       LinearLayout          circleLightLayout;
    public       LinearLayout          circleFortificationLayout;
    public       LinearLayout          circleNightLightLayout;
    public       ImageView             circleLostImage;
    public       ImageView             circleAlarmImage;
    public       ImageView             circlePowImage;
    public       ImageView             circleLightImage;
    public       ImageView             circleFortificationImage;
    public       ImageView             circleNightLightImage;
    /**
     * 1 when the screen was launched with isFromMainMenuActivity false; the menu button then
     * finishes the activity instead of opening the drawer, and onCreate picks the back icon.
     */
    public       int                   leftIconType        = 0;
    public       IconKeyValueItemView  bluetoothView;
    public       IconKeyValueItemView  batteryView;
    public       IconKeyValueItemView  voltageView;
    public       IconKeyValueItemView  electricityView;
    public       IconKeyValueItemView  powerView;
    public       IconKeyValueItemView  mwhView;
    public       IconKeyValueItemView  mahView;
    public       TextView              dischargeText;
    public       TextView              lightText;
    public       TextView              lostText;
    public       TextView              alarmText;
    public       TextView              fortificationText;
    public       TextView              nightLightText;
    public       IconKeyValueItemView  lostSettingView;
    public       IconKeyValueItemView  radarSettingView;
    /**
     * Replaced by the controller's own PowerState object each time a type-0 data packet arrives;
     * refreshPowerInfo and the circle toggles read it.
     */
    public       PowerState            powerState           = new PowerState();
    public       BleManager            connectionManager;
    /**
     * deviceDao and databaseDao are two separate DataBaseDao instances created in onCreate, and
     * both are used to read and write the record for mac.
     */
    public       DataBaseDao           deviceDao            = null;
    /**
     * Set from the "currentMac" extra in onCreate; every listener and the broadcast receiver
     * compare incoming addresses against it.
     */
    public       String                mac                  = "";
    public       Device                device;
    /**
     * Device model from the database; it picks chargeFactor, the charge-time divisor and whether
     * the low-battery alert can fire (models 3 and below only).
     */
    public       int                   deviceModel;
    public       DataBaseDao           databaseDao;
    /**
     * Lets the low-battery dialog show once per low episode: showLowPowerAlert clears it, and the
     * data listener sets it again once a packet is not low or the device is charging.
     */
    public       boolean               lowPowerAlertPending = true;
    public       LostReceiver          lostReceiver;
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        // Only the night-light and fortification cases read msg; each replaces or clears this
        // starting value before sending it to contacts.
        String msg = "24";
        switch (v.getId())
        {
            case R.id.ll_menus:
            {
                // Back-arrow mode finishes the screen; menu mode opens the sliding drawer from the
                // start edge.
                if (leftIconType == 1)
                {
                    finish();
                }
                else
                {
                    slidingDrawer.openDrawer(GravityCompat.START);
                }
            }
            break;
            case R.id.ic_ignore:
            case R.id.tx_countdown:
            {
                // Re-reads the record so the ignore decision uses the database state rather than a
                // stale in-memory copy.
                device = deviceDao.getDevice(mac);
                boolean isIgnore = device.isIgnoreAlarm();
                if (isIgnore)
                {
                    // An active ignore is cancelled: the device gets feature flag 9 cleared, the
                    // database record is zeroed, and the icon and countdown text are reset.
                    // Otherwise the popup offers durations handled by menuItemClickListener.
                    deviceController.setFeatureFlag((byte) 9, false);
                    deviceDao.setIgnoreAlarm(0, 0L, 0L, mac);
                    refreshIgnoreState();
                    ToastUtil.showResource(context, R.string.str_cancel_ignore_txt);
                    ignoreIcon.setImageResource(R.drawable.ic_actionbar_sound_off);
                    countdownText.setText("");
                }
                else
                {
                    PopupMenu popup = new PopupMenu(this, v);
                    popup.getMenuInflater().inflate(R.menu.power_main_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(menuItemClickListener);
                    popup.show();
                }
            }
            break;
            case R.id.circleAlarm:
            {
                // Sends the opposite of "any alarm active", so a beep or flash alarm alone is
                // enough to turn alarms off. None of these toggle cases redraw; the circles change
                // on a later refresh such as a type-0 power packet.
                deviceController.setFeatureFlag((byte) 7, !(powerState.isBeepAlarm() || powerState.isFlashAlarm()));
                break;
            }
            case R.id.circlePow:
            {
                deviceController.setFeatureFlag((byte) 1, !powerState.isAllowDisCharing());
                break;
            }
            case R.id.circleLight:
            {
                deviceController.setFeatureFlag((byte) 5, !powerState.isLightOpen());
                break;
            }
            case R.id.circleNightLight:
            {
                // Night light toggles between mode 1 and mode 0; from fortification mode 2 it
                // moves to 1, which also clears the fortified flag. For example, workMode 2 with
                // lastWorkMode 2 sends mode 1 and keeps msg, so contacts are notified.
                int nextWorkMode = workMode == 1 ? 0 : 1;
                if (deviceController.sendWithCommand(0x17, (byte) nextWorkMode))
                {
                    AppUtils.setFortified(false);
                    workMode = nextWorkMode;
                    handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
                    // 只有之前处于防护模式时才发出撤防通知
                    if (lastWorkMode != 2)
                    {
                        msg = null;
                    }
                    if (!TextUtils.isEmpty(msg))
                    {
                        // Each fortify contact receives the notice from the current account's uid;
                        // an empty contact list sends nothing.
                        List<Long> notice = (List<Long>) CommonUtils.getFortifyContacts(context);
                        for (Long addr : notice)
                        {
                            MessageSender.sendMessage(msg,
                                                      EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(),
                                                      addr,
                                                      false, Payload.EvdenexMsg.PayloadType.Notice, null);
                        }
                    }
                    // Kept in step with workMode after every successful send so the next toggle
                    // can tell whether fortification was just left.
                    lastWorkMode = workMode;
                }
            }
            break;
            case R.id.circleFortification:
            {
                int nextWorkMode;
                // 如果当前就是防护模式，则取消，否则，设置为防护模式
                if (workMode == 2)
                {
                    nextWorkMode = 0;
                }
                else
                {
                    nextWorkMode = 2;
                }
                // State, fortified flag, redraw and notices change only when sendWithCommand
                // returns true; a failed send leaves the screen in its old mode. Unlike the
                // night-light case, a notice goes out on every successful toggle, "23" on entering
                // mode 2 and "24" on leaving it.
                if (deviceController.sendWithCommand(0x17, (byte) nextWorkMode))
                {
                    AppUtils.setFortified(nextWorkMode == 2);
                    workMode = nextWorkMode;
                    handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
                    if (workMode == 2)
                    {
                        msg = "23";
                    }
                    else
                    {
                        msg = "24";
                    }
                    List<Long> notice = (List<Long>) CommonUtils.getFortifyContacts(context);
                    for (Long addr : notice)
                    {
                        MessageSender.sendMessage(msg,
                                                  EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(),
                                                  addr,
                                                  false, Payload.EvdenexMsg.PayloadType.Notice, null);
                    }
                    lastWorkMode = workMode;
                }
            }
            break;
            case R.id.circleLost:
            {
                // All three calls read isAllowAntiLost before the flip on the third line, so
                // device, database and memory all receive the same negated value. Reordering them
                // would send the old value to one of them.
                deviceController.setFeatureFlag((byte) 2, !device.isAllowAntiLost());
                databaseDao.setAllowAntiLost(!device.isAllowAntiLost() ? 1 : 0, device.getDevAddr());
                device.setAllowAntiLost(!device.isAllowAntiLost());
                handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
                break;
            }
            case R.id.ikv_mah:
                // mAh and mWh share one slot: tapping either hides it and shows the other.
                mahView.setVisibility(View.GONE);
                mwhView.setVisibility(View.VISIBLE);
                break;
            case R.id.ikv_mwh:
                mahView.setVisibility(View.VISIBLE);
                mwhView.setVisibility(View.GONE);
                break;
            case R.id.anti_lost_recount:
            {
                // Asks the device to recount with queryMode5 and zeroes both capacity readings on
                // screen straight away.
                deviceController.queryMode5();
                mahView.setValue("0");
                mwhView.setValue("0");
                break;
            }
            case R.id.btn_lost_setting:
            {
                showLostSettingsDialog();
                break;
            }
            case R.id.btn_radar_setting:
            {
                DeviceSettingActivity.startForDeviceType((Activity) context, mac);
                break;
            }
            default:
                break;
        }
        // Runs after every case, including default and after finish(), so each tap on this screen
        // ends by setting brightness level 20.
        deviceController.setBrightnessLevel(20.0);
    }
    public       TextView                  countdownText;
    public       ImageView                 ignoreIcon;
    /**
     * Bound to the main looper in its constructor, so messages sent from BLE callbacks or worker
     * threads update views on the UI thread.
     */
    public final MessageHandler            handler            = new MessageHandler();
    /**
     * Mode taken from the device's type-4 packet or from successful sends: 2 draws the
     * fortification circle on, 1 draws the night light on, any other value draws both off.
     */
    public       int                       workMode;
    public       int                       lastWorkMode;
    /**
     * Indexed by sensitivity level minus one, so levels must lie from 1 to 5; level 3, for
     * example, shows R.string.str_alarm_c.
     */
    public static final int[]              alarmNameIds       =
            {
                    R.string.str_alarm_a,
                    R.string.str_alarm_b,
                    R.string.str_alarm_c,
                    R.string.str_alarm_d,
                    R.string.str_alarm_e,
            };
    public GridLayout                              bleAbilityGrid;
    public TextView                                chargeTimeText;
    /**
     * Built in the constructor because it is final and needs the enclosing activity's fields.
     */
    public final PopupMenu.OnMenuItemClickListener menuItemClickListener;
    public MainActivity2()
    {
        menuItemClickListener = new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int ignoreTime = 0;
                int itemId     = item.getItemId();
                // The three menu items give 2, 10 or 30 minutes; any other item id leaves 0.
                if (itemId == R.id.ignorea)
                {
                    ignoreTime = 2;
                }
                else if (itemId == R.id.ignoreb)
                {
                    ignoreTime = 10;
                }
                else if (itemId == R.id.ignorec)
                {
                    ignoreTime = 30;
                }
                long now = System.currentTimeMillis();
                // Stores an active ignore with the current time in milliseconds and the chosen
                // minutes, then refreshIgnoreState draws the countdown and starts the one-second
                // refresh. Returning false leaves the click unconsumed by this listener.
                deviceDao.setIgnoreAlarm(1, now, ignoreTime, mac);
                refreshIgnoreState();
                ToastUtil.showText(context,
                                   getString(R.string.str_minutes_no_longer_remind, ignoreTime));
                return false;
            }
        };
    }
    public BleController         deviceController;
    /**
     * Twenty icons for 5% steps, read by refreshPowerInfo with indexes 0 to 19; index 0 is c5 and
     * index 19 is c100.
     */
    public final int[]           chargingIconIds        =
            {
                    R.drawable.c5,
                    R.drawable.c10,
                    R.drawable.c15,
                    R.drawable.c20,
                    R.drawable.c25,
                    R.drawable.c30,
                    R.drawable.c35,
                    R.drawable.c40,
                    R.drawable.c45,
                    R.drawable.c50,
                    R.drawable.c55,
                    R.drawable.c60,
                    R.drawable.c65,
                    R.drawable.c70,
                    R.drawable.c75,
                    R.drawable.c80,
                    R.drawable.c85,
                    R.drawable.c90,
                    R.drawable.c95,
                    R.drawable.c100
            };
    public final int[]           dischargingIconIds     =
            {
                    R.drawable.d5,
                    R.drawable.d10,
                    R.drawable.d15,
                    R.drawable.d20,
                    R.drawable.d25,
                    R.drawable.d30,
                    R.drawable.d35,
                    R.drawable.d40,
                    R.drawable.d45,
                    R.drawable.d50,
                    R.drawable.d55,
                    R.drawable.d60,
                    R.drawable.d65,
                    R.drawable.d70,
                    R.drawable.d75,
                    R.drawable.d80,
                    R.drawable.d85,
                    R.drawable.d90,
                    R.drawable.d95,
                    R.drawable.d100
            };
    /**
     * Reacts only to this screen's mac; disconnect only redraws, while connect also takes the
     * manager's controller for mac and starts the initialization countdown.
     */
    public final ConnectCallback connectionListener = new ConnectCallback()
    {
        @Override
        public void onDisconnected(boolean isActive, BleDevice bleDevice)
        {
            if (Objects.equals(mac, bleDevice.getAddress()))
            {
                updateConnectionViews();
            }
        }
        @Override
        public void onConnected(BleDevice bleDevice)
        {
            if (!Objects.equals(mac, bleDevice.getAddress()))
            {
                return;
            }
            deviceController = connectionManager.getOrCreateBleController(mac);
            updateConnectionViews();
            countDownTimer.start();
        }
    };
    public final BleCallback     dataListener           = new BleCallback()
    {
        @Override
        public void onRawData(BleDevice bleDevice, int msgType, byte[] payload)
        {
            if (!Objects.equals(mac, bleDevice.getAddress()))
            {
                return;
            }
            // Type 0 is treated as a power update read from the controller's powerState field
            // rather than from payload.
            if (msgType == 0)
            {
                powerState = deviceController.powerState;
                powerState.toString();
                if (powerState != null)
                {
                    updatePowerState(powerState);
                    // Low battery means 20% or less, model 3 or below and not charging; for
                    // example 15% on model 5 never raises the alert, and any other packet re-arms
                    // it.
                    if (powerState.getmBatteryP() <= 20 && deviceModel <= 3 && !powerState.isCharing())
                    {
                        handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_LOW_BATTERY);
                    }
                    else
                    {
                        lowPowerAlertPending = true;
                    }
                }
            }
            else if (msgType == 4 && payload.length > 11 && (payload[0] & 255) == 23)
            {
                workMode = payload[1] & 255;
                lastWorkMode = workMode;
            }
        }
    };
    public final RssiListener    rssiListener           = new RssiListener()
    {
        @Override
        public void onRssiChanged(BleDevice bleDevice, int rssi)
        {
            if (!Objects.equals(mac, bleDevice.getAddress()))
            {
                return;
            }
            // Clamps RSSI to -90..-40 dBm and maps it linearly to 0..100: -65 gives (25 / 50) *
            // 100 = 50, and anything stronger than -40 gives 100.
            if (rssi > -40)
            {
                rssi = -40;
            }
            if (rssi < -90)
            {
                rssi = -90;
            }
            int res = (int) ((rssi + 90) / 50.0F * 100.0F);
            rssiProgress.setCurrentCount(res);
        }
    };
    /**
     * Whether the connected device reports stable; while false the RSSI label reads as
     * initializing instead of signal.
     */
    public boolean                            stable         = false;
    /**
     * Ten seconds in one-second ticks. Each tick reads stability from the running
     * BluetoothService; on stable, or at the end, it shows 0, sets brightness 20 and cancels. If
     * no service is running, the tick does nothing.
     */
    public final CountDownTimer               countDownTimer = new CountDownTimer(10 * 1000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            BluetoothService service = BluetoothService.getActiveInstance();
            if (service == null)
            {
                return;
            }
            // Whole seconds left, rounded down: 9400 ms gives 9.
            int    count   = (int) (millisUntilFinished / 1000);
            Device mDevice = (Device) service.connectedDevices.get(mac);
            if (mDevice != null)
            {
                stable = mDevice.isStable();
            }
            if (stable)
            {
                scheduleCountdownUpdate(0);
                deviceController.setBrightnessLevel(20.0);
                countDownTimer.cancel();
            }
            else
            {
                scheduleCountdownUpdate(count);
            }
        }
        @Override
        public void onFinish()
        {
            scheduleCountdownUpdate(0);
            deviceController.setBrightnessLevel(20.0);
            countDownTimer.cancel();
        }
    };
    public DialogLostSettingsBinding          lostSettingsBinding;
    /**
     * Charge units per missing battery percent: 40 for models 3, 5 and 6, and 100 otherwise.
     */
    public long                               chargeFactor           = 100;
    /**
     * Hours picked on the charge dial; it stays at its earlier value, initially 0, until a point
     * is chosen, and applyChargeCurrent sends nothing while it is 0 or less.
     */
    public float                              chargeHours;
    /**
     * Redraws the ignore countdown and posts itself again one second later; onDestroy's
     * removeCallbacksAndMessages removes it.
     */
    public final Runnable                     refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            updateIgnoreCountdown();
            handler.postDelayed(this, 1000);
        }
    };
    public static void launchActivity(Activity context, String mac, boolean isFromMainMenuActivity)
    {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("currentMac", mac);
        // The extra is 1 when not launched from the main menu, giving the back-arrow mode, and 0
        // otherwise.
        intent.putExtra("KEY_DATA_LEFTICON_TYPE", !isFromMainMenuActivity ? 1 : 0);
        context.startActivity(intent);
    }
    public void scheduleCountdownUpdate(int secondsLeft)
    {
        // Posts the redraw to the main-looper handler after 1 ms, so the view update runs as a
        // message on that looper.
        handler.postDelayed(() -> updateCountdownDisplay(secondsLeft), 1);
    }
    /**
     * Stability is read from the active BluetoothService and kept unchanged when there is no
     * service or no entry for mac; only the stable case changes the label.
     */
    public final void updateConnectionState()
    {
        if (BluetoothService.getActiveInstance() != null)
        {
            Device mDevice = (Device) BluetoothService.getActiveInstance().connectedDevices.get(mac);
            if (mDevice != null)
            {
                stable = mDevice.isStable();
            }
        }
        if (stable)
        {
            rssiText.setText(R.string.rssi_signal);
        }
    }
    /**
     * Reads through databaseDao; when an ignore is active it draws the countdown at once and posts
     * refreshTask, and when no ignore is active it does nothing.
     */
    public void refreshIgnoreState()
    {
        device = databaseDao.getDevice(mac);
        boolean isIgnore = device.isIgnoreAlarm();
        if (isIgnore)
        {
            updateIgnoreCountdown();
            handler.postDelayed(refreshTask, 1000);
        }
    }
    public void showChargeTimeDialog()
    {
        // Estimated hours = (100 - battery) * chargeFactor / divisor, with divisor 2000, 1500 for
        // model 3, or 1200 for models 5 and 6. For example 40% on model 1 gives 60 * 100 = 6000
        // and 6000 / 2000 = 3.0 hours.
        long  chargeAmount   = (100 - powerState.getmBatteryP()) * chargeFactor;
        float chargeHoursTmp = (float) chargeAmount / 2000;
        if (deviceModel == 3)
        {
            chargeHoursTmp = (float) chargeAmount / 1500;
        }
        if (deviceModel == 5 || deviceModel == 6)
        {
            chargeHoursTmp = (float) chargeAmount / 1200;
        }
        final DialogIOSAlert iosAlert = new DialogIOSAlert(this);
        iosAlert.setTitleText(getString(R.string.dialog_charing_current));
        @SuppressLint("InflateParams") View inflatView = View.inflate(context, R.layout.power_dialog_layout, null);
        chargeTimeText = inflatView.findViewById(R.id.toastTv);
        SetChargeTimeView view        = inflatView.findViewById(R.id.setview);
        Calendar          cal         = Calendar.getInstance();
        final int         mHour       = cal.get(Calendar.HOUR_OF_DAY);
        final int         mMinute     = cal.get(Calendar.MINUTE);
        // Whole hours of the estimate; multiplying and dividing by 60 gives back the hours before
        // truncation, so 3.5 becomes 3.
        int               hourOffset  = (int) ((chargeHoursTmp * 60) / 60);
        int               minuteRem   = (int) ((chargeHoursTmp - hourOffset) * 60) + mMinute;
        int               curHour     = hourOffset + mHour;
        // Moves the suggested end hour past the partial hour: one extra hour when the leftover
        // minutes are at most 60, two when they run past 60. For example, at 14:20 with 3.5 hours,
        // the offset is 3 and the minutes are 30 + 20 = 50, so 17 becomes 18.
        curHour = minuteRem <= 60 ? curHour + 1 : curHour + 2;
        view.setStartText(curHour);
        view.setTotalCount(11);
        view.setOnPointResultListener(new SetChargeTimeView.OnPointResultListener()
        {
            @Override
            public void onPointResult(int arg0, int arg1)
            {
                // 选择的时刻早于当前时刻时按次日计算
                int endHour = arg1 < mHour ? arg1 + 24 : arg1;
                // Hours from now to the picked hour: at 14:20 picking 18 gives (1080 - 860) / 60 =
                // 3.67, and picking 2 counts as 26, giving 11.67.
                chargeHours = (float) (endHour * 60 - (mHour * 60 + mMinute)) / 60.0F;
                chargeTimeText.setText(getString(R.string.str_when_fully_charged, arg1));
            }
        });
        iosAlert.setCustomContentView(inflatView);
        iosAlert.setCancelable(false);
        iosAlert.setNegativeButton(getString(R.string.str_cancel), null);
        // Confirm passes the estimate computed when the dialog opened; chargeHours is read only at
        // the moment of the click.
        iosAlert.setPositiveButton(getString(R.string.str_confirm), v -> applyChargeCurrent(chargeAmount, v));
        iosAlert.showDialog();
    }
    /**
     * Translates message codes into UI work on the main thread; codes without a case are ignored.
     */
    public class MessageHandler
            extends Handler
    {
        static final int MSG_WHAT_WAIT_FOR_DEVICE_READY = 1;
        static final int MSG_WHAT_LOW_BATTERY           = 2;
        static final int MSG_WHAT_UPDATE_CONN_STATES    = 3;
        static final int MSG_WHAT_SHOW_CHARGE_TIME      = 4;
        static final int MSG_WHAT_UPDATE_VIEWS          = 11;
        public MessageHandler()
        {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_WHAT_WAIT_FOR_DEVICE_READY:
                    startWaitForDeviceReady();
                    break;
                case MSG_WHAT_LOW_BATTERY:
                    showLowPowerAlert();
                    break;
                case MSG_WHAT_UPDATE_CONN_STATES:
                {
                    updateConnectionViews();
                    break;
                }
                case MSG_WHAT_UPDATE_VIEWS:
                {
                    refreshPowerInfo();
                    break;
                }
                case MSG_WHAT_SHOW_CHARGE_TIME:
                {
                    showChargeTimeDialog();
                    break;
                }
            }
        }
    }
    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data)
    {
        // Child screens that return no intent leave the dialog values as they were.
        if (data == null)
        {
            return;
        }
        String summary;
        switch (requestCode)
        {
            // Codes 21, 22 and 23 match the requests from openSensitivitySettings,
            // openLostSettings and openAlarmList; values are written only into a lost-settings
            // dialog that has already been built.
            case 21:
            {
                summary = data.getStringExtra(SensitivityActivity.levelTextExtra);
                if (lostSettingsBinding != null)
                {
                    lostSettingsBinding.ikvLostLevel.setValue(summary);
                }
            }
            break;
            case 22:
            {
                summary = data.getStringExtra(LostSetActivity.resultExtra);
                if (lostSettingsBinding != null)
                {
                    lostSettingsBinding.ikvRemindMode.setValue(summary);
                }
            }
            break;
            case 23:
            {
                String temp = data.getStringExtra(AlarmListActivity.alarmPathExtra);
                if (lostSettingsBinding != null && !TextUtils.isEmpty(temp))
                {
                    // The ringtone is shown without its ".ogg" extension, as in
                    // showLostSettingsDialog.
                    lostSettingsBinding.ikvRemindRingtone.setValue(temp.replace(".ogg", ""));
                }
            }
            break;
            default:
                break;
        }
    }
    public final void showLowPowerAlert()
    {
        if (!lowPowerAlertPending)
        {
            return;
        }
        // A device that started charging after the message was queued gets no dialog, and the
        // pending flag stays set.
        if (powerState.isCharing())
        {
            return;
        }
        DialogIOSAlert iosAlert = new DialogIOSAlert(this);
        iosAlert.setTitleText(getString(R.string.dialog_power_low));
        iosAlert.setMessageText(getString(R.string.dialog_power_low_msg));
        iosAlert.setCancelable(false);
        iosAlert.setPositiveButton(getString(R.string.dialog_power_low_cancel), null);
        iosAlert.showDialog();
        lowPowerAlertPending = false;
    }
    /**
     * Handles the two lost-alarm broadcasts for this screen's device: a stop-alarm redraws the
     * ignore state, and a close-function turns anti-lost off in memory, the circles and any open
     * dialog switch.
     */
    public class LostReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context param1Context, Intent param1Intent)
        {
            String str = param1Intent.getAction();
            if (Objects.equals(str, "com.solrerel.voice.ACTION_STOP_LOST_ALARM"))
            {
                str = param1Intent.getStringExtra("devAddress");
                if (Objects.equals(mac, str))
                {
                    refreshIgnoreState();
                }
                return;
            }
            if (Objects.equals(str, "com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION"))
            {
                str = param1Intent.getStringExtra("devAddress");
                if (Objects.equals(mac, str))
                {
                    device.setAllowAntiLost(false);
                    handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
                    if (lostSettingsBinding != null)
                    {
                        lostSettingsBinding.iksLostSwitch.setSwitchOpen(false);
                    }
                }
            }
        }
    }
    public void startWaitForRadarReady()
    {
        // Runs on a background executor because waitForRadarReady sleeps between retries.
        AppExecutors.getInstance().background().execute(() -> waitForRadarReady());
    }
    public void initViews()
    {
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        titleText = (TextView) findViewById(R.id.tv_title);
        countdownText = (TextView) findViewById(R.id.tx_countdown);
        countdownText.setOnClickListener(this);
        ignoreIcon = (ImageView) findViewById(R.id.ic_ignore);
        ignoreIcon.setOnClickListener(this);
        // The menu click target is the FrameLayout around the back or menu icon, not the icon
        // itself.
        View view = (FrameLayout) findViewById(R.id.ll_menus);
        mainBackIcon = (ImageView) findViewById(R.id.main_back);
        view.setOnClickListener(this);
    }
    public final void bindViews(View view)
    {
        // lostSettingView and radarSettingView are looked up on the activity while the rest come
        // from view; this works because view is the content view set in onCreate.
        noConnLayout = (LinearLayout) view.findViewById(R.id.layout_no_conn);
        connectedLayout = (RelativeLayout) view.findViewById(R.id.layout_conned);
        productImage = (ImageView) view.findViewById(R.id.img_product);
        antiLostRecountLayout = (LinearLayout) view.findViewById(R.id.anti_lost_recount);
        TextView deviceMac = (TextView) view.findViewById(R.id.tv_devmac);
        deviceMac.setText(mac);
        rssiText = (TextView) view.findViewById(R.id.tx_rssi);
        rssiProgress = view.findViewById(R.id.rssi_progress);
        rssiProgress.setMaxCount(100.0F);
        bleAbilityGrid = view.findViewById(R.id.gl_ble_ability);
        circleLostLayout = view.findViewById(R.id.ll_circleLost);
        circlePowLayout = view.findViewById(R.id.ll_circlePow);
        circleAlarmLayout = view.findViewById(R.id.ll_circleAlarm);
        circleLightLayout = view.findViewById(R.id.ll_circleLight);
        circleFortificationLayout = view.findViewById(R.id.ll_circleFortification);
        circleNightLightLayout = view.findViewById(R.id.ll_circleNightLight);
        circleLostImage = view.findViewById(R.id.circleLost);
        circlePowImage = view.findViewById(R.id.circlePow);
        circleAlarmImage = view.findViewById(R.id.circleAlarm);
        circleLightImage = view.findViewById(R.id.circleLight);
        circleFortificationImage = view.findViewById(R.id.circleFortification);
        circleNightLightImage = view.findViewById(R.id.circleNightLight);
        lostText = view.findViewById(R.id.tv_lost);
        dischargeText = view.findViewById(R.id.tv_discharge);
        alarmText = view.findViewById(R.id.tv_alarm);
        lightText = view.findViewById(R.id.tv_light);
        fortificationText = view.findViewById(R.id.tv_fortification);
        nightLightText = view.findViewById(R.id.tv_night_light);
        lostSettingView = findViewById(R.id.btn_lost_setting);
        radarSettingView = findViewById(R.id.btn_radar_setting);
        bluetoothView = view.findViewById(R.id.ikv_bluetooth);
        batteryView = view.findViewById(R.id.ikv_battery);
        voltageView = view.findViewById(R.id.ikv_voltage);
        electricityView = view.findViewById(R.id.ikv_electricity);
        powerView = view.findViewById(R.id.ikv_power);
        mwhView = view.findViewById(R.id.ikv_mwh);
        mahView = view.findViewById(R.id.ikv_mah);
        antiLostRecountLayout.setOnClickListener(this);
        circleLostImage.setOnClickListener(this);
        circleAlarmImage.setOnClickListener(this);
        circlePowImage.setOnClickListener(this);
        circleLightImage.setOnClickListener(this);
        circleFortificationImage.setOnClickListener(this);
        circleNightLightImage.setOnClickListener(this);
        mahView.setOnClickListener(this);
        mwhView.setOnClickListener(this);
        lostSettingView.setOnClickListener(this);
        radarSettingView.setOnClickListener(this);
        // These calls read deviceController and mac, so onCreate must call bindViews only after it
        // has set both.
        updateAbilityViews();
        updateConnectionState();
        updateConnectionViews();
    }
    public final void updateCountdownDisplay(int count)
    {
        // Counts from 1 to 60 show initializing with progress 100 - count * 3.33, so 9 seconds
        // left gives about 70 and the bar fills as time runs out. 0 marks the device stable, and
        // counts above 60 redraw the connection views.
        if (count > 0 && count <= 60)
        {
            stable = false;
            rssiText.setText(R.string.initialization);
            rssiProgress.setCurrentCount(100.0F - (float) count * 3.33F);
        }
        else if (count == 0)
        {
            rssiText.setText(R.string.rssi_signal);
            stable = true;
        }
        else if (count > 60)
        {
            updateConnectionViews();
        }
    }
    public final void applyChargeCurrent(long chargeAmount, View view)
    {
        if (chargeHours <= 0.0F)
        {
            return;
        }
        // Current = chargeAmount / (hours * 10): 6000 units over 3.67 hours gives 6000 / 36.7,
        // about 163, sent with setParam16.
        int current = (int) (chargeAmount / (chargeHours * 10.0F));
        deviceController.setParam16(current);
        new StringBuilder().append("设置充电电流- ").append(current);
    }
    public final void waitForRadarReady()
    {
        // Runs only for radar-capable devices: battery request first, a 50 ms pause, then version
        // request, each called up to four times.
        if (!deviceController.bleAbility.isRadar())
        {
            return;
        }
        byte MAX_RETRY = 3;
        int  attemptCount = 0;
        while (!deviceController.requestBattery() && attemptCount < MAX_RETRY)
        {
            ++attemptCount;
            SystemClock.sleep(50);
        }
        SystemClock.sleep(50);
        attemptCount = 0;
        while (!deviceController.requestVersion() && attemptCount < MAX_RETRY)
        {
            ++attemptCount;
            SystemClock.sleep(50);
        }
    }
    public final void waitForDeviceReady()
    {
        byte MAX_RETRY = 3;
        try
        {
            int attemptCount = 0;
            // Each query is sent only while its cached value is still -1, so values the controller
            // already holds are not asked for again; brightness 20 is set at the end. Any
            // exception, such as an interrupted sleep, stops the sequence and is logged.
            if (deviceController.sleepMinutes == -1)
            {
                while (!deviceController.queryMode1() && attemptCount < MAX_RETRY)
                {
                    ++attemptCount;
                    Thread.sleep(50);
                }
                Thread.sleep(50);
            }
            if (deviceController.cmd16Value == -1)
            {
                attemptCount = 0;
                while (!deviceController.queryMode16() && attemptCount < MAX_RETRY)
                {
                    ++attemptCount;
                    Thread.sleep(50);
                }
                Thread.sleep(50);
            }
            if (deviceController.cmd17Value == -1)
            {
                attemptCount = 0;
                while (!deviceController.queryMode17() && attemptCount < MAX_RETRY)
                {
                    ++attemptCount;
                    Thread.sleep(50);
                }
                Thread.sleep(50);
            }
            if (deviceController.cmd18Value == -1)
            {
                attemptCount = 0;
                while (!deviceController.queryMode18() && attemptCount < MAX_RETRY)
                {
                    ++attemptCount;
                    Thread.sleep(50);
                }
                Thread.sleep(50);
            }
            deviceController.setBrightnessLevel(20.0);
        }
        catch (Exception e)
        {
            Logger3.log(e.toString());
        }
    }
    public final void onAntiLostSwitchChanged(BleController controller, Device device, IconKeySwitchItemView.ClickTarget clickTarget, boolean enable)
    {
        // Writes through the device passed in for the address, but updates the activity's own
        // device field so the next redraw shows the new switch state.
        controller.setFeatureFlag((byte) 2, enable);
        deviceDao.setAllowAntiLost(enable ? 1 : 0, device.getDevAddr());
        this.device.setAllowAntiLost(enable);
        handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
    }
    public final void openSensitivitySettings(Device device, View view)
    {
        // Passes the device through the static DeviceSettingActivity.currentDevice, so it must be
        // set before the child screen starts; request codes 21, 22 and 23 are matched in
        // onActivityResultCompat.
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context, SensitivityActivity.class), 21);
    }
    public final void openLostSettings(Device device, View view)
    {
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context, LostSetActivity.class), 22);
    }
    public final void openAlarmList(Device device, View view)
    {
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context, AlarmListActivity.class), 23);
    }
    public final void openDelayPicker(View view)
    {
        // Type 0 picks the ignore delay in minutes; type 1, used by openIgnorePicker, picks the
        // light duration.
        showDurationPicker(0);
    }
    public final void openIgnorePicker(View view)
    {
        showDurationPicker(1);
    }
    public void updatePowerState(PowerState state)
    {
        powerState = state;
        handler.sendEmptyMessage(MainActivity2.MessageHandler.MSG_WHAT_UPDATE_VIEWS);
    }
    /**
     * Rebuilds the centre grid in a fixed order: anti-lost, fortification, night light, light,
     * alarm, output. Views for missing abilities are hidden, and when getMpcaps returns null the
     * right-hand readings keep their layout visibility.
     */
    public void updateAbilityViews()
    {
        DeviceHelper.loadDeviceImage(productImage, mac);
        BleDeviceAbility           ability   = deviceController.bleAbility;
        BleDeviceAbility.MpAbility mpAbility = ability.getMpcaps();
        bleAbilityGrid.removeAllViews();
        // 中间圆点
        if (ability.isAntiloss())
        {
            bleAbilityGrid.addView(circleLostLayout);
        }
        else
        {
            ignoreIcon.setVisibility(View.GONE);
            lostSettingView.setVisibility(View.GONE);
        }
        if (ability.isRadar())
        {
            bleAbilityGrid.addView(circleFortificationLayout);
            bleAbilityGrid.addView(circleNightLightLayout);
        }
        else
        {
            radarSettingView.setVisibility(View.GONE);
        }
        if (mpAbility != null)
        {
            if (mpAbility.isLightkey())
            {
                bleAbilityGrid.addView(circleLightLayout);
            }
            if (mpAbility.isBeepkey())
            {
                bleAbilityGrid.addView(circleAlarmLayout);
            }
            if (mpAbility.isOutputkey())
            {
                bleAbilityGrid.addView(circlePowLayout);
            }
            // 右边参数
            boolean b = mpAbility.isBalance(); // 电池
            batteryView.setVisibility(b ? View.VISIBLE : View.GONE);
            b = mpAbility.isVoltage(); // 电压
            voltageView.setVisibility(b ? View.VISIBLE : View.GONE);
            b = mpAbility.isAmpere(); // 电流
            electricityView.setVisibility(b ? View.VISIBLE : View.GONE);
            b = mpAbility.isWatts(); // 功率
            powerView.setVisibility(b ? View.VISIBLE : View.GONE);
            b = mpAbility.isCapacity();
            mwhView.setVisibility(b ? View.VISIBLE : View.GONE);
            mahView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
    public final void refreshPowerInfo()
    {
        // Voltage and current arrive in hundredths: 512 and 150 show 5.12 V and 1.50 A, and power
        // is 512 * 150 * 0.0001 = 7.68 W.
        long    battery  = powerState.getmBatteryP();
        long    vol      = powerState.getmVoltage();
        long    elec     = powerState.getmElectricity();
        boolean charging = powerState.isCharing();
        if (batteryView == null || voltageView == null || mwhView == null || mahView == null)
        {
            return;
        }
        batteryView.setValue(String.format("%d %%", battery));
        voltageView.setValue(String.format("%1.2f V", vol * 0.01));
        electricityView.setValue(String.format("%1.2f A", elec * 0.01));
        double e = vol * elec * 0.0001;
        powerView.setValue(String.format("%2.2f W", e));
        // Capacity is always shown as 0 mWh and 0 mAh.
        mwhView.setValue(String.format("%d mWh", 0L));
        mahView.setValue(String.format("%.0f mAh", 0L / 3.7));
        // Icon index is battery / 5 minus one, kept within 0..19: 47% gives 9 then 8 (c45), 3%
        // stays 0 (c5), and 100% gives 19 (c100).
        int iconIndex = (int) (battery / 5);
        iconIndex = iconIndex > 0 ? iconIndex - 1 : iconIndex;
        iconIndex = iconIndex > 19 ? 19 : iconIndex;
        if (charging)
        {
            batteryView.setValueIcon(chargingIconIds[iconIndex]);
        }
        else
        {
            batteryView.setValueIcon(dischargingIconIds[iconIndex]);
        }
        // 中间圆点
        if (circleLostImage != null)
        {
            circleLostImage.setImageResource(R.drawable.ic_ble_anti_lost_off);
            lostText.setText(R.string.str_lost_off);
            if (device.isAllowAntiLost())
            {
                circleLostImage.setImageResource(R.drawable.ic_ble_anti_lost_on);
                // The sensitivity level read from the database is formatted in front of the "on"
                // string.
                lostText.setText(String.format("%s" + getString(R.string.str_lost_on), this.databaseDao.getSensitivityLevel(device.getDevAddr())));
            }
            ignoreIcon.setVisibility(device.isAllowAntiLost() ? View.VISIBLE : View.GONE);
            countdownText.setVisibility(device.isAllowAntiLost() ? View.VISIBLE : View.GONE);
        }
        if (circleAlarmImage != null)
        {
            circleAlarmImage.setImageResource(R.drawable.ic_ble_sound_off);
            alarmText.setText(R.string.str_alarm_off);
            if (powerState.isBeepAlarm() || powerState.isFlashAlarm())
            {
                circleAlarmImage.setImageResource(R.drawable.ic_ble_sound_on);
                alarmText.setText(R.string.str_alarm_on);
            }
        }
        if (circlePowImage != null)
        {
            circlePowImage.setImageResource(R.drawable.ic_ble_output_off);
            dischargeText.setText(R.string.str_power_off);
            if (powerState.isAllowDisCharing())
            {
                circlePowImage.setImageResource(R.drawable.ic_ble_output_on);
                dischargeText.setText(R.string.str_power_on);
            }
        }
        if (circleLightImage != null)
        {
            circleLightImage.setImageResource(R.drawable.ic_ble_light_off);
            lightText.setText(R.string.str_light_off);
            if (powerState.isLightOpen())
            {
                circleLightImage.setImageResource(R.drawable.ic_ble_light_on);
                lightText.setText(R.string.str_light_on);
            }
        }
        if (circleFortificationImage != null)
        {
            circleFortificationImage.setImageResource(R.drawable.ic_ble_fortify_off);
            fortificationText.setText(R.string.ble_fortification_off);
            if (workMode == 2)
            {
                circleFortificationImage.setImageResource(R.drawable.ic_ble_fortify_on);
                fortificationText.setText(R.string.ble_fortification_on);
            }
        }
        if (circleNightLightImage != null)
        {
            circleNightLightImage.setImageResource(R.drawable.ic_ble_night_light_off);
            nightLightText.setText(R.string.ble_night_light_off);
            if (workMode == 1)
            {
                circleNightLightImage.setImageResource(R.drawable.ic_ble_night_light_on);
                nightLightText.setText(R.string.ble_night_light_on);
            }
        }
    }
    public void updateConnectionViews()
    {
        // While disconnected, every circle and label is forced off and voltage and current read
        // 0.00, whatever powerState holds. The try only covers the two layouts, so a later null
        // view still fails.
        boolean isConnect = connectionManager.isDeviceConnected(mac);
        if (!isConnect)
        {
            try
            {
                noConnLayout.setVisibility(View.VISIBLE);
                connectedLayout.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Logger3.log(e.toString());
            }
            bluetoothView.setValue(getString(R.string.dev_no_conn));
            circleLostImage.setImageResource(R.drawable.ic_ble_anti_lost_off);
            circleAlarmImage.setImageResource(R.drawable.ic_ble_sound_off);
            circlePowImage.setImageResource(R.drawable.ic_ble_output_off);
            circleLightImage.setImageResource(R.drawable.ic_ble_light_off);
            circleFortificationImage.setImageResource(R.drawable.ic_ble_fortify_off);
            circleNightLightImage.setImageResource(R.drawable.ic_ble_night_light_off);
            lostText.setText(R.string.str_lost_off);
            alarmText.setText(R.string.str_alarm_off);
            dischargeText.setText(R.string.str_power_off);
            lightText.setText(R.string.str_light_off);
            fortificationText.setText(R.string.ble_fortification_off);
            nightLightText.setText(R.string.ble_night_light_off);
            rssiProgress.setVisibility(View.INVISIBLE);
            rssiText.setVisibility(View.INVISIBLE);
            voltageView.setValue(String.format(Locale.getDefault(), "%1.2f V", 0.0));
            electricityView.setValue(String.format(Locale.getDefault(), "%1.2f A", 0.0));
            updateConnectionState();
        }
        else
        {
            noConnLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
            bluetoothView.setValue(getString(R.string.dev_connected));
            rssiProgress.setVisibility(View.VISIBLE);
            rssiText.setVisibility(View.VISIBLE);
            updateConnectionState();
        }
    }
    public final void updateIgnoreCountdown()
    {
        device = databaseDao.getDevice(mac);
        if (!device.isIgnoreAlarm())
        {
            handler.removeCallbacks(refreshTask);
            ignoreIcon.setImageResource(R.drawable.ic_actionbar_sound_off);
            countdownText.setText("");
            return;
        }
        // Remaining seconds = ignore minutes * 60 - seconds since the stored start. For example 10
        // minutes started 125 s ago gives 600 - 125 = 475, shown as 07:55.
        long seconds = device.getIgnoreDuration() * 60L;
        long ignoreStartTime = device.getIgnoreTime();
        long deltaSeconds = (System.currentTimeMillis() - ignoreStartTime) / 1000;
        long elapsed = seconds - deltaSeconds;
        // Once the window has passed, the countdown is cleared and refreshTask is removed.
        if (elapsed < 0)
        {
            handler.removeCallbacks(refreshTask);
            ignoreIcon.setImageResource(R.drawable.ic_actionbar_sound_off);
            countdownText.setText("");
            return;
        }
        int min = (int) (elapsed / 60);
        // A remaining time of 60 minutes or more shows a blank countdown but keeps refreshTask
        // posted.
        if (min >= 60 || min < 0)
        {
            ignoreIcon.setImageResource(R.drawable.ic_actionbar_sound_off);
            countdownText.setText("");
            return;
        }
        else
        {
            int sec = (int) (elapsed % 60);
            if (elapsed == 0)
            {
                ignoreIcon.setImageResource(R.drawable.ic_actionbar_sound_off);
                countdownText.setText("");
                return;
            }
            else
            {
                countdownText.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
            }
        }
    }
    private void showDurationPicker(final int type)
    {
        Device             mDevice    = deviceDao.getDevice(mac);
        CustomNumberPicker pickerView = new CustomNumberPicker(context);
        List<String>       items      = new ArrayList<String>();
        // The light list has four entries, and onSelected maps them back by comparing text:
        // "cannot close" matches none, so it sends 0 with command 33. The delay list offers 1 to
        // 59 minutes.
        if (type == 1)
        {
            items.add(getString(R.string.cannot_close));
            items.add(getString(R.string.str_d_minutes, 10));
            items.add(getString(R.string.str_d_minutes, 30));
            items.add(getString(R.string.str_d_minutes, 60));
            pickerView.setTitle(getString(R.string.sound_and_light_duration_setting));
        }
        else
        {
            for (int i = 1; i < 60; i++)
            {
                items.add(String.valueOf(i));
            }
            pickerView.setTitle(getString(R.string.dialog_delay_title));
            pickerView.setUnit(getString(R.string.str_minutes));
        }
        pickerView.setLoop(true).setItems(items).setOnResultListener(new CustomNumberPicker.OnResultListener()
        {
            @Override
            public void cancel()
            {
            }
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onSelected(String text)
            {
                if (type == 1)
                {
                    int time = 0;
                    if (getString(R.string.str_d_minutes, 10).equals(text))
                    {
                        time = 10;
                    }
                    else if (getString(R.string.str_d_minutes, 30).equals(text))
                    {
                        time = 30;
                    }
                    else if (getString(R.string.str_d_minutes, 60).equals(text))
                    {
                        time = 60;
                    }
                    // 发送到设备。
                    BleController controller = connectionManager.getOrCreateBleController(mDevice.getDevAddr());
                    boolean       ok         = controller.sendWithCommand(33, (byte) time);
                    if (ok)
                    {
                        if (lostSettingsBinding != null)
                        {
                            lostSettingsBinding.ikvLightDuration.setValue(text);
                        }
                    }
                }
                else
                {
                    // The delay text is always a number from the list, so parseInt cannot fail
                    // here; it is stored with setIgnoreDuration and shown in any open dialog.
                    int value = Integer.parseInt(text);
                    if (lostSettingsBinding != null)
                    {
                        lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%s " + getString(R.string.str_setting_min), value));
                    }
                    deviceDao.setIgnoreDuration(value, mDevice.getDevAddr());
                    ToastUtil.showText(context, getString(R.string.dialog_delay_successful));
                }
            }
        });
        if (type == 1)
        {
            BleController controller = connectionManager.getOrCreateBleController(mDevice.getDevAddr());
            // Pre-selects the option matching the controller's wifiSetting; any value other than
            // 10, 30 or 60 selects "cannot close".
            int           minutes    = controller.wifiSetting;
            String        temp       = null;
            if (minutes == 10)
            {
                temp = getString(R.string.str_d_minutes, 10);
            }
            else if (minutes == 30)
            {
                temp = getString(R.string.str_d_minutes, 30);
            }
            else if (minutes == 60)
            {
                temp = getString(R.string.str_d_minutes, 60);
            }
            else
            {
                temp = getString(R.string.cannot_close);
            }
            pickerView.showWithSelectedText(temp);
        }
        else
        {
            pickerView.showWithSelected((int) mDevice.getDevIgnoreDuration());
        }
    }
    private void showLostSettingsDialog()
    {
        Device           mDevice           = deviceDao.getDevice(mac);
        BleController    controller        = connectionManager.getOrCreateBleController(mDevice.getDevAddr());
        BleDeviceAbility ability           = controller.bleAbility;
        // Kept in a field so child-screen results, the picker and LostReceiver can update the open
        // dialog; it is replaced each time the dialog opens.
        lostSettingsBinding = DialogLostSettingsBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        lostSettingsBinding.iksLostSwitch.setSwitchOpen(mDevice.isAllowAntiLost());
        lostSettingsBinding.ikvLostLevel.setValue(getString(alarmNameIds[mDevice.getSensitivityLevel() - 1]));
        String remindStr = "";
        // Beep is listed only if the record allows it and the device has a buzzer; bell and
        // vibrate are each added after a space.
        if (mDevice.isAllowBeepAlarm() && ability.isBuzzer())
        {
            remindStr = remindStr + getString(R.string.str_setting_beep);
        }
        if (mDevice.isAllowBell())
        {
            remindStr = remindStr + " " + getString(R.string.str_setting_beel);
        }
        if (mDevice.isAllowVibrate())
        {
            remindStr = remindStr + " " + getString(R.string.str_setting_shock);
        }
        lostSettingsBinding.ikvRemindMode.setValue(remindStr);
        String ringtone      = mDevice.getAlarmPath();
        String ringtoneShort = ringtone.replace(".ogg", "");
        lostSettingsBinding.ikvRemindRingtone.setValue(ringtoneShort);
        long ignoreMinutes = mDevice.getDevIgnoreDuration();
        lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%d " + getString(R.string.str_setting_min), ignoreMinutes));
        lostSettingsBinding.iksLostSwitch.setOnIKVItemListener(
                (target, enabled) -> onAntiLostSwitchChanged(controller, mDevice, target, enabled)
        );
        lostSettingsBinding.ikvLostLevel.setOnClickListener(
                v -> openSensitivitySettings(mDevice, v)
        );
        lostSettingsBinding.ikvRemindMode.setOnClickListener(
                v -> openLostSettings(mDevice, v)
        );
        lostSettingsBinding.ikvRemindRingtone.setOnClickListener(
                v -> openAlarmList(mDevice, v)
        );
        lostSettingsBinding.ikvIgnoreTime.setOnClickListener(this::openDelayPicker);
        // The light-duration row appears only when the controller's wifiSettingFlag is set, with
        // the same minute-to-text mapping as showDurationPicker.
        if (controller.wifiSettingFlag) // 支持灯延时
        {
            int lightMinutes = controller.wifiSetting;
            if (lightMinutes == 10)
            {
                lostSettingsBinding.ikvLightDuration.setValue(getString(R.string.str_d_minutes, 10));
            }
            else if (lightMinutes == 30)
            {
                lostSettingsBinding.ikvLightDuration.setValue(getString(R.string.str_d_minutes, 30));
            }
            else if (lightMinutes == 60)
            {
                lostSettingsBinding.ikvLightDuration.setValue(getString(R.string.str_d_minutes, 60));
            }
            else
            {
                lostSettingsBinding.ikvLightDuration.setValue(getString(R.string.cannot_close));
            }
            lostSettingsBinding.ikvLightDuration.setOnClickListener(this::openIgnorePicker);
        }
        else
        {
            lostSettingsBinding.ikvLightDuration.setVisibility(View.GONE);
        }
        dialog.setView(lostSettingsBinding.getRoot());
        dialog.show();
        // Styling is applied after show().
        AppUtils.styleDialog(dialog);
    }
    private void registerLostReceiver()
    {
        lostReceiver = new LostReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrerel.voice.ACTION_STOP_LOST_ALARM");
        intentFilter.addAction("com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION");
        // Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
        // it.
        ContextCompat.registerReceiver(context, lostReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.power_content2, null);
        setContentView(view);
        AppUtils.setStatusBarView(this, findViewById(R.id.v_status_bar));
        deviceDao = new DataBaseDao(this);
        databaseDao = new DataBaseDao(this);
        Intent intent = getIntent();
        // Without the extra, leftIconType stays 0 and the screen behaves as opened from the main
        // menu.
        if (intent.hasExtra("KEY_DATA_LEFTICON_TYPE"))
        {
            leftIconType = intent.getIntExtra("KEY_DATA_LEFTICON_TYPE", 0);
        }
        initViews();
        registerLostReceiver();
        if (leftIconType == 1)
        {
            slidingDrawer.setDrawerLockMode(1);
            mainBackIcon.setImageResource(R.drawable.nav_back_icon);
        }
        else
        {
            setSwipeBackEnabled(false);
            mainBackIcon.setImageResource(R.drawable.nav_menu_icon);
        }
        // mac, device and deviceController must be set before bindViews, which reads them through
        // updateAbilityViews.
        mac = intent.getStringExtra("currentMac");
        device = deviceDao.getDevice(mac);
        deviceModel = device.getDevModel();
        connectionManager = BleManager.getInstance(this)
                                      .addConnectCallback(connectionListener)
                                      .addDataListener(dataListener)
                                      .addRssiListener(rssiListener);
        // Taken after the listeners are registered; onConnected replaces it with the manager's
        // controller when this device connects.
        deviceController = connectionManager.getOrCreateBleController(mac);
        countDownTimer.start();

        // chargeFactor is 100 for models 1, 2 and 4 and 40 for 3, 5 and 6; other models keep the
        // default of 100.
        if (deviceModel == 1 || deviceModel == 2 || deviceModel == 4)
        {
            chargeFactor = 100;
        }
        if (deviceModel == 3 || deviceModel == 5 || deviceModel == 6)
        {
            chargeFactor = 40;
        }
        refreshIgnoreState();
        titleText.setText(device.getDevName());
        device.toString();
        bindViews(view);
        // Queries run off the main thread while the UI shows whatever the controller already has.
        startWaitForRadarReady();
    }
    @Override
    public void onDestroy()
    {
        // Undoes onCreate's registrations so the shared BleManager stops calling this activity.
        // Clearing the handler also drops refreshTask and any queued redraws.
        unregisterReceiver(lostReceiver);
        connectionManager.removeConnectCallback(connectionListener)
                         .removeDataListener(dataListener)
                         .removeRssiListener(rssiListener);
        countDownTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Brightness level 20 while the screen is in front and 0 when it goes to the background.
        deviceController.setBrightnessLevel(20.0);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        deviceController.setBrightnessLevel(0.0);
    }
    private void startWaitForDeviceReady()
    {
        // Runs the query retries on a background executor because waitForDeviceReady sleeps
        // between attempts.
        AppExecutors.getInstance().background().execute(() -> waitForDeviceReady());
    }
}
