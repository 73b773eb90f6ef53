/*
 * Bridges Cocos2d-x JavaScript game code to the LanreVan payment SDK. Static entry points set SDK
 * options, run initialisation behind a phone-state permission request, and start payments by card,
 * bank, wallet, SMS, offline or the SDK's own UI; most of them hop onto the UI thread first.
 * Results flow back along two paths: Java listeners held in registry, and JavaScript custom events
 * ("BLUE_PAY_INIT_RESULT", "BLUE_PAY_RESULT") dispatched on the GL thread by callback. Static
 * flags track init state across calls, so all state lasts for the life of the process.
 */
package com.obdaren.lib.lanrevan;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.obdaren.nativeutil.BaseEntryActivity;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and each call fetches the current activity from
 * BaseEntryActivity.getContext().
 */
public class LanreVanPlugin {
    private static final String TAG = "LanreVan";
    /**
     * Requested together before bank and SMS payments; READ_PHONE_STATE is in this list, but the
     * denial branches check the rationale only for the three SMS permissions.
     */
    private final static String[] PERMISSION_NEEDED = new String[]{ Manifest.permission.RECEIVE_SMS,
                                                                    Manifest.permission.SEND_SMS,
                                                                    Manifest.permission.READ_SMS,
                                                                    Manifest.permission.READ_PHONE_STATE};
    /**
     * Java-side listener for payment results, receiving the SDK code and the full message.
     */
    public interface ILanreVanPurchaseCallback{
        public void onPurchaseResult(int code, BlueMessage bm);
    }
    /**
     * Keyed by a name the caller chooses; adding under an existing key replaces the earlier
     * listener. This is a plain HashMap with no synchronisation.
     */
    private static Map<String, ILanreVanPurchaseCallback> registry = new HashMap<String, ILanreVanPurchaseCallback>();
    public static void addPurchaseCallback(String key, ILanreVanPurchaseCallback callback){
        registry.put(key, callback);
    }
    public static void removePurchaseCallback(String key){
        registry.remove(key);
    }

    /**
     * True while an init request is in flight; it blocks a second init call from starting another
     * one until initComplete or a denial clears it.
     */
    private static boolean isInitCalled = false;
    /**
     * Set only when the SDK reports "200"; cleared by uninit.
     */
    private static boolean isInited = false;
    /**
     * Once false it never becomes true again in this class, so every later init returns at once
     * without firing any result event.
     */
    private static boolean canDoInit = true;//due to permission, can not init blue pay

    /**
     * Translates the publisher names passed in from script into the codes the SDK expects, e.g.
     * "PUBLISHER_DCB_TELENOR" becomes "telenor"; an unknown name yields null, which is handed to
     * the SDK as is.
     */
    private final static Map<String, String> PUBLISHER_NAME_CODE_MAPPING = new HashMap<String, String>();
    static{
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_12CALL",       "12call");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_BANK",         "bankcharge");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_BLUECOIN",     "bluecoins");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_DCB",          "dcb");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_DCB_INDOSAT",  "dcb_indosat");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_DCB_SMARTFREN","dcb_smartfren");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_DCB_TELENOR",  "telenor");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_DCB_XL",       "dcb_xl");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_HAPPY",        "happy");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_HOPE",         "hope");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_IDR",          "IDR");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_LINE",         "line");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_LYTOCARD",     "lytoCard");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_MOBIFONE",     "mobifone");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_MOGPLAY",      "indomog");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_OFFLINE_ATM",  "atm");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_OFFLINE_OTC",  "otc");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_SMS",          "SMS");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_TRUEMONEY",    "truemoney");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_UNIPIN",       "unipin");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_VIETTEL",      "viettel");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_VINAPHONE",    "vinaphone");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_VN_BANK",      "vnbank");
        PUBLISHER_NAME_CODE_MAPPING.put("PUBLISHER_VTC",          "vtc");
    }

    /**
     * Sends BLUE_PAY_INIT_RESULT with both the outcome of this attempt and the current isInited
     * flag, so script can tell a failed attempt apart from an SDK that is already initialised.
     */
    private static void initCallback(boolean isSuccess){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isSuccess", isSuccess);
        params.put("isInitialized", isInited);
        callback("BLUE_PAY_INIT_RESULT", params);
    }

    /**
     * Builds a JSON object from params, then a JavaScript statement that dispatches eventName to
     * cc.eventManager with that object as the payload.
     */
    private static void callback(String eventName, Map<String, Object> params){
        BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
        JSONObject json = new JSONObject();
        // Null or empty params produce an empty JSON object "{}", so the event still fires.
        if(params!=null && !params.isEmpty()){
            Iterator<Entry<String, Object>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Entry<String, Object> entry = entries.next();
                try {
                    // putOpt skips null values, so a missing field is simply absent from the
                    // payload rather than sent as JSON null.
                    json.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        try {
            // The JSON is URL-encoded so quotes and backslashes cannot break the script's string
            // literal. URLEncoder turns spaces into "+", which decodeURIComponent would not undo,
            // hence the swap to "%20". For {"a":"x y"} the literal becomes
            // %7B%22a%22%3A%22x%20y%22%7D, which decodes back exactly.
            sb.append("cc.eventManager.dispatchCustomEvent(\"").append(eventName)
                    .append("\", JSON.parse(decodeURIComponent(\"").append(URLEncoder.encode(json.toString(), "utf-8").replace("+", "%20"))
                    .append("\")));");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        final String script = sb.toString();
        Log.d(TAG, "evalString -> "+script);
        // The script must be evaluated on the GL thread, where the JavaScript engine runs; with no
        // current activity the event is dropped after being logged.
        if(act != null){
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
    }

    /**
     * Shared SDK init listener. It clears the in-flight flag first so a failed init can be
     * retried, then treats only the string "200" as success.
     */
    private static final BlueInitCallback initCallback = new BlueInitCallback() {
        @Override
        public void initComplete(String result, String msg) {
            Log.d(TAG, "result:"+result+", msg:"+msg);
            isInitCalled = false;
            if("200".equals(result)){
                isInited = true;
                initCallback(true);
            }else{
                initCallback(false);
            }
        }
    };

    public static boolean isInitialized(){
        return isInited;
    }

    public static boolean isInitializing(){
        return isInitCalled;
    }

    public static void setLandScape(boolean isLandScape){
        Log.d(TAG, "setLandScape "+isLandScape);
        LanreVan.setLandscape(isLandScape);
    }

    public static void setShowCardLoading(boolean isShowCardLoading){
        Log.d(TAG, "setShowCardLoading "+isShowCardLoading);
        LanreVan.setShowCardLoading(isShowCardLoading);
    }

    /**
     * The int is narrowed to a byte, so values outside -128..127 wrap; for example, 300 becomes
     * 44.
     */
    public static void setCheckNum(int checkNum){
        Log.d(TAG, "setCheckNum "+checkNum);
        LanreVan.getInstance().setCheckNum((byte)checkNum);
    }

    /**
     * Flow: return early if the permission was permanently refused; if already initialised, answer
     * success at once; otherwise mark init as in flight and, on the UI thread, ask for
     * READ_PHONE_STATE before handing the shared listener to Client.init.
     */
    public static void init(){
        Log.d(TAG, "init");
        if(!canDoInit){
            Log.d(TAG, "can not do init");
            return ;
        }
        if(LanreVanPlugin.isInitialized()){
            initCallback(true);
        }else{
            if(isInitCalled){
                return ;
            }
            isInitCalled = true;
            final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because initialisation may have completed between posting
                    // this runnable and running it.
                    if(LanreVanPlugin.isInitialized()){
                        isInitCalled = false;
                        initCallback(true);
                    }else{
                        String[] permissionNeeded  = new String[]{Manifest.permission.READ_PHONE_STATE};
                        act.requestPermissionWithExplaination(permissionNeeded,
                                act.getString(R.string.lanrevan_permission_explain_read_phone_state),
                                new BaseEntryActivity.IRequestPermissionsCallback() {
                                    @Override
                                    public void onRequestPermissionResult(boolean isAllGranted, List<String> rejectedPermissions) {
                                        if(isAllGranted){
                                            Client.init(act, initCallback);
                                        }else{
                                            // A false rationale after a denial usually means
                                            // Android will not prompt again, so the user is
                                            // pointed to settings and init is disabled for the
                                            // rest of the process.
                                            if(!ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_PHONE_STATE)){
                                                act.showGuideToSettingForPermissionAlert(act.getString(
                                                        R.string.lanrevan_permission_hint_read_phone_state));
                                                canDoInit = false;
                                            }
                                            isInitCalled = false;
                                            initCallback(false);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Resets only isInited; isInitCalled and canDoInit keep their values, so a later init starts a
     * fresh SDK initialisation.
     */
    public static void uninit(){
        Log.d(TAG, "uninit");
        Client.exit();
        isInited = false;
    }

    /**
     * Single listener passed to every payment call. It informs the Java listeners first, then
     * script, then shows a toast for some SMS results.
     */
    private static IPayCallback payCallback = new IPayCallback() {
        private static final long serialVersionUID = 1L;

        public void onFinished(BlueMessage bm) {
            // Each listener runs in its own try block, so one that throws does not stop the others
            // or the script event.
            for(String key : registry.keySet()){
                ILanreVanPurchaseCallback bc = registry.get(key);
                try {
                    bc.onPurchaseResult(bm.getCode(), bm);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            if(bm!=null){
                map.put("bm_code",bm.getCode());
                map.put("bm_desc",bm.getDesc());
                map.put("bm_offlinePaymentCode",bm.getOfflinePaymentCode());
                map.put("bm_publisher",bm.getPublisher());
                map.put("bm_price",bm.getPrice());
                map.put("bm_propsName",bm.getPropsName());
                map.put("bm_transactionId",bm.getTransactionId());
            }
            // Codes 200 and 201 count as success for script; any other code, e.g. 404, is reported
            // as "fail", with the raw code in resultCode.
            map.put("resultCode", bm.getCode());
            if(bm.getCode()==200||bm.getCode()==201){
                map.put("result", "success");
            }else{
                map.put("result", "fail");
            }
            callback("BLUE_PAY_RESULT", map);

            // For SMS payments, code 201 also shows the SDK's description as a long toast on the
            // UI thread, alongside the success event.
            if("SMS".equals(bm.getPublisher())){
                if(bm.getCode()==201){
                    final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, bm.getDesc(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Unlike the other pay methods, this calls the SDK directly on the calling thread and asks for
     * no permissions; the publisher is mapped through the table.
     */
    public static void payByCashcard(String customId, String transactionId, String propsName, String publisher, String cardNo, String serialNo){
        // card number and serial are kept out of the log
        Log.d(TAG, "payByCashcard("+customId+","+transactionId+","+propsName+","+publisher+",***," +
                "***)");
        BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
        LanreVan.getInstance().payByCashcard(act, customId, transactionId, propsName,
                PUBLISHER_NAME_CODE_MAPPING.get(publisher),
                cardNo, serialNo, payCallback);
    }

    /**
     * Requests the SMS and phone-state permissions on the UI thread before a bank payment; a null
     * or empty currency falls back to "TRF".
     */
    public static void payByBank(final String transactionId, final String currency,final String price, final String propsName, final boolean isShowDialog){
        Log.d(TAG, "payByBank("+transactionId+","+currency+","+price+","+propsName+","+isShowDialog+
                ")");
        final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.requestPermissionWithExplaination(LanreVanPlugin.PERMISSION_NEEDED,
                        act.getString(R.string.lanrevan_permission_explain_sms),
                        new BaseEntryActivity.IRequestPermissionsCallback() {
                            @Override
                            public void onRequestPermissionResult(boolean isAllGranted, List<String> rejectedPermissions) {
                                if(isAllGranted){
                                    LanreVan.getInstance().payByBank(act, transactionId,
                                            currency==null||currency.isEmpty()?"TRF":currency, price,
                                            propsName, isShowDialog, payCallback);
                                }else{
                                    // If any of the three SMS permissions no longer shows a
                                    // rationale, the user is sent to settings. Either way, script
                                    // gets BLUE_PAY_RESULT with result "fail", reason "permission"
                                    // and no resultCode.
                                    if( !(ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECEIVE_SMS) &&
                                          ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.SEND_SMS) &&
                                          ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_SMS))){
                                        act.showGuideToSettingForPermissionAlert(act.getString(R.string.lanrevan_permission_hint_sms));
                                    }
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("result", "fail");
                                    map.put("reason", "permission");
                                    callback("BLUE_PAY_RESULT", map);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Runs on the UI thread with no permission request; currency defaults to "TRF" when null or
     * empty, and the publisher is mapped through the table.
     */
    public static void payByWallet(final String customId, final String transactionId, final String currency, final String price,
            final String propsName, final String publisher, final String scheme,final boolean isShowDialog){
        Log.d(TAG, "payByWallet("+customId+","+transactionId+","+currency+","+price+","+propsName+","+
                publisher+","+scheme+","+isShowDialog+")");
        final Activity act = (Activity)BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LanreVan.getInstance().payByWallet(act, customId, transactionId,
                        currency==null||currency.isEmpty()?"TRF":currency,
                        price, propsName, PUBLISHER_NAME_CODE_MAPPING.get(publisher),
                        scheme, isShowDialog, payCallback);
            }
        });

    }

    /**
     * Same permission gate as payByBank, with the same failure event on denial; smsId is passed to
     * the SDK unchanged.
     */
    public static void payBySMS(final String transactionId,final String currency, final String price,final int smsId, final String propsName, final boolean isShowDialog){
        Log.d(TAG, "payBySMS("+transactionId+","+currency+","+price+","+smsId+","+propsName+","+isShowDialog+")");
        final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.requestPermissionWithExplaination(LanreVanPlugin.PERMISSION_NEEDED,
                        act.getString(R.string.lanrevan_permission_explain_sms),
                        new BaseEntryActivity.IRequestPermissionsCallback() {
                            @Override
                            public void onRequestPermissionResult(boolean isAllGranted, List<String> rejectedPermissions) {
                                if(isAllGranted){
                                    LanreVan.getInstance().payBySMS(act, transactionId,
                                            currency==null||currency.isEmpty()?"TRF":currency, price, smsId, propsName,
                                            isShowDialog, payCallback);
                                }else{
                                    if( !(ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECEIVE_SMS) &&
                                          ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.SEND_SMS) &&
                                          ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_SMS))){
                                        act.showGuideToSettingForPermissionAlert(act.getString(R.string.lanrevan_permission_hint_sms));
                                    }
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("result", "fail");
                                    map.put("reason", "permission");
                                    callback("BLUE_PAY_RESULT", map);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Runs on the UI thread with no permission request; currency defaults to "TRF", the publisher
     * is mapped through the table, and msisdn is passed on as given.
     */
    public static void payByOffline(final String transactionId, final String customId, final String currency, final String price, final String propsName, final String publisher, final String msisdn, final boolean isShowDialog){
        Log.d(TAG, "payByOffline("+transactionId+","+customId+","+currency+","+price+","+propsName+","+
                isShowDialog+")");
        final Activity act = (Activity)BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LanreVan.getInstance().payByOffline(act, transactionId, customId,
                        currency==null||currency.isEmpty()?"TRF":currency, price, propsName,
                        PUBLISHER_NAME_CODE_MAPPING.get(publisher), msisdn, isShowDialog, payCallback);
            }
        });
    }

    /**
     * Hands everything to the SDK's own payment UI; no publisher is passed here, and only the
     * currency defaulting applies.
     */
    public static void payByUI(final String transactionId, final String currency, final String customerId, final String price, final String propsName, final int smsId, final String scheme){
        Log.d(TAG, "payByUI("+transactionId+","+currency+","+customerId+","+price+","+propsName+","+smsId+
                ","+scheme+")");
        final Activity act = (Activity)BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LanreVan.getInstance().payByUI(act, transactionId,
                        currency==null||currency.isEmpty()?"TRF":currency,
                        customerId, price, propsName, smsId, scheme, payCallback);
            }
        });
    }
}
