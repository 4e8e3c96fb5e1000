/*
 * Stand-in for AppLovin's AppLovinAdDisplayListener (ad service): hears an ad shown and hidden.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
