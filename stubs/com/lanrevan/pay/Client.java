/*
 * Stand-in for the LanreVan payment SDK's client (com.lanrevan.pay.Client), which no registry serves.
 * init reads the product and promotion ids from the application's meta-data (LANREVAN_PRODUCT_ID,
 * LANREVAN_PROMOTION_ID); the bank charge page url is a stand-in value that tests may point elsewhere.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrevan.base.log.LanreVanLog;
import com.lanrevan.interfaceClass.BlueInitCallback;

public class Client {
    public static class BankChargeInfo {
        public String url;
    }

    public static BankChargeInfo m_BankChargeInfo = new BankChargeInfo();
    private static String productId;
    private static String promotionId;

    static {
        m_BankChargeInfo.url = "https://vnbank.lanrevan.example/charge";
    }

    public static String getProductId() {
        return productId;
    }

    public static String getPromotionId() {
        return promotionId;
    }

    public static void init(Activity activity, BlueInitCallback callback) {
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LanreVanLog.log(e.getMessage());
        }
        productId = meta(meta, "LANREVAN_PRODUCT_ID");
        promotionId = meta(meta, "LANREVAN_PROMOTION_ID");
        callback.initComplete("200", "init success, product " + productId);
    }

    private static String meta(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? null : value.toString();
    }

    public static void exit() {
        productId = null;
        promotionId = null;
    }
}
