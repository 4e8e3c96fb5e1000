package com.evsara.googleiap;

import org.json.JSONException;
import org.json.JSONObject;

/** One item's details as Play's getSkuDetails gives them (a JSON object per item). */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    /**
     * optString gives an empty string for a missing field, so sku and price are never null.
     * Malformed JSON throws instead.
     */
    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    String getSku() {
        return mSku;
    }

    /** The price as Play formats it for the user, currency included. */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
