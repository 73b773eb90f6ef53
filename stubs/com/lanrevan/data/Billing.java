/*
 * Stand-in for the LanreVan payment SDK's billing record (com.lanrevan.data.Billing), which no
 * registry serves: the details of a payment that BlueManager.mExecuteCallback ends.
 */
package com.lanrevan.data;

import android.content.Context;

public class Billing {
    public final String currency;
    public final int payType;
    public final String transactionId;
    public String desc;
    public String cpPayType;
    public int price;

    public Billing(Context context, String currency, int payType, String transactionId) {
        this.currency = currency;
        this.payType = payType;
        this.transactionId = transactionId;
    }

    public void setCPPayType(String cpPayType) {
        this.cpPayType = cpPayType;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
