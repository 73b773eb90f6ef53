/*
 * Stand-in for the LanreVan payment SDK's payment manager (com.lanrevan.core.pay.BlueManager), which
 * no registry serves. It keeps the pending payments by transaction id; mExecuteCallback ends one,
 * handing the code and the billing's details to the payment's IPayCallback as a BlueMessage.
 */
package com.lanrevan.core.pay;

import com.lanrevan.base.log.LanreVanLog;
import com.lanrevan.base.util.ResUtil;
import com.lanrevan.data.Billing;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

import java.util.HashMap;
import java.util.Map;

public class BlueManager {
    public interface ExecuteCallback {
        void execute(int payType, int code, int extra, Billing billing);
    }

    private static class Pending {
        final Billing billing;
        final String propsName;
        final IPayCallback callback;

        Pending(Billing billing, String propsName, IPayCallback callback) {
            this.billing = billing;
            this.propsName = propsName;
            this.callback = callback;
        }
    }

    private static final Map<String, Pending> pending = new HashMap<String, Pending>();

    public static void startPayment(Billing billing, String propsName, IPayCallback callback) {
        synchronized (pending) {
            pending.put(billing.transactionId, new Pending(billing, propsName, callback));
        }
    }

    public static final ExecuteCallback mExecuteCallback = new ExecuteCallback() {
        @Override
        public void execute(int payType, int code, int extra, Billing billing) {
            Pending p;
            synchronized (pending) {
                p = pending.remove(billing.transactionId);
            }
            LanreVanLog.log("execute " + payType + " code " + code + " for " + billing.transactionId);
            if (p == null) {
                return;
            }
            ResUtil.dismissLoading();
            String publisher = billing.cpPayType != null ? billing.cpPayType : p.billing.cpPayType;
            int price = billing.price != 0 ? billing.price : p.billing.price;
            p.callback.onFinished(new BlueMessage(code, billing.desc, null, publisher, String.valueOf(price),
                    p.propsName, billing.transactionId));
        }
    };
}
