package com.evsara.googleiap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase: Play's purchase data (a JSON object: orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload, purchaseToken) with the signature Play gave it.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Throws if the data is not a JSON object. Missing fields become empty strings through
        // optString, never null.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        // Kept as given, because the signature is over this exact string.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    String getToken() {
        return mToken;
    }

    /** The purchase as one string (a JSON object) that importFromString reads back. */
    public String dumpToString() {
        JSONObject o = new JSONObject();
        try {
            o.put("itemType", mItemType);
            o.put("purchaseData", mOriginalJson);
            o.put("signature", mSignature);
        } catch (JSONException e) {
            // Putting string values under fixed keys does not fail here; the checked exception
            // only needs handling.
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Reads a string from dumpToString; null when it is not one. */
    public static Purchase importFromString(String dump) {
        if (dump == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(dump);
            // itemType and purchaseData must be present, or the result is null. A missing
            // signature becomes an empty string, which never verifies.
            return new Purchase(o.getString("itemType"), o.getString("purchaseData"), o.optString("signature"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
