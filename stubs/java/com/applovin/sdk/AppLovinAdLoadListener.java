/*
 * Stand-in for AppLovin's AppLovinAdLoadListener (ad service): hears an ad load or fail.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
