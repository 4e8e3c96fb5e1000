/*
 * Sends a purchase receipt to the game server for verification, then reports verified purchases to
 * a stat endpoint and to analytics plugins. start collects player and device values into one
 * RequestParams and keeps it in reqParams. On a fixed set of platform codes it reports at once;
 * otherwise it posts to the verify script with this object as the response handler. The HTTP
 * callbacks parse the reply, check the echoed nonce through the native helper and pass the result
 * to the listener. reportToStatPayment reuses and extends the saved parameters, so start must run
 * before any report.
 */
package com.evsara.snsutils;

import com.growmobile.GrowMobileSDK;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.security.SecureRandom;

public class SNSPaymentSendRequest extends AsyncHttpResponseHandler {
	String respHash = null ;
	private final String apiFile = "paySendAndroid.php" ;
	private SNSPaymentSendListener listener = null ;
	private String transactionInfo = null ;
	private RequestParams reqParams = null ;
	private int m_price = 0 ;
	private int report_price = 0 ;
	private String report_tid = "" ;
	private String report_iapID = "" ;
	private String subId_suffix = "" ;
	private String iap_type ="" ;
	private String nonce_loc = "0" ;
	public SNSPaymentSendRequest(){
	}
	
	/**
	 * The listener gets the verify outcome, and _trans is sent as the value of whichever order key
	 * start picks.
	 */
	public SNSPaymentSendRequest(SNSPaymentSendListener _snr, String _trans){
		listener = _snr ;
		transactionInfo = _trans ;
	}

	/**
	 * A null suffix is ignored, so an earlier suffix or the empty default stays in use; the suffix
	 * is appended to subID only in the stat report.
	 */
	public void setSubAppIdSuffix(String suffix){
		if(suffix != null){
			subId_suffix = suffix ;
		}
	}
	
	/**
	 * On platform 6 this must be set to a non-null value before start, because start calls equals
	 * on it.
	 */
	public void setIAPType(String type){
		iap_type = type ;
	}
	
	/**
	 * The iapID, tid and price passed in are kept in the report_* fields so the later stat report
	 * can use them after the verify round trip.
	 */
	public void start(String iapID, String tid, int price){
		report_iapID = iapID ;
		report_tid = tid ;
		report_price = price ;
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		SNSGameDataListener data = mgr.getGameDataListener() ;
		int level = data.getGameResource(4) ;
		String userID = mgr.getCurrentUserID() ;
		String clientVer = mgr.getPackageVersion() ;
		String debug = "0" ;
		if(SNSConfigManager.DEBUG_MODE){
			debug = "1" ;
		}
		String country = SNSMiscUtil.getDeviceCountry() ;
		String subID = mgr.getSubAppID() ;
		String server = mgr.getGameServerURL() ;
		String urlpath = server + this.apiFile ;
		// The price is scaled by platform code; for price 5 this gives 500 on the listed codes, 5
		// on code 5, and 499 on every other code.
		if(SNSConfigManager.PLATFORM_CURRENT == 2 
				|| SNSConfigManager.PLATFORM_CURRENT == 3		
				|| SNSConfigManager.PLATFORM_CURRENT == 10 
				|| SNSConfigManager.PLATFORM_CURRENT == 6 
				|| SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 9
				|| SNSConfigManager.PLATFORM_CURRENT == 7){
			m_price = price * 100 ;
		}else if(SNSConfigManager.PLATFORM_CURRENT == 5){
			m_price = price ;
		}else{
			m_price = price * 100 - 1 ;
		}
		RequestParams params = new RequestParams() ;
		params.put("iapID", iapID) ;
		params.put("tid", tid) ;
		// Masking with Long.MAX_VALUE clears the sign bit, so the nonce falls between 0 and
		// 2^63-1; the string form is kept so the server's echo can be compared against it.
		long nonce = new SecureRandom().nextLong() & Long.MAX_VALUE ;
		if(nonce < 0){
			nonce = 12315 ;
		}
		nonce_loc =  String.valueOf(nonce) ;
		params.put("nonce", nonce_loc) ;
		params.put("priceUnit", "1") ;
		params.put("price", String.valueOf(m_price)) ;
		params.put("userID", userID) ;
		params.put("ver", clientVer) ;
		params.put("debug", debug) ;
		params.put("level", String.valueOf(level)) ;
		params.put("country", country) ;
		params.put("subID", subID) ;
		// The receipt goes under one platform-specific key; platform 6 uses the iap_type value,
		// and a type other than "MM" or "alipay" leaves it as otherOrder.
		String order = "otherOrder" ;
		if(SNSConfigManager.PLATFORM_CURRENT == 1){
			order = "amazonOrder" ;
		}else if(SNSConfigManager.PLATFORM_CURRENT == 0){
			order = "googleOrder" ;
		}else if(SNSConfigManager.PLATFORM_CURRENT == 14){
			order = "apusOrder" ;
		}else if(SNSConfigManager.PLATFORM_CURRENT == 3){
			order = "mmOrder" ;
		}else if(SNSConfigManager.PLATFORM_CURRENT == 6){
			if(iap_type.equals("MM")){
				order = "mmOrder" ;
			}else if(iap_type.equals("alipay")){
				order = "alipayOrder";
			}
		}
		params.put(order, transactionInfo) ;
		// This is saved so reportToStatPayment can send the same fields to the stat endpoint.
		reqParams = params ;
		
		mgr.logErrorInfo("request url:" + urlpath) ;
		mgr.logErrorInfo(params.toString()) ;
		// On these codes the listener is never called and no loading dialog is shown, because
		// start returns before the post.
		if(SNSConfigManager.PLATFORM_CURRENT == 2 
				|| SNSConfigManager.PLATFORM_CURRENT == 3		
				|| SNSConfigManager.PLATFORM_CURRENT == 10 
				|| SNSConfigManager.PLATFORM_CURRENT == 6 
				|| SNSConfigManager.PLATFORM_CURRENT == 4
				|| SNSConfigManager.PLATFORM_CURRENT == 5
				|| SNSConfigManager.PLATFORM_CURRENT == 8 
				|| SNSConfigManager.PLATFORM_CURRENT == 9 
				|| SNSConfigManager.PLATFORM_CURRENT == 7
				|| SNSConfigManager.PLATFORM_CURRENT == 11
				|| SNSConfigManager.PLATFORM_CURRENT == 12
				|| SNSConfigManager.PLATFORM_CURRENT == 14){
			// these platforms skip server verification and report directly
			reportToStatPayment() ;
			return ;
		}
		// The 30 is passed through as the request timeout; the reply arrives in onSuccess or
		// onFailure below, and each one hides the dialog shown here.
		SNSHttpHelper.post(urlpath, params, this, 30) ;
		if(data != null){
			data.showLoadingDialog() ;
		}
		
	}
	
	private void loadFailed(){
		if(listener != null){
			listener.onVerifyFailed(transactionInfo) ;
		}
	}
	
	private void loadSuccess(boolean isValid, JSONObject resp){
		if(listener != null){
			listener.onVerifySuccess(isValid, transactionInfo) ;
		}
		// The stat report runs only for a server-confirmed purchase that also has a non-empty
		// transaction id.
		if(isValid && report_tid != null && report_tid.length() > 0){
			reportToStatPayment() ;
		}
	}
	
    @Override
    public void onSuccess(String content) {
    	SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener() ;
		if(data != null){
			data.hideLoadingDialog() ;
		}
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		try {
			JSONObject resp = new JSONObject(content) ;
			// optInt returns 0 when "success" is absent, so a reply without that key is treated
			// the same as an explicit rejection.
			if(resp.optInt("success") == 0){
				mgr.logErrorInfo("invalid response of " + apiFile + ": \n" + content) ;
				loadSuccess(false, resp) ;
			}else if(resp.optInt("success") == -1){
				mgr.logErrorInfo("request " + apiFile + " error: \n" + content) ;
				loadSuccess(false, resp) ;
			}else{
				mgr.logErrorInfo("request " + apiFile + " ok: \n" + content) ;
				// A reply without a nonce is accepted on the success flag alone; with a nonce, a
				// mismatch from the native check marks the purchase invalid.
				if(resp.has("nonce")){
					String s_nonce = resp.optString("nonce") ;
					if(!SNSJNIHelper.getHelper().checkNonce(nonce_loc, s_nonce)){
						this.loadSuccess(false, resp) ;
						return ;
					}
				}
				this.loadSuccess(true, resp) ;
			} 
		} catch (Exception e) {
			mgr.logErrorInfo("failed to parse response of " + apiFile + ": \n" + content) ;
			mgr.logException(e) ;
			this.loadFailed() ;
		}
    }
    
    @Override
    public void onFailure(Throwable e, String errorResponse) {
    	SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener() ;
		if(data != null){
			data.hideLoadingDialog() ;
		}
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request " + apiFile + ": " + errorResponse) ;
    	this.loadFailed() ;
    }
    
	public void onReceiveHeaders( final Header[] headers){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		for(int i=0; i<headers.length; i++){
			Header h = headers[i] ;
			
			// The match is case-sensitive, and if the header repeats, the last value wins.
			if(h.getName().compareTo("Sg-Hash-Info") == 0){
				respHash = h.getValue() ;
			}
		}
	}
    
    private void reportToStatPayment(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		// m_price is divided by 100 for this SDK; 499 becomes 4.99.
		if(mgr.isGrowMobileEnabled()){
			float price = m_price / 100.0f ;
			GrowMobileSDK.reportInAppPurchase("USD", price) ;
		}
    	String urlpath = mgr.getConfigValue("kTopStatLinkPayment") ;
		String appID = mgr.getKTopStatAppID() ;
		// The link must be at least 10 characters long and the app id must be non-empty; otherwise
		// only an error is logged and nothing is reported.
		if(urlpath != null && urlpath.length() >= 10 
				&& appID != null && appID.length() != 0){
			
		}else{
			mgr.logErrorInfo("reportToStatPayment invalid link: " + urlpath + " appID:" + appID) ;
			return ;
		}
		
		reqParams.put("appID", appID) ;
		// Only the googleOrder and otherOrder keys are dropped; any other order key from start
		// stays in the stat request.
		reqParams.remove("googleOrder") ;
		reqParams.remove("otherOrder") ;
		String referrer = "1" ;
		try {
			// The referrer defaults to "1" when the stored value is missing or the lookup throws.
			String r = mgr.getNSDefaultValue("GameInstallReferrer") ;
			if(r != null){
				referrer = r ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		reqParams.put("referrer", referrer) ;
		if(SNSConfigManager.PLATFORM_CURRENT == 13){
			String teebikUID = (String)SNSConfigManager.callPluginMethod("TeebikGameSDKHelper", "getHelper", "getTeebikUID") ;
			// If the plugin returns null or an empty id, the literal "tbuid" is sent instead.
			if(teebikUID == null || teebikUID.length() == 0){
				teebikUID = String.format("%s", "tbuid") ;
			}
			reqParams.put("teebikUID", teebikUID) ;
		}
		String subID = mgr.getSubAppID() ;
		// This overwrites the subID that start put, adding the suffix set through
		// setSubAppIdSuffix.
		reqParams.put("subID", subID + subId_suffix) ;
		
		
		SNSHttpHelper.post(urlpath, reqParams, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String content) {
            	SNSConfigManager.getConfigManager().logErrorInfo("stat report success, response:" + content) ;
            }
            
            @Override
            public void onFailure(Throwable e, String errorResponse) {
            	SNSConfigManager.getConfigManager().logErrorInfo("stat report failed, response:" + errorResponse) ;
            }

            public void onReceiveHeaders(Header[] headers) {
            }
    		
        }, 15) ;
		// The revenue plugin receives the raw m_price, such as 499, while the next call receives
		// m_price / 100.0, such as 4.99.
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "trackRevenue", report_iapID, m_price);
		SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "trackRevenue", (m_price / 100.0)); //report U-MENG SDK
		// The label uses report_price, not the scaled m_price, so price 3 becomes "$2.99" on every
		// platform.
		String price = "$" +(report_price-1)+".99" ;
		mgr.getGameDataListener().recordPurchaseEvents(report_iapID, price, report_tid);
    }
}
