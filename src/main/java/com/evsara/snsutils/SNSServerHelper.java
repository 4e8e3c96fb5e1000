/*
 * Runs the app's launch sequence and lifecycle glue from one shared helper. At launch, startGame
 * sets m_iHelperState, and each later loadFinished call reads that state, starts the next request
 * and moves the state on: server status, then save data, then items, then the game scene through
 * the SNSApplicationListener. The Activity lifecycle callbacks here (scene loaded, background,
 * foreground, resume, destroy, activity result) are passed on to billing, ad, analytics and social
 * helpers, many of them called by class and method name through SNSConfigManager.callPluginMethod.
 * Gift links and cross-promotion tasks are kept in the config manager's key/value store, and their
 * MD5-based signatures are checked before any prize is granted.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.growmobile.GrowMobileSDK;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSServerHelper {
	/**
	 * Created on first use by getHelper. onDestroy sets it back to null, so the next getHelper
	 * call builds a new instance with no activity, manager, delegate or started flag.
	 */
	static SNSServerHelper gServerHelper = null;
	public static SNSServerHelper getHelper() {
		if(gServerHelper == null){
			gServerHelper = new SNSServerHelper();
		}
		return gServerHelper;
	}

	/**
	 * Values for m_iHelperState. At launch, loadFinished moves LOAD_STATUS to LOAD_SAVE_DATA, then
	 * LOAD_NOTICEIMAGE, then NONE. After a long time in the background it moves RELOAD_STATUS to
	 * NONE.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LOAD_STATUS = 1;
	public static final int STATE_LOAD_SAVE_DATA = 2;
	public static final int STATE_LOAD_ITEMS = 3;
	public static final int STATE_LOAD_LANGUAGE = 4;
	public static final int STATE_SYNC_TIME = 5;
	public static final int STATE_RELOAD_STATUS = 6;
	public static final int STATE_LOAD_NOTICEIMAGE = 7;
	
	/**
	 * Set by setActivity or initSession. Lifecycle forwarding, showing toasts and launching other
	 * apps all go through this activity.
	 */
	private Activity mainActivity = null;
	/**
	 * Null until setActivity or initSession runs. loadFinished returns early while it is null, but
	 * most other methods dereference it directly, so one of those two must be called first.
	 */
	private SNSConfigManager mgr = null;
	private SNSApplicationListener appDelegate = null;
	
    /**
     * Set only in startGameScene, and never cleared except by replacing the whole helper.
     * onApplicationGoesForground does nothing until it is true, and checkAWSData asks for a lazy
     * data update only once it is true.
     */
    boolean m_bStarted = false;
	/**
	 * The current step of the load chain. loadFinished uses it to decide which step has just
	 * ended, and each branch writes the next value before starting the next request.
	 */
	private int m_iHelperState = STATE_NONE; 
	
	/**
	 * Reading of getCurrentTime taken when the app goes to the background.
	 * onApplicationGoesForground subtracts it from the current reading to decide whether the
	 * server status needs reloading.
	 */
	private long sleepTime = 0;
			
	/**
	 * Salt for the non-email gift signature. The check is MD5(MD5(gift JSON) followed by this
	 * string).
	 */
	private static final String sigstr = "<GIFT_SIG_SALT>";

	public SNSServerHelper(){
		
	}

	public void setAppDelegate(SNSApplicationListener app) {
		appDelegate = app;
	}
	
	/**
	 * Binds the activity and gives it to the config manager as its context. GrowMobile is switched
	 * on only when both its key and secret are configured.
	 */
	public void setActivity(Activity act){
		mainActivity = act;
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(act);
		
		String growMobileKey = mgr.getSystemInfoValue("kGrowMobileAppKey");
		String growMobileSecret = mgr.getSystemInfoValue("kGrowMobileAppSecret");
		
		// Both values must be longer than 3 characters, so a 3-character key such as "abc" leaves
		// the SDK uninitialised and m_bIsGrowMobileEnabled unchanged.
		if(growMobileKey!=null&&
				growMobileKey.length()>3&&
				growMobileSecret!=null&&
				growMobileSecret.length()>3){
			mgr.m_bIsGrowMobileEnabled = true;
			GrowMobileSDK.initialize(act, growMobileKey, growMobileSecret); 
		}
	}
	
	/**
	 * Launch entry point. It counts launches in the "playTimes" default and resets the force-quit
	 * flag. It starts the load chain only if every config file verifies; otherwise it shows the
	 * corrupt-config message and loadFinished is never reached.
	 */
	public void initSession(Activity act)
	{
		mainActivity = act;
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext(act);

		int playTimes = mgr.getNSDefaultInt("playTimes");//+1
		playTimes++;
		mgr.setNSDefaultInt("playTimes", playTimes);
		
		if(mgr.getNSDefaultInt("kForceQuitOnBgMode")==1){
			mgr.setNSDefaultInt("kForceQuitOnBgMode",0);
		}
		// When verification fails, startGame is skipped, so m_iHelperState stays as it was and the
		// game scene is never started from here.
		boolean isConfigOK = mgr.verifyAllConfigFiles();	
		if(!isConfigOK){
			mgr.showConfigFileCorrupt();
		}else{
			this.startGame();
		}
	}
	
	/**
	 * The state is set to LOAD_STATUS before the status request starts, so the loadFinished call
	 * that ends this step takes the first branch.
	 */
	public void startGame()
	{
		m_iHelperState = STATE_LOAD_STATUS;
    	SNSServerStatusRequest loader = new SNSServerStatusRequest();
    	loader.start();			
	}
		
	public boolean getIsGameStarted() {
		return m_bStarted;
	}
	
	/**
	 * Step-completion hook for the load chain. Each call ends the step named by m_iHelperState and
	 * starts the next one. If no remote save is needed, the LOAD_STATUS branch calls loadFinished
	 * again itself, which runs the save-data branch immediately and starts the items loader. A
	 * call while the state is NONE only writes the log line.
	 */
	public void loadFinished(){
		if(mgr==null){
			return;
			}
		mgr.logErrorInfo("loadFinished:status="+m_iHelperState);
		
		// Set to true only by the LOAD_NOTICEIMAGE branch. The scene is therefore started after
		// every step has finished, and only once.
		Boolean start = false;
		
		if(m_iHelperState==STATE_LOAD_STATUS){
			m_iHelperState = STATE_LOAD_SAVE_DATA;
			
			SNSBindMailHelper.getHelper().initSession();
			// In the bingo game group, checkAWSData(false) can call loadFinished itself and end
			// the save-data step. The block below leaves out that group, so the step is not ended
			// twice.
			this.checkAWSData(false);
			
			// while the e-mail account's save is fetched (gameStatus 1), that fetch ends this step
			if(mgr.getGameGroup() != SNSConfigManager.GAMEGROUP_BINGO && SNSBindMailHelper.getHelper().gameStatus != 1)
			{
				// The remote save is skipped when no load is forced ("loadSave" <= 0) and either
				// the local save is at least as new or a recovered save is in use. Example:
				// loadSave 0, remote saveID 12, local 15 skips it and recurses. Remote 20, local
				// 15, no recovery starts SNSLoadGameRequest.
				int loadRemote = mgr.getConfigInt("loadSave");//gm load
				int remoteSaveID = mgr.getConfigInt("saveID");
				int localSaveID = mgr.getSaveID();
				int isUsingRecover = mgr.getConfigInt("kIsRecoveredSaveFile");
				if(loadRemote<=0 && (localSaveID >= remoteSaveID || isUsingRecover != 0)){
					mgr.logErrorInfo("loadFinished:no need to load remote savedata");
					// This recursive call sees LOAD_SAVE_DATA and goes straight on to loading
					// items.
					loadFinished();
				}else{
					new SNSLoadGameRequest().start();
				}
			}
			
		}else if(m_iHelperState==STATE_LOAD_SAVE_DATA){
			//download noticeimage
			m_iHelperState = STATE_LOAD_NOTICEIMAGE;
			// The state is already LOAD_NOTICEIMAGE, so the call that ends this loader's step
			// starts the game scene.
			SNSLoadItemsRequest loader = SNSLoadItemsRequest.getSNSLoadItemsRequest();
			loader.start(appDelegate);
			
        }else if(m_iHelperState==STATE_LOAD_NOTICEIMAGE){
        	m_iHelperState = STATE_NONE;
        	start = true;
        }else if(m_iHelperState==STATE_RELOAD_STATUS){
        	//reload finished relaunch from back ground
        	m_iHelperState = STATE_NONE;
        	// Reload after coming back from the background. The return value is not used here;
        	// only the dialog matters. checkAWSData(true) may call loadFinished again, but the
        	// state is already NONE by then, so that call only logs.
        	checkForceUpdateOrBlock();
        	SNSConfigManager.getConfigManager().showInGameNotice();
        	SNSGoogleBillingHelper.getHelper().queryInventory();
        	this.checkAWSData(true);
        }
		
		if(start){
			startGameScene();
		}
	}
	
	/**
	 * Runs at most once per helper, because m_bStarted is set before anything else. If a forced
	 * update is pending, the delegate is never asked to load configs, load the save or start the
	 * scene, yet m_bStarted still becomes true.
	 */
	private void startGameScene(){
    	if(!m_bStarted){
    		m_bStarted = true;
    		SNSConfigManager.getConfigManager().logErrorInfo("startGameScene");
    		if(!checkForceUpdateOrBlock()){
	    		appDelegate.loadConfigFiles();
	    		appDelegate.loadSaveData();
	    		appDelegate.startGameScene();
    		}
    	}
	}
	
	/**
	 * Called once the game scene exists. It rebinds the activity and starts the platform-specific
	 * billing and ad plugins, notices, stats, social login, the cross-promotion checks, a possible
	 * daily save upload, analytics and attribution helpers. setActivity sits in its own try block,
	 * so an exception thrown while initialising the SDK is printed and the rest still runs.
	 */
	public void onGameSceneLoaded(final Activity act,Bundle savedInstanceState){
		try {
			setActivity(act);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_APUS ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PAYPAL ||
				SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH) {
			
			// The billing service starts only on the Google platform, even though the other listed
			// platforms share this block.
			if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE){
				try {
					SNSGoogleBillingHelper.getHelper().startGoogleBillingService(act);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			SNSConfigManager.callPluginMethod("AdHelperApplovin","getHelper","init",act);
			SNSConfigManager.callPluginMethod("AdHelperApplovin","getHelper","landing",act);
			SNSConfigManager.callPluginMethod("AdHelperAppEngage","getHelper","init",act);
			
			// The Handler is created inside runOnUiThread, so it binds to the main thread's
			// Looper. The offer wall is shown there 5000 ms later.
			act.runOnUiThread(new Runnable(){
				public void run() {
					Handler msgHandler = new Handler();
					msgHandler.postDelayed(new Runnable() {
						public void run() {
			    	       	SNSConfigManager.callPluginMethod("AdHelperAppEngage","getHelper","showOfferWall");
		    			}
		    		}, 5000);
				}
			});
		}else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON){
			SNSConfigManager.callPluginMethod("SNSAmazonAdsHelper","getHelper","init",act);
			SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper","getHelper","init",act);
		}

		// This SDK's init is logged before and after, for the RANCH platform only.
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH){
			Log.i("Teebik","init-----Start");
			SNSConfigManager.callPluginMethod("TeebikGameSDKHelper","getHelper","init",act);
			Log.i("Teebik","init-----End");
		}
		
		SNSPromotionViewController.getController().loadNoticeList();
		TopNoticeHelper.helper().initSession();
		
		// new Handler() binds to the Looper of the thread calling this method, so that thread must
		// have one. The gift-link check fires after 15000 ms and the in-game notice after 5000 ms.
		Handler msgHandler = new Handler();
		msgHandler.postDelayed(new Runnable() {
	       	public void run() {
	       		showEmailLinkPrize();
    		}
    	}, 15000);
		
		msgHandler = new Handler();
		msgHandler.postDelayed(new Runnable() {
	       	public void run() {
	       		mgr.showInGameNotice();
	    	}
		}, 5000);
		
		SNSNoticeInfoRequest msg = SNSNoticeInfoRequest.getSNSNoticeLoadRequest();
		msg.start();
		
		SNSStatsHelper.getHelper().initSession();

		// These billing and ad-wall helpers are initialised whatever the current platform is; each
		// one is looked up by class name.
		SNSConfigManager.callPluginMethod("SNSVoiChannelHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSCYPayHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSMaxisBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSMaxisBillingHelper","getHelper","requestServerBuyResult",0);
		SNSConfigManager.callPluginMethod("SNSMolBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSFridayBillingHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSTWAdWallHelper","getHelper","init",act);

		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_APUS){
			SNSConfigManager.callPluginMethod("APUSHelper","getHelper","init",act);
		}
		
		SNSFacebookHelper.getHelper().startSession(act,savedInstanceState);
		
		// Grouped in one try block so that, for example, a non-numeric id reaching
		// Integer.parseInt in checkInstallTaskPrize does not stop the rest of scene setup.
		try{
			this.checkCrossPromoCondition();
			this.checkInstallTaskPrize();
			this.checkCrossPromoTaskPrize();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Uploads at most once per day, and only when progress has moved on. The EXP resource is
		// compared with "kLastUploadSaveID". Example: EXP 500 against a stored 480 on a day other
		// than "kLastUploadSaveDate" starts SNSSaveGameRequest; on the same day nothing is sent.
		int disableUpload = mgr.getConfigInt("kDisableUploadSave");
		if(disableUpload==0){
			int exp = mgr.getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_EXP);
			int lastUploadSaveID = mgr.getConfigInt("kLastUploadSaveID");
			int today = mgr.getTodayDate();
			int lastUploadDate = mgr.getConfigInt("kLastUploadSaveDate");
			if(exp > lastUploadSaveID && today != lastUploadDate){
				new SNSSaveGameRequest().start();
			}
		}
		
		if (mgr.isGrowMobileEnabled())
			GrowMobileSDK.reportOpen();
		
		//analystic
	    EasyTracker.getInstance().activityStart(act);
		
		SNSConfigManager.callPluginMethod("SNSKochavaHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSAdjustHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSUMengHelper","getHelper","init",act);
		SNSConfigManager.callPluginMethod("SNSAppsFlyerHelper","getHelper","init",act);
		
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper","initSession",act);
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper","login");
		
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper","initSession",act);

		SNSAmazonInsightsHelper.getHelper().initSession(act);
	}
	
	private void saveGame() {
		Handler msgHandler = new Handler();
		msgHandler.postDelayed(new Runnable() {
	       	public void run() {
	       		final SNSGameDataListener lsn = mgr.getGameDataListener();
	       		if(lsn!=null){
		       		lsn.runOnGLThread(new Runnable(){
	                    public void run(){
	                    	lsn.saveGame();
	                    }
	                });
		       		saveGame();
	       		}
    		}
		}, 60000);
	}
	
	/**
	 * Decides whether the e-mail account's remote save replaces local data. With "kForceLoadAWS"
	 * set to 1 and a logged-in account, gameStatus becomes 1 at launch or 2 after a reload, and
	 * getRemoteData is called. If the account is not logged in, the force flag is cleared, so the
	 * forced load is not tried again.
	 */
	public void checkAWSData(boolean gameAlreadyLoaded){
		int kForceLoadAWS = mgr.getNSDefaultInt("kForceLoadAWS");
		if(kForceLoadAWS == 1){
			if(SNSBindMailHelper.getHelper().isLoggedIn()){
				if(gameAlreadyLoaded){
					SNSBindMailHelper.getHelper().gameStatus = 2;
				}else{
					SNSBindMailHelper.getHelper().gameStatus = 1;
				}
				SNSBindMailHelper.getHelper().getRemoteData();
			}else{
				///error load CAWS file
				mgr.setNSDefaultValue("kForceLoadAWS", null);
				// at start the remote save check in loadFinished ends the save-data step, but in game group 3
				if(gameAlreadyLoaded || mgr.getGameGroup() == SNSConfigManager.GAMEGROUP_BINGO) loadFinished();
			}
		}else{
			// The lazy data push happens only after the game scene has started; during the first
			// launch step it is skipped.
			if(m_bStarted){
				SNSBindMailHelper.getHelper().updateDataLazy();
			}
			if(gameAlreadyLoaded || mgr.getGameGroup() == SNSConfigManager.GAMEGROUP_BINGO) loadFinished();
		}
	}
	
	/**
	 * Grants a gift carried in by a link, stored under "gmLinkGift" with its signature under
	 * "gmLinkGiftSig". Link type "emailgift" uses the config manager's gift hash and its own
	 * rules; any other type uses the salted double MD5. In both branches the granted gift id is
	 * added to "gmLinkGiftIdArray", so the same gift is not granted twice.
	 */
	public void showEmailLinkPrize(){
		mgr.logErrorInfo("jdoe:showEmailLinkPrize");
		String giftInfo = mgr.getNSDefaultValue("gmLinkGift");
		if(giftInfo==null||giftInfo.length()==0){
			return;
		}
		
		JSONObject giftInfoObj = null;
		try {
			giftInfoObj = new JSONObject(giftInfo);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		String sig = mgr.getNSDefaultValue("gmLinkGiftSig");
		if(sig==null||sig.length()<=0){
			return;
		}
		
		String type = mgr.getNSDefaultValue("gmLinkType");
		// The signed string is uid, coinName, awardNum and gid joined by dashes. Example: uid 42,
		// "coin", 100, gid g7 gives "42-coin-100-g7" before hashing.
		if(type!=null && type.equals("emailgift")){
			String uid = giftInfoObj.optString("uid");
			String coinName = giftInfoObj.optString("coinName");
			String awardNum = giftInfoObj.optString("awardNum");
			String gid = giftInfoObj.optString("gid");
			String sig1 = String.format("%s-%s-%s-%s", uid,coinName,awardNum,gid);
			sig1 = mgr.getGiftHash(sig1);
			String myUid = mgr.getCurrentUserID();
			
			boolean sendFlag = true;
			String msg = "";
			if(sig.equals(sig1)){
				// Only "dollar" and "coin" gifts are granted; other coin names fall through
				// without a message.
				if(coinName.equals("dollar")||coinName.equals("coin")){
					String gift_id = giftInfoObj.optString("gid");
					SNSGameDataListener data = mgr.getGameDataListener();
					JSONArray gmLinkGiftIdArray = null;
					String str_gift = mgr.getNSDefaultValue("gmLinkGiftIdArray");
					// The length must be greater than 2, so an empty string or "[]" is treated as
					// no history and a new array is created, which gives the same result.
					if(str_gift!=null&&str_gift.length()>2){
						try {
							gmLinkGiftIdArray = new JSONArray(str_gift);
						} catch (JSONException e) {
							e.printStackTrace();
							gmLinkGiftIdArray = null;
						}
					}
					if(gmLinkGiftIdArray!=null){
						for (int i = 0; i < gmLinkGiftIdArray.length(); i++) {
							String giftid = gmLinkGiftIdArray.optString(i);
							mgr.logErrorInfo("jdoe:mailgift--"+gift_id+","+giftid);
							if(giftid.equals(gift_id)){
								sendFlag = false;
								break;
							}
						}
					}else{
						gmLinkGiftIdArray = new JSONArray();
					}
					
					// Each later failing rule overwrites msg, so the dialog shows the last rule
					// that failed. The daily limit wins over self-gifting, and self-gifting wins
					// over a duplicate gift.
					if(!sendFlag){
						msg = "You've already received this gift.";
					}
					if(uid!=null&&myUid!=null&&uid.equals(myUid)){
						sendFlag = false;
						msg = "You can't accept gift from yourself!";	
					}
					// One e-mail gift per day. The day reading from getTodayDate is compared with
					// the one stored when the last gift was granted.
					int today = mgr.getTodayDate();
					int getDate = mgr.getNSDefaultInt("kGiftEmailHasGetDate");//+1
					if(today==getDate){
						sendFlag = false;
						msg = "You have collected the free coins today and get more free coins tomorrow.";
					}
					
					if(!sendFlag){
						String buttons[] = {mgr.getLocalizedString("ok", "OK")};
						mgr.showAlertDialog("", msg, buttons, null);
					}
					
					if(sendFlag){
						String fmt = mgr.getSystemInfoValue("kGiftEmailTitle");
						String gameName = mgr.getLocalizedString("GameName", "AppName");
						// fmt comes from system info and is filled with the award amount and the
						// localized game name.
						String title =  String.format(fmt, awardNum,gameName);
					
						int num = Integer.parseInt(awardNum);
						JSONObject gio = new JSONObject();
						try {
							gio.put("coin", num);
							gio.put("hint", title);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The prize goes into "gmPrize" as a coin amount with a hint title, and
						// the in-game notice is requested. The gift id, the grant day and the save
						// all follow, and clearing "gmLinkType" stops the same link type being
						// applied again.
						mgr.setConfigValue("gmPrize", gio);
						SNSConfigManager.getConfigManager().showInGameNotice();
						
						gmLinkGiftIdArray.put(gift_id);
						mgr.setNSDefaultValue("gmLinkGiftIdArray", gmLinkGiftIdArray.toString());
						mgr.setNSDefaultInt("kGiftEmailHasGetDate", today);
						data.saveGame();
						mgr.setNSDefaultValue("gmLinkType", "");
					}
				}
			}
		}else{
			// Expected signature: MD5 of the gift JSON's MD5 followed by the salt. Example: if
			// MD5(giftInfo) is H, the stored signature must equal MD5(H + sigstr).
			String sigstr = SNSServerHelper.sigstr;
			String hash = String.format("%s%s", MD5Util.getMD5String(giftInfo),sigstr);
			hash = MD5Util.getMD5String(hash);
			
			if(sig.equals(hash)){
				String uid = mgr.getCurrentUserID();//user_id
				String uid1 = giftInfoObj.optString("uid");
				String udid = mgr.getLocalMacAddress();	
				String udid1 = giftInfoObj.optString("udid");
				
				// The gift is accepted when any one rule holds. The first is a matching non-empty
				// user id other than "0". The second is a udid equal to getLocalMacAddress. The
				// third is user id 0 together with udid "public", which marks a gift open to any
				// user.
				int uidInt = Integer.parseInt(uid1);//user_id
				if((uid1!= null && uid!=null && uid1.equals(uid)&& uid1.length()>0&&!uid1.equals("0"))||
						(udid1 != null && udid!=null && udid1.equals(udid))||
						(uidInt==0&&udid1.equals("public"))){
					String gift_id = giftInfoObj.optString("gift_id");
					
					boolean sendFlag = true;
					String msg = "";
					
					SNSGameDataListener data = mgr.getGameDataListener();
					JSONArray gmLinkGiftIdArray = null;
					String str_gift = mgr.getNSDefaultValue("gmLinkGiftIdArray");
					if(str_gift!=null&&str_gift.length()>2){
						try {
							gmLinkGiftIdArray = new JSONArray(str_gift);
						} catch (JSONException e) {
							e.printStackTrace();
							gmLinkGiftIdArray = null;
						}
					}
					if(gmLinkGiftIdArray!=null){
						for (int i = 0; i < gmLinkGiftIdArray.length(); i++) {
							String giftid = gmLinkGiftIdArray.optString(i);
							
							if(giftid.equals(gift_id)){
								sendFlag = false;
								break;
							}
						}
					}else{
						gmLinkGiftIdArray = new JSONArray();
					}
					
					// A gift id that was already granted shows the daily-limit text, not a
					// duplicate message.
					if(!sendFlag){
						String buttons[] = {mgr.getLocalizedString("ok", "OK")};
						msg = "You have collected the free coins today and get more free coins tomorrow.";
						mgr.showAlertDialog("", msg, buttons, null);
					}
					
					if(sendFlag){
						// Here the whole gift JSON becomes the prize, not a rebuilt object as in
						// the e-mail branch.
						mgr.setConfigValue("gmPrize", giftInfoObj);
						SNSConfigManager.getConfigManager().showInGameNotice();

						gmLinkGiftIdArray.put(gift_id);
						mgr.setNSDefaultValue("gmLinkGiftIdArray", gmLinkGiftIdArray.toString());
						
						data.saveGame();
						mgr.setNSDefaultValue("gmLinkType", "");
					}
				}
			}
		}
		
		// Reached only after the early returns. An empty link, unparseable JSON or a missing
		// signature therefore leaves the stored link as it was, while a link that got this far is
		// consumed whether or not it was granted.
		mgr.setNSDefaultValue("gmLinkGift", null);
		mgr.setNSDefaultValue("gmLinkGiftSig", null);
	}

	/**
	 * Records when the app went to the background, pushes account data and saves the game on the
	 * GL thread. It also pauses the analytics and ad plugins and persists the notice list and
	 * stats.
	 */
	public void onApplicationGoesBackground(){
		EasyTracker.getInstance().activityStop(mainActivity);
		
		// onApplicationGoesForground compares against this value to skip the status reload after a
		// short absence.
		sleepTime = SNSConfigManager.getConfigManager().getCurrentTime();
		
		SNSBindMailHelper.getHelper().updateDataLazy();
		uploadSaveDataToServer();
		SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper","getHelper","onPause");
		
		SNSConfigManager.callPluginMethod("SNSKochavaHelper","getHelper","onPause");
		SNSConfigManager.callPluginMethod("SNSAdjustHelper","getHelper","onPause");
		SNSConfigManager.callPluginMethod("SNSUMengHelper","getHelper","onPause");
		
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper","onPause");
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH){
			SNSConfigManager.callPluginMethod("TeebikGameSDKHelper","getHelper","onPause");
		}
		
		SNSPromotionViewController.getController().saveNoticeList();
		SNSStatsHelper.getHelper().saveStats();
		
		SNSFacebookHelper.getHelper().updateRankingDataLazy();
	}
	
	/**
	 * Queues the game save followed by saveConfigInfo on the listener's GL thread. The listener is
	 * checked again inside the runnable because it runs later and may have been cleared by then.
	 */
	public void uploadSaveDataToServer(){
		if(mgr.getGameDataListener()!=null){
			mgr.getGameDataListener().runOnGLThread(new Runnable(){
		        @Override
		        public void run(){
		        	if(mgr.getGameDataListener()!=null){
		        		mgr.getGameDataListener().saveGame();
		        	}
		        	
		        	mgr.saveConfigInfo();
		        }
			});
		}
	}
		
	/**
	 * Does nothing before the first scene start. The gift-link check runs on every return. The
	 * status reload runs only if at least 30 getCurrentTime units have passed since sleepTime, a
	 * limit DEBUG_MODE removes. Example: sleepTime 1000 and now 1020 returns early; now 1045
	 * reloads.
	 */
	public void onApplicationGoesForground(){
		if(!m_bStarted){
			return;
		}
		
		//analystic
	    EasyTracker.getInstance().activityStart(mainActivity);
	    
	    this.showEmailLinkPrize();
        
		if(!SNSConfigManager.DEBUG_MODE){
			long now = SNSConfigManager.getConfigManager().getCurrentTime();
			if(now-sleepTime < 30){
				return;
			}
		}
		
		// Setting RELOAD_STATUS before the request starts sends its completion into the reload
		// branch of loadFinished, not the launch chain.
		m_iHelperState = STATE_RELOAD_STATUS;
	    SNSServerStatusRequest loader = new SNSServerStatusRequest();
		loader.start();
		
		if (mgr.isGrowMobileEnabled())
			GrowMobileSDK.reportOpen();
		
		try{
			this.checkCrossPromoCondition();
			this.checkInstallTaskPrize();
			this.checkCrossPromoTaskPrize();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(mainActivity!=null){
		    SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper","getHelper","init",mainActivity);
		}
		
		SNSFacebookHelper.getHelper().updateRankingDataLazy();
		
		SNSConfigManager.callPluginMethod("AdHelperApplovin","getHelper","landing",mainActivity);
	}
	
	/**
	 * Passes resume on to the Facebook helper and the analytics and ad plugins. The RANCH SDK is
	 * resumed only on that platform.
	 */
	public void onResume(){
		SNSFacebookHelper.getHelper().onResume();
		SNSConfigManager.callPluginMethod("SNSKochavaHelper","getHelper","onResume");
		SNSConfigManager.callPluginMethod("SNSAdjustHelper","getHelper","onResume");
		SNSConfigManager.callPluginMethod("SNSUMengHelper","getHelper","onResume");
		SNSConfigManager.callPluginMethod("AdHelperAppEngage","getHelper","onResume");
		SNSConfigManager.callPluginMethod("SNSAppsFlyerHelper","getHelper","onResume");
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper","onResume");
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH){
			SNSConfigManager.callPluginMethod("TeebikGameSDKHelper","getHelper","onResume");
		}
	}
	
    public void onSaveInstanceState(Bundle outState){
    	SNSFacebookHelper.getHelper().onSaveInstanceState(outState);
    }
    
    /**
     * Reads the Google update keys, or the Amazon keys on that platform, through the singleton
     * directly, so it does not depend on the mgr field. It shows the force-update dialog and
     * returns true when compareVersions(updateVer, localVer) is zero or more and the link is
     * longer than 10 characters.
     */
    public boolean checkForceUpdateOrBlock()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        
        String updateVer = mgr.getConfigValue("kForceUpdateVersionGoogle");
        String updateLink = mgr.getConfigValue("kForceUpdateLinkGoogle");
        if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_AMAZON)
        {
            updateVer = mgr.getConfigValue("kForceUpdateVersionAmazon");
            updateLink = mgr.getConfigValue("kForceUpdateLinkAmazon");
        }
        
        String localVer = mgr.getPackageVersion();
        
        if(updateVer != null && SNSStringUtil.compareVersions(updateVer, localVer)>=0 && updateLink != null && updateLink.length() > 10)
        {
        	SNSConfigManager.getConfigManager().logErrorInfo("showForceUpdate");
        	SNSConfigManager.getConfigManager().showForceUpdateDialog();
        	return true;
        }
        
        return false;
    }
    
    /**
     * Clears the singleton first, so any later getHelper call returns a new instance. It then logs
     * out of game services, tears down the config manager, stops item downloads and destroys the
     * plugins.
     */
    public void onDestroy(){
    	gServerHelper = null;
    	SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper","logout");
    	SNSConfigManager.getConfigManager().onDestroy();
		SNSLoadItemsRequest.stopDownload();
		SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper","getHelper","onDestroy");
		
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper","onDestroy");
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH){
			SNSConfigManager.callPluginMethod("TeebikGameSDKHelper","getHelper","onDestroy");
		}
		
		SNSFacebookHelper.getHelper().onDestroy();
    }
    
    public void onBackPressed(){
    	Boolean res = (Boolean)SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper","backPressed");
		if(res!=null&&res){
			return;
		}
    }
    
	/**
	 * Routes the result to the billing or SDK helper for the current platform. The Facebook helper
	 * receives every result whatever the platform.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_GOOGLE){	
			SNSGoogleBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
			SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper","onActivityResult",requestCode,resultCode,data);
		}else if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_PAYPAL){	
			SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper","getHelper","onActivityResult",requestCode,resultCode,data);
		}else if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_FRIDAY){	
			SNSConfigManager.callPluginMethod("SNSFridayBillingHelper","getHelper","onActivityResult",requestCode,resultCode,data);
		}else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_RANCH){
			SNSConfigManager.callPluginMethod("TeebikGameSDKHelper","getHelper","onActivityResult",requestCode,resultCode,data);
		}else{
			int i = SNSConfigManager.PLATFORM_CURRENT;
		}
	    SNSFacebookHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * In-memory rotation index into the popup vendor list; it is not persisted. In mode 1, any
	 * non-zero value blocks further popups. Example with "applovin,facebook": the first call shows
	 * applovin and leaves 1, and the next mode-1 call returns. In mode 2 the next call shows
	 * facebook and the index wraps to 0.
	 */
	private int m_popupShown = 0;
	public void showPopupOffer()
	{
		// Only modes 1 and 2 show anything; any other value, including an unset config, returns at
		// once.
		int mode = mgr.getConfigInt("kPopupOfferMode");
		
		if(mode!=1 && mode!=2 ){
			return;
		}
		
		if(mode==1 && m_popupShown>0){
			return;
		}
		
		// "kPopupOfferList2" is used only when the first list is missing or empty.
		String venderStr = mgr.getConfigValue("kPopupOfferList");
		
		if(venderStr == null || venderStr.length() == 0)
		{
			venderStr = mgr.getConfigValue("kPopupOfferList2");
			if(venderStr == null || venderStr.length() == 0)
			{
				return;
			}
		}
		String[] venderArr = venderStr.split(",");
		String vender;
		boolean succ = false;
		int skipCount = 0;
		
		// Tries vendors from the saved index, wrapping to 0 at the end. skipCount limits each call
		// to one pass over the list, so when every vendor declines, the loop stops after trying
		// each one once.
		while(m_popupShown<venderArr.length){
			vender = venderArr[m_popupShown];
			m_popupShown++;
			if(m_popupShown>=venderArr.length){
				m_popupShown = 0;
			}
			succ = this.showPopupOfferOfType(vender);
			if(succ){
				break;
			}else{
				skipCount++;
				if(skipCount>=venderArr.length){
					break;
				}
			}
		}


	}
	
	/**
	 * Same rotation as showPopupOffer, but for a named position, with the index stored per name in
	 * defaults and saved only after a successful show. Element 0 is never shown: index 0 becomes 1
	 * and wrapping goes back to 1. Example: "a,applovin,facebook" shows applovin and stores 2,
	 * then shows facebook and stores 1.
	 */
	public void showPopupOfferOfPos(String _name)
	{
		int m_popupShownPos = mgr.getNSDefaultInt("kPopupOfferIndex"+_name);
		String venderStr = mgr.getConfigValue("kPopupOfferList"+_name);
		
		if(venderStr == null || venderStr.length() == 0)
		{
			venderStr = mgr.getConfigValue("kPopupOfferList2"+_name);
			if(venderStr == null || venderStr.length() == 0)
			{
				return;
			}
		}
		String[] venderArr = venderStr.split(",");
		String vender;
		boolean succ = false;
		int skipCount = 0;
		while(m_popupShownPos<venderArr.length){
			if(m_popupShownPos==0){
				m_popupShownPos = 1;
			}
			vender = venderArr[m_popupShownPos];
			m_popupShownPos++;
			if(m_popupShownPos>=venderArr.length){
				m_popupShownPos = 1;
			}
			succ = this.showPopupOfferOfType(vender);
			if(succ){
				mgr.setNSDefaultInt("kPopupOfferIndex"+_name, m_popupShownPos);
				break;
			}else{
				skipCount++;
				if(skipCount>=venderArr.length){
					break;
				}
			}
		}
	}
	
	/**
	 * These Handlers are built when the helper is constructed, so they bind to that thread's
	 * Looper, and the offer walls are shown on that thread whichever thread calls
	 * showPopupOfferOfType.
	 */
	Handler appLovinHandler=new Handler(){
		public void handleMessage(Message msg){
			SNSConfigManager.callPluginMethod("AdHelperApplovin","getHelper","showOfferWall");
		}
	};

	Handler appLovinVideoHandler=new Handler(){
		public void handleMessage(Message msg){
			SNSConfigManager.callPluginMethod("AdHelperApplovin","getHelper","showVideoAd");
		}
	};
	
	Handler amazonAdsHandler=new Handler(){
		public void handleMessage(Message msg){
			SNSConfigManager.callPluginMethod("SNSAmazonAdsHelper","getHelper","showOfferWall");
		}
	};
	
	/**
	 * Shows one vendor's offer and returns whether that vendor type is handled; false makes the
	 * rotation callers try the next entry. On the Amazon platform the Amazon offer wall is always
	 * used, whatever type is given.
	 */
	public boolean showPopupOfferOfType(String type)
	{
		if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_AMAZON)
		{
			amazonAdsHandler.sendEmptyMessage(0);
			return true;
		}

		if (type.equals("applovin")) {
			appLovinHandler.sendEmptyMessage(0);
			return true;
		}
		
		if (type.equals("applovinVideo")) {
			appLovinVideoHandler.sendEmptyMessage(0);
			return true;
		}
		
		if (type.equals("facebook")) {
			SNSFacebookHelper.getHelper().loadInterstitialAd();
			return true;
		}

		if (type.equals("engage")) {
		 	// "engage" and "twhtml5" call their plugin on a new background thread, and true is
		 	// returned without waiting for the result.
		 	Thread engageThread=new Thread("engageThread") {
                public void run() {
                	SNSConfigManager.callPluginMethod("AdHelperAppEngage","getHelper","showOfferWall");
                }
		 	};
            engageThread.start();
            return true;
		}
		
		if (type.equals("twhtml5")) {
		 	Thread engageThread=new Thread("engageThread") {
                public void run() {
                	SNSConfigManager.callPluginMethod("SNSTWAdWallHelper","getHelper","showOfferWall");
                }
		 	};
            engageThread.start();
            return true;
		}
		
		return false;
	}
	
	//cross promotion
	private String hashCrossPromoParams(String param){
	
		// Shared by request signing and signature checking: MD5 of the parameter string's MD5
		// followed by a fixed salt. Both sides must build the dash-joined parameter string in the
		// same field order.
		param = String.format("%s%s",MD5Util.getMD5String(param),"<CROSS_PROMO_SALT>");
		return MD5Util.getMD5String(param);
	}
	
	/**
	 * Starts a cross-promotion install task for a notice. It takes the target package from the
	 * urlScheme prefix before "://" and signs "appID-noticeID-userID-prizeCond". It then appends
	 * "noticeID-userID" to the pending "kCrossPromoTask" list and launches the target app with
	 * these details as extras.
	 */
	public void startCrossPromoTask(JSONObject notice)
	{
		String urlScheme = notice.optString("urlScheme");
		if(urlScheme!=null){
			int idx = urlScheme.indexOf("://");
			if(idx>-1){
				urlScheme = urlScheme.substring(0,idx);
				if(urlScheme==null||urlScheme.length()==0){
					return;
				}
			}
			String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
			
			String noticeID = notice.optString("id");
			String userID = mgr.getCurrentUserID();
			String prizeCond = notice.optString("prizeCond");
			
			String param = String.format("%s-%s-%s-%s",appID,noticeID,userID,prizeCond);
			String sig = hashCrossPromoParams(param);
			
			// A comma-separated list of noticeID-userID entries. Example: "5-100" plus notice 7
			// for user 100 becomes "5-100,7-100". checkCrossPromoTaskPrize later checks each entry
			// with the server.
			String pendingTask = mgr.getNSDefaultValue("kCrossPromoTask");
			if(pendingTask==null||pendingTask.length()==0){
				pendingTask =  String.format("%s-%s",noticeID,userID);
			}else{
				pendingTask = String.format("%s,%s-%s",pendingTask,noticeID,userID);
			}
			mgr.setNSDefaultValue("kCrossPromoTask", pendingTask);		
					
			Bundle bundle = new Bundle();
			bundle.putString("type", "crossPromo");
			bundle.putString("appID", appID);
			bundle.putString("noticeID", noticeID);
			bundle.putString("userID", userID);
			bundle.putString("sig", sig);
			bundle.putString("prizeCond", prizeCond);
			
			openApp(urlScheme,bundle);
		}
	}
	
	/**
	 * Uses the package's launch intent. getLaunchIntentForPackage returns null for a package that
	 * is not installed, and the resulting exception is turned into the "not installed." toast.
	 */
	public void startAPP(String appPackageName,Bundle bundle){
    	try{
    	    Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage(appPackageName);
    	    intent.putExtras(bundle);
    	    mainActivity.startActivity(intent);
    	}catch(Exception e){
			Toast.makeText(mainActivity, "not installed.", Toast.LENGTH_LONG).show();
    	}
	}
			
	/**
	 * Returns silently if the package is not installed. Otherwise it starts the first launcher
	 * activity that the package manager reports for that package, as an explicit component
	 * carrying the bundle extras.
	 */
	private void openApp(String packageName,Bundle bundle) {
		PackageInfo  pi=null;
		PackageManager pm = mainActivity.getPackageManager();

		try {
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(pi==null){
			return;
		}
		
		Intent res = new Intent(Intent.ACTION_MAIN, null);
		res.addCategory(Intent.CATEGORY_LAUNCHER);

		res.setPackage(pi.packageName);

		List<ResolveInfo> apps = pm.queryIntentActivities(res, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null ) {
		  String className = ri.activityInfo.name;

		  Intent intent = new Intent(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);

		  ComponentName cn=new ComponentName(packageName, className);

		  intent.setComponent(cn);

		  intent.putExtras(bundle);
		  mainActivity.startActivity(intent);
		 }
	}
	
	/**
	 * "pendingInstallPrize" is a comma-separated list of notice ids, each with its JSON stored
	 * under "prizeNotice-<id>". An id whose target app is now installed is granted its prize and
	 * its notice removed; ids not yet installed are kept. Example: "3,8" with only 3 installed
	 * becomes "8". Ids that are 0, or lack info, JSON or a urlScheme, are dropped.
	 */
	public void checkInstallTaskPrize(){
		String prizeList = mgr.getNSDefaultValue("pendingInstallPrize");
		if(prizeList==null||prizeList.length()==0){
			return;
		}
		
		String[] arr = prizeList.split(",");
		prizeList = null;
		for(int i=0;i<arr.length;i++){
			String idStr = arr[i];
			int noticeID = Integer.parseInt(idStr);
			String noticeKey = String.format("prizeNotice-%s", idStr);
			String noticeInfoStr = mgr.getNSDefaultValue(noticeKey);
			
			if(noticeID==0||noticeInfoStr==null||noticeInfoStr.length()==0){
				continue;
			}
			JSONObject noticeInfo = null;
			try {
				noticeInfo = new JSONObject(noticeInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(noticeInfo==null){
				continue;
			}
			String platformStr = noticeInfo.optString("urlScheme");
			
			if(platformStr==null||platformStr.length()==0){
				continue;
			}
			boolean isInstalled = mgr.checkAppIsInstalled(mainActivity, platformStr);
			if(isInstalled){
				this.sendNoticePrize(noticeInfo);
				mgr.setNSDefaultValue(noticeKey, null);
			}else{
				if(prizeList==null){
					prizeList = idStr;
				}else{
					prizeList = String.format("%s,%s", prizeList,idStr);
				}
			}
		}
		// prizeList stays null when nothing is pending, which clears the key.
		mgr.setNSDefaultValue("pendingInstallPrize", prizeList);
	}
	
	/**
	 * Keeps the "kCrossPromoCond" list of level or resource goals. A newly arrived notice is added
	 * only if its signature verifies. Malformed conditions are dropped. A goal that has been
	 * passed is reported to the server but kept until finishCrossPromoCond removes it. The list is
	 * written back only when something was added or dropped.
	 */
	public void checkCrossPromoCondition(){
		String crossPromo = mgr.getNSDefaultValue("kCrossPromoCond");
		JSONArray condList = new JSONArray();
		if(crossPromo!=null&&crossPromo.length()>0){
			try {
				condList = new JSONArray(crossPromo);
			} catch (JSONException e1) {
				e1.printStackTrace();
				condList = new JSONArray();
			}
		}
		boolean modified = false;
		
		String noticeStr = mgr.getNSDefaultValue("crossPromoPrizeNotice");
		String sig = mgr.getNSDefaultValue("crossPromoSig");
		if(noticeStr!= null && sig!=null){
			JSONObject noticeObj = null;
			try {
				noticeObj = new JSONObject(noticeStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(noticeObj!=null){
				String appID = noticeObj.optString("appID");
				String noticeID = noticeObj.optString("noticeID");
				String userID = noticeObj.optString("userID");
				String prizeCond = noticeObj.optString("prizeCond");
				
				String param = String.format("%s-%s-%s-%s",appID,noticeID,userID,prizeCond);
				String _sig = hashCrossPromoParams(param);
				if(sig.equals(_sig)){
					condList.put(noticeObj);
					mgr.setNSDefaultValue("crossPromoPrizeNotice", null);
					mgr.setNSDefaultValue("crossPromoSig", null);
					modified = true;
				}
				
			}
		}
		
		if(condList.length()>0){
			JSONArray arr2 = new JSONArray();
			for(int i=0;i<condList.length();i++){
				JSONObject obj = condList.optJSONObject(i);
				String prizeCond = obj.optString("prizeCond");
				if(prizeCond==null||prizeCond.length()==0){
					modified = true;
					continue;
				}
				// prizeCond has the form "type:count", where type is "level" or a numeric resource
				// type. Example: "level:10" passes only when the level is above 10, because the
				// comparison is strict.
				String[] arr = prizeCond.split(":");
				if(arr.length<2){
					modified = true;
					continue;
				}
				
				int type = 0;
				int count = 0;
				String str = arr[0];
				// A parse failure leaves type or count at 0, and the check below then drops the
				// condition.
				try{
					if(str.equals("level")){
						type = SNSConfigManager.RESOURCE_TYPE_LEVEL;
					}else{
						type = Integer.parseInt(arr[0]);
					}
					count = Integer.parseInt(arr[1]);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				if(type<=0||count<=0){
					modified = true;
					continue;
				}
				
				if(mgr.getGameDataListener().getGameResource(type)>count){
					this.updateCrossPromoTaskStatus(obj);	
				}
				
				arr2.put(obj);//add to array
			}
			condList = arr2;
		}
		
		if(modified){
			if(condList.length() == 0){
				mgr.setNSDefaultValue("kCrossPromoCond", null);
			}else{
				mgr.setNSDefaultValue("kCrossPromoCond", condList.toString());
			}
		}
	}
	
	/**
	 * Reports a passed cross-promotion goal to prizeTask.php under the service root, with action
	 * "create". The signature covers appID, noticeID, userID and the current time. Only a reply
	 * whose "status" is 1 removes the condition locally; a failure only prints the error, so the
	 * goal is reported again on a later check.
	 */
	public void updateCrossPromoTaskStatus(final JSONObject taskInfo){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		final RequestParams params = new RequestParams();
		String time = ""+mgr.getCurrentTime();
		String appID = taskInfo.optString("appID");
		String noticeID = taskInfo.optString("noticeID");
		String userID = taskInfo.optString("userID");
		String param = String.format("%s-%s-%s-%s",appID,noticeID,userID,time);
		
		String sig = this.hashCrossPromoParams(param);

		params.put("appID", appID);
		params.put("noticeID", noticeID);
		params.put("userID", userID);
		params.put("action", "create");
		params.put("time", time);
		params.put("sig", sig);
		
		String root = mgr.getSystemInfoValue("kTopgameServiceRoot");
		String link = root+"prizeTask.php";
		SNSHttpHelper.post(link, params, new AsyncHttpResponseHandler() {
		    public void onSuccess(String content) {
		      mgr.logErrorInfo(content);
		      if(content!=null&&content.length()!=0){
		    	  try {
			    	  JSONObject obj = new JSONObject(content);
					  int status = obj.optInt("status");
					  if(status==1){
					      finishCrossPromoCond(taskInfo);
					  }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      }
		    }
		    public void onFailure(Throwable error)
		    {
		    	error.printStackTrace();
		    }
		});
	}

	/**
	 * Rewrites "kCrossPromoCond" without every entry whose noticeID matches the finished task,
	 * comparing them as integers. An empty result stores null, which removes the key.
	 */
	public void finishCrossPromoCond(JSONObject taskInfo){
		String crossPromo = mgr.getNSDefaultValue("kCrossPromoCond");
		if(crossPromo==null||crossPromo.length()==0){
			return;
		}
		
		JSONArray condList = new JSONArray();
		try {
			condList = new JSONArray(crossPromo);
		} catch (JSONException e1) {
			e1.printStackTrace();
			condList = new JSONArray();
		}
		
		JSONArray arr = new JSONArray();
		for(int i=0;i<condList.length();i++){
			JSONObject obj = condList.optJSONObject(i);
			int noticeId = obj.optInt("noticeID");
			int noticeId2 = taskInfo.optInt("noticeID");
			// keep every condition except the finished one
			if(noticeId!=noticeId2){
				arr.put(obj);
			}
		}
		condList = arr;
		
		String condListStr = null;
		if(condList.length()>0){
			condListStr = condList.toString();
		}
		mgr.setNSDefaultValue("kCrossPromoCond", condListStr);
	}
	
	/**
	 * Asks the server about each pending "noticeID-userID" task; each reply is handled on its own.
	 */
	public void checkCrossPromoTaskPrize(){
		String crossPromo = mgr.getNSDefaultValue("kCrossPromoTask");
		if(crossPromo==null||crossPromo.length()==0){
			return;
		}
		
		String[] arr = crossPromo.split(",");
		for(int i=0;i<arr.length;i++){
			this.checkCrossPromoTaskStatus(arr[i]);
		}
	}
	
	/**
	 * Entries without a dash are skipped. The request is signed like the create call, but with
	 * action "check"; a status of 1 grants the prize through finishCrossPromoTask.
	 */
	public void checkCrossPromoTaskStatus(final String taskID){
		String[] arr = taskID.split("-");
		if(arr.length>=2){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			
			final RequestParams params = new RequestParams();
			String  appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
			String noticeID = arr[0];
			String userID = arr[1];
			String time = ""+mgr.getCurrentTime();
			String param = String.format("%s-%s-%s-%s",appID,noticeID,userID,time);
			
			String sig = this.hashCrossPromoParams(param);

			params.put("appID", appID);
			params.put("noticeID", noticeID);
			params.put("userID", userID);
			params.put("action", "check");
			params.put("time", time);
			params.put("sig", sig);
			
			String root = mgr.getSystemInfoValue("kTopgameServiceRoot");
			String link = root+"prizeTask.php";
			SNSHttpHelper.post(link, params, new AsyncHttpResponseHandler() {
			    public void onSuccess(String content) {
			      mgr.logErrorInfo(content);
			      if(content!=null&&content.length()!=0){
			    	  try {
				    	  JSONObject obj = new JSONObject(content);
						  int status = obj.optInt("status");
						  if(status==1){
						      finishCrossPromoTask(taskID);
						  }
					} catch (JSONException e) {
						e.printStackTrace();
					}
			      }
			    }
			    public void onFailure(Throwable error)
			    {
			    	error.printStackTrace();
			    }
			});
		}
	}
	
	/**
	 * Grants the prize stored under "prizeNotice-<noticeID>", deletes that notice and removes the
	 * exact task string from "kCrossPromoTask". If the notice is missing or unparseable it returns
	 * first, so the task stays pending. Example: finishing "5-100" turns "5-100,7-100" into
	 * "7-100".
	 */
	public void finishCrossPromoTask(String taskID){
		String[] arr = taskID.split("-");
		if(arr.length<2){
			return;
		}
		String noticeID = arr[0];
		String s = arr[1];
		String noticeKey = String.format("prizeNotice-%s", noticeID);
		String noticeInfoStr = mgr.getNSDefaultValue(noticeKey);
		if(noticeInfoStr==null){
			return;
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(noticeInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(obj==null){
			return;
		}
		
		this.sendNoticePrize(obj);
		mgr.setNSDefaultValue(noticeKey, null);
		
		String pendingTask = mgr.getNSDefaultValue("kCrossPromoTask");
		if(pendingTask==null||pendingTask.length()==0){
			return;
		}
		
		String[] arr1 = pendingTask.split(",");
		pendingTask = null;
		for(int i=0;i<arr1.length;i++){
			if(!arr1[i].equals(taskID)){
				if(pendingTask==null){
					pendingTask = arr1[i];
				}else{
					pendingTask = String.format("%s,%s", pendingTask,arr1[i]);
				}
			}
		}
		
		mgr.setNSDefaultValue("kCrossPromoTask", pendingTask);
	}
	
	/**
	 * Builds the "gmPrize" object from the notice's prizeGold (stored as coin), prizeLeaf,
	 * prizeItem and prizeMesg. optInt gives 0 for missing amounts, and any message shorter than 3
	 * characters is replaced with the default install-task text.
	 */
	public void sendNoticePrize(JSONObject noticeInfo){
		if(noticeInfo!=null){
			int prizeCoin = noticeInfo.optInt("prizeGold");
			int prizeLeaf = noticeInfo.optInt("prizeLeaf");
			String prizeItem = noticeInfo.optString("prizeItem");
			
			prizeItem = (prizeItem==null)?"":prizeItem;
			
			String prizeMesg = noticeInfo.optString("prizeMesg");
			prizeMesg = (prizeMesg == null ||prizeMesg.length()<3)? "Great! You finished an install task and just received the bonus.":prizeMesg;

			JSONObject giftInfoObj = new JSONObject();
			
			try {
				giftInfoObj.put("coin", prizeCoin);
				giftInfoObj.put("leaf", prizeLeaf);
				giftInfoObj.put("items", prizeItem);
				giftInfoObj.put("hint", prizeMesg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mgr.setConfigValue("gmPrize", giftInfoObj);
			mgr.showInGameNotice();
		}
	}
	
	public void sendServerHandler(){
	}
	
	/**
	 * Posts an item-purchase record to statItem.php on the game server, with the current level,
	 * cost and cost type, app and sub-app ids, country, device model and client version. udid is
	 * sent empty, and osType and osVer are fixed at "0". Only a successful reply is logged.
	 */
	public void sendBuyItemReportOperation(String itemID,String itemType,int cost,int costType){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		final RequestParams params = new RequestParams();
				
		String hmac = mgr.getLocalMacAddress();	
		String userID = mgr.getCurrentUserID();
		String udid = "";
		
		int level = mgr.getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
		String server = mgr.getGameServerURL();
		
		String ver = mgr.getPackageVersion();
		String subID = mgr.getSubAppID();
		String appID = mgr.getKTopStatAppID();
		
		params.put("appID", appID);
		params.put("itemID", itemID);
		params.put("itemType", itemType);
		params.put("userID", userID);
		params.put("level", ""+level);
		params.put("cost", ""+cost);
		params.put("costType", ""+costType);
		params.put("udid", udid);
		params.put("hmac", hmac);
		params.put("country", mgr.getUserCountryCode());
		params.put("devModel", SNSMiscUtil.getDeviceModel());
		params.put("clientVer", ver);
		params.put("osType", "0");
		params.put("osVer","0");
		params.put("subID", subID);

		SNSHttpHelper.post(server+"statItem.php", params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String content) {
	          mgr.logErrorInfo(content);
	        }
		});
	}
}
