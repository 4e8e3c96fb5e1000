/*
 * Stand-in for UMeng's MobclickAgent (analytics): sends nothing; records each call it is told as
 * one line, the method's name and its arguments but the Context, space-separated (a map as
 * {key=value, ...}, keys sorted), in getRecord(). UMGameAgent records into the same list.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    private static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    /** What UMeng was told, oldest first; a live list. */
    public static List<String> getRecord() {
        return record;
    }

    protected static void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(part instanceof Map ? new TreeMap<>((Map<?, ?>) part) : part);
        }
        record.add(line.toString());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        record("onEvent", eventId, label, count);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("onEvent", eventId, attributes);
    }

    public static void onEventBegin(Context context, String eventId) {
        record("onEventBegin", eventId);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        record("onEventBegin", eventId, label);
    }

    public static void onEventEnd(Context context, String eventId) {
        record("onEventEnd", eventId);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        record("onEventEnd", eventId, label);
    }
}
