/*
 * Connects one bracelet, reached over Bluetooth, to the screen and to a per-device database. Each
 * device message is parsed from JSON and then either posted to LiveData as a live reading or saved
 * through a DAO, after which the stored list is queried again. The constructor registers a
 * callback and a connection listener with the shared BleManager, and init(mac) must then bind the
 * controller and the database before any store, helper or send is used. refreshData posts what is
 * already stored and starts a sync. onCleared releases the helper, unregisters both listeners and
 * closes the database.
 */
package com.solrerel.voice.module.bracelet.viewmodel;

import kotlin.LazyKt;

import kotlin.Lazy;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.read.BoModel;
import com.lorretra.sdk_mrd2019.bean.read.BpModel;
import com.lorretra.sdk_mrd2019.bean.read.GetSportTargetBean;
import com.lorretra.sdk_mrd2019.bean.read.HeartModel;
import com.lorretra.sdk_mrd2019.bean.read.SleepModel;
import com.lorretra.sdk_mrd2019.read.MrdReadEnum;
import com.solrerel.voice.entity.StepBean;
import com.solrerel.voice.entity.TempModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evdenex.app.telphone.bean.BraceletInfo;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.BleHelper;
import unnamed.BoDao;
import unnamed.BpDao;
import unnamed.BraceletDbManager;
import unnamed.HeartDao;
import unnamed.JsonUtil;
import unnamed.SleepDao;
import unnamed.StepDao;
import unnamed.TempDao;
import unnamed.TimeFormatUtils;

@StabilityInferred(parameters = 0)
public final class BraceletMainViewModel extends AndroidViewModel {
    /**
     * The Application passed to super, kept so the lazy BleManager lookup can reach it.
     */
    public final Application application;

    /**
     * Null until init runs. sendData, getBraceletInfo and the SportTarget branch each check for
     * null, but the BleHelper keeps whatever value this holds when it is first built.
     */
    public BleController device;

    /**
     * Set in init. Each DAO lazy reads it on first access, so it must be set before any
     * get...Store call, any load method or refreshData.
     */
    public BraceletDbManager mDBManager;

    /**
     * Today's step records from the store, posted by loadStepHistory.
     */
    public final MutableLiveData<List<StepBean>> stepHistory;

    /**
     * The latest realtime step packet from the band, posted as parsed and never saved.
     */
    public final MutableLiveData<StepBean> stepRealtime;

    /**
     * Each store lazy fetches its DAO from mDBManager once and keeps it, so a later init with
     * another MAC does not switch DAOs that were already fetched.
     */
    public final Lazy stepStore;

    public final Lazy heartStore;

    public final Lazy bpStore;

    public final Lazy sleepStore;

    public final Lazy tempStore;

    public final Lazy boStore;

    public final MutableLiveData<HeartModel> heartLast;

    /**
     * All stored heart records, refreshed by loadHeartNum after a heart download completes or
     * reports no records.
     */
    public final MutableLiveData<List<HeartModel>> heartNum;

    public final MutableLiveData<HeartModel> heartTest;

    public final MutableLiveData<BpModel> bpLast;

    public final MutableLiveData<List<BpModel>> bpNum;

    public final MutableLiveData<BpModel> bpTest;

    public final MutableLiveData<SleepModel> sleepDay;

    public final MutableLiveData<List<SleepModel>> sleepHistory;

    /**
     * Fed by both TempLast and TempTest, so a manual temperature test also updates this value.
     */
    public final MutableLiveData<TempModel> tempLast;

    public final MutableLiveData<List<TempModel>> tempNum;

    public final MutableLiveData<TempModel> tempHistory;

    public final MutableLiveData<BoModel> boLast;

    public final MutableLiveData<List<BoModel>> boNum;

    public final MutableLiveData<BoModel> boTest;

    /**
     * Set true when the band reports TestStop.
     */
    public final MutableLiveData<Boolean> testStopped;

    /**
     * Main sport target. It is posted from the cached bracelet info after a successful SportTarget
     * reply, or directly from a SettingSportTarget reply.
     */
    public final MutableLiveData<Integer> sportTarget;

    public final Lazy today;

    /**
     * The BleManager from getInstance(application). It is forced in the constructor, where both
     * listeners are registered on it.
     */
    public final Lazy telphoneCore;

    /**
     * Built on the first getBleHelper call around the current device, so init must come first or
     * the helper is built with a null device.
     */
    public final Lazy bleHelper;

    /**
     * Registered in the constructor and removed in onCleared.
     */
    public final ConnectionStateListener connectionListener;

    /**
     * Kept so that onCleared removes exactly the listener that was added.
     */
    public final BleCallback deviceCallback;

    public BraceletMainViewModel(Application context) {
        super(context);
        this.application = context;
        // These lazies only record how to build each value. None of the suppliers runs here except
        // telphoneCore, which is forced on the last line of the constructor.
        this.stepStore = LazyKt.lazy(() -> openStepStore(this));
        this.heartStore = LazyKt.lazy(() -> openHeartStore(this));
        this.bpStore = LazyKt.lazy(() -> openBpStore(this));
        this.sleepStore = LazyKt.lazy(() -> openSleepStore(this));
        this.tempStore = LazyKt.lazy(() -> openTempStore(this));
        this.boStore = LazyKt.lazy(() -> openBoStore(this));
        this.today = LazyKt.lazy(() -> formatToday());
        this.telphoneCore = LazyKt.lazy(() -> createTelphoneCore(this));
        this.bleHelper = LazyKt.lazy(() -> createBleHelper(this));
        this.connectionListener = new ConnectionStateListener();
        // Each case picks a bean type from the read enum, and enum values not listed leave
        // everything unchanged. Results go out through postValue, which may be called from any
        // thread.
        BleCallback deviceEventCallback = new BleCallback() {
            @Override
            public void onReadData(BleDevice bleDevice, MrdReadEnum mrdReadEnum, String jsonData) {
                BleController bleController;
                Integer num;
                BraceletInfo info;
                GetSportTargetBean sportTargetBean;
                switch (mrdReadEnum) {
                    // Realtime steps are only displayed.
                    case Step_realTime:
                        BraceletMainViewModel.this.getStepRealtime().postValue(JsonUtil.parseObject(jsonData, StepBean.class));
                        break;
                    // A zero history length means the band has no step records to send, so the
                    // list is filled from what is already stored.
                    case StepSection_history_num:
                        StepBean history = JsonUtil.parseObject(jsonData, StepBean.class);
                        if (history.getHisLength() == 0) {
                            BraceletMainViewModel.this.loadStepHistory();
                        }
                        break;
                    case StepSection_history:
                        StepBean detail = JsonUtil.parseObject(jsonData, StepBean.class);
                        // Records with zero length are dropped. With hisLength 5, records with
                        // hisCount 0 to 4 are each saved, and only hisCount 4 passes 4 + 1 == 5
                        // and triggers the reload, so the list is queried once per batch.
                        if (detail.getHisLength() > 0) {
                            BraceletMainViewModel.this.getStepStore().saveStep(detail);
                            // the last record of the history has arrived
                            if (detail.getHisCount() + 1 == detail.getHisLength()) {
                                BraceletMainViewModel.this.loadStepHistory();
                            }
                        }
                        break;
                    case SleepDay:
                        SleepModel sleepToday = JsonUtil.parseObject(jsonData, SleepModel.class);
                        BraceletMainViewModel.this.getSleepDay().postValue(sleepToday);
                        break;
                    // Same empty-batch rule as for steps, using sleepLength.
                    case SleepNum:
                        SleepModel sleepNum = JsonUtil.parseObject(jsonData, SleepModel.class);
                        if (sleepNum.getSleepLength() == 0) {
                            BraceletMainViewModel.this.loadSleepHistory();
                        }
                        break;
                    case SleepHistory:
                        SleepModel sleepHistory = JsonUtil.parseObject(jsonData, SleepModel.class);
                        // Counted by sleepNum: with sleepLength 3, the reload follows the record
                        // whose sleepNum is 2.
                        if (sleepHistory.getSleepLength() > 0) {
                            BraceletMainViewModel.this.getSleepStore().saveSleep(sleepHistory);
                            if (sleepHistory.getSleepNum() + 1 == sleepHistory.getSleepLength()) {
                                BraceletMainViewModel.this.loadSleepHistory();
                            }
                        }
                        break;
                    case HrLast:
                        HeartModel heartToday = JsonUtil.parseObject(jsonData, HeartModel.class);
                        BraceletMainViewModel.this.getHeartLast().postValue(heartToday);
                        break;
                    // An empty heart batch posts the stored heart records instead.
                    case HrNum:
                        HeartModel heartNum = JsonUtil.parseObject(jsonData, HeartModel.class);
                        if (heartNum.getHeartLength() == 0) {
                            BraceletMainViewModel.this.loadHeartNum();
                        }
                        break;
                    // Same save-then-reload pattern as for steps, repeated below for Bp, Temp and
                    // Bo records with their own length and index getters.
                    case HrHistory:
                        HeartModel heartHistory = JsonUtil.parseObject(jsonData, HeartModel.class);
                        if (heartHistory.getHeartLength() > 0) {
                            BraceletMainViewModel.this.getHeartStore().saveHeart(heartHistory);
                            if (heartHistory.getHeartNum() + 1 == heartHistory.getHeartLength()) {
                                BraceletMainViewModel.this.loadHeartNum();
                            }
                        }
                        break;
                    case HrTest:
                        HeartModel heartTest = JsonUtil.parseObject(jsonData, HeartModel.class);
                        BraceletMainViewModel.this.getHeartTest().postValue(heartTest);
                        break;
                    case BpLast:
                        BpModel bpLast = JsonUtil.parseObject(jsonData, BpModel.class);
                        BraceletMainViewModel.this.getBpLast().postValue(bpLast);
                        break;
                    case BpNum:
                        BpModel bpNum = JsonUtil.parseObject(jsonData, BpModel.class);
                        if (bpNum.getBpLength() == 0) {
                            BraceletMainViewModel.this.loadBpNum();
                        }
                        break;
                    case BpHistory:
                        BpModel bpHistory = JsonUtil.parseObject(jsonData, BpModel.class);
                        if (bpHistory.getBpLength() > 0) {
                            BraceletMainViewModel.this.getBpStore().saveBp(bpHistory);
                            if (bpHistory.getBpNum() + 1 == bpHistory.getBpLength()) {
                                BraceletMainViewModel.this.loadBpNum();
                            }
                        }
                        break;
                    case BpTest:
                        BpModel bpTest = JsonUtil.parseObject(jsonData, BpModel.class);
                        BraceletMainViewModel.this.getBpTest().postValue(bpTest);
                        break;
                    case TempLast:
                        TempModel tempLast = JsonUtil.parseObject(jsonData, TempModel.class);
                        BraceletMainViewModel.this.getTempLast().postValue(tempLast);
                        break;
                    case TempNum:
                        TempModel tempNum = JsonUtil.parseObject(jsonData, TempModel.class);
                        if (tempNum.getTempLength() == 0) {
                            BraceletMainViewModel.this.loadTempNum();
                        }
                        break;
                    case TempHistory:
                        TempModel tempHistory = JsonUtil.parseObject(jsonData, TempModel.class);
                        if (tempHistory.getTempLength() > 0) {
                            BraceletMainViewModel.this.getTempStore().saveTemp(tempHistory);
                            if (tempHistory.getTempNum() + 1 == tempHistory.getTempLength()) {
                                BraceletMainViewModel.this.loadTempNum();
                            }
                        }
                        break;
                    // The test result goes into tempLast, the same LiveData that TempLast uses.
                    // Then a temperature data command built by the SDK sender is written to the
                    // device; sendData returns false and writes nothing when no device is bound.
                    case TempTest:
                        TempModel tempTest = JsonUtil.parseObject(jsonData, TempModel.class);
                        BraceletMainViewModel.this.getTempLast().postValue(tempTest);
                        BraceletMainViewModel.this.sendData(Lorretra.getMrdSend().getTempData(2).getDatas());
                        break;
                    case BoLast:
                        BoModel boLast = JsonUtil.parseObject(jsonData, BoModel.class);
                        BraceletMainViewModel.this.getBoLast().postValue(boLast);
                        break;
                    case BoNum:
                        BoModel boNum = JsonUtil.parseObject(jsonData, BoModel.class);
                        if (boNum.getboLength() == 0) {
                            BraceletMainViewModel.this.loadBoNum();
                        }
                        break;
                    case BoHistory:
                        BoModel boHistory = JsonUtil.parseObject(jsonData, BoModel.class);
                        if (boHistory.getboLength() > 0) {
                            BraceletMainViewModel.this.getBoStore().saveBo(boHistory);
                            if (boHistory.getboNum() + 1 == boHistory.getboLength()) {
                                BraceletMainViewModel.this.loadBoNum();
                            }
                        }
                        break;
                    case BoTest:
                        BoModel boTest = JsonUtil.parseObject(jsonData, BoModel.class);
                        BraceletMainViewModel.this.getBoTest().postValue(boTest);
                        break;
                    // Observers are flagged first, then the helper is told to stop its test. The
                    // helper needs the device, so init must have run.
                    case TestStop:
                        BraceletMainViewModel.this.getTestStopped().postValue(true);
                        BraceletMainViewModel.this.stopMeasurement();
                        break;
                    // Only isSuccess is read from this reply. The target itself comes from the
                    // cached braceletInfo, and a null device, info or bean leaves sportTarget
                    // unchanged.
                    case SportTarget:
                        if (JsonUtil.parseJsonObject(jsonData).getBooleanValue("isSuccess")) {
                            bleController = BraceletMainViewModel.this.device;
                            num = (bleController == null || (info = bleController.braceletInfo) == null || (sportTargetBean = info.getSportTargetBean()) == null) ? null : sportTargetBean.mainTarget;
                            if (num != null) {
                                BraceletMainViewModel.this.getSportTarget().postValue(num);
                            }
                        }
                        break;
                    // Here the reply carries the target, and its mainTarget is posted as it is,
                    // even when null.
                    case SettingSportTarget:
                        GetSportTargetBean settingTargetBean = JsonUtil.parseObject(jsonData, GetSportTargetBean.class);
                        BraceletMainViewModel.this.getSportTarget().postValue(settingTargetBean.mainTarget);
                        break;
                }
            }
        };
        this.deviceCallback = deviceEventCallback;
        // The LiveData are created before the registration on the last line, so the callback
        // cannot reach a field that is still null.
        this.stepRealtime = new MutableLiveData<>();
        this.stepHistory = new MutableLiveData<>();
        this.heartLast = new MutableLiveData<>();
        this.heartNum = new MutableLiveData<>();
        this.heartTest = new MutableLiveData<>();
        this.bpLast = new MutableLiveData<>();
        this.bpNum = new MutableLiveData<>();
        this.bpTest = new MutableLiveData<>();
        this.sleepDay = new MutableLiveData<>();
        this.sleepHistory = new MutableLiveData<>();
        this.tempHistory = new MutableLiveData<>();
        this.tempNum = new MutableLiveData<>();
        this.tempLast = new MutableLiveData<>();
        this.boLast = new MutableLiveData<>();
        this.boNum = new MutableLiveData<>();
        this.boTest = new MutableLiveData<>();
        this.testStopped = new MutableLiveData<>();
        this.sportTarget = new MutableLiveData<>();
        // Forces the BleManager lazy and chains both registrations on it; from this point the
        // callback can fire.
        getTelphoneCore().addConnectCallback(connectionListener).addDataListener(deviceEventCallback);
    }

    /**
     * Runs on the first getStepStore call and dereferences mDBManager, so it throws a
     * NullPointerException if init has not run.
     */
    private static final StepDao openStepStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getStepDao();
    }

    private static final HeartDao openHeartStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getHeartDao();
    }

    private static final BpDao openBpStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getBpDao();
    }

    private static final SleepDao openSleepStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getSleepDao();
    }

    private static final TempDao openTempStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getTempDao();
    }

    private static final BoDao openBoStore(BraceletMainViewModel viewModel) {
        return viewModel.mDBManager.getBoDao();
    }

    public final MutableLiveData<List<BoModel>> getBoNum() {
        return this.boNum;
    }

    public final MutableLiveData<List<BpModel>> getBpNum() {
        return this.bpNum;
    }

    public final MutableLiveData<List<HeartModel>> getHeartNum() {
        return this.heartNum;
    }

    public final MutableLiveData<List<SleepModel>> getSleepHistory() {
        return this.sleepHistory;
    }

    public final MutableLiveData<List<TempModel>> getTempNum() {
        return this.tempNum;
    }

    public final MutableLiveData<BoModel> getBoLast() {
        return this.boLast;
    }

    public final MutableLiveData<BpModel> getBpLast() {
        return this.bpLast;
    }

    public final MutableLiveData<HeartModel> getHeartLast() {
        return this.heartLast;
    }

    public final MutableLiveData<SleepModel> getSleepDay() {
        return this.sleepDay;
    }

    public final MutableLiveData<TempModel> getTempLast() {
        return this.tempLast;
    }

    /**
     * Casts the lazy value. The DAO is fetched from mDBManager on the first call and reused
     * afterwards.
     */
    public final BoDao getBoStore() {
        return (BoDao) this.boStore.getValue();
    }

    public final BpDao getBpStore() {
        return (BpDao) this.bpStore.getValue();
    }

    public final HeartDao getHeartStore() {
        return (HeartDao) this.heartStore.getValue();
    }

    public final SleepDao getSleepStore() {
        return (SleepDao) this.sleepStore.getValue();
    }

    public final StepDao getStepStore() {
        return (StepDao) this.stepStore.getValue();
    }

    public final TempDao getTempStore() {
        return (TempDao) this.tempStore.getValue();
    }

    public final MutableLiveData<StepBean> getStepRealtime() {
        return this.stepRealtime;
    }

    public final MutableLiveData<List<StepBean>> getStepHistory() {
        return this.stepHistory;
    }

    public final BleHelper getBleHelper() {
        return (BleHelper) this.bleHelper.getValue();
    }

    public final MutableLiveData<Integer> getSportTarget() {
        return this.sportTarget;
    }

    public final MutableLiveData<BoModel> getBoTest() {
        return this.boTest;
    }

    public final MutableLiveData<BpModel> getBpTest() {
        return this.bpTest;
    }

    public final MutableLiveData<HeartModel> getHeartTest() {
        return this.heartTest;
    }

    public final MutableLiveData<Boolean> getTestStopped() {
        return this.testStopped;
    }

    public final MutableLiveData<TempModel> getTempHistory() {
        return this.tempHistory;
    }

    /**
     * Calls formatToday each time instead of reading the today lazy, so the string is computed
     * afresh on every call.
     */
    public final String getToday() {
        return formatToday();
    }

    /**
     * Must be called before refreshData, sendData or any store access. The controller is looked up
     * in BleManager by MAC, and a database manager is built for that MAC. Calling it again
     * replaces device and mDBManager but not any DAO or helper already created.
     */
    public final void init(String mac) {
        this.device = getTelphoneCore().getOrCreateBleController(mac);
        this.mDBManager = new BraceletDbManager(mac);
    }

    /**
     * Shows what is stored, then asks the band for its settings and records; the answers store and
     * reload through the callback.
     */
    public final void refreshData() {
        // The stored lists are posted before the sync starts, so the screen shows saved data while
        // the band is still answering.
        loadStepHistory();
        loadSleepHistory();
        loadHeartNum();
        loadBpNum();
        loadTempNum();
        loadBoNum();
        getBleHelper().startSync();
    }

    /**
     * The query runs on the calling thread, and postValue delivers the list to observers on the
     * main thread. If several posts come before delivery, only the last is seen.
     */
    public final void loadBoNum() {
        this.boNum.postValue(getBoStore().queryBo());
    }

    public final void loadBpNum() {
        this.bpNum.postValue(getBpStore().queryBp());
    }

    public final void loadHeartNum() {
        this.heartNum.postValue(getHeartStore().queryHeart());
    }

    /**
     * Only today's sleep records are queried, keyed by the "yyyy-MM-dd" string from getToday. The
     * heart, Bp, temp and Bo loads fetch all records instead.
     */
    public final void loadSleepHistory() {
        this.sleepHistory.postValue(getSleepStore().querySleepByDay(getToday()));
    }

    public final void loadTempNum() {
        this.tempNum.postValue(getTempStore().queryTemp());
    }

    public final void loadStepHistory() {
        this.stepHistory.postValue(getStepStore().queryStepByDay(getToday()));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        getBleHelper().release();
        getTelphoneCore().removeConnectCallback(this.connectionListener).removeDataListener(this.deviceCallback);
        this.mDBManager.close();
    }

    /**
     * Used by the TestStop branch as well as by callers; it needs the helper and so the device
     * bound by init.
     */
    public final void stopMeasurement() {
        getBleHelper().stopTest();
    }

    /**
     * Returns what sendBytes reports, or false without sending when init has not bound a device.
     */
    public final boolean sendData(byte[] sendData) {
        BleController bleController = this.device;
        if (bleController != null) {
            return bleController.sendBytes(sendData);
        }
        return false;
    }

    /**
     * Year, month and day with zero padding, the form passed to the day queries.
     */
    private static final String formatToday() {
        return TimeFormatUtils.formatNow("yyyy-MM-dd");
    }

    /**
     * Uses the Application rather than any shorter-lived context.
     */
    private static final BleManager createTelphoneCore(BraceletMainViewModel viewModel) {
        return BleManager.getInstance(viewModel.application);
    }

    private static final BleHelper createBleHelper(BraceletMainViewModel viewModel) {
        return new BleHelper(viewModel.device);
    }

    public final BleManager getTelphoneCore() {
        return (BleManager) this.telphoneCore.getValue();
    }

    /**
     * Never returns null. Without a bound device or cached info, a new empty BraceletInfo is
     * returned and not stored.
     */
    public final BraceletInfo getBraceletInfo() {
        BraceletInfo info;
        BleController bleController = this.device;
        return (bleController == null || (info = bleController.braceletInfo) == null) ? new BraceletInfo() : info;
    }

    /**
     * Keeps only the clock part of a "yyyy-MM-dd HH:mm:ss" string, so a time of 08:30:15 comes
     * back as "08:30:15". Null or unparsable input returns "00:00:00".
     */
    public final String formatTime(String sDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(sDate);
            return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    /**
     * DateFormat.parse need not consume the whole string, so input that includes seconds still
     * parses and the seconds are dropped. Null input, or text not starting with the pattern, gives
     * " - ".
     */
    public final String formatHourMinute(String sDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(sDate);
            String format = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            return format;
        } catch (Exception e) {
            return " - ";
        }
    }
}
