/*
 * Thin wrappers over android.util.Log. Verbose and debug output is written only while
 * Constants.sOpenLog is true, while info, warning and error output is always written.
 */
package com.calsario.channel;

import android.util.Log;

public class LogUtil {

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    static void v(String tag, String msg) {
        if (Constants.sOpenLog) {
            Log.v(tag, msg);
        }
    }

    static void v(String tag, String msg, Throwable tr) {
        if (Constants.sOpenLog) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * This is the only wrapper with public access; every other method can be called only from
     * inside this package.
     */
    public static void d(String tag, String msg) {
        if (Constants.sOpenLog) {
            Log.d(tag, msg);
        }
    }

    static void d(String tag, String msg, Throwable tr) {
        if (Constants.sOpenLog) {
            Log.d(tag, msg, tr);
        }
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
