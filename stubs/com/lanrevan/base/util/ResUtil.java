/*
 * Stand-in for the LanreVan payment SDK's UI helpers (com.lanrevan.base.util.ResUtil), which no
 * registry serves: resources by name, the SDK's loading dialog and its messages.
 */
package com.lanrevan.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ResUtil {
    private static ProgressDialog loading;

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static synchronized void showLoading(Activity activity) {
        dismissLoading();
        loading = ProgressDialog.show(activity, null, "Loading...", true);
    }

    public static synchronized void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
