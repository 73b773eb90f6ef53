/*
 * Static helpers for a data-reporting component, covering five areas: checks on the active
 * network, building ';'-terminated event records and writing them to app-private files, turning
 * maps into bracketed key:value text, reading the send interval, on/off switch and network setting
 * from JSON config, and gathering device and build details. Most methods catch exceptions and
 * return a fallback (0, "", null, true or a Constants default) instead of throwing. The text
 * formats depend on filterString first replacing separator characters in values. saveSendData is
 * the only synchronized method, so writes made through it are serialized across threads.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Util {
    private static final String TAG = "Channel_Utils";

    /**
     * False when there is no active network.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressLint("NewApi")
    public static boolean is4G(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * Needs both a mobile connection type and a 3G class from NetUtils.
     */
    public static boolean is3G(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && NetUtils.getNetworkSubType(context) == NetUtils.TYPE_3G;
    }

    @SuppressLint("NewApi")
    public static boolean is2G(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        return mNetworkInfo != null && (mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
                mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
                mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
    }

    public static int getNetwork(Context context) {
        return NetUtils.getNetworkType(context);
    }

    /**
     * Returns midnight at the start of today in the default time zone, in epoch millis, or 0 if
     * building the calendar throws.
     */
    static long getDate() {
        long time = 0;
        try {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);       //把小时设置为0
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            time = c.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Joins six fields with Constants.DATA_SPLIT and ends the record with ';'. A null value or ext
     * becomes empty, while a null key is appended as the text "null". For example, with separator
     * S, (1, 2, 1000, "k", null, "x") gives "1S2S1000SkSSx;".
     */
    static String getDataFormat(int eventNet, int eventType, long date, String key, String value, String ext) {
        StringBuilder data = new StringBuilder();
        StringBuilder valueData = value == null ? new StringBuilder("") : new StringBuilder(value);
        StringBuilder extData = ext == null ? new StringBuilder("") : new StringBuilder(ext);
        data.append(String.valueOf(eventNet)).append(Constants.DATA_SPLIT).append(String.valueOf(eventType)).append(Constants.DATA_SPLIT);
        data.append(String.valueOf(date)).append(Constants.DATA_SPLIT).append(key);

        data.append(Constants.DATA_SPLIT).append(valueData);
        data.append(Constants.DATA_SPLIT).append(extData);

        data.append(";");

        return data.toString();
    }

    /**
     * Platform line separator, written after each output line in saveSendData.
     */
    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Overwrites filename under the app's files directory with the formatted records. It returns
     * false without touching the file when str is null or empty, and true once the text has been
     * written.
     */
    static synchronized boolean saveSendData(Context context, String str, String filename, boolean isErr) {
        boolean resu = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                String dataDir = context.getFilesDir() + "";
                File file = new File(dataDir + "/" + filename);
                File tmp = file.getParentFile();

                if (null != tmp) {
                    try {
                        if (!tmp.exists()) {
                            // Retries mkdirs until it succeeds or the counter drops below zero:
                            // six attempts in all, with about 200 ms between them. If every
                            // attempt fails, the code still goes on to open the file, and that
                            // failure is caught below.
                            byte trytime = 5;
                            while (!tmp.mkdirs()) {
                                trytime--;
                                if (trytime < 0) {
                                    break;
                                }
                                try {
                                    long t = System.currentTimeMillis();
                                    // Busy-waits with yield instead of sleeping, so no
                                    // InterruptedException can arise.
                                    while (System.currentTimeMillis() - t < 200) {
                                        Thread.yield();
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return resu;
                    }
                }

                StringBuffer strtmp = new StringBuffer();
                String[] st = null;
                if (!isErr) {
                    // Each ';'-separated record goes on its own line. split drops trailing empty
                    // strings, so "a;b;" becomes "a" and "b" on two lines with no blank third
                    // line.
                    st = str.split(";");
                    int st_length = st.length;
                    for (int i = 0; i < st_length; i++) {
                        strtmp.append(st[i]).append(LINE_SEPARATOR);
                    }
                } else {
                    st = str.split(";");
                    int st_length = st.length;
                    for (int i = 0; i < st_length; i++) {

                        // In error mode, only records with exactly four ','-separated fields are
                        // written. Field 1 is shown as a date and field 2 as text, and fields 0
                        // and 3 are dropped. A non-numeric field 1 makes parseLong throw, which
                        // the outer catch turns into false before anything is written.
                        String[] strr = st[i].split(",");
                        int strr_length = strr.length;

                        if (strr_length == 4) {
                            strtmp.append("[").append(LINE_SEPARATOR);
                            long time = parseLong(strr[1]);
                            // Formats in the default time zone, and Locale.US keeps the digits
                            // ASCII.
                            String dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
                            strtmp.append(dates).append(LINE_SEPARATOR);
                            strtmp.append(strr[2]).append(LINE_SEPARATOR);
                            strtmp.append("]").append(LINE_SEPARATOR);
                        }
                    }
                }

                String strText = strtmp.toString();

                OutputStream os = null;
                Writer wi = null;
                try {
                    // Opened without append, so the file holds only this call's text.
                    os = new FileOutputStream(file);
                    wi = new OutputStreamWriter(os, "utf-8");
                    wi.write(strText);
                    resu = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (wi != null) {
                        wi.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return resu;
    }

    /**
     * Appends to path and creates the file if it is missing. It uses FileWriter's platform default
     * charset, and errors are only printed.
     */
    static void appendToFile(String path, String str) {

        FileWriter writer = null;

        try {
            writer = new FileWriter(path, true);
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /** URL-decodes str; one with a malformed escape is kept as it is. */
    static String urlDecode(String str) {
        try {
            // The single-argument decode uses the platform default encoding and turns '+' into a
            // space.
            return URLDecoder.decode(str);
        } catch (IllegalArgumentException e) {
            return str;
        }
    }

    static long parseLong(String str) {

        // Null or empty gives 0. Other non-numeric text throws NumberFormatException, which
        // callers must catch.
        return TextUtils.isEmpty(str) ? 0 : Long.parseLong(str);

    }

    static int parseInt(String str) {
        // Same rule as parseLong: empty gives 0, and bad text throws.
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }


    /**
     * Builds "[k1:v1`k2:v2]" in the map's iteration order. Values are cleaned with filterString
     * tag 2, but keys are not. For example, {a:"x y"} gives "[a:x_y]".
     */
    static String getStringByMap(Map<String, String> map) {
        String getData = "";
        if (null == map) {
            return getData;
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            StringBuilder sb2 = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();

                String value = filterString(entry.getValue(), 2);

                sb2.append(key).append(":").append(value).append("`");
            }

            // Drops the trailing backtick. On an empty map the length is 0, so substring(0, -1)
            // throws, and the result stays "".
            String strs = sb2.toString().substring(0, sb2.length() - 1);
            sb.append(strs);

            sb.append("]");

            getData = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getData;
    }

    /**
     * Each map becomes "k:v`k:v" followed by '^', and the '^' after the last map is kept. For
     * example, [{a:1},{b:2}] gives "[a:1^b:2^]". A null list or any empty inner map throws part
     * way through, so the whole result is "".
     */
    static String getStringByMaps(List<Map<String, String>> map) {
        String getData = "";

        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            sb.append("[");

            for (Map<String, String> hashMap : map) {
                StringBuilder sb3 = new StringBuilder();
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    String key = entry.getKey();

                    String value = filterString(entry.getValue(), 2);

                    sb3.append(key).append(":").append(value).append("`");
                }

                String strs = sb3.toString().substring(0, sb3.length() - 1);
                sb2.append(strs).append("^");
            }

            sb2.append("]");
            sb.append(sb2.toString().trim());

            getData = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getData;
    }


    /**
     * Trims the text and replaces separator characters with '_'. Tags 1 and 4 replace only spaces
     * and commas. Any other tag also replaces ^ ` [ ] : ;, which are all the separators the map
     * and record formats use. For example, " a:b " gives "a_b" with tag 2 but "a:b" with tag 1.
     */
    static String filterString(String str, int tag) {

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String str_tmp = str.trim();

        if (tag == 1 || tag == 4) {
            str_tmp = str_tmp.replace(" ", "_").replace(",", "_");
        } else {
            str_tmp = str_tmp.replace(" ", "_").replace("^", "_").replace("`", "_").replace("[", "_");
            str_tmp = str_tmp.replace("]", "_").replace(",", "_").replace(":", "_").replace(";", "_");
        }

        return str_tmp;
    }

    /**
     * Copies top-level keys with each value's toString, so a nested object stays as JSON text.
     * Invalid or empty input gives an empty map.
     */
    static HashMap<String, String> parserToHashMap(String result) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (TextUtils.isEmpty(result)) {
            return map;
        }

        String value;
        try {
            JSONObject jsonobject = new JSONObject(result);
            Iterator<?> it = jsonobject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();

                value = jsonobject.get(key).toString();
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Recurses into any value whose text starts with '{' and ends with '}'. A string such as "{x}"
     * that isn't valid JSON becomes an empty nested map, because the recursive call catches its
     * parse error.
     */
    private static Map parserToMap(String result) {
        Map map = new HashMap();

        if (TextUtils.isEmpty(result)) {
            return map;
        }

        String value;
        try {
            JSONObject jsonobject = new JSONObject(result);
            Iterator<?> it = jsonobject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();

                value = jsonobject.get(key).toString();

                if (value.startsWith("{") && value.endsWith("}")) {

                    Map mp = parserToMap(value);
                    map.put(key, mp);
                } else {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    static long getSendTime(String json) {
        long time_tmp = Constants.DEFAULT_TIME;                    // 数据发送默认时间
        if (TextUtils.isEmpty(json)) {
            return time_tmp;
        }
        try {
            JSONObject jsonobject = new JSONObject(json);
            // Empty or unparsable JSON keeps Constants.DEFAULT_TIME.
            time_tmp = getSendTime(jsonobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time_tmp;
    }

    static long getSendTime(JSONObject js) {
        long time_tmp = Constants.DEFAULT_TIME;                    // 数据发送默认时间
        if (null == js) {
            return time_tmp;
        }
        try {
            // The config value is in minutes and is turned into millis, so "5" gives 300000. A
            // missing key makes getString throw and keeps the default, but an empty value parses
            // to 0 and gives 0.
            time_tmp = parseLong(js.getString(Constants.JSON_KEY_CONFIG_KEY_TIME)) * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time_tmp;
    }

    /**
     * Defaults to true for empty or invalid JSON.
     */
    static boolean getOpen(String json) {
        boolean open = true;        // 默认开启
        try {
            if (TextUtils.isEmpty(json)) {
                return open;
            }
            JSONObject jsonobject = new JSONObject(json);
            open = getOpen(jsonobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return open;
    }

    static boolean getOpen(JSONObject js) {
        boolean open = true;        // 默认开启
        if (null == js) {
            return open;
        }
        try {
            // Only the value 1 switches on, and 0 or any other number switches off. An empty
            // string parses to 0, which is off. Non-numeric text throws inside parseInt and leaves
            // the default true.
            String openstr = js.optString(Constants.JSON_KEY_CONFIG_KEY_OPEN, null);
            if (openstr != null) {
                if (Util.parseInt(openstr) == 1) {
                    open = true;
                } else {
                    open = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return open;
    }

    /**
     * Empty or invalid JSON keeps Constants.DEFAULT_NET.
     */
    static int getNet(String json) {
        int net = Constants.DEFAULT_NET;
        if (TextUtils.isEmpty(json)) {
            return net;
        }
        try {
            JSONObject jsonobject = new JSONObject(json);
            net = getNet(jsonobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net;
    }

    static int getNet(JSONObject js) {
        int net = Constants.DEFAULT_NET;
        if (null == js) {
            return net;
        }
        try {
            // A missing key keeps the default, while an empty value gives 0.
            net = parseInt(js.getString(Constants.JSON_KEY_CONFIG_KEY_NET));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if this package's info can't be found.
        int version_code_tmp = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version_code_tmp = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_code_tmp;
    }

    static String getAuthority(Context context) {
        StringBuilder sb = new StringBuilder();
        // The authority is the package name plus a fixed suffix, so each host app gets its own
        // authority.
        sb.append(context.getPackageName()).append("_");
        sb.append("com.norbelor.a.provider");
        return sb.toString();
    }

    static Uri getUri(Context context, String name) {
        Uri hola_content_uri = null;
        String authority = getAuthority(context);

        if (!TextUtils.isEmpty(authority)) {
            hola_content_uri = Uri.parse("content://" + authority);
            hola_content_uri = Uri.withAppendedPath(hola_content_uri, name);
        }
        return hola_content_uri;
    }

    // 获取ADW
    @SuppressLint("NewApi")
    public static String getADWId(Context context) {
        // Returns "androidId_deviceId_mac" with any missing part left empty. The device id is
        // cleared when null or equal to the Android id. The MAC is read only when one of the first
        // two is empty, so "abc" with no device id gives "abc__" followed by the MAC.
        String androidid_tmp = "";
        try {
            androidid_tmp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        if (androidid_tmp == null) {
            androidid_tmp = "";
        }

        String imei_tmp = getDeviceId(context);
        if (null == imei_tmp || imei_tmp.equals(androidid_tmp)) {
            imei_tmp = "";
        }

        String wifi_tmp = null;
        if (TextUtils.isEmpty(androidid_tmp) || TextUtils.isEmpty(imei_tmp)) {
            wifi_tmp = getWIFI(context);
        }

        if (wifi_tmp == null) {
            wifi_tmp = "";
        }

        return new StringBuilder().append(androidid_tmp).append("_")
                .append(imei_tmp).append("_")
                .append(wifi_tmp).toString();
    }

    /**
     * Unlike getADWId, this does not turn a null from Settings into "". It gives "" only when the
     * lookup throws.
     */
    @SuppressLint("NewApi")
    public static String getAndroId(Context context) {
        String androidid_tmp = "";
        try {
            androidid_tmp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidid_tmp;
    }

    public static String getSimId(Context context) {
        String simId_tmp = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Joins the SIM serial and subscriber id as "serial_id", with nulls as empty, and
            // keeps at most the first 61 characters. Any exception gives "".
            String serialNumber = telephonyManager.getSimSerialNumber();
            String id = telephonyManager.getSubscriberId();
            if (serialNumber == null) {
                serialNumber = "";
            }
            if (id == null) {
                id = "";
            }
            String sim = new StringBuilder().append(serialNumber).append("_").append(id).toString();
            if (sim.length() > 61) {
                sim = sim.substring(0, 61);
            }

            simId_tmp = sim;
        } catch (Exception e) {
            simId_tmp = "";
        }

        return simId_tmp;
    }

    public static String getDeviceId(Context context) {
        String imeiid_tmp = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Gives null when the lookup throws or the value is unavailable.
            imeiid_tmp = tm.getDeviceId();
        } catch (Exception e) {

        }

        return imeiid_tmp;
    }

    private static String getWIFI(Context context) {
        String WIFI_tmp = "";
        try {
            WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            // getMacAddress can return null. getADWId turns that into "".
            WIFI_tmp = myWifiInfo.getMacAddress();
        } catch (Exception e) {

        }
        return WIFI_tmp;
    }

    // 手机厂商
    @SuppressLint("NewApi")
    public static String getBrand() {
        String brand = "";
        try {
            brand = android.os.Build.MANUFACTURER;
            // Spaces become '_' so the value stays one token.
            brand = brand.replace(" ", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brand;
    }

    public static String getOsVersionName() {
        String osVersion = "";
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }

    @SuppressLint("NewApi")
    public static int getOsVersion() {
        int osVersionCode = 0;
        try {
            osVersionCode = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersionCode;
    }

    // 手机类型
    public static String getModel() {

        String model = "";
        try {
            model = android.os.Build.MODEL;
            // Spaces become '_', as in getBrand.
            model = model.replace(" ", "_");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    public static int getScreenWidth(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses the pixel size of the default display.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    public static String getPinfo(String productId, String channelId) {
        StringBuilder sb = new StringBuilder();
        // Builds "2" + productId + "XX" + channelId + the fixed tail "^^^^00,00", so ("7", "c1")
        // gives "27XXc1^^^^00,00".
        sb.append("2").append(productId);
        sb.append("XX").append(channelId).append("^^^^00,00");
        return sb.toString();
    }

    /**
     * 获取时间偏移量
     *
     * @param context
     * @return Long
     */
    public static long getCorrectionTime(Context context) {

        // Reads the stored offset through ChannelSQL, with absent or empty giving 0. Non-numeric
        // text throws NumberFormatException out of this method.
        String temp_offset_time = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_OFFSET_TIME);

        long temp_offset_time_long = 0;
        if (!TextUtils.isEmpty(temp_offset_time)) {
            temp_offset_time_long = parseLong(temp_offset_time);
        }

        return temp_offset_time_long;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        return isNetworkAvailable(getActiveNetworkInfo(mContext));
    }

    public static boolean isNetworkAvailable(NetworkInfo info) {
        // A connection that is still connecting also counts as available.
        return info != null && info.isConnectedOrConnecting();
    }

    public static NetworkInfo getActiveNetworkInfo(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when no network is active.
        return mConnectivityManager.getActiveNetworkInfo();
    }

    public static String readFile(File fullFile) {
        FileInputStream fis = null;
        try {
            // Gives null for a missing file. Otherwise the stream version reads the file and
            // closes it.
            if (fullFile.exists()) {
                fis = new FileInputStream(fullFile);
                return readFile(fis);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 从 assets目录中读取文件，或者从sd卡中读取文件内容。
     */
    public static String loadFromAssetsFile(String file, Resources r) {
        String result = null;
        try {
            boolean isLoadFromFile = false;
            // Paths starting with '/' or '\' or with the external storage path are read from the
            // file system, and everything else from assets. A missing source is logged and gives
            // null.
            if (file.startsWith("/") || file.startsWith("\\")
                    || file.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                isLoadFromFile = true;
            }
            InputStream is;
            if (isLoadFromFile)
                is = new FileInputStream(new File(file));
            else
                is = r.getAssets().open(file);
            result = readFile(is);
        } catch (Exception e) {
            Log.i(TAG, "Configuration file does not exist.");
        }

        return result;
    }


    public static String readFile(InputStream in) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int i = -1;
            // Reads one byte per call into memory, then decodes the whole buffer as UTF-8.
            while ((i = in.read()) != -1) {
                baos.write(i);
            }
            byte[] buff = baos.toByteArray();
            result = new String(buff, "UTF-8");
            // Turns CRLF pairs into LF. A lone CR is kept.
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The input stream is closed on every path, including failures, and a failure returns
            // null.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
