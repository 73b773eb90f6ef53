package com.obdaren.lib.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obdaren.lib.appsflyer.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent.getStringExtra("tag"), intent.getIntExtra("id", 0), intent);
    }

    /** Posts a notification from the extras title, msg, ticker; its tap opens the launcher with the extra parameters. */
    static void showNotification(Context context, String tag, int id, Intent source) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("parameters", source.getStringExtra("parameters"));
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_gcm)
                .setContentTitle(source.getStringExtra("title"))
                .setContentText(source.getStringExtra("msg"))
                .setTicker(source.getStringExtra("ticker"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(context).notify(tag, id, builder.build());
    }
}
