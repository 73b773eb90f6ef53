package com.obdaren.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.norbelor.pay.HolaPay;
import com.obdaren.iab.util.Purchase;
import com.obdaren.iab.util.SkuDetails;
import com.obdaren.nativeutil.BaseEntryActivity;
import com.obdaren.nativeutil.ILifecycleObserver;
import com.obdaren.nativeutil.LifecycleObserverAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Google Play In-app Billing v3 for the game: each call ends in its PurchaseServiceBridge callback. */
public class PurchaseService extends LifecycleObserverAdapter implements ILifecycleObserver {
    private static final String TAG = PurchaseService.class.getSimpleName();
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int REQUEST_CODE_PURCHASE = 10001;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface IabCallback {
        void onPurchaseSucc(Purchase purchase, SkuDetails product);
    }

    private static PurchaseService instance = null;

    /** Google Play's licence key of the app, handed to AppsFlyer's purchase validation. */
    public String base64EncodedPublicKey = "";

    private final List<IabCallback> callbacks = new CopyOnWriteArrayList<IabCallback>();
    private final Map<String, SkuDetails> products = new ConcurrentHashMap<String, SkuDetails>();
    private volatile Context context;
    private volatile IInAppBillingService service;
    private volatile boolean setupComplete = false;
    private volatile boolean supported = false;
    private String purchaseOrderId;
    private String purchaseSku;
    private String purchaseUid;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
            PurchaseServiceBridge.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    service = connected;
                    finishSetup();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private PurchaseService() {
    }

    public static PurchaseService getInstance() {
        if (instance == null) {
            synchronized (PurchaseService.class) {
                if (instance == null) {
                    instance = new PurchaseService();
                }
            }
        }
        return instance;
    }

    public void addIabCallback(IabCallback callback) {
        callbacks.add(callback);
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setup() {
        dispose();
        Context ctx = BaseEntryActivity.getContext().getApplicationContext();
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        if (ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context = ctx;
        } else {
            Log.d(TAG, "no Google Play billing service on this device");
            finishSetup();
        }
    }

    private void finishSetup() {
        IInAppBillingService s = service;
        int code = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (s != null) {
                code = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "isBillingSupported", e);
        }
        supported = code == BILLING_RESPONSE_RESULT_OK;
        setupComplete = true;
        PurchaseServiceBridge.callSetupCompleteCallback(supported);
        if (supported) {
            try {
                for (Purchase purchase : queryPurchases()) {
                    PurchaseServiceBridge.callDelivery(receipt(purchase));
                }
            } catch (Exception e) {
                Log.e(TAG, "getPurchases", e);
            }
        }
    }

    public void loadProductList(String[] skus) {
        try {
            List<SkuDetails> details = querySkuDetails(new ArrayList<String>(Arrays.asList(skus)));
            if (details != null) {
                JSONArray list = new JSONArray();
                for (SkuDetails d : details) {
                    list.put(new JSONObject(d.getJson()));
                }
                PurchaseServiceBridge.callLoadProductListComplete(true, list.toString());
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "getSkuDetails", e);
        }
        PurchaseServiceBridge.callLoadProductListComplete(false, "[]");
    }

    public void makePurchase(String orderId, String sku, String uid, String extra) {
        IInAppBillingService s = service;
        int code = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (s != null) {
                Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, orderId);
                code = responseCode(buy);
                if (code == BILLING_RESPONSE_RESULT_OK) {
                    synchronized (this) {
                        purchaseOrderId = orderId;
                        purchaseSku = sku;
                        purchaseUid = uid;
                    }
                    startBuyFlow((PendingIntent) buy.getParcelable("BUY_INTENT"));
                    return;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getBuyIntent", e);
        }
        PurchaseServiceBridge.callPurchaseCompleteCallback(false, result(sku, orderId, code));
    }

    private void startBuyFlow(final PendingIntent buyIntent) {
        final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
        act.addObserver(this);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    act.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "buy flow", e);
                    onActivityResult(act, REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return;
        }
        PurchaseServiceBridge.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                handlePurchaseResult(resultCode, data);
            }
        });
    }

    private void handlePurchaseResult(int resultCode, Intent data) {
        String orderId;
        String sku;
        String uid;
        synchronized (this) {
            orderId = purchaseOrderId;
            sku = purchaseSku;
            uid = purchaseUid;
            purchaseOrderId = purchaseSku = purchaseUid = null;
        }
        int code = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || code != BILLING_RESPONSE_RESULT_OK) {
            int failure = code == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : code;
            PurchaseServiceBridge.callPurchaseCompleteCallback(false, result(sku, orderId, failure));
            return;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (Exception e) {
            Log.e(TAG, "purchase data", e);
            PurchaseServiceBridge.callPurchaseCompleteCallback(false, result(sku, orderId, IABHELPER_BAD_RESPONSE));
            return;
        }
        String receipt = receipt(purchase);
        PurchaseServiceBridge.callPurchaseCompleteCallback(true, receipt);
        PurchaseServiceBridge.callDelivery(receipt);
        SkuDetails product = products.get(purchase.getSku());
        if (product == null) {
            try {
                List<SkuDetails> details = querySkuDetails(new ArrayList<String>(Arrays.asList(purchase.getSku())));
                product = details == null || details.isEmpty() ? null : details.get(0);
            } catch (Exception e) {
                Log.e(TAG, "getSkuDetails", e);
            }
        }
        for (IabCallback callback : callbacks) {
            callback.onPurchaseSucc(purchase, product);
        }
        boolean logged = HolaPay.logPayment(context, uid, purchase.getOriginalJson(), purchase.getSignature());
        Log.d(TAG, "payment logged: " + logged);
    }

    public void consume(String sku) {
        IInAppBillingService s = service;
        int code = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (s != null) {
                code = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
                for (Purchase purchase : queryPurchases()) {
                    if (purchase.getSku().equals(sku)) {
                        code = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "consumePurchase", e);
            code = IABHELPER_BAD_RESPONSE;
        }
        PurchaseServiceBridge.callConsumeCompleteCallback(code == BILLING_RESPONSE_RESULT_OK, result(sku, null, code));
    }

    public void delayDispose(int seconds) {
        ((BaseEntryActivity) BaseEntryActivity.getContext()).getBGThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        }, seconds * 1000L);
    }

    private void dispose() {
        Context ctx = context;
        context = null;
        service = null;
        setupComplete = false;
        supported = false;
        if (ctx != null) {
            try {
                ctx.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "billing service was not bound");
            }
        }
    }

    private List<SkuDetails> querySkuDetails(ArrayList<String> skus) throws RemoteException, JSONException {
        IInAppBillingService s = service;
        if (s == null) {
            return null;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = s.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        if (responseCode(answer) != BILLING_RESPONSE_RESULT_OK) {
            return null;
        }
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            SkuDetails d = new SkuDetails(json);
            products.put(d.getSku(), d);
            details.add(d);
        }
        return details;
    }

    private List<Purchase> queryPurchases() throws RemoteException, JSONException {
        List<Purchase> purchases = new ArrayList<Purchase>();
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            if (responseCode(owned) != BILLING_RESPONSE_RESULT_OK) {
                break;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                purchases.add(new Purchase(data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return purchases;
    }

    private static int responseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /** What the game gets for a purchase: Google's purchase JSON and signature, and its own order id. */
    private static String receipt(Purchase purchase) {
        try {
            return new JSONObject().put("orderId", purchase.getDeveloperPayload()).put("sku", purchase.getSku())
                    .put("purchaseData", purchase.getOriginalJson()).put("signature", purchase.getSignature()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(String sku, String orderId, int code) {
        try {
            return new JSONObject().put("sku", sku).put("orderId", orderId).put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
