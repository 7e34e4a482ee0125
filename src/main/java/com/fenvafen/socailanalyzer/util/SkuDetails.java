package com.fenvafen.socailanalyzer.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product as the billing service reports it (JSON from getSkuDetails).
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String json;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
    }

    public String getSku() {
        return sku;
    }

    /**
     * The formatted price with its currency, e.g. "$1.99".
     */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
