/*
 * Stand-in for AppLovin's AppLovinEventService (ad service's event tracking): records each
 * purchase it is told of, as "trackInAppPurchase {key=value, ...}" in getRecord().
 */
package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppLovinEventService {
    private static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    public void trackInAppPurchase(Intent purchaseData, Map<String, String> parameters) {
        record.add("trackInAppPurchase " + new TreeMap<>(parameters));
    }

    /** What the service was told, oldest first; a live list. */
    public static List<String> getRecord() {
        return record;
    }
}
