package com.obdaren.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as Google Play's billing service describes it (its sku JSON). */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCode;
    private final String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.sku = o.optString("productId");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCode = o.optString("price_currency_code");
        this.json = jsonSkuDetails;
    }

    public String getSku() {
        return sku;
    }

    public double getPriceNum() {
        return priceAmountMicros / 1000000d;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getJson() {
        return json;
    }
}
