/*
 * Stand-in for AppLovin's AppLovinAd (ad service): a loaded ad.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
