package com.solrerel.voice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.compose.runtime.internal.StabilityInferred;

import com.carmelo.library.KeepLiveManager;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.LocationHelper;
import com.solrerel.voice.util.AppPrefs;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.UserApi;

/**
 * Keeps a repeating location request going while started: message 101 on the main-looper handler
 * calls startLocating every uploadInterval minutes, and each fix reaches LocationListener.
 */
@StabilityInferred(parameters = 0)
public final class LocationService extends Service {

    public static final Launcher Companion = new Launcher();
    public static final int maxCount = 8;

    public final Lazy selfRef;

    public final Lazy handler;

    public final Lazy netManager;

    public double lastLatitude;

    public double lastLongitude;
    /**
     * Minutes between requests; the handler converts to milliseconds, so 30 gives 30 * 60 * 1000 =
     * 1,800,000 ms.
     */
    public int uploadInterval;

    public final Lazy locationListener;

    public LocationService() {
        LocationService service = this;
        selfRef = LazyKt.lazy(() -> getServiceRef(service));
        handler = LazyKt.lazy(() -> createHandler(service));
        netManager = LazyKt.lazy(() -> createNetManager(service));
        uploadInterval = 30;
        locationListener = LazyKt.lazy(() -> createLocationListener(service));
    }

    public static final LocationService getServiceRef(LocationService service) {
        return service;
    }

    public static final Launcher.LocationHandler createHandler(LocationService service) {
        return new Launcher.LocationHandler(service);
    }

    public static final LocationHelper createNetManager(LocationService service) {
        return service.buildLocationHelper();
    }

    public static final LocationListener createLocationListener(LocationService service) {
        return new LocationListener(service);
    }

    public final LocationService getSelf() {
        return (LocationService) this.selfRef.getValue();
    }

    public final Launcher.LocationHandler getHandler() {
        return (Launcher.LocationHandler) this.handler.getValue();
    }

    public final LocationHelper getNetManager() {
        return (LocationHelper) this.netManager.getValue();
    }

    public final LocationListener getListener() {
        return (LocationListener) this.locationListener.getValue();
    }

    /**
     * The listener is set as the helper's callback, so every result of startLocation lands in
     * LocationListener.onLocationResult.
     */
    public final LocationHelper buildLocationHelper() {
        return LocationHelper.Companion.create(getSelf()).configure(true, false, false)
                .setLocationCallback(getListener());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop the pending tick first so it cannot call startLocation on a helper that
        // stopLocating has just destroyed.
        getHandler().removeMessages(101);
        stopLocating();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, including START_STICKY restarts where the intent may be
        // null; the intent is never read.
        KeepLiveManager.b()
                .e(getSelf(), getResources().getString(R.string.app_name), getString(R.string.str_click_into_app_txt),
                        new Intent(this, MainActivity.class), R.drawable.ic_notification_icon);
        int interval = AppPrefs.getCurrentUserPrefs().getIntOr("keyTrajectoryUploadLocationInterval", 30);
        // On a changed interval the tick queued with the old delay is dropped, so the check below
        // sends one at once and the new delay applies from there.
        if (this.uploadInterval != interval) {
            getHandler().removeMessages(101);
            this.uploadInterval = interval;
        }
        String str = "位置上传间隔: " + this.uploadInterval;
        // Only one 101 message may be queued; without this check each start request would add
        // another self-rescheduling chain.
        if (!getHandler().hasMessages(101)) {
            getHandler().sendEmptyMessage(101);
        }
        // The system recreates the service after a kill, which reruns this method and restarts the
        // loop.
        return START_STICKY;
    }

    public final void startLocating() {
        getNetManager().startLocation();
    }

    public final void stopLocating() {
        getNetManager().stopLocation();
        getNetManager().destroyClient();
    }

    /**
     * Parameters come longitude first but the API takes latitude first; keep the swap when
     * changing either side.
     */
    public final void uploadLocation(double longitude, double latitude) {
        UserApi api = UserApi.getInstance();
        LocationService service = getSelf();
        api.addMotionTrajectory(latitude, longitude, new DefaultNetCallback(service) {
            @Override
            public void onBusinessResult(int code, String msg, String data, long time, String extra) {}
        });
    }

    public static final class Launcher {
        public Launcher() {
        }

        /**
         * From API 26 a background start has to go through startForegroundService.
         */
        public final void start(Context context) {
            Intent intent = new Intent(context, LocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        public final void stop(Context context) {
            context.stopService(new Intent(context, LocationService.class));
        }

        /**
         * Bound to the main looper, so ticks and startLocating run on the main thread whichever
         * thread sent the message.
         */
        public static final class LocationHandler extends Handler {
            public final LocationService service;

            public LocationHandler(LocationService service) {
                super(Looper.getMainLooper());
                this.service = service;
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    int interval = this.service.uploadInterval;
                    String str = "立即开始定位.1.., 上传间隔:" + interval;
                    this.service.startLocating();
                    // Re-schedules itself every uploadInterval minutes
                    sendEmptyMessageDelayed(101, this.service.uploadInterval * 60 * 1000L);
                }
            }
        }
    }

    public final class LocationBinder extends Binder {
    }

}
