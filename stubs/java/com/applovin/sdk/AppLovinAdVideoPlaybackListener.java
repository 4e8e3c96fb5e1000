/*
 * Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (rewarded video): the caller passes
 * none, so it declares nothing.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
