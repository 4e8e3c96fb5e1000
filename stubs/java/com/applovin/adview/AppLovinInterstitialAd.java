/*
 * Stand-in for AppLovin's AppLovinInterstitialAd (ad service). Its dialog shows an ad at once and
 * closes it: the display listener hears adDisplayed, then adHidden, on the main thread.
 * getShownCount() tells a test how many interstitials were shown.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    private static int shownCount;

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                shownCount++;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) {
                        listener.adDisplayed(ad);
                        listener.adHidden(ad);
                    }
                });
            }
        };
    }

    public static int getShownCount() {
        return shownCount;
    }
}
