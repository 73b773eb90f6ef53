/*
 * Sends one purchase record to the payment endpoint and reports whether the server accepted it. It
 * combines the caller's player ID, the purchase's original JSON and signature with device details
 * from Device.toJson, channel values from ChannelS and account values stored in ChannelSQL, and
 * posts them with HttpClientUtils.post. The server's "code" field decides the boolean result.
 */
package com.norbelor.pay;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.sdk.HolaAnalysis;
import com.calsario.channel.ChannelS;
import com.calsario.channel.ChannelSQL;
import com.calsario.channel.Constants;
import com.calsario.channel.HttpClientUtils;
import com.calsario.channel.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HolaPay {

    private static final String TAG = "Channel_Pay";

    public static boolean logPayment(Context context, String playerId, String iabPurchaseOriginalJson,
            String iabPurchaseSignature) {
        // The capacity of 13 matches the number of parameters put below.
        Map<String, String> params = new HashMap<>(13);
        ChannelS channelS = ChannelS.getInstance();

        params.put("cp_player_id", playerId);
        params.put("device_info", new Device(context).toJson());
        params.put("product_version", String.valueOf(channelS.getVersionCode(context)));
        params.put("package_name", context.getPackageName());
        params.put("device_id", channelS.getUserId(context));
        params.put("subc_id", channelS.getPromotionSubc(context));
        params.put("promotion_id", channelS.getPromotionId(context));
        // AVID comes from HolaAnalysis's extra map, with an empty string when that key is absent.
        params.put("avid", HolaAnalysis.getExtraMap().containsKey("AVID") ? HolaAnalysis.getExtraMap().get("AVID") : "");
        params.put("user_id", ChannelSQL.quryKeyConfigData(context, "sql_key_account_player_id"));
        params.put("game_player_id", ChannelSQL.quryKeyConfigData(context, "sql_key_account_game_player_id"));
        params.put("product_id", channelS.getProductId(context));
        params.put("signature", iabPurchaseSignature);
        params.put("original", iabPurchaseOriginalJson);

        String response = HttpClientUtils.post("https://api.example/pay/ggdirectpay", params);
        if (Constants.sOpenLog) {
            LogUtil.d(TAG, "Response of payment logging: " + response);
        }
        // Returns true only when the response parses as JSON with code 0. An empty response,
        // invalid JSON or a missing code (read as -1) all give false.
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(response);
                int code = jsonObj.optInt("code", -1);
                if (code == 0) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }
}
