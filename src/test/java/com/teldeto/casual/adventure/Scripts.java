package com.teldeto.casual.adventure;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** What the game's scripts received, read from the engine stand-in's log. */
public final class Scripts {
    private Scripts() {
    }

    public static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Refuses the pending permission request the way the system answers it. */
    public static void refusePermissions(Activity act) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(act).getNextStartedActivity();
        int[] results = new int[request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(act).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    public static List<String> evaluated() {
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Runs the main looper until a script holding the fragment has been evaluated, 20 s at most. */
    public static String await(String fragment) {
        return awaitLog(Cocos2dxJavascriptJavaBridge.TAG, fragment);
    }

    /** Runs the main looper until a message holding the fragment has been logged under the tag, 20 s at most. */
    public static String awaitLog(String tag, String fragment) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(fragment)) {
                    return item.msg;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + tag + " message with " + fragment + " in " + ShadowLog.getLogsForTag(tag));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
