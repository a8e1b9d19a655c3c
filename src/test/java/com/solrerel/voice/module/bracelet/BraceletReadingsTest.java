package com.solrerel.voice.module.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.read.HeartModel;
import com.lorretra.sdk_mrd2019.bean.read.SleepModel;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.StepBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.bracelet.ui.BraceletMainActivity;
import com.solrerel.voice.module.bracelet.view.BraceletCircularRingView;
import com.solrerel.voice.module.bracelet.view.SleepChartView;
import com.solrerel.voice.module.bracelet.view.StepChartView;
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import devices.WristBand;
import unnamed.BleDevice;

/**
 * The band's readings as the wristband screens get them: the view model asks the band (over the
 * shadowed GATT link) for each kind of record, the app's own parsing reads the answers, stores
 * them in the band's database and hands them to the screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BraceletReadingsTest {

    private final WristBand band = new WristBand();
    private BraceletMainViewModel model;

    /** Binds the band as a user does (the device list's scan screen) and waits for the app to connect it. */
    static void connect(WristBand band) {
        BleManager.instance = null; // the manager keeps the Application it was made with
        new BandLink(band).connect();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        connect(band);
        model = new BraceletMainViewModel(app);
        model.init(BandLink.ADDRESS);
    }

    @After
    public void tearDown() {
        model.onCleared();
    }

    /** Runs the screens' sync and waits for a value the band's answers give. */
    private <T> T sync(LiveData<T> data, java.util.function.Predicate<T> done) {
        model.refreshData();
        await(() -> data.getValue() != null && done.test(data.getValue()));
        return data.getValue();
    }

    @Test
    public void stepsOfTodayAreReadStoredAndGiven() {
        band.walk(today(8, 0), 1200);
        band.walk(today(11, 30), 900);
        List<StepBean> day = sync(model.getStepHistory(), l -> l.size() == 2);
        assertEquals(1200, day.get(0).getStepNum());
        assertEquals(630, day.get(1).getStepMileage());
        assertEquals(11, new StepChartView(RuntimeEnvironment.getApplication(), null).parseHour(day.get(1).getStepDate()));
        StepBean now = model.getStepRealtime().getValue();
        assertEquals(2100, now.getStepNum());
        assertEquals(84, now.getStepCalorie());
        assertEquals(8000, (int) model.getSportTarget().getValue());
        assertEquals(2, model.getStepStore().queryStepByDay(model.getToday()).size());
    }

    /** Heart rate, blood pressure, oxygen and temperature: one sync reads each kind and stores it. */
    @Test
    public void readingsOfEachKindAreReadAndStored() {
        band.measureHeart(today(7, 5), 66);
        band.measureHeart(today(9, 40), 81);
        band.measureBp(today(10, 0), 132, 86);
        band.measureBo(today(6, 15), 96);
        band.measureTemp(today(13, 0), 368);
        List<HeartModel> rates = sync(model.getHeartNum(), l -> l.size() == 2);
        await(() -> model.getBpNum().getValue() != null && model.getBpNum().getValue().size() == 1
                && model.getBoNum().getValue() != null && model.getBoNum().getValue().size() == 1
                && model.getTempNum().getValue() != null && model.getTempNum().getValue().size() == 1);
        assertEquals(66, rates.get(0).getHeartRate());
        assertEquals(81, model.getHeartLast().getValue().getHeartRate());
        assertEquals("09:40:00", model.formatTime(model.getHeartLast().getValue().getHeartDate()));
        assertEquals(132, model.getBpNum().getValue().get(0).getBpHp());
        assertEquals(86, model.getBpLast().getValue().getBpLp());
        assertEquals("96", model.getBoLast().getValue().getboRate());
        assertEquals(36.8, model.getTempNum().getValue().get(0).getUserTemp(), 1e-4);
        assertEquals(36.8, model.getTempLast().getValue().getUserTemp(), 1e-4);
    }

    @Test
    public void sleepOfTheNightIsReadAndSplitByPhase() {
        band.sleep(today(0, 30), 2, 60);
        band.sleep(today(1, 30), 1, 150);
        band.sleep(today(4, 0), 3, 20);
        List<SleepModel> night = sync(model.getSleepHistory(), l -> l.size() == 3);
        assertEquals(1, night.get(1).getSleepDataType());
        SleepModel day = model.getSleepDay().getValue();
        assertEquals(150, day.getSleepDeep());
        assertEquals(60, day.getSleepLight());
        assertEquals(20, day.getSleepAwake());
        assertEquals("00:30", model.formatHourMinute(day.getSleepStartTime()));
        assertEquals("04:20", model.formatHourMinute(day.getSleepEndTime()));
    }

    @Test
    public void theNightsPhasesAreDrawnOnTheSleepPage() {
        band.sleep(today(1, 0), 1, 120);
        band.sleep(today(3, 0), 2, 180);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BraceletMainActivity.class)
                .putExtra("extraKeyDeviceAddress", BandLink.ADDRESS);
        BraceletMainActivity home = Robolectric.buildActivity(BraceletMainActivity.class, open).setup().get();
        home.getBinding().viewPager.setCurrentItem(1, false);
        await(() -> home.findViewById(R.id.sleep_chart) != null
                && ((SleepChartView) home.findViewById(R.id.sleep_chart)).segments.size() == 2);
        SleepChartView chart = home.findViewById(R.id.sleep_chart);
        assertEquals(120, ((SleepChartView.SleepSegment) chart.segments.get(0)).minutes);
        assertEquals(180, ((SleepChartView.SleepSegment) chart.segments.get(1)).minutes);
        assertEquals("01:00", ((TextView) home.findViewById(R.id.sleep_start_text)).getText().toString());
    }

    @Test
    public void theTemperatureRingShowsTheLatestReading() {
        band.measureTemp(today(8, 0), 362);
        band.measureTemp(today(9, 0), 371);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BraceletMainActivity.class)
                .putExtra("extraKeyDeviceAddress", BandLink.ADDRESS);
        BraceletMainActivity home = Robolectric.buildActivity(BraceletMainActivity.class, open).setup().get();
        home.getBinding().viewPager.setCurrentItem(3, false);
        await(() -> home.getViewModel().getTempNum().getValue() != null && home.getViewModel().getTempNum().getValue().size() == 2);
        assertEquals("37.1", ((BraceletCircularRingView) home.findViewById(R.id.temp_ring_view)).getValue());
    }

    @Test
    public void aSecondSyncStoresNoRecordTwice() {
        band.measureHeart(today(7, 5), 66);
        sync(model.getHeartNum(), l -> l.size() == 1);
        model.getHeartNum().setValue(null);
        sync(model.getHeartNum(), l -> true);
        assertEquals(1, model.getHeartStore().queryHeart().size());
    }

    /** The link service waits for an intercom's answer once one connects; the band is none and stays connected. */
    @Test
    public void theLinkServiceLeavesTheBandConnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        BleManager.getInstance(app).disconnectDevice(BandLink.ADDRESS, true);
        await(() -> !BleManager.getInstance(app).isDeviceConnected(BandLink.ADDRESS));
        // what the manifest's androidx.startup provider does at app start (Robolectric runs no provider)
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        Robolectric.buildService(BluetoothService.class).create();
        Robolectric.buildService(NetWorkerService.class).create();
        // the stored band, connected as the Bluetooth service connects a stored device
        Device stored = new DataBaseDao(app).getDevice(BandLink.ADDRESS);
        BleDevice band = new BleDevice();
        band.setName(stored.getDevName());
        band.setAddress(stored.getDevAddr());
        band.setType(stored.getDevType());
        band.setCode(stored.getDevCode());
        BleManager.getInstance(app).connect(band);
        await(() -> BleManager.getInstance(app).isDeviceConnected(BandLink.ADDRESS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BleManager.getInstance(app).isDeviceConnected(BandLink.ADDRESS));
    }

    @Test
    public void aMeasurementGivesLiveRatesThenStops() {
        band.measureHeart(today(7, 5), 70);
        model.sendData(Lorretra.getMrdSend().setHrTest(2).getDatas());
        await(() -> Boolean.TRUE.equals(model.getTestStopped().getValue()));
        assertEquals(72, model.getHeartTest().getValue().getHeartRate());
        assertFalse(band.testing);
    }

    /** A tap on the right half of an hour's bar selects that hour: its steps are shown. */
    @Test
    public void aTappedStepBarShowsItsHoursSteps() {
        band.walk(today(8, 0), 1200);
        band.walk(today(11, 30), 900);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BraceletMainActivity.class)
                .putExtra("extraKeyDeviceAddress", BandLink.ADDRESS);
        BraceletMainActivity home = Robolectric.buildActivity(BraceletMainActivity.class, open).setup().get();
        await(() -> home.findViewById(R.id.stepChart) != null
                && ((StepChartView) home.findViewById(R.id.stepChart)).stepList.size() == 2);
        StepChartView chart = home.findViewById(R.id.stepChart);
        float x = chart.leftMargin + chart.barSlotWidth * 8.75f;
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("1200", ((TextView) home.findViewById(R.id.tv_step_num)).getText().toString());
    }
}
