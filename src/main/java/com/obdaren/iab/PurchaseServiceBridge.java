/*
 * Static entry points for purchase requests hand each request to the PurchaseService singleton on
 * a background handler, so the caller's thread never waits for the purchase work. Results come
 * back through the package-private call methods, which build a script expression and evaluate it
 * on the GL thread. Both thread hops use the current Cocos2dxActivity context, and when that
 * context is null the work is dropped without notice. Only isSetupComplete and isSupported return
 * a value directly on the caller's thread.
 */
package com.obdaren.iab;

import com.obdaren.nativeutil.BaseEntryActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PurchaseServiceBridge {

    public static boolean isSetupComplete() {
        return PurchaseService.getInstance().isSetupComplete();
    }

    public static boolean isSupported() {
        return PurchaseService.getInstance().isSupported();
    }

    public static void setup() {
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                PurchaseService.getInstance().setup();
            }
        });
    }

    /**
     * skus is one comma-separated string, so "a,b" becomes ["a","b"]; a null string throws inside
     * the background task, not here.
     */
    public static void loadProductList(final String skus) {
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                String[] skuArr = skus.split(",");
                PurchaseService.getInstance().loadProductList(skuArr);
            }
        });
    }

    public static void makePurchase(final String pid, final String orderId, final String uid) {
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                // The service takes orderId before pid, the reverse of this method's parameters,
                // and gets an empty fourth argument.
                PurchaseService.getInstance().makePurchase(orderId, pid, uid, "");
            }
        });
    }

    public static void consume(final String sku) {
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                PurchaseService.getInstance().consume(sku);
            }
        });
    }

    public static void delayDispose(final int delaySeconds) {
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                PurchaseService.getInstance().delayDispose(delaySeconds);
            }
        });
    }

    static void callSetupCompleteCallback(boolean isSupported) {
        callEvalString("app.native.callbacks.onIabSetupComplete(" + isSupported + ")");
    }

    /**
     * data is spliced into the expression unquoted, so it must already be a valid script literal
     * such as JSON; the boolean prints as true or false.
     */
    static void callLoadProductListComplete(boolean isSuccess, String data) {
        callEvalString("app.native.callbacks.onIabLoadProductListComplete(" + isSuccess + ", " + data + ")");
    }

    /**
     * receipt is inserted as raw script text, so a plain unquoted string would break evaluation.
     */
    static void callDelivery(String receipt) {
        callEvalString("app.native.callbacks.onIabDelivery(" + receipt + ")");
    }

    static void callPurchaseCompleteCallback(boolean isSuccess, String data) {
        callEvalString("app.native.callbacks.onIabPurchaseComplete(" + isSuccess + "," + data + ")");
    }

    static void callConsumeCompleteCallback(boolean isSuccess, String data) {
        callEvalString("app.native.callbacks.onIabConsumeComplete(" + isSuccess + "," + data + ")");
    }

    private static void callEvalString(final String expression) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(expression);
            }
        });
    }

    static void runOnBGThread(Runnable runnable) {
        // The cast requires the running activity to be a BaseEntryActivity; any other activity
        // type throws ClassCastException.
        BaseEntryActivity ctx = (BaseEntryActivity) Cocos2dxActivity.getContext();
        if (ctx != null) {
            ctx.getBGThreadHandler().post(runnable);
        }
    }

    private static void runOnGLThread(Runnable runnable) {
        BaseEntryActivity ctx = (BaseEntryActivity) Cocos2dxActivity.getContext();
        if (ctx != null) {
            ctx.runOnGLThread(runnable);
        }
    }
}
