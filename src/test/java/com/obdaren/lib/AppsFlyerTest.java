package com.obdaren.lib;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.obdaren.lib.appsflyer.R;
import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    @Test
    public void launchStartsTrackingWithAppKeyAndGcmSender() {
        AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
        AppsFlyerProperties.getInstance().remove("gcmProjectNumber");
        AppActivity activity = Scripts.launch();
        assertEquals(activity.getString(R.string.appsflyer_appkey),
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertEquals(activity.getResources().getStringArray(R.array.gcm_sender_ids)[0],
                AppsFlyerProperties.getInstance().getString("gcmProjectNumber"));
    }

    @Test
    public void trackEventHandsParametersToAppsFlyer() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        Scripts.launch();
        AppsFlyer.sendTrackEvent("name", "a=1&b=2");
        JSONObject sent = null;
        for (int i = 0; i < 600 && sent == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
                if (item.msg.startsWith("data: ") && item.msg.contains("\"eventName\":\"name\"")) {
                    sent = new JSONObject(item.msg.substring(6));
                }
            }
        }
        assertTrue(ShadowLog.getLogs().toString(), sent != null);
        JSONObject values = new JSONObject(sent.getString("eventValue"));
        assertEquals(2, values.length());
        assertEquals("1", values.getString("a"));
        assertEquals("2", values.getString("b"));
        assertEquals(AppsFlyer.getAppsFlyerUID(), sent.getString("uid"));
    }
}
