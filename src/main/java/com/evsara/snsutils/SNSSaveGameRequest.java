/*
 * Uploads the local save game to the server. start reads the player's resources and the exported
 * game data, then packs them into a length-prefixed save string. It signs the string with the
 * session key and posts it with this object as the response handler. Failed checks and failed
 * replies call loadFailed, which signals loadFinished on SNSServerHelper. A successful reply
 * records the server's save id and date in the config.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSSaveGameRequest extends AsyncHttpResponseHandler{
	String respHash = null ;
    public void start(){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
    	int disableUploadSave = mgr.getConfigInt("kDisableUploadSave") ;
    	// The disable flag and a missing session key both end the upload through loadFailed before
    	// any game data is read.
    	if(disableUploadSave == 1){
	    	this.loadFailed() ;
	    	return ;
    	}
		String sessionKey = mgr.getConfigValue("sessionKey") ;
		if(sessionKey == null || sessionKey.length() == 0){
			this.loadFailed() ;
			return ;
		}
    	SNSGameDataListener data = mgr.getGameDataListener() ;
    	int exp = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_EXP) ;
    	int level = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL) ;
    	int leaf = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF) ;
    	int gold = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_COIN) ;
    	String gameData = data.exportToString() ;
    	// Unlike the earlier checks, this exit does not call loadFailed.
    	if(gameData == null || gameData.length() == 0){
	    	return ;
    	}
    	int saveTime = (int)mgr.getCurrentTime() ;
    	
    	mgr.getTodayDate() ;
    	String uid = mgr.getCurrentUserID();
		String apiVersion = "3" ;
    	JSONObject userInfo = new JSONObject() ;
    	try {
			userInfo.put("UID", uid) ;
			userInfo.put("Exp", exp) ;
			userInfo.put("Level", level) ;
			userInfo.put("Leaf", leaf) ;
			userInfo.put("Gold", gold) ;
			userInfo.put("SaveTime", saveTime) ;
			userInfo.put("deviceInfo",mgr.getDeviceInfo());
		} catch (Exception e) {
		}
    	String userStr = userInfo.toString();
    	// Each part is prefixed with its String length; for a 40-character user JSON and game data
    	// "abc", the result is "|SNSUserInfo|40|{...}|SAVEDATA|3|abc".
    	String saveStr = "|SNSUserInfo|" + userStr.length() + "|" + userStr
				+ "|SAVEDATA|" + gameData.length() + "|" + gameData;
    	
    	int isUsingRecover = mgr.getConfigInt("kIsRecoveredSaveFile") ;
    	int minSaveID = mgr.getConfigInt("kMinUploadSaveID") ;
    	// While the save is marked as recovered, an upload whose experience value is below the
    	// stored minimum is refused; experience also serves as the saveID sent below.
    	if(isUsingRecover == 1 && exp < minSaveID){
	    	this.loadFailed() ;
	    	return ;
    	}
    	// The save id and upload time are stored before the post, so they stay set even if the
    	// request fails.
    	mgr.setSaveID(exp) ;
    	mgr.setNSDefaultInt("kLastUploadTimeKey", saveTime);
    	
    	String action = "save";
		// The signed text is "save-<time>-<sessionKey>-<saveStr>"; its MD5 is passed through the
		// native hash to produce sig.
		String text = String.format("%s-%d-%s-%s", 
				action, saveTime, sessionKey,
				saveStr);
		// md5
		text = MD5Util.getMD5String(text) ;
		String sig = SNSJNIHelper.getHelper().getHashOfString(text) ;
		
		String server = mgr.getGameServerURL() ;
		String urlpath = server + "syncSave2.php" ;
		mgr.logErrorInfo("request url:" + urlpath) ;
		RequestParams params = new RequestParams() ;
		params.put("action", action) ;
		params.put("time", String.valueOf(saveTime)) ;
		params.put("saveID", String.valueOf(exp)) ;
		params.put("loadOldSave", "0") ;
		params.put("sVer", apiVersion) ;
		params.put("sessionKey", sessionKey) ;
		params.put("saveInfo", saveStr) ;
		params.put("userZip", "0") ;
		params.put("osType", "1") ;
		params.put("sig", sig) ;
		params.put("level", level + "") ;
		// The session key is replaced with "***" in the logged parameters.
		mgr.logErrorInfo(params.toString().replace(sessionKey, "***")) ;
		SNSHttpHelper.post(urlpath, params, this, 30) ;
    }
    
    private void loadFailed(){
    	SNSServerHelper.getHelper().loadFinished() ;
	}
	
    @Override
    public void onSuccess(String content) {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
    	try {
    		JSONObject resp = new JSONObject(content) ;
    		// A missing "success" key reads as 0 and counts as a failure; any other value is
    		// treated as accepted.
    		if(resp.optInt("success") == 0){
    			mgr.logErrorInfo("invalid response of syncSave2: \n" + content) ;
    			this.loadFailed() ;
    		}else{
    			mgr.logErrorInfo("request syncSave2 ok: \n" + content) ;
    			int saveID = resp.optInt("saveID") ;
    			mgr.setConfigInt("kLastUploadSaveID", saveID) ;
    			mgr.setConfigInt("kLastUploadSaveDate", mgr.getTodayDate()) ;
    			// After an accepted upload, the recovered-save flag is cleared, which lifts the
    			// minimum-save-id check in start.
    			if(mgr.getConfigInt("kIsRecoveredSaveFile") == 1){
    				mgr.setConfigInt("kIsRecoveredSaveFile", 0) ;
    			}
    		} 
    	} catch (Exception e) {
    		mgr.logErrorInfo("failed to parse response of getStatus3: \n" + content) ;
    		mgr.logException(e) ;
    		this.loadFailed() ;
    	}
    }
    
    @Override
    public void onFailure(Throwable e, String errorResponse) {
    	SNSConfigManager.getConfigManager().logErrorInfo("Failed to request getStatus.php:" + errorResponse) ;
    	this.loadFailed() ;
    }
    
	public void onReceiveHeaders( final Header[] headers){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager() ;
		for(int i=0; i<headers.length; i++){
			Header h = headers[i] ;
			
			// The match is case-sensitive, and the last matching header value is the one kept.
			if(h.getName().compareTo("Sg-Hash-Info") == 0){
				respHash = h.getValue() ;
			}
		}
	}


}
