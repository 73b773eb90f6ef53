/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge (org.cocos2dx.lib). There is no script
 * engine here: each script that the game's scripts would receive is written to the log under the
 * tag "Cocos2dxJavascriptJavaBridge", where a run or a test reads it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
