package com.obdaren.lib.lanrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LanreVanPluginTest {
    public static final String[] SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE};

    /** The JSON that LanreVanPlugin hands to the scripts, URL-encoded inside the script; decoded as
     *  decodeURIComponent does, which leaves '+' as it is. */
    public static JSONObject json(String script) throws Exception {
        int start = script.indexOf("decodeURIComponent(\"") + 20;
        String encoded = script.substring(start, script.indexOf('"', start)).replace("+", "%2B");
        return new JSONObject(URLDecoder.decode(encoded, "utf-8"));
    }

    static List<JSONObject> results(String event) throws Exception {
        List<JSONObject> results = new ArrayList<JSONObject>();
        for (String script : Scripts.evaluated()) {
            if (script.contains(event)) {
                results.add(json(script));
            }
        }
        return results;
    }

    /** A refusal for good lasts the process; Robolectric keeps one for all classes, so it ends with each test. */
    @After
    public void forgetTheRefusal() throws Exception {
        Field canDoInit = LanreVanPlugin.class.getDeclaredField("canDoInit");
        canDoInit.setAccessible(true);
        canDoInit.set(null, true);
    }

    @Test
    public void initAnswersWithThePhoneStatePermissionAndGuidesToSettingsWhenRefusedForGood() throws Exception {
        AppActivity act = Scripts.launch();
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LanreVanPlugin.init();
        assertTrue(json(Scripts.await("BLUE_PAY_INIT_RESULT")).getBoolean("isSuccess"));
        assertTrue(LanreVanPlugin.isInitialized());
        LanreVanPlugin.uninit();
        assertFalse(LanreVanPlugin.isInitialized());

        shadowOf(act.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PackageManager pm = act.getPackageManager();
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ShadowLog.clear();
        LanreVanPlugin.init();
        Scripts.refusePermissions(act);
        assertFalse(json(Scripts.await("BLUE_PAY_INIT_RESULT")).getBoolean("isSuccess"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        ShadowLog.clear();
        LanreVanPlugin.init();
        Scripts.refusePermissions(act);
        assertFalse(json(Scripts.await("BLUE_PAY_INIT_RESULT")).getBoolean("isSuccess"));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.lanrevan_permission_hint_read_phone_state),
                shadowOf(guide).getMessage().toString());
        LanreVanPlugin.init();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void everyMethodAnswersFailWhileUnpaidAfterTheResultChecks() throws Exception {
        AppActivity act = Scripts.launch();
        shadowOf(act.getApplication()).grantPermissions(SMS);
        LanreVanPlugin.setLandScape(false);
        LanreVanPlugin.setShowCardLoading(true);
        LanreVanPlugin.setCheckNum(2);
        LanreVanPlugin.payByCashcard("c1", "unpaid-1", "gems", "PUBLISHER_VIETTEL", "1234", "5678");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        LanreVanPlugin.payByWallet("c1", "unpaid-2", "VND", "20000", "gems", "PUBLISHER_LINE", "game://", false);
        LanreVanPlugin.payBySMS("unpaid-3", "", "20000", 1, "gems", false);
        LanreVanPlugin.payByOffline("unpaid-4", "c1", "VND", "20000", "gems", "PUBLISHER_OFFLINE_ATM", "0901", false);
        LanreVanPlugin.payByUI("unpaid-5", "VND", "c1", "20000", "gems", 1, "game://");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, results("BLUE_PAY_RESULT").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<JSONObject> results = results("BLUE_PAY_RESULT");
        assertEquals(5, results.size());
        for (JSONObject result : results) {
            assertEquals("fail", result.getString("result"));
            assertEquals(404, result.getInt("bm_code"));
        }
        assertFalse(loading.isShowing());
        LanreVanPlugin.setShowCardLoading(false);
    }

    @Test
    public void aPaymentThatIsPaidAnswersSuccessWithItsDetails() throws Exception {
        AppActivity act = Scripts.launch();
        LanreVanPlugin.setCheckNum(1);
        LanreVanPlugin.payByWallet("c1", "paid-1", "VND", "20000", "gems", "PUBLISHER_LINE", "game://", false);
        Billing billing = new Billing(act, "VND", 2, "paid-1");
        billing.desc = "paid";
        BlueManager.mExecuteCallback.execute(2, 200, 0, billing);
        JSONObject result = json(Scripts.await("BLUE_PAY_RESULT"));
        assertEquals("success", result.getString("result"));
        assertEquals(200, result.getInt("bm_code"));
        assertEquals("paid", result.getString("bm_desc"));
        assertEquals("line", result.getString("bm_publisher"));
        assertEquals("20000", result.getString("bm_price"));
        assertEquals("gems", result.getString("bm_propsName"));
        assertEquals("paid-1", result.getString("bm_transactionId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, results("BLUE_PAY_RESULT").size());
    }

    @Test
    public void smsAndBankFailForPermissionWhenTheSmsPermissionsAreRefused() throws Exception {
        AppActivity act = Scripts.launch();
        shadowOf(act.getApplication()).denyPermissions(SMS);
        LanreVanPlugin.payBySMS("refused-1", "VND", "20000", 1, "gems", false);
        Scripts.refusePermissions(act);
        LanreVanPlugin.payByBank("refused-2", "VND", "20000", "gems", false);
        Scripts.refusePermissions(act);
        List<JSONObject> results = results("BLUE_PAY_RESULT");
        assertEquals(2, results.size());
        for (JSONObject result : results) {
            assertEquals("fail", result.getString("result"));
            assertEquals("permission", result.getString("reason"));
        }
        assertEquals(act.getString(R.string.lanrevan_permission_hint_sms),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
