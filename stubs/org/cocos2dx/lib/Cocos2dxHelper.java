/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib): the running activity and
 * the GL thread, which here is the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    static Activity sActivity = null;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
