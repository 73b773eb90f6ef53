package com.obdaren.lib.gcm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts Google's intent to the manifest's GcmBroadcastReceiver and runs the service it starts. */
    private void fromGoogle(Intent intent) {
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void registersAndSendsTheRegistrationId() throws Exception {
        Scripts.launch();
        Scripts.awaitLog("GCMRegistrar", "register senders=123456789012");

        fromGoogle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertTrue(Scripts.await("GCM_REGISTER_RESULT").contains("\"succ\":false"));

        fromGoogle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertTrue(Scripts.await("reg-1").contains("\"succ\":true"));

        ShadowLog.clear();
        GCMService.register();
        assertTrue(Scripts.await("GCM_REGISTER_RESULT").contains("\"reg_id\":\"reg-1\""));
        ShadowLog.clear();
        Scripts.launch();
        assertTrue(Scripts.await("GCM_REGISTER_RESULT").contains("\"reg_id\":\"reg-1\""));
        assertTrue(ShadowLog.getLogsForTag("GCMRegistrar").isEmpty());
    }

    @Test
    public void pushMessageNotificationOpensTheGameWithItsParameters() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        fromGoogle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Hi")
                .putExtra("msg", "Come back").putExtra("ticker", "New").putExtra("parameters", "{\"gift\":1}"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 400 && notifications.size() == 0; i++) {
            Thread.sleep(50);
        }
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Come back", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());

        assertEquals("", GCMService.getLastClickedNotification());
        controller.newIntent(tap);
        assertEquals("{\"gift\":1}", GCMService.getLastClickedNotification());
        GCMService.clearLastClickedNotification();
        assertEquals("", GCMService.getLastClickedNotification());
    }

    @Test
    public void localNotificationsAreScheduledShownAndCancelled() {
        Scripts.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        GCMService.sendNotification("Title", "Msg", "Ticker", 5, "t", 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("delay " + delay, delay > 4000 && delay <= 5000);
        fire(alarm);
        Notification notification = notifications.getNotification("t", 7);
        assertEquals("Title", shadowOf(notification).getContentTitle());

        GCMService.sendNotification("Title 2", "Msg 2", "Ticker 2", 5, "u", 8);
        fire(alarms.getNextScheduledAlarm());
        assertEquals(2, notifications.size());
        GCMService.cancelNotification("t", 7);
        assertNull(notifications.getNotification("t", 7));
        assertNotNull(notifications.getNotification("u", 8));
        GCMService.clearAllNotification();
        assertEquals(0, notifications.size());

        GCMService.sendNotification("A", "a", "a", 60, "a", 1);
        GCMService.sendNotification("B", "b", "b", 60, "b", 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        GCMService.cancelAllLocalNotifications();
        assertNull(alarms.getNextScheduledAlarm());
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
