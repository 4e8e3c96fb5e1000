/*
 * Stand-in for GrowMobile's GrowMobileSDK (install and purchase reporting): sends nothing;
 * records each call it is told, as "initialize <key> <secret>", "reportOpen",
 * "reportInAppPurchase <currency> <amount>", in getRecord().
 */
package com.growmobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GrowMobileSDK {
    private static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    /** What the SDK was told, oldest first; a live list. */
    public static List<String> getRecord() {
        return record;
    }

    public static void initialize(Context context, String appKey, String appSecret) {
        record.add("initialize " + appKey + " " + appSecret);
    }

    public static void reportOpen() {
        record.add("reportOpen");
    }

    public static void reportInAppPurchase(String currency, float amount) {
        record.add("reportInAppPurchase " + currency + " " + amount);
    }
}
