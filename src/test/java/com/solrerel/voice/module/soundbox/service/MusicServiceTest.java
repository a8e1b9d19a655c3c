package com.solrerel.voice.module.soundbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicServiceTest {

    @Test
    public void startingShowsOneOngoingMusicNotification() {
        MusicService service = Robolectric.setupService(MusicService.class);
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        service.onStartCommand(null, 0, 2);

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(nm).size());
        Notification n = Shadows.shadowOf(nm).getNotification(999);
        assertNotNull(n);
        assertEquals("channel_999", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("channel_999"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(service.remoteViews.getLayoutId(), n.contentView.getLayoutId());
    }
}
