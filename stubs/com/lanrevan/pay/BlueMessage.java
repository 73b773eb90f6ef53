/*
 * Stand-in for the LanreVan payment SDK's payment result (com.lanrevan.pay.BlueMessage),
 * which no registry serves.
 */
package com.lanrevan.pay;

public class BlueMessage {
    private final int code;
    private final String desc;
    private final String offlinePaymentCode;
    private final String publisher;
    private final String price;
    private final String propsName;
    private final String transactionId;

    public BlueMessage(int code, String desc, String offlinePaymentCode, String publisher, String price,
            String propsName, String transactionId) {
        this.code = code;
        this.desc = desc;
        this.offlinePaymentCode = offlinePaymentCode;
        this.publisher = publisher;
        this.price = price;
        this.propsName = propsName;
        this.transactionId = transactionId;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getOfflinePaymentCode() {
        return offlinePaymentCode;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPrice() {
        return price;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
