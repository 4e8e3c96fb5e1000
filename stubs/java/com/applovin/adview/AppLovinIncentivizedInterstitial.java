/*
 * Stand-in for AppLovin's AppLovinIncentivizedInterstitial (rewarded video). preload loads a video
 * at once. Showing a loaded video rewards only what a test's own call set with setNextReward (used
 * up by that show): the user watches it (adDisplayed), the reward is verified
 * (userRewardVerified with "currency" and "amount") and the video closes (adHidden), after which a
 * new one must be preloaded. With no reward set, the user declines to watch
 * (userDeclinedToViewAd) and the video stays loaded. Listeners hear it on the main thread.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private static Map<String, String> nextReward;

    private AppLovinAd ad;

    /** The reward that the next shown video gives; a null currency sets none (the user declines). */
    public static synchronized void setNextReward(String currency, String amount) {
        if (currency == null) {
            nextReward = null;
            return;
        }
        nextReward = new HashMap<>();
        nextReward.put("currency", currency);
        nextReward.put("amount", amount);
    }

    private static synchronized Map<String, String> takeNextReward() {
        Map<String, String> reward = nextReward;
        nextReward = null;
        return reward;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        // This load always succeeds and never calls failedToReceiveAd, unlike AppLovin's, which
        // loads over the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd();
            if (listener != null) {
                listener.adReceived(ad);
            }
        });
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        if (ad == null) {
            return;
        }
        final AppLovinAd shown = ad;
        final Map<String, String> reward = takeNextReward();
        if (reward != null) {
            ad = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward == null) {
                if (rewardListener != null) {
                    rewardListener.userDeclinedToViewAd(shown);
                }
                return;
            }
            if (displayListener != null) {
                displayListener.adDisplayed(shown);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(shown, reward);
            }
            if (displayListener != null) {
                displayListener.adHidden(shown);
            }
        });
    }
}
