/*
 * Stand-in for Google Play's In-app Billing v3 service (the Play Store app, com.android.vending), which
 * no registry serves. It keeps a catalogue, the buy flow in progress and the items owned; consuming an
 * item removes it. It answers unpaid: its buy flow comes back cancelled unless a test's own call
 * (payNextPurchase) lets it sell.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends Service {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String buyingPackage;
    private String buyingSku;
    private String buyingPayload;
    private boolean paid;
    private int orders;

    public synchronized void addProduct(String sku, String price, long priceMicros, String currency) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                    .put("title", sku).put("description", sku).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the next buy flow ends paid. */
    public synchronized void payNextPurchase() {
        paid = true;
    }

    /** Ends the buy flow in progress as Play's purchase screen does: the result the app's activity gets. */
    public synchronized Instrumentation.ActivityResult finishBuyFlow() {
        Intent data = new Intent();
        String sku = buyingSku;
        buyingSku = null;
        if (sku == null || !paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", USER_CANCELED));
        }
        paid = false;
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("packageName", buyingPackage)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", buyingPayload).put("purchaseToken", token).toString();
            // Play signs with the developer's RSA key; no key exists here, so a SHA-256 digest stands in for it.
            String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")),
                    Base64.NO_WRAP);
            owned.put(sku, new String[] {json, signature, token});
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data.putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<String>();
            synchronized (BillingServiceStandIn.this) {
                for (String sku : skus) {
                    if (catalogue.containsKey(sku)) {
                        details.add(catalogue.get(sku));
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (BillingServiceStandIn.this) {
                if (!catalogue.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                } else if (owned.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                } else {
                    buyingPackage = packageName;
                    buyingSku = sku;
                    buyingPayload = developerPayload;
                    Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                            .setPackage("com.android.vending").putExtra("sku", sku);
                    answer.putInt("RESPONSE_CODE", OK);
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0,
                            purchaseScreen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (BillingServiceStandIn.this) {
                for (Map.Entry<String, String[]> item : owned.entrySet()) {
                    skus.add(item.getKey());
                    data.add(item.getValue()[0]);
                    signatures.add(item.getValue()[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingServiceStandIn.this) {
                for (Map.Entry<String, String[]> item : owned.entrySet()) {
                    if (item.getValue()[2].equals(purchaseToken)) {
                        owned.remove(item.getKey());
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };
}
