/*
 * Connects the app to the AppsFlyer SDK through one shared instance that registers itself as a
 * lifecycle observer and as a purchase callback. Tracking starts from the observer's onCreate with
 * the app key read from resources, so it depends on init having first added the instance to the
 * entry activity. Each successful purchase is then sent to the SDK for receipt validation, and the
 * result is only logged. Static helpers return the device's AppsFlyer ID and send named events
 * with parameters parsed from a query-style string.
 */
package com.obdaren.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obdaren.iab.PurchaseService;
import com.obdaren.iab.util.Purchase;
import com.obdaren.iab.util.SkuDetails;
import com.obdaren.lib.appsflyer.R;
import com.obdaren.lib.gcm.GCMService;
import com.obdaren.nativeutil.BaseEntryActivity;
import com.obdaren.nativeutil.ILifecycleObserver;
import com.obdaren.nativeutil.LifecycleObserverAdapter;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer extends LifecycleObserverAdapter implements ILifecycleObserver{
    private static final String TAG = AppsFlyer.class.getSimpleName();

    private static AppsFlyer instance = null;
    private AppsFlyer(){}

    public static AppsFlyer getInstance(){
        if(instance == null){
            synchronized (AppsFlyer.class) {
                // Checked again under the class lock because another thread may have created the
                // instance while this one waited.
                if(instance == null){
                    instance = new AppsFlyer();
                }
            }
        }
        return instance;
    }

    public static String getAppsFlyerUID(){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(BaseEntryActivity.getContext());
    }

    /**
     * Splits params on '&' and each piece on its first '=' only, so "level=5&note=a=b&x" yields
     * level -> 5 and note -> "a=b", and "x" is dropped; with a repeated key the later value wins,
     * and null or blank params send an empty map.
     */
    public static void sendTrackEvent(String event, String params){
    Log.i(TAG, "sendTrackEvent ===> "+event+":"+params);
        Map<String, Object> paraMap = new HashMap<String, Object>();
        if(params!=null && params.trim().length()>0){
            String[] paramsArr = params.split("&");
            for(int i=0;i<paramsArr.length;i++){
                String[] kv = paramsArr[i].split("=", 2);
                if(kv.length==2){
                    String key = kv[0];
                    String value = kv[1];
                    Log.i(TAG, "    " + key + " -> "+value);
                    paraMap.put(key, value);
                }
            }
        }
        AppsFlyerLib.getInstance().trackEvent(BaseEntryActivity.getContext(), event, paraMap);
    }

    public void init(BaseEntryActivity ctx){
        ctx.addObserver(this);

        PurchaseService.getInstance().addIabCallback(new PurchaseService.IabCallback() {
            @Override
            public void onPurchaseSucc(Purchase purchase, SkuDetails product) {
                // Purchases that arrive without product details are skipped and never reported.
                if(purchase!=null && product!=null){
                    HashMap<String, String> extraData = new HashMap<String, String>();
                    extraData.put("orderId", purchase.getOrderId());
                    Log.d(TAG, "validateAndTrackInAppPurchase");
                    // Sends the signed receipt and its JSON with the store public key, so the SDK
                    // can check the signature before recording the revenue.
                    AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(BaseEntryActivity.getContext(),
                        PurchaseService.getInstance().base64EncodedPublicKey,
                        purchase.getSignature(),
                        purchase.getOriginalJson(),
                        String.valueOf(product.getPriceNum()),
                        product.getPriceCode(),
                        extraData);
                }
            }
        });
        // The validation result only goes to the log; nothing else reacts to success or failure.
        AppsFlyerLib.getInstance().registerValidatorListener(ctx, new AppsFlyerInAppPurchaseValidatorListener() {
            public void onValidateInApp() {
                Log.d(TAG, "Purchase validated successfully");
            }

            public void onValidateInAppFailure(String error) {
                Log.d(TAG, "onValidateInAppFailure called: " + error);
            }
        });
    }
    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        String[] senderIds = GCMService.getSenderIds();
        // Only the first sender ID becomes the GCM project number, and a null or empty list leaves
        // it unset.
        if(senderIds!=null && senderIds.length>0){
            AppsFlyerLib.getInstance().setGCMProjectNumber(act, senderIds[0]);
        }
        String key = act.getResources().getString(R.string.appsflyer_appkey);
        Log.d(TAG, "init appsflyer: "+key);
        AppsFlyerLib.getInstance().startTracking(act.getApplication(), key);
        AppsFlyerLib.getInstance().sendDeepLinkData(act);
    }
}
