/*
 * Stand-in for the LanreVan payment SDK's entry point (com.lanrevan.pay.LanreVan), which no registry
 * serves. There is no payment server here, so nothing pays: a bank payment opens com.lanrevan.ui.VNActivity,
 * whose page ends it; every other payment is answered unpaid once checkNum result checks, one a second,
 * have found nothing, unless BlueManager.mExecuteCallback has ended it first.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanrevan.base.util.ResUtil;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.StringTable;
import com.lanrevan.ui.VNActivity;

public class LanreVan {
    public static final int CODE_UNPAID = 404;
    private static final LanreVan instance = new LanreVan();
    private static boolean landscape;
    private static boolean showCardLoading;
    private byte checkNum = 3;

    public static LanreVan getInstance() {
        return instance;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public static void setShowCardLoading(boolean isShowCardLoading) {
        showCardLoading = isShowCardLoading;
    }

    public void setCheckNum(byte checkNum) {
        this.checkNum = checkNum;
    }

    public void payByCashcard(Activity activity, String customId, String transactionId, String propsName,
            String publisher, String cardNo, String serialNo, IPayCallback callback) {
        if (showCardLoading) {
            ResUtil.showLoading(activity);
        }
        pay(activity, 1, transactionId, null, "0", propsName, publisher, callback);
    }

    public void payByBank(Activity activity, String transactionId, String currency, String price, String propsName,
            boolean isShowDialog, IPayCallback callback) {
        Billing billing = billing(activity, 14, transactionId, currency, price, "vnbank");
        BlueManager.startPayment(billing, propsName, callback);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        PayEntry entry = new PayEntry(transactionId, currency, price, propsName, "vnbank", tm.getLine1Number());
        activity.startActivity(new Intent(activity, VNActivity.class).putExtra("entry", entry));
    }

    public void payByWallet(Activity activity, String customId, String transactionId, String currency, String price,
            String propsName, String publisher, String scheme, boolean isShowDialog, IPayCallback callback) {
        pay(activity, 2, transactionId, currency, price, propsName, publisher, callback);
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
            String propsName, boolean isShowDialog, IPayCallback callback) {
        pay(activity, 3, transactionId, currency, price, propsName, "SMS", callback);
    }

    public void payByOffline(Activity activity, String transactionId, String customId, String currency, String price,
            String propsName, String publisher, String msisdn, boolean isShowDialog, IPayCallback callback) {
        pay(activity, 4, transactionId, currency, price, propsName, publisher, callback);
    }

    public void payByUI(Activity activity, String transactionId, String currency, String customerId, String price,
            String propsName, int smsId, String scheme, IPayCallback callback) {
        pay(activity, 5, transactionId, currency, price, propsName, null, callback);
    }

    private static Billing billing(Context context, int payType, String transactionId, String currency, String price,
            String publisher) {
        Billing billing = new Billing(context, currency, payType, transactionId);
        billing.setCPPayType(publisher);
        try {
            billing.setPrice(Integer.parseInt(price));
        } catch (NumberFormatException e) {
            billing.setPrice(0);
        }
        return billing;
    }

    private void pay(Activity activity, final int payType, String transactionId, String currency, String price,
            String propsName, String publisher, IPayCallback callback) {
        final Billing billing = billing(activity, payType, transactionId, currency, price, publisher);
        billing.desc = StringTable.get(StringTable.PAYMENT_NOT_RECEIVED);
        BlueManager.startPayment(billing, propsName, callback);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BlueManager.mExecuteCallback.execute(payType, CODE_UNPAID, 0, billing);
            }
        }, checkNum * 1000L);
    }
}
