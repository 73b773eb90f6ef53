/*
 * Points the GCM library receiver at GcmIntentService, which handles incoming messages.
 */
package com.obdaren.lib.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GcmIntentService.class.getName();
    }
}
