/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm, gcm.jar),
 * which no registry serves. It hands each intent it receives from Google (REGISTRATION, RECEIVE)
 * to the IntentService that getGCMIntentServiceClassName names.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
