/*
 * Stand-in for Facebook Audience Network's InterstitialAdListener (ad service): hears an
 * interstitial load, fail, show, close and get clicked.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
