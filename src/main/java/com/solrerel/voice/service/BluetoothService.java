/*
 * Runs as a long-lived Android service that keeps the user's saved Bluetooth devices connected,
 * syncs each device after it connects, and raises local and on-device alarms when a device drops
 * or its signal weakens. Scans, connects and disconnects go through the shared BleManager
 * instance. Its state, disconnect, data and RSSI callbacks report back into the listener fields
 * here, and most follow-up work is posted as delayed messages to one main-looper handler, keyed by
 * message code and device address. Several address-keyed maps carry per-device progress between
 * those callbacks and must be updated together on any new path. A broadcast receiver reacts to
 * adapter, power, A2DP, SMS and alarm-dismiss events, and a phone-state listener mutes alarms
 * during calls.
 */
package com.solrerel.voice.service;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.carmelo.library.KeepLiveManager;
import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.send.AppPushEnum;
import com.lorretra.sdk_mrd2019.bean.send.SystemEnum;
import com.lorretra.sdk_mrd2019.read.MrdReadEnum;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.WindowMessageActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.LocationHelper;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.AccountApi;
import unnamed.ApiConfig;
import unnamed.AppExecutors;
import unnamed.AudioFocusUtil;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.BleStateListener;
import unnamed.ByteUtils;
import unnamed.CommandRequest;
import unnamed.DisconnectListener;
import unnamed.ContactUtils;
import unnamed.DeviceHelper;
import unnamed.JsonMap;
import unnamed.Logger3;
import unnamed.RssiListener;
import unnamed.ScanCallback;
import unnamed.ToastUtil;
import unnamed.VoicePlayerManager;
import unnamed.WakeLockHelper;

/**
 * The static instance is set in onCreate and cleared in onDestroy, so code that reads it through
 * getInstance or the static helpers gets null outside that window; the protocol-two sync helper
 * reads it from a background thread.
 */
public class BluetoothService extends Service {

   /**
    * Handler message codes. Every case reads msg.obj as a device address string, except
    * MESSAGE_DEVICE_ALARM, which carries a JsonMap, and RELEASE_KEEP_ALIVE, UPLOAD_CONNECT_STATE
    * and STOP_ALARM, which are sent empty. removeMessages(what, obj) matches obj by reference, so
    * schedule and cancel with the string instance held in connectAddresses.
    */
   private static final int MESSAGE_SCAN_DEVICE = 0xff01;
   private static final int MESSAGE_DEVICE_ALARM = 0xff02;
   private static final int MESSAGE_READ_RSSI = 0xff03;
   private static final int MESSAGE_INIT_DEVICE = 0xff04;
   private static final int MESSAGE_SCAN_TIMEOUT = 0xff05;
   private static final int MESSAGE_REMOVE_CONNECTED_DEVICE = 0xff06;
   private static final int MESSAGE_SYNC_TIMEOUT = 0xff07;
   private static final int MESSAGE_RELEASE_KEEP_ALIVE = 0xff08;
   private static final int MESSAGE_UPLOAD_CONNECT_STATE = 0xff09;
   private static final int MESSAGE_DISCONNECT_PROMPT = 0xff0a;
   private static final int MESSAGE_STOP_ALARM = 0xff0b;
   private static final int MESSAGE_LOST_ALARM = 0xff0c;

   /**
    * Scan timeout in milliseconds. It is also the window after which onConnectFailed stops its
    * quick 5 s retries. Because the field is static, the 30 s value set in onCreate for two device
    * brands applies to every device in the process.
    */
   public static long scanTimeoutMillis = 60000L;
   public static BluetoothService instance;
   public Vibrator vibrator;
   public PowerManager.WakeLock wakeLock;
   private KeyguardManager.KeyguardLock keyguardLock;
   public boolean powerConnected;
   public WakeLockHelper keepAliveLock;
   public BleManager telphoneCore;
   public DataBaseDao deviceDao;
   /**
    * Set on each connect and cleared by the first 0x12 command reply, so that reply sends one
    * list-refresh broadcast per connection.
    */
   public boolean syncPending;
   /**
    * One-shot flag. The next 0xC9 reply enables anti-loss on the sub-device it announces and then
    * clears the flag.
    */
   public boolean autoAddDevice;
   public PhoneStateHandler phoneStateListener;
   public CountDownTimer alarmTimer;
   /**
    * Count of consecutive scan or connect failures, shared by all devices and reset to 0 on any
    * successful connect. Every sixth failure stretches the retry delay from 5 minutes to 1 or 2
    * hours.
    */
   public int failureCount = 0;
   /**
    * Holds the active scan for each target address. While an entry exists, connectOrScan starts
    * neither a second scan nor a direct connect for that address.
    */
   public final HashMap<String, ScanResultHandler> scanTasks = new HashMap<>();
   /**
    * Last address scheduled for each device kind from DeviceHelper.getDeviceKind. connectOrScan
    * uses it to disconnect the previous device when another device of the same kind is chosen.
    */
   public final HashMap<Integer, String> typeToAddress = new HashMap<>();
   /**
    * Maps each address to itself. The state listener ignores devices missing from this map, and
    * its values are the string instances used as handler message keys.
    */
   public final HashMap<String, String> connectAddresses = new HashMap<>();
   /**
    * Time of the first connect attempt for each address. It survives retries until success,
    * timeout or an explicit disconnect, so onConnectFailed measures the total wait against
    * scanTimeoutMillis.
    */
   public final HashMap<String, Long> connectingSince = new HashMap<>();
   /**
    * Time the current scan round began, written once per round and removed on connect or
    * disconnect.
    */
   public final HashMap<String, Long> scanStartTimes = new HashMap<>();
   /**
    * Readable status text for each address. getDeviceStatus returns it whenever the core does not
    * report the device as connected.
    */
   public final HashMap<String, String> deviceStatuses = new HashMap<>();
   /**
    * Set when a device sends command 0x33 with length 0x55 and no payload. onDisconnected consumes
    * the flag and then drops the device at once, with no reconnect and no lost alarm.
    */
   public final HashMap<String, Boolean> pendingRemoteAlerts = new HashMap<>();
   /**
    * Device code for each address that has connected. It is kept after a disconnect so
    * MESSAGE_DISCONNECT_PROMPT can still look it up.
    */
   public final HashMap<String, String> devCodes = new HashMap<>();
   /**
    * Connected devices in connection order; getPrimaryDevice relies on that order. Whether this
    * map is empty is the online state uploaded to the server.
    */
   public final HashMap<String, Device> connectedDevices = new LinkedHashMap<>();

   /**
    * Runs on the main looper. The delayed messages it handles act as the service's timers for
    * scanning, RSSI polling, syncing, alarms and server uploads.
    */
   public final Handler handler = new Handler(Looper.getMainLooper()) {

      private void showToast(String txt) {
         ToastUtil.showText(getApplicationContext(), txt);
      }

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
          case MESSAGE_SCAN_DEVICE: {
             String address = (String) msg.obj;
             scanDevice(address);
             break;
          }
          // Type 4 acts as a snooze for a running lost alert: it stores the device's ignore
          // duration starting now, shows a toast, broadcasts a stop and cancels the alert. When no
          // alert is running the message is dropped. Every other type opens a notice through
          // showAlertNotice.
          case MESSAGE_DEVICE_ALARM: {
             JsonMap jsonMap = (JsonMap) msg.obj;
             int type = jsonMap.getInt("type");
             String devAddress = jsonMap.getString("devAddress");
             if (type != 4) {
                showAlertNotice(type, devAddress);
                break;
             }
             if (!alerting) {
                return;
             }
             Device device = deviceDao.getDevice(devAddress);
             // The duration is in minutes; triggerAlert compares the elapsed seconds against it
             // multiplied by 60.
             deviceDao.setIgnoreAlarm(1, System.currentTimeMillis(), device.getDevIgnoreDuration(), devAddress);
             String text = getString(R.string.str_minutes_no_longer_remind, device.getDevIgnoreDuration());
             new Handler(Looper.getMainLooper()).post(() -> showToast(text));
             sendDeviceBroadcast("com.solrerel.voice.ACTION_STOP_LOST_ALARM", devAddress);
             cancelAlert(device);
             break;
          }
          // Polls RSSI every 2 s while the device is connected. The loop ends itself once the core
          // reports the device as disconnected, and onDisconnected also removes the pending poll.
          case MESSAGE_READ_RSSI: {
             String address = (String) msg.obj;
             if (!telphoneCore.isDeviceConnected(address)) {
                break;
             }
             telphoneCore.readRemoteRssi(address);
             Message message = handler.obtainMessage(MESSAGE_READ_RSSI, address);
             handler.sendMessageDelayed(message, 2000L);
             break;
          }
          case MESSAGE_INIT_DEVICE: {
             String address = (String) msg.obj;
             initDevice(address);
             break;
          }
          // The scan timed out. This counts a failure, stops the scan, marks the device as not
          // connected and schedules another scan. For failureCount 1 to 5 the retry comes after
          // 300000 ms (5 min). For 6, 12 and so on it waits 3600000 ms (1 h), or 7200000 ms (2 h)
          // when keyRunningMode is 3.
          case MESSAGE_SCAN_TIMEOUT: {
             failureCount++;
             String devAddress = (String) msg.obj;
             ScanResultHandler task = scanTasks.remove(devAddress);
             if (task != null) {
                telphoneCore.stopScan(task);
             }
             Logger3.info("BleManager", "no scan device: " + devAddress);
             deviceStatuses.put(devAddress, BluetoothService.this.getString(R.string.dev_no_conn));
             sendDeviceBroadcast("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE", devAddress);
             // Clearing the start time lets the next round open a fresh connect window for
             // onConnectFailed.
             connectingSince.remove(devAddress);
             Message message = handler.obtainMessage(MESSAGE_SCAN_DEVICE, devAddress);
             if (failureCount % 6 == 0) {
                int runMode = AppPrefs.getGlobalPrefs().getInt("keyRunningMode", 0);
                if (runMode == 3) {
                   handler.sendMessageDelayed(message, 7200000L);
                } else {
                   handler.sendMessageDelayed(message, 3600000L);
                }
             } else {
                handler.sendMessageDelayed(message, 300000L);
             }
             break;
          }
          // Delayed removal queued by onDisconnected. onConnected cancels it, so a device that
          // reconnects within 20 s stays listed throughout.
          case MESSAGE_REMOVE_CONNECTED_DEVICE: {
             String address = (String) msg.obj;
             connectedDevices.remove(address);
             sendAction("net.evdenex.im.msgservice.uprecent");
             break;
          }
          // Fires 3 s after the legacy sync in initDevice unless command data arrives first,
          // because onCommandData cancels it. The device is then disconnected with false passed to
          // the core.
          case MESSAGE_SYNC_TIMEOUT: {
             String address = (String) msg.obj;
             telphoneCore.disconnectDevice(address, false);
             break;
          }
          case MESSAGE_RELEASE_KEEP_ALIVE: {
             releaseKeepAlive();
             break;
          }
          // Uploads 1 if any device is connected and 0 otherwise, and is skipped with no login
          // token. An error reschedules the upload after 30 s; a success schedules nothing.
          // Connects, disconnects and auto-connect each queue this message 5 or 10 s later, and
          // these queued messages are not merged.
          case MESSAGE_UPLOAD_CONNECT_STATE: {
             if (!TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {

                boolean isOnline = hasConnectedDevices();
                int status = isOnline ? 1 : 0;
                AccountApi.getInstance().setBleConnectState(status, new DefaultNetCallback(instance) {
                   @Override
                   public void handleError(int code, String message) {
                      super.handleError(code, message);
                      handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 30000L);
                   }
                });
             }
             break;
          }
          // Sends the disconnect event only for devices whose stored code is a key of
          // ApiConfig.countryCodeMap, and only when the network service is running.
          case MESSAGE_DISCONNECT_PROMPT: {
             String address = (String) msg.obj;
             String devCode = devCodes.get(address);
             if (ApiConfig.countryCodeMap.containsKey(devCode)) {
                NetWorkerService service = NetWorkerService.getActiveInstance();
                if (service != null) {
                   service.sendEvent("V66Disconnected", "工牌已断开");
                }
             }
             break;
          }
          case MESSAGE_STOP_ALARM: {
             stopAlarm();
             break;
          }
          // Queued 5 s after an unexpected disconnect and removed by onConnected, so a quick
          // reconnect avoids the alarm. Otherwise triggerAlert runs with connect set to true.
          case MESSAGE_LOST_ALARM: {
             final Device connectedDevice = deviceDao.getDevice((String) msg.obj);
             triggerAlert(connectedDevice, true);
             break;
          }
          default:
             break;
         }
      }
   };

   /**
    * Reacts to the core's disconnect and SPP-link events, keeping the DAO, connectedDevices and
    * any open device list screen in step.
    */
   public final DisconnectListener connectListener = new DisconnectListener() {
      @Override
      public void onDisconnect(BleDevice bleDevice, boolean isActive) {
         // Marks the device deleted in the DAO as well as dropping it from connectedDevices. It
         // then reloads an open list screen, broadcasts a refresh and queues a state upload after
         // 5 s.
         String address = bleDevice.getAddress();
         connectedDevices.remove(address);
         deviceDao.markDeleted(address);
         Activity topActivity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
         if (topActivity instanceof DeviceListActivity) {
            DeviceListActivity deviceListActivity = (DeviceListActivity) topActivity;
            deviceListActivity.loadDeviceList();
         }
         sendAction("net.evdenex.im.msgservice.uprecent");
         handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 5000L);
      }

      @Override
      public void onSppConnected(BleDevice bleDevice) {
         // Registers the address, starts init right away and saves the device if it is new. It
         // then retires any older record linked to this address, refreshes the list screen and
         // records the device as connected.
         AppUtils.ensureServiceAlive(BluetoothService.this);
         String address = bleDevice.getAddress();
         if (!connectAddresses.containsKey(address)) {
            connectAddresses.put(address, address);
         }
         Message message = handler.obtainMessage(MESSAGE_INIT_DEVICE, address);
         handler.sendMessage(message);
         if (!deviceDao.isDeviceExists(bleDevice.getAddress())) {
            deviceDao.saveDevice(bleDevice.getName(), bleDevice.getAddress(), bleDevice.getType(), bleDevice.getModel(), bleDevice.getCode());
         }
         // A non-empty result is an earlier entry tied to this link. It is disconnected and marked
         // deleted before the new entry goes into connectedDevices.
         String oldAddress = deviceDao.getAddrByBtAddress(address);
         if (!TextUtils.isEmpty(oldAddress)) {
            disconnectDevice(oldAddress);
            deviceDao.markDeleted(oldAddress);
         }
         Activity topActivity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
         if (topActivity instanceof DeviceListActivity) {
            DeviceListActivity deviceListActivity = (DeviceListActivity) topActivity;
            deviceListActivity.loadDeviceList();
         }
         // The DAO row is expected here, because the device was saved just above when it did not
         // exist. Its devCode is copied for later disconnect prompts.
         Device connectedDevice = deviceDao.getDevice(address);
         connectedDevices.put(address, connectedDevice);
         devCodes.put(address, connectedDevice.getDevCode());
         sendAction("net.evdenex.im.msgservice.uprecent");
         handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 5000L);
      }
   };

   public final BleStateListener bleListener = new BleStateListener() {
      @Override
      public void onConnectFailed(BleDevice bleDevice) {
         String address = connectAddresses.get(bleDevice.getAddress());
         // Devices that never went through connectOrScan or onSppConnected are ignored.
         if (TextUtils.isEmpty(address)) {
            return;
         }
         // With no start time recorded, the quick 5 s retry path is taken.
         Long since = connectingSince.get(address);
         if (since != null && System.currentTimeMillis() - since >= scanTimeoutMillis) {
            failureCount++;
            deviceStatuses.put(address, BluetoothService.this.getString(R.string.dev_no_conn));
            sendDeviceBroadcast("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE", address);
            connectingSince.remove(address);
            Message message = handler.obtainMessage(MESSAGE_SCAN_DEVICE, address);
            if (failureCount % 6 == 0) {
               if (AppPrefs.getGlobalPrefs().getInt("keyRunningMode", 0) == 3) {
                  handler.sendMessageDelayed(message, 7200000L);
               } else {
                  handler.sendMessageDelayed(message, 3600000L);
               }
            } else {
               handler.sendMessageDelayed(message, 300000L);
            }
         } else {
            Message message = handler.obtainMessage(MESSAGE_SCAN_DEVICE, address);
            handler.sendMessageDelayed(message, 5000L);
         }
      }

      @Override
      public void onConnected(BleDevice bleDevice) {
         // Cancels any pending removal, lost alarm and disconnect prompt for the address and stops
         // its scan. It resets failureCount, marks the device connected, starts RSSI polling at
         // once and device init after 800 ms. The keep-alive lock taken while connecting is
         // released 1 s later.
         AppUtils.ensureServiceAlive(BluetoothService.this);
         String address = connectAddresses.get(bleDevice.getAddress());
         if (TextUtils.isEmpty(address)) {
            return;
         }
         // Arms the one-time refresh that the first 0x12 reply triggers in onCommandData.
         syncPending = true;
         handler.removeMessages(MESSAGE_REMOVE_CONNECTED_DEVICE, address);
         handler.removeMessages(MESSAGE_LOST_ALARM, address);
         handler.removeMessages(MESSAGE_DISCONNECT_PROMPT, address);

         ScanResultHandler task = scanTasks.remove(address);
         if (task != null) {
            telphoneCore.stopScan(task);
         }
         failureCount = 0;
         deviceStatuses.put(address, BluetoothService.this.getString(R.string.dev_connected));
         Device connectedDevice = deviceDao.getDevice(address);
         connectedDevices.put(address, connectedDevice);
         devCodes.put(address, connectedDevice.getDevCode());
         connectingSince.remove(address);
         scanStartTimes.remove(address);
         Message message = handler.obtainMessage(MESSAGE_READ_RSSI, address);
         handler.sendMessage(message);
         handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_INIT_DEVICE, address), 800L);
         // Only devices that DeviceHelper selects get the list-refresh broadcast directly on
         // connect.
         if (DeviceHelper.needsMainActivity(address)) {
            sendAction("net.evdenex.im.msgservice.uprecent");
         }

         handler.sendEmptyMessageDelayed(MESSAGE_RELEASE_KEEP_ALIVE, 1000L);
         handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 5000L);
         // Devices whose code uses protocol three turn notification listening on while connected;
         // onDisconnected turns it off again.
         if (DeviceHelper.usesProtocolThree(bleDevice.getCode())) {
            MyNotificationListenerService.startListening(instance);
         }
         AppUtils.playRawSound(instance, R.raw.ble_connecting);
      }

      @Override
      public void onDisconnected(boolean passive, BleDevice bleDevice) {
         String address = connectAddresses.get(bleDevice.getAddress());
         if (TextUtils.isEmpty(address)) {
            return;
         }
         handler.removeMessages(MESSAGE_RELEASE_KEEP_ALIVE);
         acquireKeepAlive();
         handler.removeMessages(MESSAGE_READ_RSSI, address);
         // remove() consumes the flag, so it affects only this one disconnect.
         boolean alerting = Boolean.TRUE.equals(pendingRemoteAlerts.remove(address));
         deviceStatuses.put(address, BluetoothService.this.getString(R.string.dev_no_conn));

         // The delay applies only to the disconnect prompt: 0 in the two immediate branches and
         // 20000 ms otherwise.
         long delay = 0;
         if (passive) {
            connectedDevices.remove(address);
            sendAction("net.evdenex.im.msgservice.uprecent");
         } else if (alerting) {
            connectedDevices.remove(address);
            sendAction("net.evdenex.im.msgservice.uprecent");
         } else {
            Message message = handler.obtainMessage(MESSAGE_REMOVE_CONNECTED_DEVICE, address);
            delay = 20000;
            handler.sendMessageDelayed(message, 20000L);
            Message reconnectMessage = handler.obtainMessage(MESSAGE_SCAN_DEVICE, address);
            handler.sendMessageDelayed(reconnectMessage, 1000L);

            Message lostAlarm = handler.obtainMessage(MESSAGE_LOST_ALARM, address);
            handler.sendMessageDelayed(lostAlarm, 5000L);
         }
         Message message = handler.obtainMessage(MESSAGE_DISCONNECT_PROMPT, address);
         handler.sendMessageDelayed(message, delay);
         handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 5000L);

         if (DeviceHelper.usesProtocolThree(bleDevice.getCode())) {
            MyNotificationListenerService.stopListening(instance);
         }
      }
   };

   /**
    * Handles key events, read data, command replies and sub-data sent by devices. The private
    * fields carry group-matching state across a run of onSubData calls; one listener serves every
    * device, so that state is not kept per device.
    */
   public final BleCallback deviceEventListener = new BleCallback() {

      private DBManager dbManager;
      private int groupLevel;
      private long groupId;
      private boolean matched;
      private boolean permitted;
      // Level from the latest key-0 header, 4 by default. Key-1 entries are considered only when
      // it is 4 or below.
      private int level = 4;

      @Override
      public void onEvent(BleDevice device, int keyCode) {
         switch (keyCode) {
            case 1: {
               boolean sosEnabled = EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened();
               List list = CommonUtils.getSosContacts(instance);
               if (sosEnabled) {
                  BleController c = telphoneCore.getOrCreateBleController(device.getAddress());
                  if (!list.isEmpty()) {
                     sendAction("net.evdenex.im.msgservice.sendsos");
                     sendAction("com.solrerel.voice.ACTION_UPDATE_SOS_ALARM_STATE");

                     c.sendRawCommand(0x29, (byte) 0x2);
                     if (DeviceHelper.isSosTipDevice(device.getAddress())) {
                        AppUtils.playRawSound(instance, R.raw.switch_user_tip);
                     }
                     break;
                  }
                  c.sendRawCommand(0x2b, (byte) 0x00);
                  c.sendRawCommand(0x29, (byte) 0x00);
                  handler.post(() -> ToastUtil.showTextRes(instance, R.string.str_no_sos_contact_tips));
                  break;
               }
               // SOS switched off: handled like the other alarm keys below
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
               BleController c = telphoneCore.getOrCreateBleController(device.getAddress());
               c.sendRawCommand(0x2b, (byte) 0x00);
               JsonMap pro = new JsonMap();
               pro.put("type", keyCode);
               pro.put("devAddress", device.getAddress());
               Message message = handler.obtainMessage(MESSAGE_DEVICE_ALARM, pro);
               handler.sendMessage(message);
               break;
            }
            case 7: {
               sendAction("com.solrerel.voice.ACTION_TRIGGER_FORTIFICATION_ALARM");
               break;
            }
            case 8: {
               sendAction("com.solrerel.voice.ACTION_CLOSE_FORTIFICATION_ALARM");
               break;
            }
            default:
               break;
         }
      }

      @Override
      public void onReadData(BleDevice device, MrdReadEnum mrdRead, String msg) {
         if (mrdRead == MrdReadEnum.HangUpPhone) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               if (AppUtils.hasPermission(Manifest.permission.ANSWER_PHONE_CALLS)) {
                  TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                  tm.endCall();
               }
            } else {
               try {
                  TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                  Method getITelephonyMethod = Class.forName(mTelephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
                  getITelephonyMethod.setAccessible(true);
                  Object iTelephony = getITelephonyMethod.invoke(mTelephonyManager);
                  Method endCallMethod = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
                  endCallMethod.invoke(iTelephony);
               } catch (Exception ignored) {
               }
            }
         }
      }

      @Override
      public void onCommandData(BleDevice bleDevice, int command, int length, byte[] data) {
         String address = connectAddresses.get(bleDevice.getAddress());
         handler.removeMessages(MESSAGE_SYNC_TIMEOUT, address);
         switch (command) {
            case 0x12: {
               if (syncPending) {
                  syncPending = false;
                  sendAction("net.evdenex.im.msgservice.uprecent");
               }
               break;
            }
            // 0x33 with length 0x55 and an empty payload flags the device, so its next disconnect
            // is handled as final.
            case 0x33: {
               if (length == 0x55 && data.length == 0) {
                  pendingRemoteAlerts.put(address, Boolean.TRUE);
               }
               break;
            }
            case 0x47: {
               telphoneCore.disconnectDevice(address, true);
               break;
            }
            // Replies 0x61 and reads the payload as a MAC address. If that address is new it is
            // saved with the sender's name, type, model and code, and it is then connected
            // directly without a scan. The regex prefixes each hex pair with a colon and
            // substring(1) drops the first one: hex 112233445566 becomes 11:22:33:44:55:66.
            case 0x62: {
               BleController bleController = telphoneCore.getOrCreateBleController(address);
               bleController.sendRawCommand(0x61);
               String linkedAddress = ByteUtils.toHexString(data).replaceAll("(.{2})", ":$1").substring(1);
               if (!deviceDao.isDeviceExists(linkedAddress)) {
                  deviceDao.saveDevice(bleDevice.getName(), linkedAddress, bleDevice.getType(), bleDevice.getModel(), bleDevice.getCode());
                  Activity topActivity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
                  if (topActivity instanceof DeviceListActivity) {
                     DeviceListActivity deviceListActivity = (DeviceListActivity) topActivity;
                     handler.post(deviceListActivity::loadDeviceList);
                  }
               }
               connectOrScan(linkedAddress, false);
               break;
            }
            case 0xC9: {
               // Bytes 4 to 9 of the payload are the sub-device MAC, so the payload needs at least
               // 10 bytes or arraycopy throws. The sub-device is saved with type -3001 and linked
               // to the sender through setBtAddress. The sender's BT socket is closed before the
               // sub-device is connected.
               byte[] mac = new byte[6];
               System.arraycopy(data, 4, mac, 0, 6);
               String subAddress = ByteUtils.toHexString(mac).replaceAll("(.{2})", ":$1").substring(1);
               BleDevice subDevice = new BleDevice();
               subDevice.setName(bleDevice.getName());
               subDevice.setModel(bleDevice.getModel());
               subDevice.setType(-3001);
               subDevice.setAddress(subAddress);
               subDevice.setCode(bleDevice.getCode());
               if (!deviceDao.isDeviceExists(subAddress)) {
                  deviceDao.saveDevice(subDevice.getName(), subAddress, subDevice.getType(), subDevice.getModel(), subDevice.getCode());
               }
               // Because the flag is cleared here, only the first sub-device after
               // setAutoAddDevice(true) gets anti-loss enabled.
               if (autoAddDevice) {
                  deviceDao.setAllowAntiLost(1, subAddress);
                  autoAddDevice = false;
               }
               deviceDao.setBtAddress(address, subAddress);
               Activity topActivity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
               if (topActivity instanceof DeviceListActivity) {
                  DeviceListActivity deviceListActivity = (DeviceListActivity) topActivity;
                  handler.post(deviceListActivity::loadDeviceList);
               }
               telphoneCore.disconnectBtSocket(address, true);
               connectOrScan(subAddress, false);
               break;
            }
            default:
               break;
         }
      }

      @Override
      public void onSubData(BleDevice bleDevice, int key, int action, byte[] data) {
         switch (key) {
            case 0x00: {
               matched = false;
               permitted = false;
               level = 4;
               // The level comes from byte 5 only when action is 0 and the payload has more than 5
               // bytes; otherwise it stays 4. A data[5] of 0x02 gives level 2 and groupLevel 2.
               if (action == 0 && data.length > 5) {
                  level = data[5] & 0xFF;
               }
               groupLevel = level;
               break;
            }
            case 1: {
               // Entries are skipped when the header level is above 4 or the action is 31.
               if (level > 4) {
                  break;
               } else if (action == 31) {
                  break;
               }
               if (action > 0 && data.length >= 9) {
                  long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
                  // Bytes 0 to 7 form a big-endian group id: 00 00 00 00 00 00 01 2C gives 300.
                  // Byte 8 is that group's level.
                  long newGroupId = ((long) (data[0] & 0xFF) << 56L) |
                        ((long) (data[1] & 0xFF) << 48L) |
                        ((long) (data[2] & 0xFF) << 40L) |
                        ((long) (data[3] & 0xFF) << 32L) |
                        ((long) (data[4] & 0xFF) << 24L) |
                        ((long) (data[5] & 0xFF) << 16L) |
                        ((long) (data[6] & 0xFF) << 8L) |
                        ((long) (data[7] & 0xFF));
                  // The run matches when no group is stored yet (0) or when the entry repeats the
                  // stored group.
                  if (groupId == 0L || groupId == newGroupId) {
                     matched = true;
                  }
                  int newLevel = data[8] & 0xFF;
                  // A lower level number wins. An entry replaces the current one only if its level
                  // is below groupLevel and the local database shows the user with role 1 and a
                  // group record for that id. DBManager is created the first time it is needed.
                  if (newLevel < groupLevel) {
                     if (dbManager == null) {
                        dbManager = new DBManager(instance);
                     }
                     int role = dbManager.getDeviceDao().getMemberRole(newGroupId, uid);
                     boolean member = dbManager.getSettingDao().getUserGroupBean(newGroupId, uid) != null;
                     if (role == 1 && member) {
                        this.groupLevel = newLevel;
                        groupId = newGroupId;
                        matched = true;
                        permitted = true;
                     }
                  }
               }
               // Action 0 ends the run. If a group was permitted, level takes groupLevel and
               // sendTimestamp(2, groupId) goes to the device. If nothing matched, the stored
               // group is dropped and initDevice runs again. A match that was not newly permitted
               // sends nothing.
               if (action == 0) {
                  if (matched) {
                     if (permitted) {
                        level = groupLevel;
                        BleController bleController = telphoneCore.getOrCreateBleController(bleDevice.getAddress());
                        bleController.sendTimestamp(2, groupId);
                     }
                  } else if (groupId != 0) {
                     groupId = 0;
                     initDevice(bleDevice.getAddress());
                  }
               }
               break;
            }
            case 6: {
               // Requests device state only when the current run permitted a group.
               if (action == 1 && data[0] == 1 && permitted) {
                  telphoneCore.getOrCreateBleController(bleDevice.getAddress()).requestDeviceState();
               }
               break;
            }
            default:
               break;
         }
      }
   };

   public final RssiListener rssiListener = new RssiListener() {
      // Stores each reading on the connected Device. checkSignalStrength then evaluates what
      // getNewSignal returns, not the raw rssi argument, and uses 0 when the device is not in
      // connectedDevices.
      @Override
      public void onRssiChanged(BleDevice device, int rssi) {
         String bleAddress = device.getAddress();
         Device connectedDevice = connectedDevices.get(bleAddress);
         if (connectedDevice != null) {
            connectedDevice.addNewSignal(rssi);
         }
         checkSignalStrength(bleAddress, rssi);
      }
   };

   public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (action == null) {
            return;
         }
         switch (action) {
            case Intent.ACTION_POWER_DISCONNECTED:
               powerConnected = false;
               break;
            // On STATE_OFF, cancels scans and scan timers and releases both locks. It clears the
            // per-address maps except devCodes and typeToAddress and broadcasts a state change
            // with no address. STATE_ON starts auto-connect 1 s later.
            case BluetoothAdapter.ACTION_STATE_CHANGED:
               int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
               switch (blueState) {
                  case BluetoothAdapter.STATE_OFF:
                     Log.e("BluetoothService", "STATE_OFF");
                     handler.removeMessages(MESSAGE_SCAN_TIMEOUT);
                     handler.removeMessages(MESSAGE_SCAN_DEVICE);
                     telphoneCore.stopAllScans();
                     releaseKeepAlive();
                     releaseWakeLock();
                     scanTasks.clear();
                     // With connectAddresses empty, the state listener ignores late callbacks
                     // until connectOrScan registers the addresses again.
                     connectAddresses.clear();
                     connectingSince.clear();
                     scanStartTimes.clear();
                     deviceStatuses.clear();
                     pendingRemoteAlerts.clear();
                     connectedDevices.clear();
                     sendAction("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE");
                     break;
                  case BluetoothAdapter.STATE_TURNING_ON:
                     Log.e("TAG", "TURNING_ON");
                     break;
                  case BluetoothAdapter.STATE_ON:
                     handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           startAutoConnect();
                        }
                     }, 1000L);
                     Log.e("BluetoothService", "STATE_ON");
                     break;
                  case BluetoothAdapter.STATE_TURNING_OFF:
                     Log.e("BluetoothService", "STATE_TURNING_OFF");
                     break;
                  default:
                     break;
               }
               break;
            case Intent.ACTION_POWER_CONNECTED:
               // Charging restarts auto-connect. powerConnected is only recorded here and is not
               // read elsewhere in this service.
               powerConnected = true;
               startAutoConnect();
               break;
            // Turns each PDU into a push to the device, replacing the sender with the contact name
            // when one is found. A missing bundle or missing pdus stops handling.
            case Telephony.Sms.Intents.SMS_RECEIVED_ACTION: {
               Bundle bundle = intent.getExtras();
               if (bundle == null) {
                  break;
               }
               Object[] pdus = (Object[]) bundle.get("pdus");
               if (pdus == null) {
                  break;
               }
               for (Object obj : pdus) {
                  byte[] pdu = (byte[]) obj;
                  SmsMessage message = SmsMessage.createFromPdu(pdu);
                  String content = message.getMessageBody();
                  String address = message.getOriginatingAddress();
                  String name = ContactUtils.lookupContactName(context, address);
                  if (!TextUtils.isEmpty(name)) {
                     address = name;
                  }
                  DeviceHelper.pushNotificationAsync(AppPushEnum.SMS, address, content);
               }
               break;
            }
            // When A2DP connects, auto-connect is triggered and profile state is queried again.
            // When it disconnects, audio focus is dropped and the BT socket for that device is
            // closed.
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
               BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
               int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
               switch (state) {
                  case BluetoothProfile.STATE_CONNECTED:
                     startAutoConnect();
                     telphoneCore.requestProfileConnectionState();
                     break;
                  case BluetoothProfile.STATE_DISCONNECTED:
                     AudioFocusUtil.setEnabled(false);
                     AudioFocusUtil.abandonFocus(context);
                     telphoneCore.disconnectBtSocket(device.getAddress(), true);
                     break;
                  default:
                     break;
               }
               break;
            }
            // Dismisses a call-type notice. Protocol-two devices get flags 1, 5 and 7 cleared when
            // the tostType extra is 2; other devices get 0x29 with 0. After 200 ms the 15 s
            // auto-stop is removed and dismissAlert runs, and a music-resume broadcast goes out at
            // once.
            case "net.evdenex.im.msgservice.call.phone.stop": {
               int toastType = intent.getIntExtra("tostType", -1);
               Device dev = (Device) intent.getSerializableExtra("dev");
               if (dev != null) {
                  BleController c = telphoneCore.getOrCreateBleController(dev.getDevAddr());
                  if (c.isProtocol2Device()) {
                     if (toastType == 2) {
                        c.setFeatureFlag((byte) 0x01, false);
                        c.setFeatureFlag((byte) 0x05, false);
                        c.setFeatureFlag((byte) 0x07, false);
                     }
                  } else {
                     c.sendRawCommand(0x29, (byte) 0x00);
                  }
               }
               // new Handler() binds to the calling thread's looper; this receiver is registered
               // without a scheduler, so that is the main thread.
               new Handler().postDelayed(() -> {
                  handler.removeMessages(MESSAGE_STOP_ALARM);
                  dismissAlert();
               }, 200L);
               resumeMusic();
               break;
            }
            // Dismisses a lost alert. A positive ignoreTime snoozes the device for that many
            // minutes. isIknow also turns anti-loss off for the device, clearing flag 2 on
            // protocol-two devices, and broadcasts that the function was closed.
            case "net.evdenex.im.msgservice.sign.notice.stop": {
               Device device = (Device) intent.getSerializableExtra("dev");
               boolean silence = intent.getBooleanExtra("isIknow", false);
               if (device == null) {
                  break;
               }
               int ts = intent.getIntExtra("ignoreTime", 0);
               if (ts > 0) {
                  long currentMillis = System.currentTimeMillis();
                  deviceDao.setIgnoreAlarm(1, currentMillis, ts, device.getDevAddr());
                  sendDeviceBroadcast("com.solrerel.voice.ACTION_STOP_LOST_ALARM", device.getDevAddr());
               }
               BluetoothService.this.cancelAlert(device);
               if (silence) {
                  BleController c = telphoneCore.getOrCreateBleController(device.getDevAddr());
                  if (c.isProtocol2Device()) {
                     c.setFeatureFlag((byte) 0x02, false);
                  }
                  deviceDao.setAllowAntiLost(0, device.getDevAddr());
                  sendDeviceBroadcast("com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION", device.getDevAddr());
               }
               resumeMusic();
               break;
            }
            default:
               break;
         }
      }
   };

   public int scanRetryCount = 0;
   /**
    * Gate for showAlertNotice; it is set when a notice is shown and cleared only by dismissAlert.
    */
   public boolean windowShown = false;
   public MediaPlayer mediaPlayer = null;
   /**
    * True while a call is ringing or active. During that time playAlarmSound does nothing and
    * triggerAlert uses vibration instead.
    */
   public boolean muted = false;
   /**
    * True while a lost alert is showing; triggerAlert sets it and cancelAlert clears it.
    */
   public boolean alerting = false;
   public final int maxRetries;
   /**
    * Name of the device the current lost alert belongs to. cancelAlert acts only when the
    * cancelled device has this name.
    */
   public String alertDeviceName;
   public String alertMessage;
   /**
    * Time of the last successful on-device alarm. triggerAlert waits at least 3 s after it before
    * calling startDeviceAlarm again.
    */
   public long lastAlarmTime;

   public BluetoothService() {
      maxRetries = 10;
      alertDeviceName = "";
      alertMessage = "";
      lastAlarmTime = 0L;
   }

   public static void startBluetoothService(Context context) {
      // On API 26 and later the service is started with startForegroundService, after which the
      // platform expects it to enter the foreground promptly.
      Intent intent = new Intent(context, BluetoothService.class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         context.startForegroundService(intent);
      } else {
         context.startService(intent);
      }
   }

   /**
    * getInstance and getActiveInstance both return the static field, which is null while the
    * service is not created.
    */
   public static BluetoothService getInstance() {
      return instance;
   }

   public static BluetoothService getActiveInstance() {
      return instance;
   }

   @Override
   public void onCreate() {
      // Stores the instance, shortens the scan timeout on two device brands and attaches the four
      // listeners to the core. It then opens the DAO, registers the receiver and phone listener
      // and starts auto-connect.
      super.onCreate();
      instance = this;
      String brand = Build.BRAND;
      if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
         scanTimeoutMillis = 30000L;
      }

      telphoneCore = BleManager.getInstance(this)
              .addStateListener(bleListener)
              .addDisconnectListener(connectListener)
              .addDataListener(deviceEventListener)
              .addRssiListener(rssiListener);
      deviceDao = new DataBaseDao(this);
      // The same receiver is registered twice. System broadcasts use an exported registration; the
      // two alarm-dismiss actions use a non-exported one, so other apps cannot deliver them.
      ContextCompat.registerReceiver(this, stateReceiver, createIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
      ContextCompat.registerReceiver(this, stateReceiver, createAlarmIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
      registerPhoneStateListener();
      telphoneCore.requestProfileConnectionState();
      startAutoConnect();
   }

   @Override
   public void onDestroy() {
      // Stops the alarm, cancels the repeating scan, RSSI and upload messages, detaches the
      // listeners, releases both locks, clears every map and then nulls the instance.
      super.onDestroy();
      stopAlarm();
      handler.removeMessages(MESSAGE_SCAN_TIMEOUT);
      handler.removeMessages(MESSAGE_SCAN_DEVICE);
      handler.removeMessages(MESSAGE_READ_RSSI);
      handler.removeMessages(MESSAGE_UPLOAD_CONNECT_STATE);

      telphoneCore.stopAllScans()
              .removeDataListener(deviceEventListener)
              .removeRssiListener(rssiListener)
              .removeStateListener(bleListener)
              .removeDisconnectListener(connectListener);
      MyNotificationListenerService.stopListening(instance);
      // One unregisterReceiver call removes both registrations made in onCreate.
      unregisterReceiver(stateReceiver);
      unregisterPhoneStateListener();
      releaseKeepAlive();
      releaseWakeLock();
      scanTasks.clear();
      connectAddresses.clear();
      connectingSince.clear();
      scanStartTimes.clear();
      deviceStatuses.clear();
      pendingRemoteAlerts.clear();
      devCodes.clear();
      connectedDevices.clear();
      instance = null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      KeepLiveManager.b().e(this, this.getResources().getString(R.string.app_name),
              this.getString(R.string.str_click_into_app_txt),
              new Intent(this, MainActivity.class),
              R.drawable.ic_notification_icon);
      handler.postDelayed(this::pingKeepAlive, 600_000L);
      return START_STICKY;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   /**
    * Shows a call or device notice at most once until dismissAlert resets windowShown. Types 1 and
    * 6 play the device's alarm file, falling back to Dione.ogg, and/or vibrate, following the bell
    * and vibrate settings; types 2, 3 and 5 only choose a message. It then broadcasts a window
    * message and a call.phone intent and adds a notice with key 3. For every type except 1, the
    * alarm stops after 15 s.
    */
   public final void showAlertNotice(int type, String address) {
      Device device = deviceDao.getDevice(address);
      if (device == null) {
         return;
      }
      if (windowShown) {
         return;
      }

      String name = device.getDevName();
      // The device model is what goes into the "type" extras below.
      int value = device.getDevModel();

      String message;
      String path = "Dione.ogg";
      switch (type) {
         case 1:
         case 6: {
            message = getString(R.string.phone_calling_typea);
            if (device.getAlarmPath() != null && !device.getAlarmPath().isEmpty()) {
               path = device.getAlarmPath();
            }
            if (path == null || path.isEmpty()) {
               path = "Dione.ogg";
            }
            // When neither bell nor vibrate is allowed, the notice is silent.
            if (device.isAllowBell() && device.isAllowVibrate()) {
               playAlarmSound(path);
               startVibrate();
            } else if (device.isAllowVibrate() && !device.isAllowBell()) {
               startVibrate();
            } else if (device.isAllowBell() && !device.isAllowVibrate()) {
               playAlarmSound(path);
            }
            break;
         }
         case 2: {
            message = getString(R.string.phone_calling_typeb);
            break;
         }
         case 3: {
            message = getString(R.string.phone_calling_typec);
            break;
         }
         case 5: {
            message = getString(R.string.str_device_low_battery_alarm);
            break;
         }
         default: {
            message = "";
            break;
         }
      }

      Intent intentTemp = new Intent(EvdenexIMApp.getInstance().getAppContext(), MsgReceiver.class);
      intentTemp.setAction("net.evdenex.im.msgservice.windowmsg");
      intentTemp.putExtra("title", name);
      intentTemp.putExtra("type", value);
      intentTemp.putExtra("messages", message);
      sendBroadcast(intentTemp);

      Intent intent = new Intent();
      intent.setAction("net.evdenex.im.msgservice.call.phone");
      intent.putExtra("title", name);
      intent.putExtra("type", value);
      intent.putExtra("messages", message);
      intent.putExtra("toastType", type);
      intent.putExtra("dev", device);
      sendBroadcast(intent);

      NoticeBean noticeBean = new NoticeBean();
      noticeBean.setKey(3L);
      noticeBean.setToastType(type);
      noticeBean.setType(value);
      noticeBean.setTitle(name);
      noticeBean.setMessage(message);
      noticeBean.setDevice(device);
      noticeBean.setAction("net.evdenex.im.msgservice.call.phone");
      EvdenexIMApp.getInstance().addNotice(noticeBean);
      windowShown = true;
      if (type != 1) {
         handler.sendEmptyMessageDelayed(MESSAGE_STOP_ALARM, 15000L);
      }
   }

   public void setAutoAddDevice(boolean autoAddDevice) {
      this.autoAddDevice = autoAddDevice;
   }

   /**
    * Does nothing while muted or while a sound is already playing. Otherwise it releases any old
    * player, stops the app's voice playback, pauses music and prepares the asset asynchronously;
    * onPlayerPrepared then starts it looping. A 24-hour countdown is started once as a last-resort
    * stop, and stopAlarm cancels and clears it.
    */
   public final void playAlarmSound(String path) {
      if (muted) {
         return;
      }
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
         return;
      }
      if (mediaPlayer != null) {
         mediaPlayer.release();
         mediaPlayer = null;
      }
      VoicePlayerManager.getInstance().setPlayEnabled(false);
      VoicePlayerManager.getInstance().setInterrupted(true);
      handler.post(new Runnable() {
         @Override
         public void run() {
            VoicePlayerManager.getInstance().stopPlay();
         }
      });
      // pendingFlag stays true while the alarm sound runs; stopAlarm resets it.
      EvdenexIMApp.getInstance().pendingFlag = true;
      mediaPlayer = new MediaPlayer();
      try {
         AssetFileDescriptor descriptor = getAssets().openFd(path);
         mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
         mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(1).build());
         mediaPlayer.setVolume(1.0F, 1.0F);
         mediaPlayer.prepareAsync();
         mediaPlayer.setOnPreparedListener(this::onPlayerPrepared);
         descriptor.close();
         pauseMusic();
      } catch (Exception e) {
         Logger3.error(e.toString());
      }
      if (alarmTimer == null) {
         alarmTimer = new CountDownTimer(86400000L, 1000L) {
            @Override
            public void onFinish() {
               stopAlarm();
            }

            @Override
            public void onTick(long millisUntilFinished) {
               Log.e("BluetoothService", "ontick...." + millisUntilFinished / 1000L + "s\u540e\u7ed3\u675f");
            }
         };
         alarmTimer.start();
      }
   }

   /**
    * Repeat index 0 replays the whole pattern until stopAlarm cancels the vibrator.
    */
   public final void startVibrate() {
      vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      long[] patt = {500, 1000, 500, 1000};
      vibrator.vibrate(patt, 0);
   }

   /**
    * Each step is null-checked, so repeated calls do nothing extra. The player and timer are
    * nulled so the next alarm builds fresh ones.
    */
   public void stopAlarm() {
      if (mediaPlayer != null) {
         mediaPlayer.stop();
         mediaPlayer.release();
         mediaPlayer = null;
      }
      if (vibrator != null) {
         vibrator.cancel();
      }
      if (alarmTimer != null) {
         alarmTimer.cancel();
         alarmTimer = null;
      }
      EvdenexIMApp.getInstance().pendingFlag = false;
   }

   /**
    * Passing 0 as the event mask stops callbacks. The field is nulled so
    * registerPhoneStateListener can attach a new listener later.
    */
   public final void unregisterPhoneStateListener() {
      try {
         if (phoneStateListener != null) {
            TelephonyManager mTelephonyManager = (
                   TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(phoneStateListener, 0);
            phoneStateListener = null;
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Disables the keyguard and takes a screen-waking lock. The lock is not reference-counted, so
    * the single release in releaseWakeLock undoes any number of acquires. The keyguard lock is
    * nulled there and rebuilt on the next call.
    */
   public final void wakeScreen() {
      if (keyguardLock == null) {
         KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
         keyguardLock = km.newKeyguardLock("unLock");
      }
      keyguardLock.disableKeyguard();
      if (wakeLock == null) {
         PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:bright");
         wakeLock.setReferenceCounted(false);
      }
      wakeLock.acquire();
   }

   /**
    * Acts only while a lost alert is running and the device's stored name matches alertDeviceName.
    * It posts a device-side stop: flag 6 off for protocol-two devices, or 0x29 with 0 when beep
    * alarm is allowed. It then stops local sound and vibration, closes the dialog, window and
    * notice 2, releases the wake lock and clears alerting.
    */
   public final void cancelAlert(Device device) {
      if (device == null) {
         return;
      }
      final Device dev = deviceDao.getDevice(device.getDevAddr());
      if (!alerting) {
         return;
      }
      final String name = dev.getDevName();
      if (alertDeviceName.equals(name)) {
         // The posted stop is skipped when anti-loss is off or when neither beep nor flash alarm
         // is allowed. Otherwise it tries at most 3 times and ends at the first success.
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (!dev.isAllowAntiLost() ||
                      (!dev.isAllowBeepAlarm() &&
                             !dev.isAllowFlashAlarm())) {
                  return;
               }
               BleController c = telphoneCore.getOrCreateBleController(dev.getDevAddr());
               if (c != null) {
                  boolean sucess = false;
                  int n = 0;
                  while (!sucess) {
                     if (c.isProtocol2Device()) {
                        sucess = c.setFeatureFlag((byte) 0x06, false);
                     } else {
                        if (dev.isAllowBeepAlarm()) {
                           sucess = c.sendRawCommand(0x29, (byte) 0x00);
                        } else {
                           return;
                        }
                     }
                     n++;
                     if (sucess || n >= 3) {
                        break;
                     }
                  }
               }
            }
         }, 1);
         stopAlarm();
         sendAction("net.evdenex.im.msgservice.lost.dialog.dismiss");
         EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
         EvdenexIMApp.getInstance().removeNotice(2L);
         releaseWakeLock();
         alerting = false;
      }
   }

   /**
    * Created once and not reference-counted. connectOrScan and onDisconnected acquire it;
    * onConnected schedules its release 1 s after a connect, and Bluetooth-off and onDestroy
    * release it directly.
    */
   public final void acquireKeepAlive() {
      if (keepAliveLock == null) {
         keepAliveLock = WakeLockHelper.create(this, "vf:NetWorkService");
         keepAliveLock.setReferenceCounted(false);
      }
      keepAliveLock.acquire();
   }

   /**
    * Raises a lost alert for a device. A snooze is honoured by comparing elapsed seconds with the
    * ignore duration in minutes: with a 10-minute snooze, 300 s returns early and 700 s clears the
    * snooze and continues. At exactly 600 s neither branch runs and the alert continues. Anti-loss
    * must be enabled and the device must still be in connectedDevices.
    */
   public final void triggerAlert(final Device mDev, final boolean connect) {
      mDev.toString();
      final long mIgnoreTime = mDev.getIgnoreDuration();
      final long startTime = mDev.getIgnoreTime();
      long time = (System.currentTimeMillis() - startTime) / 1000;
      final boolean mNotAlter = mDev.isIgnoreAlarm();
      if (mNotAlter) {
         if (time >= 0 && time < mIgnoreTime * 60) {
            return;
         } else if (time > mIgnoreTime * 60) {
            deviceDao.setIgnoreAlarm(0, 0L, 0L, mDev.getDevAddr());
         }
      }
      if (!mDev.isAllowAntiLost()) {
         return;
      }
      // On the disconnect path this holds because removal from connectedDevices is delayed 20 s
      // while the lost alarm fires after 5 s.
      if (connectedDevices.containsKey(mDev.getDevAddr())) {
         // From the disconnect path, a sound and spoken notice go out first. The rest of the alert
         // then runs only for sensitivity level 5 or higher.
         if (connect) {
               NetWorkerService sv = NetWorkerService.getActiveInstance();
               if (sv != null) {
                  sv.sendEventWithSound("bleDeviceDisconnected",
                         R.raw.dididi, getString(R.string.tts_bluetooth_device_disconnected));
               }
               if (mDev.getSensitivityLevel() < 5) {
                  return;
               }
         }

         // Starts the on-device alarm only if beep or flash is allowed and at least 3 s have
         // passed since the last successful one.
         if (mDev.isAllowAntiLost() && (mDev.isAllowBeepAlarm() || mDev.isAllowFlashAlarm()) &&
                (System.currentTimeMillis() - lastAlarmTime) >= 3000L) {
            AppExecutors.getInstance().io().execute(() -> startDeviceAlarm(mDev));
         }
         // While an alert is already showing, only alertDeviceName and, 200 ms later, the message
         // text are updated; no new notice is shown.
         if (alerting) {
            if (!alertDeviceName.equals(mDev.getDevName())) {
               alertDeviceName = mDev.getDevName();
            }
            if (!connectedDevices.containsKey(mDev.getDevAddr())) {
               return;
            }
            handler.postDelayed(() -> updateAlertMessage(mDev), 200L);
         } else {
            // First alert: the message and type (1 if still connected, 0 if not) follow the
            // connection state. It then sends both broadcasts, adds notice 2, wakes the screen,
            // plays sound or vibrates, and sends the device alarm again through sendDeviceAlarm.
            alertDeviceName = mDev.getDevName();
            if (!telphoneCore.isDeviceConnected(mDev.getDevAddr())) {
               alertMessage = getString(R.string.dialog_disconn_msg);
            } else {
               alertMessage = getString(R.string.dialog_lost_msg);
            }
            int type = telphoneCore.isDeviceConnected(mDev.getDevAddr()) ? 1 : 0;

            Intent intentTemp = new Intent(EvdenexIMApp.getInstance().getAppContext(), MsgReceiver.class);
            intentTemp.setAction("net.evdenex.im.msgservice.windowmsg");
            intentTemp.putExtra("title", alertDeviceName);
            intentTemp.putExtra("type", type);
            intentTemp.putExtra("messages", alertMessage);
            sendBroadcast(intentTemp);

            Intent deviceIntent = new Intent();
            deviceIntent.setAction("net.evdenex.im.msgservice.sign.notice");
            deviceIntent.putExtra("title", alertDeviceName);
            deviceIntent.putExtra("type", type);
            deviceIntent.putExtra("messages", alertMessage);
            deviceIntent.putExtra("dev", mDev);
            sendBroadcast(deviceIntent);

            NoticeBean noticeBean = new NoticeBean();
            noticeBean.setKey(2L);
            noticeBean.setType(type);
            noticeBean.setTitle(alertDeviceName);
            noticeBean.setMessage(alertMessage);
            noticeBean.setAction("net.evdenex.im.msgservice.sign.notice");
            noticeBean.setDevice(mDev);
            EvdenexIMApp.getInstance().addNotice(noticeBean);
            alerting = true;
            wakeScreen();

            // When muted, it vibrates regardless of the device's bell and vibrate settings.
            if (muted) {
               vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
               long[] patt = {500, 1000};
               vibrator.vibrate(patt, 1);
            } else {
               String path = mDev.getAlarmPath();
               if (TextUtils.isEmpty(path)) {
                  path = "Dione.ogg";
               }
               if (mDev.isAllowBell() && mDev.isAllowVibrate()) {
                  playAlarmSound(path);
                  startVibrate();
               } else if (mDev.isAllowVibrate() && !mDev.isAllowBell()) {
                  startVibrate();
               } else if (mDev.isAllowBell() && !mDev.isAllowVibrate()) {
                  playAlarmSound(path);
               }
            }
            if (mDev.isAllowAntiLost() && (mDev.isAllowBeepAlarm() || mDev.isAllowFlashAlarm())) {
               AppExecutors.getInstance().io().execute(() -> sendDeviceAlarm(mDev));
            }
         }
      }
   }

   public void dismissAlert() {
      // Also reopens the showAlertNotice gate by clearing windowShown.
      stopAlarm();
      windowShown = false;
   }

   /**
    * Queues a state upload after 10 s and returns whether any scan was started.
    */
   public boolean startAutoConnect() {
      handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_CONNECT_STATE, 10000L);
      return connectNeededDevices(false);
   }

   /**
    * Picks one saved, non-anti-loss device for each kind not already connected and scans for it,
    * returning true if any were picked. The first device of a kind in DAO order wins. When
    * diffSourceScan is true, a scan already running for that address is stopped first so that
    * scanDevice starts a new one.
    */
   public boolean connectNeededDevices(boolean diffSourceScan) {
      if (!telphoneCore.isBluetoothEnabled()) {
         return false;
      }
      ArrayList<Device> allDevices = deviceDao.getAllDevices();
      if (allDevices.isEmpty()) {
         return false;
      }
      boolean hasScan;

      List<Integer> connectedDeviceTypeList = new ArrayList<>();
      if (!connectedDevices.isEmpty()) {
         for (Device device : connectedDevices.values()) {
            int deviceType = DeviceHelper.getDeviceKind(device.getDevAddr());
            if (!connectedDeviceTypeList.contains(deviceType)) {
               connectedDeviceTypeList.add(deviceType);
            }
         }
      }

      HashMap<Integer, String> needConnectDevices = new HashMap<>();
      for (int i = 0; i < allDevices.size(); i++) {
         Device device = allDevices.get(i);
         if (!DeviceHelper.isAntiLossType(device.getDevAddr())) {
            int deviceType = DeviceHelper.getDeviceKind(device.getDevAddr());
            if (!connectedDeviceTypeList.contains(deviceType)
                   && !needConnectDevices.containsKey(deviceType)) {
               needConnectDevices.put(deviceType, device.getDevAddr());
            }
         }
      }

      if (!needConnectDevices.isEmpty()) {
         hasScan = true;
         if (diffSourceScan) {
            Iterator<String> needConnectDevs = needConnectDevices.values().iterator();
            while (needConnectDevs.hasNext()) {
               String address = needConnectDevs.next();
               ScanResultHandler scanTask = this.scanTasks.remove(address);
               if (scanTask != null) {
                  telphoneCore.stopScan(scanTask);
                  Logger3.info("BleManager", "cancel scan device: " + address);
               }
               scanDevice(address);
            }
         } else {
            Iterator<String> needConnectDevs = needConnectDevices.values().iterator();
            while (needConnectDevs.hasNext()) {
               String address = needConnectDevs.next();
               scanDevice(address);
            }
         }
      } else {
         hasScan = false;
      }
      return hasScan;
   }

   public void scanDevice(String address) {
      // Always takes the scan route; direct connects use connectOrScan(address, false).
      connectOrScan(address, true);
   }

   /**
    * Needs a login token, Bluetooth enabled, a non-empty address with a stored device, and a
    * device that is not anti-loss type; otherwise it returns quietly. It takes the keep-alive
    * lock, registers the address and replaces any other device of the same kind. It then either
    * starts a timed scan or connects directly, but in both cases only when no scan is running for
    * that address.
    */
   public synchronized void connectOrScan(String devAddress, boolean scan) {
      String token = EvdenexIMApp.getInstance().token;
      if (TextUtils.isEmpty(token)) {
         return;
      }
      BluetoothAdapter bluetoothAdapter = AppUtils.getBluetoothAdapter();
      boolean bluetoothEnabled = AppUtils.isBluetoothEnabled(bluetoothAdapter);
      if (!bluetoothEnabled) {
         return;
      }
      boolean ready = telphoneCore.isBluetoothEnabled();
      if (!ready) {
         return;
      }
      if (TextUtils.isEmpty(devAddress)) {
         return;
      }
      Device device = deviceDao.getDevice(devAddress);
      if (TextUtils.isEmpty(device.getDevAddr())) {
         return;
      }
      if (DeviceHelper.isAntiLossType(device.getDevAddr())) {
         return;
      }
      // Removing the pending release keeps the lock held through the attempt.
      handler.removeMessages(MESSAGE_RELEASE_KEEP_ALIVE);
      acquireKeepAlive();
      if (!connectAddresses.containsKey(devAddress)) {
         connectAddresses.put(devAddress, devAddress);
      }
      String remoteAddress = connectAddresses.get(devAddress);
      int deviceType = DeviceHelper.getDeviceKind(device.getDevAddr());
      // If kind K was mapped to A and the new address is B, A is marked not connected and
      // disconnected, then K maps to B. With the same address nothing is disconnected.
      replaceDeviceOfType(deviceType, remoteAddress);
      typeToAddress.put(deviceType, remoteAddress);

      if (scan) {
         if (!scanTasks.containsKey(remoteAddress)) {
            handler.removeMessages(MESSAGE_SCAN_TIMEOUT, remoteAddress);
            handler.removeMessages(MESSAGE_SCAN_DEVICE, remoteAddress);

            // Start times are kept if already present, so retries share one connect window.
            if (!connectingSince.containsKey(remoteAddress)) {
               connectingSince.put(remoteAddress, System.currentTimeMillis());
            }
            if (!scanStartTimes.containsKey(remoteAddress)) {
               scanStartTimes.put(remoteAddress, System.currentTimeMillis());
            }
            // The scan is given every saved address of the same kind, so any of them can satisfy
            // it.
            ScanResultHandler scanner = new ScanResultHandler(remoteAddress, getDeviceMacListByType(deviceType));
            scanTasks.put(remoteAddress, scanner);
            telphoneCore.startScan(scanner);
            Logger3.info("BleManager", "scan device: " + remoteAddress);
            Message scanMsg = handler.obtainMessage(MESSAGE_SCAN_TIMEOUT, remoteAddress);
            handler.sendMessageDelayed(scanMsg, scanTimeoutMillis);
            deviceStatuses.put(remoteAddress, BluetoothService.this.getString(R.string.scanning_for_device_availability));
            // This broadcast carries "scanning" in place of an address.
            sendDeviceBroadcast("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE", "scanning");
         }
      } else {
         if (!scanTasks.containsKey(remoteAddress)) {
            handler.removeMessages(MESSAGE_SCAN_DEVICE, remoteAddress);
            BleDevice bleDevice = new BleDevice();
            bleDevice.setName(device.getDevName());
            bleDevice.setAddress(device.getDevAddr());
            bleDevice.setType(device.getDevType());
            bleDevice.setModel(device.getDevModel());
            bleDevice.setCode(device.getDevCode());
            telphoneCore.connect(bleDevice);
            deviceStatuses.put(remoteAddress, BluetoothService.this.getString(R.string.dev_connecting));
            sendDeviceBroadcast("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE", remoteAddress);
         }
      }
   }

   /**
    * Handles only addresses present in connectAddresses. It cancels their scan timers and retries,
    * drops the status and timing entries, stops any scan and asks the core to disconnect. The
    * connectAddresses entry itself is kept.
    */
   public void disconnectDevice(String devAddress) {
      boolean ready = telphoneCore.isBluetoothEnabled();
      if (!ready) {
         return;
      }
      if (TextUtils.isEmpty(devAddress)) {
         return;
      }
      Device device = deviceDao.getDevice(devAddress);
      if (DeviceHelper.isAntiLossType(device.getDevAddr())) {
         return;
      }

      if (connectAddresses.containsKey(devAddress)) {
         String remoteAddress = connectAddresses.get(devAddress);
         handler.removeMessages(MESSAGE_SCAN_TIMEOUT, remoteAddress);
         handler.removeMessages(MESSAGE_SCAN_DEVICE, remoteAddress);

         deviceStatuses.remove(remoteAddress);
         connectingSince.remove(remoteAddress);
         scanStartTimes.remove(remoteAddress);
         ScanResultHandler scanTask = scanTasks.remove(remoteAddress);
         if (scanTask != null) {
            telphoneCore.stopScan(scanTask);
         }
         telphoneCore.disconnect(remoteAddress);
      }
   }

   /**
    * Removes the mapping for the kind. connectOrScan then puts the new address back, so the map
    * always holds the latest address for each kind.
    */
   public void replaceDeviceOfType(int type, String address) {
      String oldAddress = typeToAddress.remove(Integer.valueOf(type));
      if (!Objects.equals(oldAddress, address)) {
         deviceStatuses.put(oldAddress, BluetoothService.this.getString(R.string.dev_no_conn));
         disconnectDevice(oldAddress);
      }
   }

   /**
    * Sensitivity 5 turns the check off. The threshold is (5 − level) × 0.1, raised to 0.1 when not
    * positive. At level 2 the threshold is 0.3: a stored signal of −80 gives quality 0.2 and
    * raises an alert, while −60 gives 0.6 and cancels a running one. Alerts require the device to
    * be in connectedDevices.
    */
   public final void checkSignalStrength(String address, int rssi) {
      final Device dev = deviceDao.getDevice(address);
      if (dev == null) {
         return;
      }
      if (dev.getSensitivityLevel() == 5) {
         return;
      }
      Device connectedDevice = connectedDevices.get(address);
      float convertedRssi = signalToQuality(connectedDevice != null ? connectedDevice.getNewSignal() : 0);

      float tThreshold = (float) ((5 - dev.getSensitivityLevel()) * 0.1);
      if (tThreshold <= 0) {
         tThreshold = 0.1f;
      }

      if (convertedRssi <= tThreshold) {
         if (!connectedDevices.containsKey(address)) {
            return;
         }
         triggerAlert(dev, false);
         String.format("\u8bbe\u5907 %s \u4fe1\u53f7\u8d28\u91cf %02f ,\u654f\u611f\u5ea6 = %d (%02f) \u5f00\u59cb\u62a5\u8b66",
                address, convertedRssi, dev.getSensitivityLevel(), tThreshold);
      } else if (convertedRssi > tThreshold && alerting) {
         cancelAlert(dev);
         String.format("\u8bbe\u5907 %s \u4fe1\u53f7\u8d28\u91cf %02f ,\u654f\u611f\u5ea6 = %d (%02f) \u53d6\u6d88\u62a5\u8b66",
                address, convertedRssi, dev.getSensitivityLevel(), tThreshold);
      }
   }

   /**
    * Chooses the sync by protocol. Protocol four, three and two syncs run on the io executor
    * because they sleep between retries, and protocol three also fetches weather to send. Other
    * devices get a 3 s sync timeout and a batch of commands; optional commands are left null when
    * the device does not support them.
    */
   public final void initDevice(String devAddress) {
      String address = connectAddresses.get(devAddress);
      if (TextUtils.isEmpty(address)) {
         return;
      }
      BleController bleController = telphoneCore.getOrCreateBleController(address);
      if (bleController.isProtocolFour()) {
         AppExecutors.getInstance().io().execute(() -> syncProtocolFourDevice(bleController));
         return;
      } else if (bleController.isProtocol3Device()) {
         AppExecutors.getInstance().io().execute(() -> syncProtocolThreeDevice(bleController));
         LocationHelper.searchWeather(instance, list -> sendWeather(bleController, list));
         return;
      } else if (bleController.isProtocol2Device()) {
         AppExecutors.getInstance().io().execute(() -> syncProtocolTwoDevice(bleController));
         return;
      } else {
         Message message = handler.obtainMessage(MESSAGE_SYNC_TIMEOUT, address);
         handler.sendMessageDelayed(message, 3000L);
         CommandRequest radarCommand = null;
         // The radar ability is cleared after use, so radar-capable Wi-Fi devices receive 0x64
         // only once per controller.
         if (bleController.bleAbility.isRadar() && bleController.isWifiDevice()) {
            radarCommand = new CommandRequest(0x64, null);
            bleController.bleAbility.setRadar(false);
         }
         CommandRequest timeCommand = new CommandRequest(0x19, bleController.buildTimeBytes());
         CommandRequest standbyCommand = null;
         if (bleController.bleAbility.isStandbytimeout()) {
            standbyCommand = new CommandRequest(0x3B, null);
         }
         CommandRequest inEarCommand = null;
         if (DeviceHelper.supportsInEar(address)) {
            inEarCommand = new CommandRequest(0x4A, null);
         }
         CommandRequest bootSoundCommand = null;
         if (bleController.bleAbility.isBoottone()) {
            bootSoundCommand = new CommandRequest(0x4C, null);
         }
         bleController.sendCommandsAsync(timeCommand, new CommandRequest(0x5A, new byte[]{1, 1}),
                new CommandRequest(0x12, new byte[]{0x00}),
                new CommandRequest(0x06, new byte[]{1}),
                new CommandRequest(0x30, null),
                new CommandRequest(0x21, null),
                new CommandRequest(0x26, null),
                radarCommand,
                standbyCommand,
                inEarCommand,
                bootSoundCommand
         );

      }
   }

   /**
    * Returns the first connectable device that does not support the speaker. If there is none, it
    * returns the first connectable device in connection order, or null. For [speaker A, plain B]
    * the result is B; for [speaker A] it is A.
    */
   public Device getPrimaryDevice() {
      Device device = null;
      for (Device connectedDevice : connectedDevices.values()) {
         if (DeviceHelper.isConnectable(connectedDevice.getDevAddr())) {
            if (!DeviceHelper.supportsSpeaker(connectedDevice.getDevAddr())) {
               device = connectedDevice;
               break;
            }
            if (device == null) {
               device = connectedDevice;
            }
         }
      }
      return device;
   }

   /**
    * Returns the saved addresses whose kind equals type, in DAO order; it returns an empty list
    * when none match.
    */
   public final List getDeviceMacListByType(int type) {
      List<String> deviceCodes = new ArrayList<>();
      ArrayList<Device> allDevices = deviceDao.getAllDevices();
      for (int i = 0; i < allDevices.size(); i++) {
         Device device = allDevices.get(i);
         if (type == DeviceHelper.getDeviceKind(device.getDevAddr())) {
            deviceCodes.add(device.getDevAddr());
         }
      }
      return deviceCodes;
   }

   /**
    * A connection reported by the core takes priority; otherwise the stored status is used,
    * defaulting to the not-connected text.
    */
   public String getDeviceStatus(String devAddress) {
      String stateDesc;
      if (telphoneCore.isDeviceConnected(devAddress)) {
         stateDesc = getString(R.string.dev_connected);
      } else {
         stateDesc = deviceStatuses.get(devAddress);
         if (stateDesc == null) {
            stateDesc = getString(R.string.dev_no_conn);
         }
      }
      return stateDesc;
   }

   /** Maps a signal strength clamped to [-90, -40] onto 0..1. */
   public final float signalToQuality(int newSignal) {
      // Example: −65 stays as is, becomes 25 after adding 90, and gives 0.5. −30 clamps to −40 and
      // gives 1.0, and −100 clamps to −90 and gives 0.
      int intSignal = newSignal;
      if (intSignal > -40) intSignal = -40;
      if (intSignal < -90) intSignal = -90;
      intSignal += 90;
      return intSignal / 50.0f;
   }

   public boolean hasConnectedDevices() {
      return !connectedDevices.isEmpty();
   }

   /**
    * True only if a connected device of the same kind has the exact connected status text that
    * onConnected stores.
    */
   public boolean isDeviceTypeConnected(String address) {
      int deviceType = DeviceHelper.getDeviceKind(address);
      for (Device device : connectedDevices.values()) {
         if (deviceType == DeviceHelper.getDeviceKind(device.getDevAddr())) {
            String statusDesc = deviceStatuses.get(device.getDevAddr());
            String connectedStatus = getString(R.string.dev_connected);
            if (Objects.equals(statusDesc, connectedStatus)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * True if any connected device is connectable according to DeviceHelper.
    */
   public boolean hasConnectableDevice() {
      for (Device connectedDevice : connectedDevices.values()) {
         if (DeviceHelper.isConnectable(connectedDevice.getDevAddr())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Makes at most 3 attempts with no delay: flag 6 on for protocol-two devices, 0x29 with 1
    * otherwise. Devices of other protocols without beep alarm get nothing. Only a success updates
    * lastAlarmTime, which throttles triggerAlert.
    */
   public final void startDeviceAlarm(Device dev) {
      BleController c = telphoneCore.getOrCreateBleController(dev.getDevAddr());
      boolean sucess = false;
      int n = 0;
      while (!sucess) {
         if (c.isProtocol2Device()) {
            sucess = c.setFeatureFlag((byte) 0x06, true);
         } else {
            if (dev.isAllowBeepAlarm()) {
               sucess = c.sendRawCommand(0x29, (byte) 0x01);
            } else {
               break;
            }
         }
         n++;
         if (sucess || n >= 3) {
            break;
         }
      }

      if (sucess) {
         lastAlarmTime = System.currentTimeMillis();
      }
   }

   /**
    * Only the alertMessage field changes; no broadcast or notice is refreshed.
    */
   public final void updateAlertMessage(final Device mDev) {
      if (!telphoneCore.isDeviceConnected(mDev.getDevAddr())) {
         alertMessage = getString(R.string.dialog_disconn_msg);
      } else {
         alertMessage = getString(R.string.dialog_lost_msg);
      }
   }

   /**
    * Same attempts as startDeviceAlarm, but lastAlarmTime is not updated.
    */
   public final void sendDeviceAlarm(final Device dev) {
      BleController c = telphoneCore.getOrCreateBleController(dev.getDevAddr());
      boolean sucess = false;
      int n = 0;
      while (!sucess) {
         if (c.isProtocol2Device()) {
            sucess = c.setFeatureFlag((byte) 0x06, true);
         } else {
            if (dev.isAllowBeepAlarm()) {
               sucess = c.sendRawCommand(0x29, (byte) 0x01);
            } else {
               break;
            }
         }
         n++;
         if (sucess || n >= 3) {
            break;
         }
      }
   }

   /**
    * Blocking sync of four steps: the timestamp with the user id, device state, the user list and
    * then requestInfoB. Each step gets up to 4 attempts with 50 ms sleeps, and the sync moves on
    * to the next step even after a failed one. A fully failing step costs about 200 ms.
    */
   public static void syncProtocolFourDevice(BleController bleController) {
      long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
      boolean sucess = false;
      int n = 0;
      while (!sucess) {
         sucess = bleController.sendTimestamp(1, uid);
         n++;
         if (sucess || n > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      n = 0;
      while (!sucess) {
         sucess = bleController.requestDeviceState();
         n++;
         if (sucess || n > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      n = 0;
      while (!sucess) {
         sucess = bleController.requestUserList();
         n++;
         if (sucess || n > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      n = 0;
      while (!sucess) {
         sucess = bleController.requestInfoB();
         n++;
         if (sucess || n > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
   }

   /**
    * Sends the time, then the language id (1 for en, 3 for zh-Hant, 0 otherwise), then a version
    * query, each with up to 4 attempts. It finishes by starting the settings sync.
    */
   public static void syncProtocolThreeDevice(BleController c) {
      boolean sucess = false;
      int i = 0;
      while (!sucess) {
         sucess = c.sendBytes(Lorretra.getMrdSend().setTime().getDatas());
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      i = 0;
      int lanId = 0;
      String languageCode = AppUtils.getLanguage();
      if ("en".equals(languageCode)) {
         lanId = 1;
      } else if ("zh-Hant".equals(languageCode)) {
         lanId = 3;
      }
      while (!sucess) {
         sucess = c.sendBytes(Lorretra.getMrdSend().setlanguage(lanId).getDatas());
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      i = 0;
      while (!sucess) {
         sucess = c.sendBytes(Lorretra.getMrdSend().getSystem(SystemEnum.version).getDatas());
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      c.syncSettingsAsync();
   }

   /**
    * An empty list sends nothing; otherwise the weather is sent with up to 4 attempts 50 ms apart.
    */
   public static void sendWeather(BleController c, ArrayList weathers) {
      if (weathers.isEmpty()) {
         return;
      }
      boolean sucess = false;
      int i = 0;
      while (!sucess) {
         sucess = c.sendBytes(Lorretra.getMrdSend().setWeather(weathers).getDatas());
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
   }

   /**
    * Syncs the time, sets brightness mode 30 and requests battery and version, each with up to 4
    * attempts. It then starts DeviceHelper's device sync with the current SOS-session state read
    * through the static instance.
    */
   public static void syncProtocolTwoDevice(BleController c) {
      boolean sucess = false;
      int i = 0;
      while (!sucess) {
         sucess = c.syncTime();
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      i = 0;
      while (!sucess) {
         sucess = c.setBrightnessMode(30);
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      sucess = false;
      i = 0;
      while (!sucess) {
         sucess = c.requestBattery();
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }

      SystemClock.sleep(50);
      sucess = false;
      i = 0;
      while (!sucess) {
         sucess = c.requestVersion();
         i++;
         if (sucess || i > 3) {
            break;
         }
         SystemClock.sleep(50);
      }
      SystemClock.sleep(50);
      DeviceHelper.syncDevicesAsync(CommonUtils.hasSosSession(instance));
   }

   public final void pingKeepAlive() {
      AppUtils.pingKeepAlive(this);
   }

   /**
    * Works on the mediaPlayer field, not the argument, and loops the sound until stopAlarm
    * releases the player.
    */
   public final void onPlayerPrepared(MediaPlayer player) {
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
   }

   /**
    * System events for the exported registration in onCreate.
    */
   public final IntentFilter createIntentFilter() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
      filter.addAction(Intent.ACTION_POWER_CONNECTED);
      filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
      filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
      return filter;
   }

   /**
    * App-only alarm-dismiss actions for the non-exported registration.
    */
   private IntentFilter createAlarmIntentFilter() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("net.evdenex.im.msgservice.call.phone.stop");
      filter.addAction("net.evdenex.im.msgservice.sign.notice.stop");
      return filter;
   }

   /**
    * Broadcasts a pause command to music players before the alarm plays; resumeMusic sends the
    * matching play command after a dismiss.
    */
   public final void pauseMusic() {
      try {
         Intent intent = new Intent();
         intent.setAction("com.android.music.musicservicecommand.pause");
         intent.putExtra("command", "pause");
         sendBroadcast(intent);
      } catch (Exception e) {
         Logger3.error(e.toString());
      }
   }

   public final void resumeMusic() {
      try {
         Intent intent = new Intent();
         intent.setAction("com.android.music.musicservicecommand");
         intent.putExtra("command", "play");
         sendBroadcast(intent);
      } catch (Exception e) {
         Logger3.error(e.toString());
      }
   }

   /**
    * Registers the call-state listener once. On API 30 and later it requires READ_PHONE_STATE;
    * without it no listener is attached and muted never changes.
    */
   public void registerPhoneStateListener() {
      if (phoneStateListener == null) {
         TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (AppUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
               phoneStateListener = new PhoneStateHandler();
               tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
         } else {
            phoneStateListener = new PhoneStateHandler();
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
         }
      }
   }

   /**
    * The lock is not reference-counted, so one release ends any number of acquires; the object is
    * kept for reuse.
    */
   public final void releaseKeepAlive() {
      if (keepAliveLock != null) {
         keepAliveLock.release();
      }
   }

   /**
    * Releases the screen lock and re-enables the keyguard that wakeScreen disabled.
    */
   public final void releaseWakeLock() {
      if (wakeLock != null) {
         wakeLock.release();
      }
      if (keyguardLock != null) {
         keyguardLock.reenableKeyguard();
         keyguardLock = null;
      }
   }

   public final void sendAction(String action) {
      Intent intent = new Intent(action);
      sendBroadcast(intent);
   }

   /**
    * Receivers read the address from the devAddress extra.
    */
   public final void sendDeviceBroadcast(String action, String addr) {
      Intent intent = new Intent(action);
      intent.putExtra("devAddress", addr);
      sendBroadcast(intent);
   }

   /**
    * Scan callback for one target address. It is filtered by the saved addresses of the same kind
    * and hands a strong enough result to a direct connect.
    */
   public class ScanResultHandler implements ScanCallback {

      public final String address;
      public final List addresses;

      public ScanResultHandler(String address, List addresses) {
         this.address = address;
         this.addresses = addresses;
      }

      /**
       * Converts RSSI to a percentage on the same −90 to −40 scale as signalToQuality. −85 gives
       * 10 and is rejected; −80 gives 20, the lowest value accepted.
       */
      public final int rssiToPercent(int rssi) {
         if (rssi > -40) rssi = -40;
         if (rssi < -90) rssi = -90;
         rssi += 90;
         return (int) ((rssi / 50.f) * 100);
      }

      @Override
      public List getAddresses() {
         return addresses;
      }

      @Override
      public void onScanResult(BleDevice device) {
         int percent = rssiToPercent(device.getRssi());
         if (percent < 20) {
            Logger3.info("BleManager", "scan device: " + device.getAddress() + ", rssi: " + percent + "<20, can`t connect");
            return;
         }
         // Cancels the timeout and stops this scan before connecting, so the timeout cannot count
         // a failure afterwards.
         handler.removeMessages(MESSAGE_SCAN_TIMEOUT, address);
         ScanResultHandler task = scanTasks.remove(address);
         if (task != null) {
            telphoneCore.stopScan(task);
         }
         // Connects to the found device's address, which can be any saved address of the same kind
         // rather than the one the scan targeted.
         connectOrScan(device.getAddress(), false);
      }
   }

   /**
    * Mutes alarms while a call rings or is active and sends the call state to the device as a push
    * notification.
    */
   public class PhoneStateHandler extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String phoneNumber) {
         super.onCallStateChanged(state, phoneNumber);
         switch (state) {
            // Idle unmutes. Ringing and off-hook mute, stop any running alarm and push the state;
            // ringing sends the contact name, or the number when no contact is found.
            case TelephonyManager.CALL_STATE_IDLE:
               muted = false;
               DeviceHelper.pushNotificationAsync(AppPushEnum.HangUpPhone, "", "");
               break;
            case TelephonyManager.CALL_STATE_RINGING:
               muted = true;
               stopAlarm();
               String phoneName = ContactUtils.lookupContactName(instance, phoneNumber);
               if (TextUtils.isEmpty(phoneName)) {
                  phoneName = phoneNumber;
               }
               DeviceHelper.pushNotificationAsync(AppPushEnum.callPhone, phoneName, "");
               break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
               muted = true;
               stopAlarm();
               DeviceHelper.pushNotificationAsync(AppPushEnum.AnswerPhone, "", "");
               break;
            default:
               break;
         }
      }
   }
}
