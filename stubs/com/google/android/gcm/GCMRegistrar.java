/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, gcm.jar), which no
 * registry serves. The registration id lives in the app's SharedPreferences, as the library keeps it.
 * Nothing here is Google, so register() sends nothing: it logs the sender ids under the tag
 * "GCMRegistrar", and an id comes only from a REGISTRATION intent handed to GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Log.i("GCMRegistrar", "register senders=" + TextUtils.join(",", senderIds));
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
