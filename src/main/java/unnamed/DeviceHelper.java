/*
 * Answers capability and routing questions about Bluetooth devices identified by MAC address, and
 * pushes settings and notifications to every connected device. Nearly every lookup has two
 * sources: when the device info carries a non-empty code, the ability record from BleManager
 * decides; otherwise hard-coded device type and model numbers decide. The sending methods loop
 * over BleManager's connected controllers, retry failed writes with 50 ms sleeps, and have Async
 * variants that run them on the background executor so callers are not blocked. The one piece of
 * shared state is the static info id counter, which nextInfoId advances for each pushed
 * notification.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.send.AppPush;
import com.lorretra.sdk_mrd2019.bean.send.AppPushEnum;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.SecretaryBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.bracelet.ui.BraceletMainActivity;
import com.solrerel.voice.module.power.activity.MainActivity2;
import com.solrerel.voice.module.power.activity.UDiskMainActivity;
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity;
import com.solrerel.voice.util.AppUtils;

import java.util.List;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;

/**
 * Declared abstract and holds only static members, so callers use it without an instance.
 */
public abstract class DeviceHelper {

    /**
     * Counter behind nextInfoId; it starts at 0, so the first id handed out is 1. It is public, so
     * other code can also read or overwrite it.
     */
    public static int infoIdSeq;

    /**
     * Follows the two MainActivity2 branches of openDeviceActivity without their extra checks.
     * With a code, true only for protocol 2, and isInfopage is not consulted. Without one, true
     * for device type -1001 whatever the model, including the remote models that
     * openDeviceActivity skips.
     */
    public static boolean needsMainActivity(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        // An empty code means no ability record applies, so the stored device type decides
        // instead.
        if (TextUtils.isEmpty(controller.deviceInfo.getCode()))
            return controller.deviceInfo.getDeviceType() == -1001;
        return controller.bleAbility.getProtocol() == 2;
    }

    public static boolean isSecretaryEnabled() {
        // The secretary setting is stored per user as JSON; the empty default means nothing has
        // been saved yet, which counts as disabled.
        String json = PreferenceProvider.getInstance(EvdenexIMApp.getInstance().getAppContext()).withUser(EvdenexIMApp.getInstance().uid).getString("keySecretaryFunctionInfo", "");
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        SecretaryBean secretaryBean = JsonUtil.fromJson(json, SecretaryBean.class);
        // A null bean is treated the same as missing JSON: the feature reads as disabled.
        if (secretaryBean == null) {
            return false;
        }
        return secretaryBean.getSecretary();
    }

    /**
     * Chooses which device screen to launch, or launches nothing. With a code, a screen opens only
     * when the ability has isInfopage, and only protocols 1 to 4 map to a screen. Without a code:
     * type -1001 opens MainActivity2 unless the model is a remote type (1007 or 1003); type -4001
     * opens the bracelet screen; any other type opens the soundbox screen unless the model is a
     * bracelet type. Example: type -1001 with model 1003 opens nothing. connectErroredBefore
     * reaches only the soundbox screen and MainActivity2.
     */
    public static void openDeviceActivity(Activity activity, String mac, boolean connectErroredBefore) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            if (controller.bleAbility.isInfopage()) {
                switch (controller.bleAbility.getProtocol()) {
                    case 1:
                        SoundboxMainActivity.launch(activity, mac, connectErroredBefore);
                        break;
                    case 2:
                        MainActivity2.launchActivity(activity, mac, connectErroredBefore);
                        break;
                    case 3:
                        BraceletMainActivity.launch(activity, mac);
                        break;
                    case 4:
                        UDiskMainActivity.openForDevice(activity, mac);
                        break;
                }
            }
        } else {
            int devType = controller.deviceInfo.getDeviceType();
            int devModel = controller.deviceInfo.getModel();
            switch (devType) {
                case -1001:
                case -4001:
                    // The shared case label is split again here, so each of the two types gets its
                    // own screen.
                    if (devType == -1001) {
                        if (!isRemoteType(devModel)) {
                            MainActivity2.launchActivity(activity, mac, connectErroredBefore);
                        }
                    } else if (devType == -4001) {
                        BraceletMainActivity.launch(activity, mac);
                    }
                    break;
                default:
                    if (!isBraceletType(devModel)) {
                        SoundboxMainActivity.launch(activity, mac, connectErroredBefore);
                    }
                    break;
            }
        }
    }

    /**
     * Blocking: for each connected protocol-2 device it writes feature flag 12 as true. A device
     * that keeps refusing costs up to 150 ms of sleep before the loop moves on. Use
     * wakeDevicesAsync from the UI thread.
     */
    public static void wakeDevices() {
        List<BleController> threadsWithKeep = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getConnectedDevices();
        for (BleController controller : threadsWithKeep) {
            if (controller.isProtocol2Device()) {
                int trying = 0;
                // retry up to three more times
                while (!controller.setFeatureFlag((byte) 12, true)) {
                    // The post-increment compares the old value, so sleeps happen for trying 0, 1
                    // and 2, and the fourth failure breaks out.
                    if (trying++ < 3)
                        SystemClock.sleep(50);
                    else break;
                }
            }
        }
    }

    /**
     * Blocking: writes feature flag 11 with the streaming value to protocol-2 devices. Separately,
     * it sets brightness on devices whose code is "84E8". The two checks are independent, so one
     * device can receive both writes.
     */
    public static void syncDevices(boolean streaming) {
        List<BleController> devices = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getConnectedDevices();
        for (BleController controller : devices) {
            if (controller.isProtocol2Device()) {
                int trying = 0;
                // Same retry rule as in wakeDevices: at most four setFeatureFlag calls and three
                // 50 ms sleeps per device, after which the device is left as it is.
                while (!controller.setFeatureFlag((byte) 11, streaming)) {
                    if (trying++ < 3)
                        SystemClock.sleep(50);
                    else break;
                }
            }

            // Matches on the device info code rather than the ability record, so a device without
            // a code never gets the brightness write.
            if ("84E8".equals(controller.deviceInfo.getCode())) {
                int trying = 0;
                // Example: streaming true sends brightness 30, and false sends 5.
                int brightness = streaming ? 30 : 5;
                while (!controller.setBrightnessMode(brightness)) {
                    if (trying++ < 3)
                        SystemClock.sleep(50);
                    else break;
                }
            }
        }
    }

    /**
     * Blocking: sends one app notification to every connected protocol-3 device. Call and SMS
     * pushes honour per-device reminder switches, keyed by device address, that default to on.
     * Every other enum value is pushed without a check. The Lorretra SDK encodes each notification
     * into byte chunks, which are written with a 50 ms gap between them.
     */
    public static void pushAppNotification(AppPushEnum pushEnum, String pushName, String msg) {
        Context data = EvdenexIMApp.getInstance().getAppContext();
        List<BleController> controllers = BleManager.getInstance(data).getConnectedDevices();
        for (BleController controller : controllers) {
            if (controller.isProtocol3Device()) {
                switch (pushEnum) {
                    case callPhone:
                        if (!PreferenceProvider.getInstance(data).section(controller.deviceAddress).getBoolean("callReminderEnable", true)) {
                            // continue here targets the enclosing for loop, not the switch, so
                            // this device is skipped while the others are still served.
                            continue;
                        }
                        break;
                    case SMS:
                        if (!PreferenceProvider.getInstance(data).section(controller.deviceAddress).getBoolean("smsReminderEnable", true)) {
                            continue;
                        }
                        break;
                }
                AppPush appPush = new AppPush();
                appPush.setPushEnum(pushEnum);
                // The id is drawn inside the loop, so the same notification carries a different id
                // on each device it is sent to.
                appPush.setInfoId(nextInfoId());
                appPush.setPushName(pushName);
                appPush.setContent(msg);
                // A fresh AppPush and its encoding are built per device, because the info id
                // differs from one device to the next.
                List<byte[]> binary = Lorretra.getMrdSend().appPush(appPush).getDataList();
                for (byte[] b : binary) {
                    // The result of sendBytes is not checked; a failed chunk is not retried.
                    controller.sendBytes(b);
                    SystemClock.sleep(50);
                }
            }
        }
    }

    /**
     * Models 1004 to 1007. supportsOneKeyOff uses this to exclude them for type -1001 devices.
     */
    public static boolean isStandardModel(int deviceModel) {
        return deviceModel == 1005 || deviceModel == 1004 || deviceModel == 1007 || deviceModel == 1006;
    }

    public static boolean isLegacyModel(String brand) {
        // equals is called on the literals, so a null brand returns false rather than throwing.
        return "8190".equals(brand) || "8165".equals(brand);
    }

    public static void wakeDevicesAsync() {
        // Moves the sleeps of wakeDevices off the calling thread.
        AppExecutors.getInstance().background().execute(DeviceHelper::wakeDevices);
    }

    public static void syncDevicesAsync(boolean streaming) {
        AppExecutors.getInstance().background().execute(() -> DeviceHelper.syncDevices(streaming));
    }

    /**
     * Permissions are checked on the calling thread before any work is queued. Missing call or SMS
     * permission drops that kind of notification silently, while other enum values are always
     * queued.
     */
    public static void pushNotificationAsync(AppPushEnum pushEnum, String pushName, String msg) {
        switch (pushEnum) {
            case callPhone:
                if (!AppUtils.isGranted(AppUtils.callPermissions())) {
                    return;
                }
                break;
            case SMS:
                if (!AppUtils.isGranted(AppUtils.smsPermissions())) {
                    return;
                }
                break;
        }

        AppExecutors.getInstance().background().execute(() -> pushAppNotification(pushEnum, pushName, msg));
    }

    /**
     * Does nothing when the device has no code, so the ImageView keeps whatever it already showed.
     * The same default drawable is passed for both drawable arguments.
     */
    public static void loadDeviceImage(ImageView iv, String mac) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        BleController controller = BleManager.getInstance(ctx).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            GlideImageLoader.loadImageWithPlaceholder(ctx, controller.bleAbility.getProductimg(), R.drawable.ble_device_default, R.drawable.ble_device_default, iv);
        }
    }

    /**
     * Reads the stored Device record from the database rather than the live controller, and looks
     * the ability up by the stored device code.
     */
    public static void loadDeviceThumbnail(ImageView iv, String mac) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        Device device = new DataBaseDao(ctx).getDevice(mac);
        if (!TextUtils.isEmpty(device.getDevCode())) {
            BleDeviceAbility ability = BleManager.getInstance(ctx).getDeviceAbility(device.getDevCode());
            GlideImageLoader.loadImageWithPlaceholder(ctx, ability.getThumbnails(), R.drawable.list_charger, R.drawable.list_charger, iv);
        }
    }

    /**
     * Bracelet models 2010, 3009 and 3010. openDeviceActivity uses this to skip the soundbox
     * screen.
     */
    public static boolean isBraceletType(int devModel) {
        return devModel == 2010 || devModel == 3009 || devModel == 3010;
    }

    /**
     * Remote models 1007 and 1003. openDeviceActivity uses this to skip MainActivity2 for type
     * -1001.
     */
    public static boolean isRemoteType(int devModel) {
        return devModel == 1007 || devModel == 1003;
    }

    public static boolean isAdvancedDevice(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            // Example: a protocol-1 device whose identifier is "83A0" still counts as advanced.
            return controller.bleAbility.getProtocol() > 1
                    || "83A0".equals(controller.bleAbility.getIdentifier());
        }
        int devType = controller.deviceInfo.getDeviceType();
        int devModel = controller.deviceInfo.getModel();
        // Without a code, types -1001 and -4001 qualify for any model, and model 3010 qualifies
        // for any type.
        return devType == -1001 || devType == -4001
                || devModel == 3010;
    }

    public static boolean supportsAntiLoss(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return !controller.bleAbility.isAntiloss();
        }
        // isWifiCapable below receives the device info code, which is empty on this branch, so it
        // checks only its own model list.
        int devModel = controller.deviceInfo.getModel();
        return devModel == 1003
                || devModel == 2011
                || devModel == 2027
                || devModel == 3004
                || devModel == 3005
                || isWifiCapable(controller.deviceInfo.getCode(), devModel);
    }

    public static boolean supportsBuzzer(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return !controller.bleAbility.isBuzzer();
        }
        // Without a code, only models 1001, 1004, 1005 and 1006 qualify.
        int devModel = controller.deviceInfo.getModel();
        return devModel == 1001
                || devModel == 1005
                || devModel == 1004
                || devModel == 1006;
    }

    public static boolean supportsOneKeyOff(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return !controller.bleAbility.isOnekeyoff();
        }
        int devType = controller.deviceInfo.getDeviceType();
        int devModel = controller.deviceInfo.getModel();

        // Example for type -1001: model 1003 gives true, while model 1005 gives false because it
        // is a standard model.
        if (devType == -1001) {
            return !isStandardModel(devModel);
        } else {
            // The code passed here is empty, so isWifiCapable falls back to its model list.
            return isDualModeType(devModel)
                    || isWifiCapable(controller.deviceInfo.getCode(), devModel);
        }
    }

    public static boolean supportsSpeaker(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return !controller.bleAbility.isSpeaker();
        }
        // Without a code, the answer comes from this fixed model list alone.
        int devModel = controller.deviceInfo.getModel();
        return devModel == 1001
                || devModel == 1005
                || devModel == 1004
                || devModel == 1006
                || devModel == 1007
                || devModel == 2010
                || devModel == 3009;
    }

    /**
     * The phone plays a tip tone to confirm an SOS sent from a device that supportsSpeaker()
     * picks out: a device whose ability says it has no speaker to confirm the SOS itself.
     */
    public static boolean isSosTipDevice(String mac) {
        return supportsSpeaker(mac);
    }

    /**
     * Maps a stored device to a small kind number from 1 to 6. With a code, Wi-Fi wins and gives
     * 4; otherwise the ability type decides: types 1 to 4 give 2, 5 gives 3, 6 gives 5, 7 gives 6,
     * and anything else gives 1. Kind 6 is reachable only through the ability path.
     */
    public static int getDeviceKind(String mac) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        Device device = new DataBaseDao(ctx).getDevice(mac);
        if (!TextUtils.isEmpty(device.getDevCode())) {
            BleDeviceAbility ability = BleManager.getInstance(ctx).getDeviceAbility(device.getDevCode());
            if (ability.isWifi()) {
                return 4;
            } else {
                switch (ability.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        return 2;
                    case 5:
                        return 3;
                    case 6:
                        return 5;
                    case 7:
                        return 6;
                    default:
                        return 1;
                }
            }
        }

        int devType = device.getDevType();
        int devModel = device.getDevModel();

        // The Wi-Fi check runs before the type switch. Example: type -2001 with model 2009 returns
        // 4, not 2.
        if (isWifiCapable(device.getDevCode(), devModel)) {
            return 4;
        } else {
            switch (devType) {
                case -1001:
                    switch (devModel) {
                        case 1002:
                        case 1003:
                            return 2;
                        case 1007:
                            return 3;
                        default:
                            return 1;
                    }
                case -2001:
                case -3001:
                case -3501:
                    // Example: type -3001 with model 2010 returns 3, and with any other model it
                    // returns 2.
                    switch (devModel) {
                        case 2010:
                        case 3009:
                            return 3;
                        default:
                            return 2;
                    }
                case -4001:
                    return 5;
                default:
                    return 1;
            }
        }
    }

    // cycles through 1..63
    public static int nextInfoId() {
        infoIdSeq++;
        // Example: from 63 the increment gives 64, which resets to 1. pushAppNotification calls
        // this once per device and pushAppNotification runs on the background executor.
        if (infoIdSeq > 63) {
            infoIdSeq = 1;
        }
        return infoIdSeq;
    }

    /**
     * Takes a BleDevice directly rather than a MAC address. The ability's name wins when the
     * device has a code and that name is non-empty.
     */
    public static String getDeviceDisplayName(BleDevice deviceInfo) {
        Context context = EvdenexIMApp.getInstance().getAppContext();

        String brand = null;
        if (!TextUtils.isEmpty(deviceInfo.getCode())) {
            brand = BleManager.getInstance(context).getDeviceAbility(deviceInfo.getCode()).getName();
        }
        // An empty ability name falls through to the model table, just like a missing code.
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }

        int devModel = deviceInfo.getModel();
        String name;
        // Models 0 to 13, 1001, 1004 to 1006, and 2020 share one name; 100, 1002 and 1003 each
        // have their own; anything else gets the default name.
        switch (devModel) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 1001:
            case 1004:
            case 1005:
            case 1006:
            case 2020:
                name = context.getString(R.string.dev_name_1);
                break;
            case 100:
                name = context.getString(R.string.dev_name_2);
                break;
            case 1002:
                name = context.getString(R.string.dev_name_7);
                break;
            case 1003:
                name = context.getString(R.string.dev_name_8);
                break;
            default:
                name = context.getString(R.string.dev_default_name);
                break;
        }
        return name;
    }

    public static String getFirmwareVariant(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            // With a code, the model string comes from the ability's mpcaps, or an empty string
            // when mpcaps is null.
            return controller.bleAbility.getMpcaps() != null
                    ? controller.bleAbility.getMpcaps().getModel()
                    : "";
        } else {
            // On this branch an empty string means no variant; only models 1005 and 1004 map to
            // fixed names.
            int devModel = controller.deviceInfo.getModel();
            switch (devModel) {
                case 1005:
                    return "NM_VF_V112";
                case 1004:
                    return "NM_VF_V115";
                default:
                    return "";
            }
        }
    }

    public static boolean supportsBootTone(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return controller.bleAbility.isBoottone();
        } else {
            int devModel = controller.deviceInfo.getModel();
            // The fallback needs the controller's hasFlag76 and a model outside the Wi-Fi list;
            // the code passed is empty here.
            return controller.hasFlag76 && !isWifiCapable(controller.deviceInfo.getCode(), devModel);
        }
    }

    public static boolean supportsInEar(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return controller.bleAbility.isInear();
        } else {
            int devModel = controller.deviceInfo.getModel();
            // Without a code, only model 2006 qualifies.
            return devModel == 2006;
        }
    }

    public static boolean isStoryDevice(String mac) {
        // The ability record alone decides; unlike most checks here there is no model fallback.
        return BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getDeviceAbility(mac).isStory();
    }

    public static boolean isRadarDevice(String mac) {
        // Same lookup as isStoryDevice, with no model fallback.
        return BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getDeviceAbility(mac).isRadar();
    }

    public static boolean supportsStandbyTimeout(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return controller.bleAbility.isStandbytimeout();
        } else {
            int devModel = controller.deviceInfo.getModel();
            // A model value of Integer.MIN_VALUE also qualifies, alongside the listed model
            // numbers.
            return devModel == Integer.MIN_VALUE
                    || devModel == 2006
                    || devModel == 2012
                    || devModel == 2013
                    || devModel == 2003
                    || devModel == 2004
                    || devModel == 2005
                    || devModel == 2007
                    || devModel == 2001
                    || devModel == 2024
                    || devModel == 2022
                    || devModel == 2008
                    || devModel == 2002
                    || devModel == 2018
                    || devModel == 2019
                    || devModel == 3004
                    || devModel == 3002
                    || devModel == 3014
                    || devModel == 3015
                    || devModel == 3016
                    || devModel == 3006
                    || devModel == 3007;
        }
    }

    public static boolean supportsTf(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            return controller.bleAbility.isTf();
        } else {
            int devModel = controller.deviceInfo.getModel();
            // As in supportsStandbyTimeout, Integer.MIN_VALUE is accepted along with this fixed
            // model list.
            return devModel == Integer.MIN_VALUE
                    || devModel == 2013
                    || devModel == 2005
                    || devModel == 2007
                    || devModel == 2001
                    || devModel == 2024
                    || devModel == 2023
                    || devModel == 2028
                    || devModel == 2022
                    || devModel == 2008
                    || devModel == 2002
                    || devModel == 2009
                    || devModel == 2016
                    || devModel == 2018
                    || devModel == 2015
                    || devModel == 2014
                    || devModel == 2019
                    || devModel == 2029
                    || devModel == 2020
                    || devModel == 2017
                    || devModel == 2021
                    || devModel == 2025
                    || devModel == 3002
                    || devModel == 3014
                    || devModel == 3015
                    || devModel == 3016
                    || devModel == 3006
                    || devModel == 3007;
        }
    }

    /**
     * A non-empty code goes to the ability record. Otherwise only models 2009, 2014, 2015, 2016,
     * 2023, 3015 and 3016 count. Most callers reach this on their fallback branch with an empty
     * code, so they get the model list.
     */
    public static boolean isWifiCapable(String devCode, int devModel) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        if (!TextUtils.isEmpty(devCode)) {
            return BleManager.getInstance(ctx).getDeviceAbility(devCode).isWifi();
        } else {
            return devModel == 2023
                    || devModel == 2009
                    || devModel == 2016
                    || devModel == 2015
                    || devModel == 2014
                    || devModel == 3015
                    || devModel == 3016;
        }
    }

    public static boolean isDualModeType(int devModel) {
        // Models 2011 and 2027. supportsOneKeyOff uses this for devices that are not type -1001.
        return devModel == 2011
                || devModel == 2027;
    }

    /**
     * Takes a device code, not a MAC address, and returns true only for protocol 3.
     */
    public static boolean usesProtocolThree(String devCode) {
        BleDeviceAbility ability = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getDeviceAbility(devCode);
        return ability.getProtocol() == 3;
    }

    /**
     * Decided only by the stored device type -3501; the ability record is not consulted.
     */
    public static boolean isAntiLossType(String mac) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        Device device = new DataBaseDao(ctx).getDevice(mac);
        int devType = device.getDevType();
        return devType == -3501;
    }

    public static boolean isRemoteControllable(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getOrCreateBleController(mac);
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())) {
            // With a code, only ability type 2 counts.
            return controller.bleAbility.getType() == 2;
        }

        int devModel = controller.deviceInfo.getModel();
        return devModel == 2006
                || devModel == 2012
                || devModel == 2013
                || devModel == 2003
                || devModel == 2004
                || devModel == 2007
                || devModel == 2005
                || devModel == 3004
                || devModel == 3008
                || devModel == 3005
                || devModel == 3001
                || devModel == 3012
                || devModel == 3013
                || devModel == 3018
                || devModel == 3017
                || devModel == 3011;
    }

    /**
     * With a code, the ability needs a type above 0 or protocol 1, and any type other than 7.
     * Example: type 0 with protocol 1 gives true; type 7 gives false whatever the protocol; type 0
     * with protocol 2 gives false.
     */
    public static boolean isConnectable(String mac) {
        Context ctx = EvdenexIMApp.getInstance().getAppContext();
        Device device = new DataBaseDao(ctx).getDevice(mac);
        if (!TextUtils.isEmpty(device.getDevCode())) {
            BleDeviceAbility ability = BleManager.getInstance(ctx).getDeviceAbility(device.getDevCode());
            return (ability.getType() > 0 || ability.getProtocol() == 1) && ability.getType() != 7;
        }

        int devType = device.getDevType();
        int devModel = device.getDevModel();
        // Without a code, Wi-Fi models are always excluded first. Types -3501, -3001 and -2001
        // then qualify for any other model, and type -1001 only for models 1001 to 1007. Example:
        // type -2001 with model 2009 gives false; type -4001 gives false for any model.
        return !isWifiCapable(device.getDevCode(), devModel)
                && (devType == -3501
                || devType == -3001
                || devType == -2001
                || (devType == -1001 && (
                devModel == 1001
                        || devModel == 1002
                        || devModel == 1003
                        || devModel == 1004
                        || devModel == 1005
                        || devModel == 1006
                        || devModel == 1007)));
    }
}
