/*
 * Stand-in for Chartboost's Chartboost (ad service): one per process. Caching an interstitial
 * succeeds at once; showing one (cached, or loaded then) shows it and closes it at once. The
 * delegate hears each step on the main thread. getShownCount() tells a test how many
 * interstitials were shown.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class Chartboost {
    private static final String LOCATION = "Default";
    private static Chartboost instance;
    private static int shownCount;

    private ChartboostDelegate delegate;
    private boolean cached;

    public static synchronized Chartboost sharedChartboost() {
        if (instance == null) {
            instance = new Chartboost();
        }
        return instance;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** An interstitial closes as soon as it shows, so back is never one to close. */
    public boolean onBackPressed() {
        return false;
    }

    public void cacheInterstitial() {
        cached = true;
        tell(listener -> listener.didCacheInterstitial(LOCATION));
    }

    public boolean hasCachedInterstitial() {
        return cached;
    }

    public void showInterstitial() {
        cached = false;
        shownCount++;
        tell(listener -> {
            listener.didShowInterstitial(LOCATION);
            listener.didDismissInterstitial(LOCATION);
        });
    }

    public static int getShownCount() {
        return shownCount;
    }

    private void tell(final Consumer<ChartboostDelegate> call) {
        final ChartboostDelegate listener = delegate;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> call.accept(listener));
        }
    }
}
