/*
 * Stand-in for Chartboost's ChartboostDelegate (ad service): hears an interstitial cached, shown
 * and dismissed. Each callback does nothing unless overridden.
 */
package com.chartboost.sdk;

public class ChartboostDelegate {

    public void didCacheInterstitial(String location) {
    }

    public void didShowInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}
