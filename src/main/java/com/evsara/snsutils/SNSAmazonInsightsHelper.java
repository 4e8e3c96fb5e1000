package com.evsara.snsutils;

import android.app.Activity;

/**
 * Wrapper of Amazon's analytics (Amazon Insights), whose SDK this build lacks: it keeps when the
 * session started and logs it.
 */
public class SNSAmazonInsightsHelper {
	private static SNSAmazonInsightsHelper gInsightsHelper = null;

	public static SNSAmazonInsightsHelper getHelper() {
		if (gInsightsHelper == null) {
			// Lazily created. sessionStartTime stays 0 until initSession is called.
			gInsightsHelper = new SNSAmazonInsightsHelper();
		}
		return gInsightsHelper;
	}

	private long sessionStartTime = 0;

	public void initSession(Activity act) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// The start time is only stored and logged here.
		sessionStartTime = mgr.getCurrentTime();
		mgr.logErrorInfo("AmazonInsights: session started at " + sessionStartTime + " for user " + mgr.getCurrentUserID());
	}
}
