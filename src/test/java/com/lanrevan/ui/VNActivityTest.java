package com.lanrevan.ui;

import static com.obdaren.lib.lanrevan.LanreVanPluginTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanrevan.pay.Client;
import com.obdaren.lib.lanrevan.LanreVanPlugin;
import com.obdaren.lib.lanrevan.LanreVanPluginTest;
import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VNActivityTest {

    /** A bank payment as the scripts start it: the SDK opens this page for it. */
    static VNActivity openBankPage(String transactionId) {
        AppActivity act = Scripts.launch();
        shadowOf(act.getApplication()).grantPermissions(LanreVanPluginTest.SMS);
        LanreVanPlugin.init();
        LanreVanPlugin.payByBank(transactionId, "VND", "20000", "gems", false);
        Intent intent = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(VNActivity.class, intent).setup().get();
    }

    @Test
    public void theChargePageOpensWithItsQueryAndItsCallbackEndsThePayment() throws Exception {
        VNActivity page = openBankPage("bank-1");
        ShadowWebView web = shadowOf(page.webContent);
        assertEquals(Client.m_BankChargeInfo.url + "?&productId=1001&price=20000&promotionId=1000"
                + "&transactionid=bank-1&propsName=gems&msisdn=null", web.getLastLoadedUrl());

        VNActivity.JsCallback entry = (VNActivity.JsCallback) web.getJavascriptInterface("entry");
        web.getWebViewClient().onPageStarted(page.webContent, "https://other.example/pay", null);
        entry.callback("{\"status\": 200}");
        assertFalse(Scripts.evaluated().toString().contains("BLUE_PAY_RESULT"));

        web.getWebViewClient().onPageStarted(page.webContent, web.getLastLoadedUrl(), null);
        entry.callback("{\"status\": 200}");
        JSONObject result = json(Scripts.await("BLUE_PAY_RESULT"));
        assertEquals(200, result.getInt("bm_code"));
        assertEquals("success", result.getString("result"));
        assertEquals("bank-1", result.getString("bm_transactionId"));
        assertEquals("gems", result.getString("bm_propsName"));
    }

    @Test
    public void cancelByTheButtonOrBackTwiceEndsThePaymentWithUserCancel() throws Exception {
        VNActivity page = openBankPage("bank-2");
        page.backButton.performClick();
        assertTrue(page.isFinishing());
        JSONObject result = json(Scripts.await("BLUE_PAY_RESULT"));
        assertEquals(603, result.getInt("bm_code"));
        assertEquals("User cancel", result.getString("bm_desc"));
        assertEquals("bank-2", result.getString("bm_transactionId"));

        page = openBankPage("bank-3");
        page.onBackPressed();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        result = json(Scripts.await("bank-3"));
        assertEquals(603, result.getInt("bm_code"));
        assertEquals("User cancel", result.getString("bm_desc"));
    }

    @Test
    public void aPageThatNeverFinishesLoadingShowsTheErrorAfterThirtySeconds() {
        VNActivity page = openBankPage("bank-4");
        shadowOf(page.webContent).getWebViewClient().onPageStarted(page.webContent,
                Client.m_BankChargeInfo.url, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, page.errorText.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, page.errorText.getVisibility());
        assertEquals(View.GONE, page.webContent.getVisibility());
    }
}
