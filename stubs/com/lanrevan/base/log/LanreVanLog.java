/*
 * Stand-in for the LanreVan payment SDK's logger (com.lanrevan.base.log.LanreVanLog), which no
 * registry serves.
 */
package com.lanrevan.base.log;

import android.util.Log;

public class LanreVanLog {
    public static void log(String msg) {
        Log.i("LanreVan", msg);
    }
}
