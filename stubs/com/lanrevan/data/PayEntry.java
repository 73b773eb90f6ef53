/*
 * Stand-in for the LanreVan payment SDK's payment order (com.lanrevan.data.PayEntry), which no
 * registry serves. A bank payment hands it to com.lanrevan.ui.VNActivity under the extra "entry".
 */
package com.lanrevan.data;

import java.io.Serializable;

public class PayEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String transactionId;
    private final String currency;
    private final String price;
    private final String propsName;
    private final String publisher;
    private final String msisdn;

    public PayEntry(String transactionId, String currency, String price, String propsName, String publisher,
            String msisdn) {
        this.transactionId = transactionId;
        this.currency = currency;
        this.price = price;
        this.propsName = propsName;
        this.publisher = publisher;
        this.msisdn = msisdn;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
