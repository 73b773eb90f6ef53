/*
 * Captures a snapshot of device and environment details when it is constructed and renders them
 * either as a dash-joined string or as a JSON object text. Telephony reads are wrapped so that any
 * failure leaves those fields null, while the build, network, display, locale and time-zone fields
 * are always computed. HolaPay sends the JSON form as the "device_info" parameter of its payment
 * log.
 */
package com.norbelor.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calsario.channel.Util;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Device implements Serializable {
    /**
     * Fixed serial version, so that serialized instances keep matching the class.
     */
    private static final long serialVersionUID = 6052268655231655894L;

    private String mDeviceId;
    private String mImei;
    private String mImsi;
    private String mSystemOsVersion;
    private String mProductModel;
    private String mPhoneModel;
    private String mNetStatus;
    private String mLocalCountry;
    private String mResolution;
    private String mLanguage;
    private String mTimeZone;
    
    private Device() {
        
    }
    
    /**
     * 构造函数
     */
    public Device(Context context) {
        // Util.getADWId supplies the device identifier, separately from the IMEI read below.
        mDeviceId = Util.getADWId(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any Throwable from these calls is swallowed, for example a security exception when
        // phone-state access is denied. Fields after the failing call remain null.
        try {
            mImei = telephonyManager.getDeviceId();
            mImsi = telephonyManager.getSubscriberId();
            mLocalCountry = telephonyManager.getSimCountryIso();
        } catch (Throwable e) {
        }
        
        // get system information
        mSystemOsVersion = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        mProductModel = Build.MODEL;
        mPhoneModel = Build.BRAND;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Holds the active network's type name, or null when there is no active network.
        mNetStatus = (info != null ? info.getTypeName() : null);
        
        // get screen resolution
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size in the form width x height, for example 1080x2400.
        mResolution = new StringBuilder().append(dm.widthPixels).append("x").append(dm.heightPixels).toString();
        // get language and timezone info 
        mLanguage = Locale.getDefault().getLanguage();
        TimeZone timeZone = TimeZone.getDefault();
        // Combines the short standard-time display name with the zone ID.
        mTimeZone = "TimeZone " + timeZone.getDisplayName(false, TimeZone.SHORT) + " Timezone id " + timeZone.getID();
    }
    
    @Override
    public String toString() {
        // Joins all eleven fields with "-" in declaration order, and null fields appear as the
        // text "null".
        return new StringBuilder().append(mDeviceId).append("-")
                                  .append(mImei).append("-")
                                  .append(mImsi).append("-")
                                  .append(mSystemOsVersion).append("-")
                                  .append(mProductModel).append("-")
                                  .append(mPhoneModel).append("-")
                                  .append(mNetStatus).append("-")
                                  .append(mLocalCountry).append("-")
                                  .append(mResolution).append("-")
                                  .append(mLanguage).append("-")
                                  .append(mTimeZone)
                                  .toString();
    }
    
    /**
     * 转换成json格式的device信息
     */
    public String toJson() {
        // Builds the JSON by hand with a fixed key order. JSONObject.quote escapes each value so
        // that quotes or backslashes inside a field cannot break the structure.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"device_id\"").append(":").append(JSONObject.quote(mDeviceId)).append(",");
        builder.append("\"imei\"").append(":").append(JSONObject.quote(mImei)).append(",");
        builder.append("\"imsi\"").append(":").append(JSONObject.quote(mImsi)).append(",");
        builder.append("\"system_os\"").append(":").append(JSONObject.quote(mSystemOsVersion)).append(",");
        builder.append("\"product_model\"").append(":").append(JSONObject.quote(mProductModel)).append(",");
        builder.append("\"phone_model\"").append(":").append(JSONObject.quote(mPhoneModel)).append(",");
        builder.append("\"net_status\"").append(":").append(JSONObject.quote(mNetStatus)).append(",");
        builder.append("\"local_country\"").append(":").append(JSONObject.quote(mLocalCountry)).append(",");
        builder.append("\"resolution\"").append(":").append(JSONObject.quote(mResolution)).append(",");
        builder.append("\"language\"").append(":").append(JSONObject.quote(mLanguage)).append(",");
        builder.append("\"timezone\"").append(":").append(JSONObject.quote(mTimeZone));
        builder.append("}");
        
        return builder.toString();
    }
}
