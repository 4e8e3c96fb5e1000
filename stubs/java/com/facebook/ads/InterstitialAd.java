/*
 * Stand-in for Facebook Audience Network's InterstitialAd (ad service). An ad for a placement
 * loads at once (onAdLoaded; without a placement id, onError); a loaded ad shows at once and is
 * closed (onInterstitialDisplayed, then onInterstitialDismissed). The listener hears it on the
 * main thread. getShownCount() tells a test how many ads were shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /**
     * Shared by every instance and never reset; a test should compare counts before and after.
     */
    private static int shownCount;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, new AdError("No placement id"));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        shownCount++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public static int getShownCount() {
        return shownCount;
    }
}
