package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;

/** Logs what Chartboost reports about the interstitials that SNSChartBoostHelper caches and shows. */
public class LoggingChartboostDelegate extends ChartboostDelegate {
	private String tag;

	// the activity is the one that Chartboost was started with; only the tag is used
	public LoggingChartboostDelegate(Activity act, String tag) {
		this.tag = tag;
	}

	@Override
	public void didCacheInterstitial(String location) {
		Log.d(tag, "interstitial cached: " + location);
	}

	@Override
	public void didFailToLoadInterstitial(String location) {
		Log.d(tag, "interstitial failed to load: " + location);
	}

	@Override
	public void didDisplayInterstitial(String location) {
		Log.d(tag, "interstitial shown: " + location);
	}

	@Override
	public void didDismissInterstitial(String location) {
		Log.d(tag, "interstitial dismissed: " + location);
	}
}
