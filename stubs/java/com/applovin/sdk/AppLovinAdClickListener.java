/*
 * Stand-in for AppLovin's AppLovinAdClickListener (ad service): the caller passes none, so it
 * declares nothing.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
