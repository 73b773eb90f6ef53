package com.obdaren.iab;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.norbelor.server.StandInServer;
import com.teldeto.casual.adventure.AppActivity;
import com.teldeto.casual.adventure.Scripts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceBridgeTest {
    private AppActivity activity;
    private BillingServiceStandIn play;

    @Before
    public void launch() {
        StandInServer.start(null);
        activity = Scripts.launch();
        play = Robolectric.setupService(BillingServiceStandIn.class);
        play.addProduct("gems_100", "US$0.99", 990000, "USD");
        play.addProduct("gems_500", "US$4.99", 4990000, "USD");
    }

    /** Installs the Play stand-in where the app's bind reaches it, then sets billing up. */
    private void setupWithPlay() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), play.onBind(null));
        PurchaseServiceBridge.setup();
        assertEquals("app.native.callbacks.onIabSetupComplete(true)", Scripts.await("onIabSetupComplete("));
    }

    /** Waits for the app to start Play's buy flow, then hands it the result that the stand-in decides. */
    private void finishBuyFlow() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 400 && shadow.getLastIntentSenderRequest() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Instrumentation.ActivityResult result = play.finishBuyFlow();
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, result.getResultCode(),
                result.getResultData());
    }

    private void buy(String sku, String orderId, boolean paid) throws InterruptedException {
        if (paid) {
            play.payNextPurchase();
        }
        PurchaseServiceBridge.makePurchase(sku, orderId, "player-1");
        finishBuyFlow();
    }

    @Test
    public void setupWithoutPlayIsNotSupported() {
        PurchaseServiceBridge.setup();
        assertEquals("app.native.callbacks.onIabSetupComplete(false)", Scripts.await("onIabSetupComplete("));
        assertTrue(PurchaseServiceBridge.isSetupComplete());
        assertFalse(PurchaseServiceBridge.isSupported());
    }

    @Test
    public void callsWithoutBillingFail() {
        PurchaseServiceBridge.setup();
        Scripts.await("onIabSetupComplete(false)");
        PurchaseServiceBridge.loadProductList("gems_100");
        assertEquals("app.native.callbacks.onIabLoadProductListComplete(false, [])", Scripts.await("onIabLoadProductListComplete("));
        PurchaseServiceBridge.makePurchase("gems_100", "order-4", "player-1");
        assertTrue(Scripts.await("onIabPurchaseComplete(").startsWith("app.native.callbacks.onIabPurchaseComplete(false,"));
        PurchaseServiceBridge.consume("gems_100");
        assertEquals("app.native.callbacks.onIabConsumeComplete(false,{\"sku\":\"gems_100\",\"code\":3})",
                Scripts.await("onIabConsumeComplete("));
    }

    @Test
    public void purchaseOfUnknownProductFails() {
        setupWithPlay();
        PurchaseServiceBridge.makePurchase("gems_9999", "order-5", "player-1");
        assertEquals("app.native.callbacks.onIabPurchaseComplete(false,{\"sku\":\"gems_9999\",\"orderId\":\"order-5\",\"code\":4})",
                Scripts.await("onIabPurchaseComplete("));
    }

    @Test
    public void setupWithPlayIsSupportedAndDeliversUnconsumedPurchases() throws Exception {
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(play.onBind(null));
        billing.getBuyIntent(3, activity.getPackageName(), "gems_500", "inapp", "order-7");
        play.payNextPurchase();
        play.finishBuyFlow();
        setupWithPlay();
        assertTrue(PurchaseServiceBridge.isSupported());
        assertTrue(Scripts.await("onIabDelivery(").contains("\"orderId\":\"order-7\",\"sku\":\"gems_500\""));
    }

    @Test
    public void productListHasPrices() {
        setupWithPlay();
        PurchaseServiceBridge.loadProductList("gems_100,gems_500");
        String script = Scripts.await("onIabLoadProductListComplete(");
        assertTrue(script, script.startsWith("app.native.callbacks.onIabLoadProductListComplete(true, [{"));
        assertTrue(script, script.contains("\"productId\":\"gems_500\",\"type\":\"inapp\",\"price\":\"US$4.99\""));
        assertTrue(script, script.contains("\"price_amount_micros\":990000,\"price_currency_code\":\"USD\""));
    }

    @Test
    public void unpaidPurchaseIsNotComplete() throws Exception {
        setupWithPlay();
        buy("gems_100", "order-1", false);
        assertEquals("app.native.callbacks.onIabPurchaseComplete(false,{\"sku\":\"gems_100\",\"orderId\":\"order-1\",\"code\":1})",
                Scripts.await("onIabPurchaseComplete("));
        assertFalse(Scripts.evaluated().toString().contains("onIabDelivery"));
    }

    @Test
    public void soldPurchaseIsDeliveredAndLogged() throws Exception {
        setupWithPlay();
        buy("gems_100", "order-2", true);
        String complete = Scripts.await("onIabPurchaseComplete(");
        assertTrue(complete, complete.startsWith("app.native.callbacks.onIabPurchaseComplete(true,{\"orderId\":\"order-2\""));
        String delivery = Scripts.await("onIabDelivery(");
        assertTrue(delivery, delivery.contains("\"sku\":\"gems_100\",\"purchaseData\":\"{\\\"orderId\\\":\\\"GPA."));
        assertTrue(delivery, delivery.contains("\"signature\":\""));
        String pay = null;
        for (int i = 0; i < 200 && pay == null; i++) {
            for (String line : StandInServer.received()) {
                if (line.startsWith("pay code=0 player=player-1") && line.contains("\"developerPayload\":\"order-2\"")) {
                    pay = line;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(StandInServer.received().toString(), pay != null);
        boolean validated = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            validated |= item.msg.equals("validateAndTrackInAppPurchase");
        }
        assertTrue("AppsFlyer's purchase validation", validated);
    }

    @Test
    public void consumeRemovesTheItem() throws Exception {
        setupWithPlay();
        buy("gems_500", "order-3", true);
        Scripts.await("onIabPurchaseComplete(true");
        PurchaseServiceBridge.consume("gems_500");
        assertEquals("app.native.callbacks.onIabConsumeComplete(true,{\"sku\":\"gems_500\",\"code\":0})",
                Scripts.await("onIabConsumeComplete("));
        Bundle owned = IInAppBillingService.Stub.asInterface(play.onBind(null)).getPurchases(3, activity.getPackageName(), "inapp", null);
        assertTrue(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        PurchaseServiceBridge.consume("gems_500");
        Scripts.await("onIabConsumeComplete(false,{\"sku\":\"gems_500\",\"code\":8})");
        PurchaseServiceBridge.delayDispose(0);
        for (int i = 0; i < 200 && PurchaseServiceBridge.isSetupComplete(); i++) {
            Thread.sleep(50);
        }
        assertFalse(PurchaseServiceBridge.isSetupComplete());
        assertFalse(PurchaseServiceBridge.isSupported());
    }
}
