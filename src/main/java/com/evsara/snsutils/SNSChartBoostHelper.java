/*
 * Wraps the Chartboost interstitial SDK in a lazily created shared instance that forwards activity
 * lifecycle calls once a session exists. initSession reads the app id and signature from the
 * config manager's system info, and it marks the helper initialized only when both are non-empty.
 * Until then every other method returns early, with false where a boolean is expected.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

public class SNSChartBoostHelper extends SNSPluginBase {
	private static final String TAG = "SNSChartBoostHelper";
	static SNSChartBoostHelper sHelper = null;
	private Chartboost cb = null;
	private SNSConfigManager mgr = null;
	private Activity mActivity = null;
	boolean isInit = false;
	public static SNSChartBoostHelper getHelper()
	{
		if(sHelper==null){
			sHelper = new SNSChartBoostHelper();
		}
		return sHelper;
	}
	public void initSession(Activity act)
	{
		if(isInit)
			return ;
		mActivity = act;
		mgr = SNSConfigManager.getConfigManager();
		String cbid = mgr.getSystemInfoValue("kChartBoostAppID");
		String cbsig = mgr.getSystemInfoValue("kChartBoostAppSig");
		// Missing or empty credentials return without setting isInit, so a later call can try
		// again.
		if(cbid==null||cbsig==null||cbid.length()==0||cbsig.length()==0)
			return ;
		cb = Chartboost.sharedChartboost();
		cb.onCreate(act, cbid, cbsig, new LoggingChartboostDelegate(act, TAG));
		// Caching right after setup lets an early showChartBoostOffer call find an ad ready.
		cb.cacheInterstitial();
		isInit = true;
	}
	
	@Override
	public void onStart() {
		if(!isInit)
			return;
		cb.onStart(mActivity);
	}
	@Override
	public void onStop() {
		if(!isInit)
			return;
		cb.onStop(mActivity);
	}
	@Override
	public void onDestroy() {
		if(!isInit)
			return;
		cb.onDestroy(mActivity);
	}
	
	public boolean showChartBoostOffer()
	{
		if(!isInit)
			return false;
		// With nothing cached, this only starts caching and returns false, so a caller gets true
		// only when an ad is actually shown.
		if (!Chartboost.sharedChartboost().hasCachedInterstitial()) {
			Chartboost.sharedChartboost().cacheInterstitial();
		}else{
			Chartboost.sharedChartboost().showInterstitial();	
			return true;
		}
		return false;
	}
	public void showPopupOffer()
	{
		if(!isInit)
			return; 
		String toastStr = "Loading Interstitial";
		if (Chartboost.sharedChartboost().hasCachedInterstitial()) {
			toastStr += " From Cache";
		}
		Log.i("showPopupOffer", toastStr);
		// Unlike showChartBoostOffer, this shows whether or not an ad is cached; the cache state
		// only changes the logged text.
		Chartboost.sharedChartboost().showInterstitial();
	}
	
	
	public boolean backPressed()
	{
		if(!isInit)
			return false;
		// Returns the SDK's own answer on whether it consumed the back press.
		return cb.onBackPressed();
	}
}
