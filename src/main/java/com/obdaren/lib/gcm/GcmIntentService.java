package com.obdaren.lib.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.obdaren.lib.appsflyer.R;
import com.obdaren.nativeutil.BaseEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class GcmIntentService extends GCMBaseIntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    private static final String PUSH_TAG = "gcm";

    public GcmIntentService() {
        super(senderIds());
    }

    private static String[] senderIds() {
        Context ctx = BaseEntryActivity.getContext();
        return ctx == null ? new String[0] : ctx.getResources().getStringArray(R.array.gcm_sender_ids);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered:" + registrationId);
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("succ", true);
        paraMap.put("reg_id", registrationId);
        dispatchRegisterResult(paraMap);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "onError:" + errorId);
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("succ", false);
        dispatchRegisterResult(paraMap);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "onUnregistered:" + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "onMessage:" + intent.getExtras());
        LocalNotificationReceiver.showNotification(context, PUSH_TAG, 0, intent);
    }

    private static void dispatchRegisterResult(Map<String, Object> paraMap) {
        BaseEntryActivity bea = (BaseEntryActivity) BaseEntryActivity.getContext();
        if (bea != null) {
            bea.dispatchEvent("GCM_REGISTER_RESULT", paraMap);
        }
    }
}
