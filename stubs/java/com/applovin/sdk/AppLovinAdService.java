/*
 * Stand-in for AppLovin's AppLovinAdService (ad service): an ad of the asked size loads at once;
 * the listener hears it on the main thread.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        // The size is ignored and the load never fails here, unlike AppLovin's network load, which
        // can call failedToReceiveAd.
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd()));
    }
}
