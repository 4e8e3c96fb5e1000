/*
 * Stand-in for Google Analytics v2's EasyTracker (analytics): sends nothing; records each
 * activity start and stop it is told, as "activityStart <activity class>", in getRecord().
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyTracker {
    private static EasyTracker instance;
    private static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** What the tracker was told, oldest first; a live list. */
    public static List<String> getRecord() {
        return record;
    }

    public void activityStart(Activity activity) {
        record.add("activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        record.add("activityStop " + activity.getClass().getSimpleName());
    }
}
