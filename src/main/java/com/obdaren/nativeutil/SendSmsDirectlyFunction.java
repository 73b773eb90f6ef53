package com.obdaren.nativeutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SendSmsDirectlyFunction {
	private static final String TAG = SendSmsDirectlyFunction.class.getSimpleName();
	private static final String SENT = "sms_sent";
	private static final String DELIVERED = "sms_delivered";
	
	private static final BroadcastReceiver SENT_RECEIVER = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
			switch(getResultCode())
            {
                case Activity.RESULT_OK:
                	Log.i(TAG, "Activity.RESULT_OK");
                	Map<String, Object> params = new HashMap<String, Object>();
                	params.put("isSucc", true);
                	params.put("reason", "succ");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                	Log.i(TAG, "SmsManager.RESULT_ERROR_GENERIC_FAILURE");
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "RESULT_ERROR_GENERIC_FAILURE");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                	Log.i(TAG, "SmsManager.RESULT_ERROR_RADIO_OFF");
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "RESULT_ERROR_RADIO_OFF");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                	Log.i(TAG, "SmsManager.RESULT_ERROR_NULL_PDU");
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "RESULT_ERROR_NULL_PDU");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                	Log.i(TAG, "SmsManager.RESULT_ERROR_NO_SERVICE");
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "RESULT_ERROR_NO_SERVICE");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
                default:
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "unknown");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_SEND_RESULT", params);
                	}
                	break;
            }
		}
    };
    private static final BroadcastReceiver DELIVERED_RECEIVER = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent) {
    		final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
            switch (getResultCode())
            { 		
                case Activity.RESULT_OK:
                	Log.i(TAG, "Activity.RESULT_OK");
                	Map<String, Object> params = new HashMap<String, Object>();
                	params.put("isSucc", true);
                	params.put("reason", "succ");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_DELIVERY_RESULT", params);
                	}
                	break;
                case Activity.RESULT_CANCELED:
                	Log.i(TAG, "Activity.RESULT_CANCELED");
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "canceled");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_DELIVERY_RESULT", params);
                	}
                	break;                        
                default:
                	params = new HashMap<String, Object>();
                	params.put("isSucc", false);
                	params.put("reason", "unknown");
                	if (act != null) {
                		act.dispatchEvent("SEND_SMS_DIRECTLY_DELIVERY_RESULT", params);
                	}
                	break;
            }
    	}
    };

	public static boolean apply(String to, String msg) {
		Log.d(TAG, "send sms directly -> " + to + " : " + msg);
		
		Activity act = (Activity)BaseEntryActivity.getContext();
		if (act != null) {
			try {
				act.unregisterReceiver(SENT_RECEIVER);
				act.unregisterReceiver(DELIVERED_RECEIVER);
			} catch (Exception e) {
			}
			
			try {
				act.registerReceiver(SENT_RECEIVER, new IntentFilter(SENT));
				act.registerReceiver(DELIVERED_RECEIVER, new IntentFilter(DELIVERED));
			} catch (Exception e) {
				Log.d(TAG, "register receiver error:" + e.getMessage(), e);
			}
			
			SmsManager smsManager = SmsManager.getDefault();
			if (smsManager != null) {
				PendingIntent pi = PendingIntent.getBroadcast(act, 0, new Intent(SENT), 0);                
				PendingIntent dpi = PendingIntent.getBroadcast(act, 0, new Intent(DELIVERED), 0);
				try {
					smsManager.sendTextMessage(to, null, msg, pi, dpi);
					Log.d(TAG, "sms sent");
					return true;
				} catch (Exception e) {
					Log.e(TAG, "send sms failed:" + e.getMessage(), e);
				}
			} else {
				Log.d(TAG, "SmsManager is null");
			}
		} else {
			Log.d(TAG, "activity is null");
		}
		return false;
	}
}
