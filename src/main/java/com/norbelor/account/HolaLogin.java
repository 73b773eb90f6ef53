/*
 * Static login entry points that log each request under one tag, then pass the same arguments
 * unchanged to the shared ChannelS instance.
 */
package com.norbelor.account;

import android.content.Context;

import com.calsario.channel.ChannelS;
import com.calsario.channel.LogUtil;

public class HolaLogin {
    
    private static final String TAG = "Channel_HolaLogin";
    
    public static void guestLogin(Context ctx, String gameKey) {
        LogUtil.d(TAG, "===> guestLogin gameKey:" + gameKey);
        
        ChannelS.getInstance().guestLogin(ctx, gameKey);
        
    }
    
    public static void facebookLogin(Context ctx, String gameKey, String openId, String openToken) {
        // The token is written as asterisks so it never reaches the log, while gameKey and openId
        // appear in full.
        LogUtil.d(TAG, "===> facebookLogin gameKey:" + gameKey
                + ",openId:" + openId
                + ",openToken:***");
        
        ChannelS.getInstance().facebookLogin(ctx, gameKey, openId, openToken);
    }
}
