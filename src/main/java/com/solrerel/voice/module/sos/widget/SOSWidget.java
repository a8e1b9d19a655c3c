/*
 * Drives a home-screen widget with one SOS button whose icon shows whether the alarm is on and
 * whose tap starts or stops it. Both onUpdate and the update broadcast (sent through
 * Companion.sendUpdate) rebuild the same view: the icon comes from the current user's
 * "sosAlarmState" preference, and the tap is wired to a click broadcast back to this provider. On
 * a click, onReceive checks the login token, permissions, the account's SOS setting, SOS contacts
 * and NetWorkerService, in that order. The first failed check opens SosActivity or the splash
 * screen and stops there. Only when every check passes does it broadcast a stop or a send-SOS
 * intent.
 */
package com.solrerel.voice.module.sos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.main.SosActivity;
import com.solrerel.voice.module.welcome.SplashActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;

import java.util.Arrays;

import unnamed.ToastUtil;

@StabilityInferred(parameters = 1)
public final class SOSWidget extends AppWidgetProvider {
    /**
     * Single stateless instance, so the static sendUpdate can be called without creating a
     * provider.
     */
    public static final SOSWidget.Companion companion = new SOSWidget.Companion();

    /**
     * Lets other code ask for a redraw after the alarm state changes; the broadcast comes back
     * into the update branch of onReceive.
     */
    public static final void sendUpdate(Context context) {
        companion.sendUpdate(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the base provider still dispatches standard widget broadcasts, such as
        // APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);
        // A null intent or an intent with no action leaves the widget untouched.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.solrerel.voice.widget.ACTION_SOS_WIDGET_UPDATE": {
                    // Builds the whole view from scratch, the same way onUpdate does.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sos);
                    // The stop drawable is shown while the stored alarm state is true, and the
                    // start drawable when it is false or unset.
                    views.setImageViewResource(R.id.btn_sos_alarm,
                            AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState") ? R.drawable.sel_btn_sos_alarm_stop : R.drawable.sel_btn_sos_alarm);
                    Intent clickIntent = new Intent(context, SOSWidget.class);
                    clickIntent.setAction("com.solrerel.voice.widget.ACTION_SOS_WIDGET_CLICK");
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // rebuilds; FLAG_IMMUTABLE is needed because recent Android versions require
                    // an explicit mutability flag.
                    views.setOnClickPendingIntent(R.id.btn_sos_alarm,
                            PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // Updating by component name pushes the views to every placed instance of this
                    // widget.
                    ComponentName widgetName = new ComponentName(context.getPackageName(), SOSWidget.class.getName());
                    AppWidgetManager.getInstance(context).updateAppWidget(widgetName, views);
                    break;
                }
                case "com.solrerel.voice.widget.ACTION_SOS_WIDGET_CLICK": {
                    CharSequence token = EvdenexIMApp.getInstance().token;
                    // A null or empty token skips every check and opens the splash screen instead.
                    if (token != null && token.length() != 0) {
                        // SOS permissions plus audio recording
                        String[] permissions = AppUtils.getRequiredPermissions();
                        // The array is copied one slot larger so the audio permission can be
                        // appended; for example, 3 required permissions become 4 entries with
                        // RECORD_AUDIO last.
                        String[] withAudio = Arrays.copyOf(permissions, permissions.length + 1);
                        withAudio[withAudio.length - 1] = "android.permission.RECORD_AUDIO";
                        // If any permission is missing, the tap hands over to SosActivity and no
                        // broadcast is sent.
                        if (!AppUtils.hasPermissions(Arrays.copyOf(withAudio, withAudio.length))) {
                            SosActivity.launchNewTask(context);
                            return;
                        }
                        if (!EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()) {
                            SosActivity.launchNewTask(context);
                            ToastUtil.show(context, R.string.str_please_connect_device_txt2);
                            return;
                        }
                        if (CommonUtils.getSosContacts(context).isEmpty()) {
                            SosActivity.launchNewTask(context);
                            ToastUtil.show(context, R.string.str_no_sos_contact_tips);
                            return;
                        }
                        // If the service check throws, the exception is ignored and the click goes
                        // on to the alarm toggle as if the service were running.
                        try {
                            if (!CommonUtils.isServiceRunning(context, NetWorkerService.class)) {
                                SosActivity.launchNewTask(context);
                                return;
                            }
                        } catch (Exception e) {}
                        // When the alarm is on, the flag is cleared here before the stop
                        // broadcast. When it is off, only the send-SOS broadcast goes out and the
                        // flag is not set in this method.
                        if (AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState")) {
                            AppPrefs.getCurrentUserPrefs().putBoolean("sosAlarmState", false);
                            context.sendBroadcast(new Intent("com.solrerel.voice.ACTION_STOP_SOS_ALARM"));
                        } else {
                            context.sendBroadcast(new Intent("net.evdenex.im.msgservice.sendsos"));
                        }
                    } else {
                        SplashActivity.launchFresh(context);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Ignores appWidgetIds and updates all instances through the component name; if the manager is
     * null, the views are built but not applied.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sos);
        views.setImageViewResource(R.id.btn_sos_alarm,
                AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState") ? R.drawable.sel_btn_sos_alarm_stop : R.drawable.sel_btn_sos_alarm);
        Intent clickIntent = new Intent(context, SOSWidget.class);
        clickIntent.setAction("com.solrerel.voice.widget.ACTION_SOS_WIDGET_CLICK");
        views.setOnClickPendingIntent(R.id.btn_sos_alarm, PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ComponentName widgetName = new ComponentName(context.getPackageName(), SOSWidget.class.getName());
        if (appWidgetManager != null) {
            appWidgetManager.updateAppWidget(widgetName, views);
        }
    }

    /**
     * The provider keeps no per-widget state, so nothing is released when an instance is removed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    public static final class Companion {
        public final void sendUpdate(Context context) {
            // The explicit component makes the broadcast reach this provider's onReceive.
            Intent intent = new Intent(context, SOSWidget.class);
            intent.setAction("com.solrerel.voice.widget.ACTION_SOS_WIDGET_UPDATE");
            context.sendBroadcast(intent);
        }

        public Companion() {
        }
    }
}
