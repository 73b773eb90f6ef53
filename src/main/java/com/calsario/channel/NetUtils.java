/*
 * Classifies the device's current connection as none, Wi-Fi, 2G, 3G, 4G or unknown by asking
 * ConnectivityManager, and maps that int code to a short label. The name overloads all end in the
 * int-and-default version, and the context overloads all start from getNetworkSubType.
 */
package com.calsario.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {
    /**
     * 查询结果
     */
    // 无网络
    public static final int TYPE_NONE = -1;
    // 2G
    public static final int TYPE_2G = 2;
    // 3G
    public static final int TYPE_3G = 3;
    // 4G
    public static final int TYPE_4G = 4;
    // 连接WIFI
    public static final int TYPE_WIFI = 1;

    public static final int TYPE_UNKNOWN = 0;

    /**
     * These two numbers are compared with NetworkInfo.getSubtype() values, next to the
     * TelephonyManager constants, and both map to TYPE_3G.
     */
    public static final int NETWORK_TD_SCDMA = 17;
    /**
     * Current network is TD-SCDMA (Time Division Synchronous Code Division
     * Multiple Access), or UMTS TDS_HSDPA.
     */
    public static final int NETWORK_HUAWEI_TDS_HSDPA = 18; // HUAWEI only

    public static String getNetworkSubTypeName(Context context) {
        return getNetworkSubTypeName(getNetworkSubType(context));
    }

    public static String getNetworkSubTypeName(Context context, String defName) {
        return getNetworkSubTypeName(getNetworkSubType(context), defName);
    }

    /**
     * NA is used as the fallback label, so a code outside the known set also yields NA.
     */
    public static String getNetworkSubTypeName(int type) {
        return getNetworkSubTypeName(type, "NA");
    }

    public static int getNetworkType(Context context) {
        return getNetworkSubType(context);
    }

    /**
     * The default label is returned only for codes with no case. For example, 5 with default X
     * gives X, while 0 gives NA whatever default is passed.
     */
    public static String getNetworkSubTypeName(int type, String defName) {
        switch (type) {
            case TYPE_UNKNOWN:
                defName = "NA";
                break;
            case TYPE_NONE:
                defName = "NONE";
                break;
            case TYPE_2G:
                defName = "2G";
                break;
            case TYPE_3G:
                defName = "3G";
                break;
            case TYPE_4G:
                defName = "4G";
                break;
            case TYPE_WIFI:
                defName = "WIFI";
                break;
            default:
                break;
        }
        return defName;
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports TYPE_WIFI.
     */
    public static int getNetworkSubType(Context context) {
        int netSubType = TYPE_UNKNOWN;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnectedOrConnecting()) {
            netSubType = TYPE_WIFI;
        } else {
            info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A mobile network must be both available and connected or connecting. Otherwise the
            // result falls through to TYPE_NONE.
            if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netSubType = TYPE_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case NETWORK_TD_SCDMA:
                    case NETWORK_HUAWEI_TDS_HSDPA:
                        netSubType = TYPE_3G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netSubType = TYPE_4G;
                        break;

                    // Any subtype not listed, including values this switch does not know, is
                    // reported as TYPE_UNKNOWN rather than as a generation.
                    default:
                        netSubType = TYPE_UNKNOWN;
                        break;
                }
            } else {
                netSubType = TYPE_NONE;
            }
        }

        return netSubType;
    }
}
