/*
 * Schedules local notifications as delayed AlarmManager broadcasts and cancels them. It also
 * clears shown notifications, reads the "parameters" extra of the entry activity's current intent,
 * and gets a GCM registration id, reporting it as a GCM_REGISTER_RESULT event. Every static method
 * gets its context from BaseEntryActivity.getContext(). sendNotification and
 * cancelAllLocalNotifications share a SharedPreferences set of alarm request codes. init must run
 * before the activity's lifecycle, so that onCreate starts registration and onNewIntent keeps the
 * activity intent current.
 */
package com.obdaren.lib.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.obdaren.lib.appsflyer.R;
import com.obdaren.nativeutil.BaseEntryActivity;
import com.obdaren.nativeutil.ILifecycleObserver;
import com.obdaren.nativeutil.LifecycleObserverAdapter;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GCMService extends LifecycleObserverAdapter implements ILifecycleObserver {
    private static final String TAG = GCMService.class.getSimpleName();
    private static final String ALARM_PREFS = "local_notifications";
    private static final String ALARM_REQUEST_CODES = "request_codes";
    private static GCMService instance = null;
    static String lastClickedParameters = null;
    /**
     * Holds the last registration id read. Both register and the background task in onCreate write
     * it.
     */
    private String regId = null;

    private GCMService() {
    }

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * racing threads from each creating one.
     */
    public static GCMService getInstance() {
        if (instance == null) {
            synchronized (GCMService.class) {
                if (instance == null) {
                    instance = new GCMService();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the same sender-id string array that register and onCreate pass to
     * GCMRegistrar.register.
     */
    public static String[] getSenderIds() {
        BaseEntryActivity bea = (BaseEntryActivity) BaseEntryActivity.getContext();
        return bea.getResources().getStringArray(R.array.gcm_sender_ids);
    }

    /**
     * Returns "" when there is no intent, or when the extra is null, empty or only whitespace (for
     * example "  "). Otherwise it returns the extra untrimmed.
     */
    public static String getLastClickedNotification() {
        BaseEntryActivity bea = (BaseEntryActivity) BaseEntryActivity.getContext();
        Intent intent = bea.getIntent();
        if (intent != null) {
            String s = intent.getStringExtra("parameters");
            if (s != null && s.trim().length() > 0) {
                return s;
            }
            return "";
        }
        return "";
    }

    /**
     * After removal, getLastClickedNotification returns "" until a new intent carries the extra.
     */
    public static void clearLastClickedNotification() {
        BaseEntryActivity bea = (BaseEntryActivity) BaseEntryActivity.getContext();
        Intent intent = bea.getIntent();
        if (intent != null) {
            intent.removeExtra("parameters");
        }
    }

    /**
     * Does nothing when no context is available.
     */
    public static void clearAllNotification() {
        Context ctx = BaseEntryActivity.getContext();
        if (ctx != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    public static void cancelAllLocalNotifications() {
        Context ctx = BaseEntryActivity.getContext();
        if (ctx != null) {
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // Same action and request codes as sendNotification, so the pending alarms match
            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Also cancels any alarm made with this fixed request code, besides the codes stored
            // by sendNotification.
            PendingIntent broadcast = PendingIntent.getBroadcast(ctx, 9451, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(broadcast);
            SharedPreferences prefs = ctx.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE);
            // Stored codes are decimal strings written with String.valueOf, so parseInt gives back
            // the exact int request code.
            for (String requestCode : prefs.getStringSet(ALARM_REQUEST_CODES, new HashSet<String>())) {
                alarmManager.cancel(PendingIntent.getBroadcast(ctx, Integer.parseInt(requestCode), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // Clears the set once its alarms are cancelled, so later calls do not cancel codes
            // again.
            prefs.edit().remove(ALARM_REQUEST_CODES).apply();
        }
    }

    @SuppressLint({"NewApi"})
    public static void sendNotification(String title, String msg, String ticker, int delayInSeconds, String msgTag, int msgId) {
        Context ctx = BaseEntryActivity.getContext();
        if (ctx != null) {
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("msg", msg);
            notificationIntent.putExtra("ticker", ticker);
            notificationIntent.putExtra("tag", msgTag);
            notificationIntent.putExtra("id", msgId);
            // one alarm a tag and id, kept for cancelAllLocalNotifications
            int requestCode = (msgTag + ":" + msgId).hashCode();
            SharedPreferences prefs = ctx.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE);
            // Copies the set, because the instance returned by getStringSet must not be modified
            // in place.
            Set<String> requestCodes = new HashSet<>(prefs.getStringSet(ALARM_REQUEST_CODES, new HashSet<String>()));
            requestCodes.add(String.valueOf(requestCode));
            prefs.edit().putStringSet(ALARM_REQUEST_CODES, requestCodes).apply();
            PendingIntent broadcast = PendingIntent.getBroadcast(ctx, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            // Fire time is now plus the delay. For example, a delay of 60 gives now + 60 s. A zero
            // or negative delay gives a time already past, so the alarm fires at once.
            cal.add(Calendar.SECOND, delayInSeconds);
            // From KitKat on, set() may be delivered late, so setExact keeps the requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
            }
        }
    }

    /**
     * Removes only a shown notification whose tag and id both match.
     */
    public static void cancelNotification(String tag, int id) {
        Context ctx = BaseEntryActivity.getContext();
        if (ctx != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            notificationManager.cancel(tag, id);
        }
    }

    /**
     * Reads the stored id on the calling thread. If it is empty, registration is posted to the
     * background handler and no event is dispatched from here.
     */
    public static void register() {
        final BaseEntryActivity bea = (BaseEntryActivity) BaseEntryActivity.getContext();
        getInstance().regId = GCMRegistrar.getRegistrationId(bea);
        Log.d(TAG, "register reg id -> " + getInstance().regId);
        if (getInstance().regId == null || getInstance().regId.trim().length() == 0) {
            bea.getBGThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    GCMRegistrar.register(bea, bea.getResources().getStringArray(R.array.gcm_sender_ids));
                }
            });
            return;
        }
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("succ", true);
        paraMap.put("reg_id", getInstance().regId);
        bea.dispatchEvent("GCM_REGISTER_RESULT", paraMap);
    }

    /**
     * Without this call, onCreate and onNewIntent are never invoked, so registration does not
     * start on launch.
     */
    public void init(BaseEntryActivity ctx) {
        ctx.addObserver(this);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        Log.d(TAG, "onNewIntent:" + intent.toString());
        // Replaces the activity's intent, so getLastClickedNotification sees the extras of an
        // intent delivered while the activity is already running.
        act.setIntent(intent);
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        final BaseEntryActivity bea = (BaseEntryActivity) act;
        bea.getBGThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                regId = GCMRegistrar.getRegistrationId(bea);
                Log.d(TAG, "reg id -> " + regId);
                if (regId == null || regId.trim().length() == 0) {
                    GCMRegistrar.register(bea, bea.getResources().getStringArray(R.array.gcm_sender_ids));
                    return;
                }
                Map<String, Object> paraMap = new HashMap<>();
                paraMap.put("succ", true);
                paraMap.put("reg_id", regId);
                bea.dispatchEvent("GCM_REGISTER_RESULT", paraMap);
            }
        });
    }
}
