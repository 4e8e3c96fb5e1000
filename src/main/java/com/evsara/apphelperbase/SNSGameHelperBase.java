/*
 * Connects the native game engine to the Android side of a slots app. Native code calls the public
 * methods here, and platform callbacks are sent back into native methods on the GL thread through
 * runOnGLThread, or on the UI thread through slotsCasino. Item lists, coupons, missions and
 * remote-file tables are read from hashed files under the config path, with raw CSV resources as
 * fallback, and are cached in JSONObject fields. A save is a hashed JSON object holding the native
 * game data string and extraInfo, which also keeps purchase records, the payment total, coupon
 * versions and ticket lists. Server calls share one scheme: a JSON body, zlib-compressed above
 * 2048 characters, DES-CBC encrypted and Base64 encoded, with replies decoded in reverse.
 * setSlotsCasino or initSession must run first, because they register this object with the shared
 * helpers, and setSlotsCasino also sets serverUrl.
 */
package com.evsara.apphelperbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.Base64;
import com.evsara.snsutils.Base64DecoderException;
import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.DESUtil;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PlistHandler;
import com.evsara.snsutils.SNSAmazonHelper;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSBindMailHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGetGiftRequest;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSHttpHelper;
import com.evsara.snsutils.SNSJNIHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSPromotionViewController;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStatsHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.SNSUMengHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.evsara.snsutils.ZLibUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Abstract base for a game's delegate. getGoogleLicenseKey is the one method a subclass must
 * supply. Many interface methods below are empty or return fixed defaults such as null, 0 or
 * false, so a subclass overrides the ones its game needs.
 */
public abstract class SNSGameHelperBase implements SNSGameDataListener, 
	SNSApplicationListener, SNSFacebookListener,
	SNSLoadItemsRequest.SNSLoadItemsListener
	{
	/**
	 * Resource codes that getIAPItemType returns for the booster, collection item and machine key
	 * names. Unknown names map to 0. The codes 1 and 2, which onBuyIAPItemNative checks for
	 * coupons and stats, come from the other item names.
	 */
	public final static int RESOURCE_TYPE_BOOSTER_X3 = 101;
	public final static int RESOURCE_TYPE_BOOSTER_X5 = 102;
	public final static int RESOURCE_TYPE_BOOSTER_X10 = 103;
	public final static int RESOURCE_TYPE_COLLECTION_ITEM = 104;
	public final static int RESOURCE_TYPE_MACHINE_KEY = 105;
	/**
	 * Values of select_current. They tell dealSelectorItem whether the last selector shown listed
	 * countries or genders.
	 */
	public final static int SELECT_COUNTRY = 0;
	public final static int SELECT_GENDER = 1;
	
	/**
	 * Set only by initSession. startGameScene and getServerKey read it, so both need initSession
	 * to have run.
	 */
	protected SplashActivity loadingActivity = null;
	/**
	 * Set only by setSlotsCasino. runOnUIThread and most UI methods post through it, so those
	 * calls need setSlotsCasino to have run first.
	 */
	protected SlotsCasinoBase slotsCasino = null;
	/**
	 * Extra save data, written out and read back under the "extInfo" key of the save. It holds
	 * iapList, pendingIAP, totalPay, couponVer-* entries, unlock_ticket_* lists and the daily
	 * bonus date.
	 */
	protected JSONObject extraInfo = null;
	/**
	 * Item records keyed by item ID. loadIapItemList fills this lazily, and once it is non-null
	 * the loader keeps it.
	 */
	protected JSONObject iapItemList = null;
	/**
	 * Coupon records keyed by ID. This stays null until a coupon file has been parsed, and
	 * getCouponInfo and getValidCouponList check for that.
	 */
	protected JSONObject couponsList = null;
	/**
	 * Remote machine records keyed by machine ID. loadRemoteFiles merges into this and
	 * isRemoteMachineFileLoaded reads it.
	 */
	protected JSONObject m_remoteMachines = null;
	protected String curItemID = null;
	protected SNSConfigManager mgr2 = null;
	/**
	 * Game data string that loadSaveData read from disk. It is held here until onGameSceneLoaded
	 * passes it to native code, then cleared.
	 */
	private String loadedGameData = null;
	public static boolean loadedSlotsCasino = false;

	public void setSlotsCasino(SlotsCasinoBase slotsCasino)
	{
		this.slotsCasino = slotsCasino;
		mgr2 = SNSConfigManager.getConfigManager();
		serverUrl = "http://" + mgr2.getSystemInfoValue("kBonusServer") + "/";
		SNSServerHelper.getHelper().setAppDelegate(this);
		SNSConfigManager.getConfigManager().setGameDataListener(this);
		SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
		SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
	}
	
	/**
	 * Starts with empty extraInfo and machine tables, so the extra-info getters and setters and
	 * the machine lookups work before any save or remote file is loaded.
	 */
	public SNSGameHelperBase() {
		extraInfo = new JSONObject();
		m_remoteMachines = new JSONObject();
	}
	

	/**
	 * Makes the same four registrations as setSlotsCasino. It keeps the splash activity instead of
	 * the game activity and leaves serverUrl unset, so server requests still need setSlotsCasino.
	 */
	public void initSession(SplashActivity act) {
		loadingActivity = act;
		mgr2 = SNSConfigManager.getConfigManager();
		SNSServerHelper.getHelper().setAppDelegate(this);
		SNSConfigManager.getConfigManager().setGameDataListener(this);
		SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
		SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
	}
	
	
	/**
	 * Builds iapItemList once. It picks a raw CSV resource by platform and reads it into a
	 * dictionary keyed by item ID. On three platforms it then merges records from the newer hashed
	 * file item_iapitemlist_new. A later call returns at once because the list is already
	 * non-null, even when called again from loadConfigFiles on foreground.
	 */
	private void loadIapItemList() {
		if (iapItemList != null) return;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getResourceString("app_name", null);
		int resID = mgr.getResourceID("iapitemlist", "raw");

		// The platform constant chooses the resource. On the Thai platform, the operator from
		// getThaiPlatformType picks the list: 1 gives the thaitdp list and any other value gives
		// the thaiais list.
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL) {
			resID = mgr.getResourceID("iapitemlist_maxis", "raw");
		}else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI){
			switch (getThaiPlatformType()){
			case 1:{
				resID = mgr.getResourceID("iapitemlist_thaitdp", "raw");
				break;
			}
			default:{
				resID = mgr.getResourceID("iapitemlist_thaiais", "raw");
				break;
			}
			}
		}
		InputStream in = mgr.getContext().getResources().openRawResource(resID);

		//load default iap item list file
		InputStreamReader reader;

		// Any read or parse error is swallowed here, so iapItemList can still be null after this
		// block.
		try {
			reader = new InputStreamReader(in, "UTF-8");
			iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',');
			mgr.logErrorInfo("fileHash:" + iapItemList.toString());
			reader.close();
			in.close();
		} catch (Exception e) {

		}
		
		//read item list of newest version
		String iapItemFilePath = mgr.getConfigPath() + "/item_iapitemlist_new";
		
		// The newer list is applied only when its file exists, the platform is one of the three
		// checked here, and readHashedSaveData returns text for it.
		if(new File(iapItemFilePath).exists()){
			if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_APUS){
			
				String text = mgr.readHashedSaveData(iapItemFilePath);
				if(text != null) {
					JSONArray array = null;
					try {
						array = new JSONArray(text);

						// Each entry adds or replaces the record with the same ID. An item present
						// in both sources ends up with the newer file's record as a whole, not a
						// field-by-field merge.
						for(int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							iapItemList.putOpt(item.optString("ID"), item);
						}

						// After a successful merge the method returns here. setGoldsAmount below
						// therefore runs only on the paths that did not merge the newer list.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}	
		}
		
		if(iapItemList != null){
			setGoldsAmount();
		}
		
	}

	/**
	 * Reads the hashed coupons file, which holds a JSON array, and rebuilds couponsList keyed by
	 * each coupon's ID. When the file yields no text, couponsList keeps its previous value.
	 */
	private void loadCouponsList() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		//read item list of newest version
		String remoteFilePath = mgr.getConfigPath() + "/item_coupons_new";
		String text = mgr.readHashedSaveData(remoteFilePath);
		if(text != null) {
			JSONArray array = null;
			try {
				array = new JSONArray(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(array != null) {
				// A fresh object is built on each successful parse, so a coupon removed from the
				// file disappears from couponsList on the next reload.
				couponsList = new JSONObject();
				for(int i = 0; i < array.length(); i++) {
					try {
						JSONObject obj = array.getJSONObject(i);
						couponsList.putOpt(obj.optString("ID"), obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}


			return;
		}

	}

	
	/**
	 * Sends the hashed mission file to native setServerMission on the GL thread. It returns at
	 * once when config parameter 5 names the game checked here, so that game gets no server
	 * missions.
	 */
	public void loadTaskList() {
		if (this.getGameConfigParam(5).equals("titanslotsiii"))
		{
		    return;
		}
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		//read item list of newest version
		String remoteFilePath = mgr.getConfigPath() + "/item_mission_new";
		String text = mgr.readHashedSaveData(remoteFilePath);
		// runOnGLThread posts through Cocos2dxHelper, so a running Cocos2d-x activity is required
		// before the mission text is handed over.
		if(text != null && Cocos2dxHelper.getActivity() != null) {
			runOnGLThread(new Runnable(){
				public void run(){		
					setServerMission(text);
				}
			}
			);
		
		}
	}
    /**
     * Tells whether subID appears in a comma-separated ID list. A null, empty or "all" list
     * matches every ID. For example, "3,7" with subID 7 returns true and with 5 returns false. A
     * non-numeric entry throws NumberFormatException.
     */
    private boolean isSubApp(int subID, String idList) {
		if (idList == null || idList.length() == 0 || idList.equals("all")) return true;
		String[] ob = idList.split(",");
		for (String sid:ob) {
			if(Integer.parseInt(sid) == subID) {
				return true;
			}
		}
		
		return false;
	}

    /**
     * Merges the item_remotefiles array from the hashed file into m_remoteMachines, keyed by ID.
     * This lets isRemoteMachineFileLoaded find each machine's file name and format version.
     * Entries are added or replaced but never cleared, so a machine dropped from the file keeps
     * its earlier record for the life of the object.
     */
    private void loadRemoteFiles() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		//read item list of newest version
		String remoteFilePath = mgr.getConfigPath() + "/item_remotefiles";
		String text = mgr.readHashedSaveData(remoteFilePath);
		if(text != null) {
			try {
				InputStream in;
				in = new ByteArrayInputStream(text.getBytes("UTF-8"));
				if(in != null){
					InputStreamReader reader = new InputStreamReader(in, "UTF-8");
					JSONObject obj = new JSONObject(text);
					// Any exception, including a reply without an item_remotefiles array, is
					// caught below and only printed, which leaves the machines merged so far in
					// place.
					JSONArray machinesArray = obj.optJSONArray("item_remotefiles");
					for(int i = 0; i < machinesArray.length(); i++)
					{
						JSONObject machineObj = machinesArray.optJSONObject(i);
						m_remoteMachines.putOpt(machineObj.optString("ID"), machineObj);
					}
					mgr.logErrorInfo("loadRemoteFiles run");
					reader.close();
					in.close();
				}else{
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
	}

	@Override
	public JSONObject getIAPItems() {
		return iapItemList;
	}

	/**
	 * Unlike getIAPItems, this loads the list on demand before serializing it.
	 */
	public String getIAPItemsString(){
		if(iapItemList == null){
			Log.d("IAPERR", "SNSGameHelperBase.java:iapItemList is null");
			loadIapItemList();
		}
		return iapItemList.toString();
	}
	
	/**
	 * Returns null rather than an empty list when the item list has not been loaded. This method
	 * does not trigger a load.
	 */
	@Override
	public ArrayList<String> getIAPItemIDList() {
		ArrayList<String> list;
		if (iapItemList == null) list = null;
		else {
			list = new ArrayList<String>();
			Iterator<String> it = iapItemList.keys();
			while (it.hasNext()) {
				list.add(it.next());
			}
		}
		return list;
	}

	/**
	 * Loads the list if needed. The record is read without a null check, so callers pass an ID
	 * that exists in the list.
	 */
	@Override
	public String getIAPItemName(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		JSONObject record = iapItemList.optJSONObject(itemID);
		String itemName = record.optString("ItemName");
		return itemName;
	}

	/**
	 * Maps item names to resource codes using exact, case-sensitive matches. Any other name,
	 * including a plural or a different case, gives 0.
	 */
	@Override
	public int getIAPItemType(String itemName) {
		return itemName.equals("coin") ? SNSConfigManager.RESOURCE_TYPE_COIN : 
			itemName.equals("gem") ? SNSConfigManager.RESOURCE_TYPE_GEM : 
			itemName.equals("booster") ? RESOURCE_TYPE_BOOSTER_X3 :
			itemName.equals("super booster") ? RESOURCE_TYPE_BOOSTER_X5 :
			itemName.equals("ultimate booster") ? RESOURCE_TYPE_BOOSTER_X10 :
			itemName.equals("collection item")? RESOURCE_TYPE_COLLECTION_ITEM : 
			itemName.equals("slot machine key") ? RESOURCE_TYPE_MACHINE_KEY : 0;
	}
	
	/**
	 * Returns the record's BaseQuantity. optInt gives 0 when the field is missing.
	 */
	public int getIAPBaseQuantity(String itemID)
	{
		if (iapItemList == null) {
			loadIapItemList();
		}

		JSONObject record = iapItemList.optJSONObject(itemID);
		int quantity = record.optInt("BaseQuantity");
		return quantity;
	}

	/**
	 * Accepts every save. The hash check that matters happens in loadSaveData through
	 * verifySaveDataWithHash.
	 */
	@Override
	public boolean verifySaveData(String data) {
		return true;
	}

	/**
	 * Runs at start and again on every return to foreground. The item loader keeps its first
	 * result, while coupons, missions and remote machines are re-read each time, and the Christmas
	 * machine data is pushed to native code again.
	 */
	@Override
	public void loadConfigFiles() {
		loadIapItemList();
		loadCouponsList();
		loadTaskList();
		loadRemoteFiles();
		initChristmasDayMachine();
		setIAPBonusPercent();
	}
	
	/**
	 * Reads the private save file, verifies its hash, then splits the JSON into extraInfo and the
	 * game data string. setGameData(null) runs on every path. The real data waits in
	 * loadedGameData until onGameSceneLoaded pushes it, so it is applied only once the scene
	 * exists.
	 */
	@Override
	public void loadSaveData() {
		loadedGameData = null;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fileName = mgr.getSaveFileName();
		if (!mgr.isUserFileExists(fileName)) {
			setGameData(null);
		}
		else {
			try {

				InputStream in = mgr.getContext().openFileInput(fileName);
				String text = SNSFileUtil.readTextFromInputStream(in);
				// A save whose hash check fails is not read at all. The game starts from native
				// defaults, and the next saveGame overwrites the file.
				if (!mgr.verifySaveDataWithHash(text)) {
					mgr.logErrorInfo(fileName + " is corrupt, refuse to read it.");
					setGameData(null);
				}
				else {
					String gameData = mgr.stripHashFromSaveData(text);
					
					JSONObject data = new JSONObject(gameData);
					// A save without extInfo still gets an empty object, so later setExtraInfo and
					// onBuyIAPItemNative calls have an object to write into.
					extraInfo = data.optJSONObject("extInfo");
					if (extraInfo == null) {
						extraInfo = new JSONObject();
					}
					String gameStr = data.optString("data");
					loadedGameData = gameStr;
					setGameData(null);
					mgr.logErrorInfo("load game data ok:" + gameData);
				}
				
			}
			catch (Exception e) {
				setGameData(null);
				mgr.logException(e);
			}
		}
	}
	
	/**
	 * Applies the deferred save data once the scene is up and clears it, so a second call does not
	 * re-apply old data. Ticket icons are refreshed in both cases.
	 */
	public void onGameSceneLoaded() {
		if (loadedGameData == null) {
			
		}
		else {
			setGameData(loadedGameData);
			loadedGameData = null;
		}
		updateUnlockTicketStatus();
	}

	/**
	 * Needs initSession to have stored the splash activity.
	 */
	@Override
	public void startGameScene() {
		loadingActivity.startGameScene();
	}

	public void onStart(){
		SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onStart");
		onResumeFromBackgroundNative();
	}
	/**
	 * The session stats are read from native code, so sendSessionSpinStat is posted to the GL
	 * thread rather than run on the caller's thread.
	 */
	public void onGoesBackground() {

		SNSServerHelper.getHelper().onApplicationGoesBackground();
		runOnGLThread(new Runnable() {
			
			public void run() {
				sendSessionSpinStat();
			}
		});
	}

	/**
	 * Re-reads the config files so lists downloaded while in the background take effect without a
	 * restart, then tells native code the app resumed.
	 */
	public void onGoesForground() {
		SNSServerHelper.getHelper().onApplicationGoesForground();
		loadConfigFiles();
		onResumeFromBackgroundNative();
	}
	
	public void onResume() {
		SNSServerHelper.getHelper().onResume();
	}
	
	public void onPause() {
	}
	
	/**
	 * Returns null for a missing key, a null key or a null extraInfo, following JSONObject.opt.
	 */
	@Override
	public Object getExtraInfo(String key) {
		if (extraInfo == null || key == null) return null;
		return extraInfo.opt(key);
	}
	
	/**
	 * Returns 0 when the key is missing or the value is not numeric, following JSONObject.optInt.
	 */
	@Override
	public int getExtraInfoInt(String key) {
		if (extraInfo == null || key == null) return 0;
		return extraInfo.optInt(key);
	}

	/**
	 * With org.json, putting a null value removes the key. Exceptions such as a non-finite number
	 * are swallowed, so a failed write leaves the old value.
	 */
	@Override
	public void setExtraInfo(String key, Object val)  {
		if (key != null) {
			if (extraInfo == null) {
				extraInfo = new JSONObject();
			}
			try {
				extraInfo.put(key, val);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void setExtraInfoInt(String key, int val) {
		if (key != null) {
			if (extraInfo == null) {
				extraInfo = new JSONObject();
			}
			try {
				extraInfo.put(key, val);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void addGameResource(int type, int count) {
		addGameResourceNative(type, count);
	}
	
	@Override
	public int getGameResource(int type) {
		return getGameResourceNative(type);
	}

	@Override
	public int getIAPCoinCount(int money) {
		return 0;
	}

	@Override
	public int getIAPLeafCount(int money) {
		return 0;
	}

	@Override
	public void onAddFreeCoins(int coins) {
		addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, coins);
	}

	/**
	 * Moves to the GL thread, because onBuyIAPItemNative calls several native methods while
	 * granting the purchase.
	 */
	@Override
	public void onBuyIAPItem(final String itemID, int amount, String tid) {
		runOnGLThread(new Runnable() {
			
			public void run() {
				onBuyIAPItemNative(itemID, amount, tid);
			}
		});
	}
	
	/**
	 * Grants a completed purchase. An unknown item ID is parked in extraInfo's pendingIAP list and
	 * an alert is shown. A known item is checked against the stored iapList by transaction ID,
	 * recorded, and added to the payment total. It is then granted with special-period, new-player
	 * and coupon adjustments, and the game is saved.
	 */
	public void onBuyIAPItemNative(String itemID, int amount, String tid){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (iapItemList == null) {
			loadIapItemList();
		}
		// The static test product ID has no record of its own, so it is replaced by curItemID
		// before the lookup.
		if (itemID.equals("android.test.purchased")) itemID = curItemID;
		JSONObject record = iapItemList.optJSONObject(itemID);
		JSONObject rec = new JSONObject();
		try {
			rec.put("itemID", itemID);
			rec.put("tid", tid);
		}
		catch (Exception e) {}
		String[] btns = new String[1];
		
		btns[0] = mgr.getLocalizedString("OK", "OK");
		
		// The parked record keeps itemID and tid together, so the purchase can still be matched
		// later by its transaction ID.
		if (record == null) {
			JSONArray arr = null;
			if (extraInfo != null) {
				arr = extraInfo.optJSONArray("pendingIAP");
			}
			if (arr == null) {
				arr = new JSONArray();
			}
			try {
				arr.put(rec);
				extraInfo.put("pendingIAP", arr);
			}
			catch (Exception e) {}
			mgr.showAlertDialog("Invalid SKU" + itemID, "No item found:"
					+ itemID, btns, null);
		}
		else {
			int price = record.optInt("Price");
			JSONArray transactionList = null;
			// extraInfo is read here without a null check. The constructor and loadSaveData both
			// leave it non-null.
			transactionList = extraInfo.optJSONArray("iapList");
			if (transactionList == null) {
				transactionList = new JSONArray();
			}
			mgr.logErrorInfo("transactionList:" + transactionList.toString());
			try {
				// Scans from newest to oldest. An empty tid never counts as a duplicate, so
				// purchases without a transaction ID are always granted. A duplicate returns
				// before anything is recorded, granted or saved.
				boolean isDuplicate = false;
				int count = transactionList.length();
				if (count > 0) {
					for (int i = count - 1; i >= 0; i--) {
						JSONObject r = transactionList.optJSONObject(i);
						String lastTid = r.optString("tid");
						if (lastTid.equals(tid) && tid.length() > 0) {
							// duplicate transaction
							mgr.logErrorInfo("duplicate tid:" + tid);
							isDuplicate = true;
							break;
						}
					}
				}
				if (isDuplicate) return;
				transactionList.put(rec);
				extraInfo.put("iapList", transactionList);
                // totalPay is kept in cents on the basis that every price ends in .99. Price 5
                // adds 5*100-1 = 499, which matches the "$4.99" from getIAPItemPrice. The same
                // cent value is passed to logPayment.
                int totalPayment = getExtraInfoInt("totalPay");

                //reduce pay ,if pay =0.99
                setExtraInfoInt("totalPay", totalPayment + price * 100 - 1);

                SNSStatsHelper.getHelper().logPayment(price*100-1, itemID, tid);
			}
			catch (Exception e) {				
			}
			// The record's Quantity is used unless the caller passed a positive amount. The
			// special-period bonus may be fractional and is truncated by the int cast: 1000 plus
			// 150.7 gives 1150.
			int itemCount = record.optInt("Quantity");
			if (amount > 0) itemCount = amount;
			
			//add bonus for special period days
			double addup = mgr.getSpecialIapBonusAmount(itemID, itemCount);
			itemCount = (int) (itemCount + addup);
			
			// A positive new-player count replaces the whole quantity, including any
			// special-period bonus just added.
			int newPlayCount = getNewPlayChargeCountNative();
			if (newPlayCount > 0)
			{
				itemCount = newPlayCount;
			}
			runOnGLThread(new Runnable(){
				public void run()
				{
					setNewPlayOverOneDayNative();
				}
			});
						
			String itemName = record.optString("ItemName");
			String showItemName = mgr.getLocalizedString(itemName, itemName);
			int itemType = getIAPItemType(itemName);
			if (itemType > 0) {
                       callLuaPurchaseCallbackNative(itemID);
			}
			else {
                          callLuaPurchaseCallbackNative(itemID);
			}
			itemName = SNSStringUtil.getPluralWord(itemName, itemCount);
			String msg = "You just bought " + itemCount + " " + itemName
					+ " successfully!";
			//added vip into msg
			if(itemName.equals("vips")){
				// For VIP items the count comes from the record's lottery field instead of the
				// item count.
				int vipDay = record.optInt("lottery");
				msg = "You just bought " + vipDay + " " + itemName
						+ " successfully!";
			}
			
			if(mgr.getLanguageEnv().equals("zh-TW")){
				msg = "\ufffd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u51e4\u62f7\u951f\u59d0\ufffd\u30ef\u62f7\ufffd\ufffd\ufffd\ufffd\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\u3086\ufffd\u70fd\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u89e3\ufffd\ufffd\u951f\u82a5\ufffd\u5321\u62f7\u951f\ufffd " + itemCount +" "+ showItemName+"!";
			}
			//process coupon info here
			int couponRate = 0;
			long couponAddup = 0;
			// A coupon chosen with useCoupon applies only to item types 1 and 2, and m_couponID is
			// cleared either way. The bonus is rate percent of the final count: rate 20 on 5000
			// items gives 20*5000/100 = 1000. The coupon's version is stored under couponVer-ID,
			// so isCouponValid rejects that same version afterwards.
			if (m_couponID != null) {
				if (itemType == 1 || itemType == 2) {

					JSONObject coupon = getCouponInfo(m_couponID);
					if (coupon != null) {
						couponRate = Integer.parseInt(coupon.optString("rate"));
						couponAddup = (long)itemCount;
						couponAddup = couponRate * couponAddup / 100;

						//set coupon info into ext info by version
						String key = String.format("couponVer-%s", m_couponID);
						String ver = coupon.optString("ver");
						if (ver != null) setExtraInfo(key, ver);
					}					
				}				
				m_couponID = null;
			}
			
			
			// Passes the item ID to native code before the coupon bonus is added and the game is
			// saved.
			setIapCollectNumberNative(itemID);
			

			// The coupon bonus is the only resource this method adds directly with
			// addGameResource.
			if (couponAddup > 0) {
				addGameResource(itemType, (int)couponAddup);
				msg = String.format("%1s As you use a %2s bonus coupon, you got a bonus of %3s %4s.", msg, couponRate, couponAddup, itemName);
			}
			// Saved at once, so the recorded tid, the new payment total and the coupon version
			// reach disk before the reporting tasks run on the UI thread.
			saveGame();

			try {
				if (slotsCasino != null) {
					// The plugin receives the price as a .99 string, so Price 5 becomes "4.99".
					final int itemPrice = price;
					slotsCasino.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SNSConfigManager.callPluginMethod("AdHelperApplovin",
									"getHelper", "checkout",
									slotsCasino.getIntent(), (itemPrice-1)+".99");
						}
					});
				}
				
				// Resource stats are logged only for item types 1 and 2, using the final item
				// count including the new-player override.
				if ((itemType == 1 || itemType == 2)
						&& slotsCasino != null) {
					final int _itemType = itemType;
					final int _itemCount = itemCount;
					slotsCasino.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SNSStatsHelper.getHelper().logResource(_itemType, _itemCount, 1);
						}
					});
				}


				
			} catch (Exception e) {
			}
		}
				
		
	}
	
	/**
	 * Delegates to native code; a positive value means the new-player quantity rule in
	 * onBuyIAPItemNative applies.
	 */
	@Override
	public int getNewPlayChargeCount() {
		return getNewPlayChargeCountNative();
	}
	
	/**
	 * A null ID and an unloaded coupon list both return null.
	 */
	public JSONObject getCouponInfo(String ID) {
		if (ID == null || couponsList == null) {
			return null;
		}
		else {
			return couponsList.optJSONObject(ID);
		}
	}
	
	/**
	 * Returns {"couponsObj":[...]} with every coupon that passes isCouponValid, in the order of
	 * couponsList's keys. Returns null when no coupon file has been loaded.
	 */
	public String getValidCouponList() {
		if (couponsList != null) {
			JSONObject m_couponsObj;
			JSONArray m_couponsList;
			m_couponsObj = new JSONObject();
			m_couponsList = new JSONArray();
            JSONArray namearr = couponsList.names();
            for (int i = 0; i < namearr.length(); i++) {
	            String key = null;
	            try {
	                key = namearr.getString(i);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
            	JSONObject obj = couponsList.optJSONObject(key);
            	if (isCouponValid(obj)) {
            		m_couponsList.put(obj);
            	}            	
            }
            try {
				m_couponsObj.putOpt("couponsObj", m_couponsList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return m_couponsObj.toString();
		}
		return null;
	}
	
	/**
	 * A coupon is valid when three checks pass: the player's total payment lies in its money
	 * range, the current time lies in its date range, and its version differs from the one stored
	 * when the player last used it. minMoney and maxMoney are whole units compared with cents, so
	 * minMoney 5 and maxMoney 50 accept totals from 500 to 5000. Debug builds skip the money
	 * check. A non-numeric money field throws NumberFormatException.
	 */
	private boolean isCouponValid(JSONObject coupon) {
		int maxMoney = Integer.parseInt(coupon.optString("maxMoney"));
		int minMoney = Integer.parseInt(coupon.optString("minMoney"));
		int userMoney = getTotalPayment();
		if (!SNSConfigManager.DEBUG_MODE) {
			if (userMoney < minMoney*100 || userMoney > maxMoney*100) {
				return false;
			}
		}
		
		String stDate = coupon.optString("dateStart");
		String edDate = coupon.optString("dateEnd");
		// Both dates use the pattern "yyyy-MM-dd HH:mm" and are parsed in the device's default
		// time zone.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = format.parse(stDate);
			date2 = format.parse(edDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date = new Date();
		if (stDate != null && date.compareTo(date1) < 0) {
			return false;
		}
		if (edDate != null && date.compareTo(date2) > 0) {
			return false;
		}

		// A coupon never used has no stored version and is valid. After use it stays invalid until
		// a new ver arrives in the coupon file.
		String ID = coupon.optString("ID");
		String ver = coupon.optString("ver");
		String key = "couponVer-" + ID;
		String oldVer = (String) getExtraInfo(key);
		if (oldVer == null || !oldVer.equals(ver)) {
			return true;
		}

		return false;
	}

	/**
	 * Reads a pipe-separated config value, or a built-in default when the value is empty. The
	 * first field goes through getTimeForValue, and the other three are parsed as doubles and
	 * passed in order to native code. The value must have at least four fields.
	 */
	public void initChristmasDayMachine() {
		String configStr = SNSConfigManager.getConfigManager().getConfigValue("kChristmasDayMachineData");
		if (configStr == null || configStr.length() == 0) {
			configStr = "2015-01-01 21:00|50000|500000|100000000";
		}
		// "[|]" is a regex character class, so split uses the literal pipe as the separator rather
		// than treating it as alternation.
		String[] strSplit = configStr.split("[|]");
		int time = getTimeForValue(strSplit[0]);
		double m1 = Double.parseDouble(strSplit[1]);
		double m2 = Double.parseDouble(strSplit[2]);
		double m3 = Double.parseDouble(strSplit[3]);
		initChristmasDayMachineNative(time, m1, m2, m3);
	}
	
	/**
	 * Loads the item list if it is still missing, and returns quietly when that load leaves it
	 * null.
	 */
	public void setIAPBonusPercent() {
		if (iapItemList == null) loadIapItemList();
		if (iapItemList == null) return;
		float per = 0;
        JSONArray arr = iapItemList.names();
        for (int i = 0; i < arr.length(); i++) {
            String key = null;
            try {
                key = arr.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject obj = iapItemList.optJSONObject(key);
            per = Integer.parseInt(obj.optString("BonusRate"));
        }		
	}
	/**
	 * Formats Price as a .99 amount, so Price 5 gives "$4.99". An unknown ID gives null.
	 */
	@Override
	public String getIAPItemPrice(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		JSONObject rec = iapItemList.optJSONObject(itemID);
		if (rec == null) return null;
		int p = rec.optInt("Price");
		return "$" + String.valueOf(p - 1) + ".99";
	}
	/**
	 * Whole-unit price as stored in the record, or 0 for an unknown ID.
	 */
	@Override
	public int getIAPItemPriceInt(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		JSONObject rec = iapItemList.optJSONObject(itemID);
		if (rec == null) return 0;
		return rec.optInt("Price");
	}
	
	@Override
	public String getIAPItemLocalPrice(String itemID) {
		return null;
	}
	@Override
	public int getIAPItemLocalPriceInt(String itemID) {
		return 0;
	}
	
	/**
	 * Normalizes the ID with convertAndroidItemID before the lookup, so "Special_Gems3" finds the
	 * "gem3" record.
	 */
	@Override
	public int getIAPItemCount(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		String item = convertAndroidItemID(itemID);
		JSONObject record = iapItemList.optJSONObject(item);
		if (record == null) return 0;
		else return record.optInt("Quantity");
	}
	
	/**
	 * Lower-cases with Locale.US so the result does not depend on the device locale, then renames
	 * the special_gems part to gem: "special_gems10" becomes "gem10". replace changes every
	 * occurrence, not only the leading one.
	 */
	public String convertAndroidItemID(String itemID) {
		String id = itemID.toLowerCase(Locale.US);
		
		if(id.startsWith("special_gems"))
		{
			id = id.replace("special_gems", "gem");
		}
		return id;
	}
	
	/**
	 * Starts a purchase. It keeps only the part after the last dot, normalizes it, stores it in
	 * pendingParam, and routes it by platform code to the matching billing helper or plugin on the
	 * UI thread. In debug builds outside platforms 1 and 14, the purchase is granted at once
	 * through onBuyIAPItem, with the current time as transaction ID.
	 */
	@Override
	public void buyIAPItem(String itemID) {
		//prefix partition
		int idx = itemID.lastIndexOf(".");
		// "com.app.coin15" becomes "coin15". An ID without dots is kept whole.
		if (idx >= 0) itemID = itemID.substring(idx+1);
		
		onBuyIAPItemFinished();
		
		itemID = convertAndroidItemID(itemID);
		// The Google, Amazon and APUS branches read pendingParam only when their runnable runs. A
		// later buyIAPItem or openURL before that changes which value they see.
		pendingParam = itemID;

		if (SNSConfigManager.DEBUG_MODE && SNSConfigManager.PLATFORM_CURRENT != 1
				&& SNSConfigManager.PLATFORM_CURRENT != 14) {
			onBuyIAPItem(itemID, 0, "" + mgr2.getCurrentTime());
		}
		else {
			if (SNSConfigManager.PLATFORM_CURRENT == 0) 
			{
				// The billing helper can throw IllegalStateException while it is still busy. That
				// case is shown as a short retry toast rather than crashing.
				slotsCasino.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							SNSGoogleBillingHelper.getHelper().buyItem(pendingParam);
						SNSConfigManager.callPluginMethod("AdHelperApplovin",
								"getHelper", "cart",
								slotsCasino);
						} catch (IllegalStateException e) {
							Toast.makeText(slotsCasino, "Please retry in a few seconds.", Toast.LENGTH_SHORT)
							.show();
						}
					
					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 1) 
			{
				slotsCasino.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SNSAmazonHelper.getHelper().buyItem(pendingParam);

					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 14) 
			{

				slotsCasino.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SNSConfigManager.callPluginMethod("APUSHelper", "getHelper", "buy", pendingParam);
					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 4) {
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Posts a second time to the UI queue before calling the billing plugin,
						// so the call runs one message later than the outer runnable.
						slotsCasino.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								SNSConfigManager.callPluginMethod("SNSMaxisBillingHelper", "getHelper", "buyItem", p_itemID);
							}
						});
					}
				});
				
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int newPlayCount = getNewPlayChargeCountNative();
						if (newPlayCount > 0)
						{
							// new players are charged the coin15 item
							SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem", "coin15");
						}
						else
						{
							SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem", p_itemID);
						}
						
					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "buyItem", p_itemID);
					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
					SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "buyItem", p_itemID);

					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
					SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "buyItem", p_itemID);

					}
				});
			}
			else if (SNSConfigManager.PLATFORM_CURRENT == 11){
				final String p_itemID = itemID;
				slotsCasino.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper", "getHelper", "buyItem", p_itemID);

					}
				});
			}
		}
	}
	
	/**
	 * Quits pendingThread if one is set and clears it. This runs before each purchase and on
	 * destroy.
	 */
	public void onBuyIAPItemFinished(){
		if(pendingThread != null){
			pendingThread.quit();
			pendingThread = null;
		}
	}

    /**
     * Shared by buyIAPItem and openURL. Tasks they post read it later, so it holds the most recent
     * value written by either method.
     */
    private String pendingParam = null;
    private HandlerThread pendingThread = null;

	/**
	 * Lists the tid of every recorded purchase in stored order. Returns null rather than an empty
	 * list when no purchase was ever recorded.
	 */
	@Override
	public ArrayList<String> getStoredTransactionIDList() {
		JSONArray arr = extraInfo.optJSONArray("iapList");
		ArrayList<String> list;
		if (arr == null) {
			list = null;
		}
		else {
			list = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject rec = arr.optJSONObject(i);
				if (rec != null) {
					list.add(rec.optString("tid"));
				}
			}
		}
		return list;
	}

	@Override
	public void onAddItem(String itemID, int count) {
		
	}

	/**
	 * Serializes game data and extraInfo through exportToString and writes them to the save file.
	 * An empty export writes nothing. Stats are saved afterwards on the UI thread, and only when
	 * the game activity is set.
	 */
	@Override
	public void saveGame() {
		mgr2.logErrorInfo("save game now");
		String saveStr = exportToString();
		if(saveStr != null && saveStr.length() > 0){
			//import to local file
			saveToLocalFile(saveStr);
			
			try {
				if (slotsCasino != null) {
					slotsCasino.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SNSStatsHelper.getHelper().saveStats();
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
		}
	}

	public void sendEmail(final String email, final String title,
			final String body) {
		runOnUIThread(new Runnable() {
			
			public void run() {
	            mgr2.sendEmail(email, title, body);
			}
		});
		
	}

	public boolean facebookLoginBefore() {
		return SNSFacebookHelper.getHelper().isLoggedIn();
	}
	
	public void facebookLogin() {
		runOnUIThread(new Runnable(){
			
			public void run() {
				SNSFacebookHelper.getHelper().login();
			}
		});
	}

	/**
	 * Packs the login result as JSON with type "fbLogin", success "1" or "0", uid, name and token.
	 * It passes the JSON to native code on the calling thread.
	 */
	@Override
	public void setFacebookUserInfo(boolean success, String uid, String name, String token) {
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("type", "fbLogin");
			obj.put("success", success ? "1" : "0");
			obj.put("uid", uid);
			obj.put("name", name);
			obj.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	setFacebookUserInfoNative(obj.toString());
	}
	
	public boolean FaceBookIsLogin(){
		return SNSFacebookHelper.getHelper().isLoggedIn();
	}
	
	/**
	 * Parses the feed JSON on the UI thread, and invalid JSON drops the feed. Name, caption,
	 * description and picture come from the input, but the link parameter is a fixed value.
	 */
	public void facebookPublishFeed(final String feedDicStr){
		runOnUIThread(new Runnable(){
			public void run(){
				Bundle params = new Bundle();
				JSONObject obj = null;
				try {
					obj = new JSONObject(feedDicStr);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				params.putString("name", obj.optString("name"));
				params.putString("caption", obj.optString("caption"));
				params.putString("description", obj.optString("description"));
				params.putString("link", "http://203.0.113.10/feed/auto.html?key=YOUR_FEED_KEY&fb_ref=Default");
                params.putString("picture", obj.optString("picture"));
                FBOperationHelper.getHelper().sendFacebookFeed(params);
			}
		});
	}
	
	public void facebookLogout() {
		SNSFacebookHelper.getHelper().logout();
	}
	
	public void facebookInviteFriend() {
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_SEND_INVITE);
	}

	public void facebookInviteOrFeed() {
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_INVITE_OR_FEED);
	}
	
	/**
	 * Builds {"data":<game data>,"extInfo":<extraInfo>} and appends a hash with addHashToSaveData.
	 * loadSaveData reverses this with verifySaveDataWithHash and stripHashFromSaveData, so the two
	 * must stay in step.
	 */
	@Override
	public String exportToString() {

		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String gameStr = getGameData();
		JSONObject data = new JSONObject();
		try {
			data.put("data", gameStr);
			data.put("extInfo", extraInfo);
		} catch (Exception e) {
			mgr.logException(e);
		}

		String str = data.toString();
		return mgr.addHashToSaveData(str);
	}

	/**
	 * Writes the string as the save without checking it. Its hash is checked only when
	 * loadSaveData reads it back.
	 */
	@Override
	public boolean importFromString(String data) {
		return saveToLocalFile(data);
	}

	/**
	 * Replaces the save file in MODE_PRIVATE. Returns false when opening, writing or closing
	 * throws.
	 */
	@Override
	public boolean saveToLocalFile(String saveStr) {
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fileName = mgr.getSaveFileName();
		boolean res = false;
		try {
			OutputStream out = mgr.getContext().openFileOutput(fileName,
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(out, saveStr);
			out.close();
			res = true;
		} catch (Exception e) {
			mgr.logException(e);
		}
		return res;
	}
	
	public void initGameData() {
		initGameDataNative();
	}
	
	/**
	 * Passes activity results to both the server helper and the Facebook operation helper.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
		FBOperationHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Quits any pending thread and shuts down the server helper before native teardown.
	 */
	public void onDestroy() {
		onBuyIAPItemFinished();
		SNSServerHelper.getHelper().onDestroy();
		onDestroyNative();
	}
	
	public void buyGooglePlayItem(String itemID){
		SNSGoogleBillingHelper.getHelper().buyItem(itemID);		
	}

	public int getConfigInt(String key) {
		return SNSConfigManager.getConfigManager().getConfigInt(key);
	}

	public String getConfigString(String key) {
		if(key.equals("kChristmasDayMachineData"))
		{
			return SNSConfigManager.getConfigManager().getConfigValue(key);
		}
		return SNSConfigManager.getConfigManager().getConfigValue(key);
	}
	
	public String getConfigString(String key, boolean checkSystemInfo) {
		return SNSConfigManager.getConfigManager().getConfigValue(key, checkSystemInfo);
	}
	
	public void setConfigInt(String key, int val)
	{
		SNSConfigManager.getConfigManager().setConfigInt(key, val);
	}
	
	public String getCurrentUserID() {
		return SNSConfigManager.getConfigManager().getCurrentUserID();
	}

	public void setCurrentUID(String uid) {
		SNSConfigManager.getConfigManager().setCurrentUserID(uid);
	}
	
	public boolean isAdVisible() {
		return SNSConfigManager.getConfigManager().isAdVisible();
	}
	
	/**
	 * When no video ad is ready, asks the plugin to preload one and returns false, so a later call
	 * can return true.
	 */
	public boolean isFreeCoinsVisible() {
		Object havaVideoAd = SNSConfigManager.callPluginMethod(
				"AdHelperApplovin", "getHelper", "haveVideoAd");
		boolean haveVideo = false;
		if(havaVideoAd != null)
			haveVideo = ((Boolean)havaVideoAd).booleanValue();
		if(haveVideo){
			return true;
		}else{
			SNSConfigManager.callPluginMethod(
					"AdHelperApplovin", "getHelper", "preLoadVideoAd");
			return false;
		}
	}

	/**
	 * Shows the video popup only on the platforms listed; on other platforms the call does
	 * nothing.
	 */
	public void showLimeiOffer() {
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_APUS
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI) {
			showPopupOfferOfType("applovinVideo");
		}
	}

	@Override
	public void applovingPause() {
		runOnGLThread(new Runnable() {
			public void run() {
				applovingPauseGame();
			}
		});


	}

	@Override
	public void applovingResume() {
		runOnGLThread(new Runnable() {
			public void run() {
				applovingResumeGame();
			}
		});


	}
	
	@Override
	public String getLanguageCode() {
		return SNSConfigManager.getConfigManager().getLanguageEnv();
	}
	
	public void showRatingHint() {
		SNSConfigManager.getConfigManager().showRatingHint();
	}
	
	public void writeEmailToSupport() {
		slotsCasino.runOnUiThread(new Runnable(){
			public void run()
			{
				SNSConfigManager.getConfigManager().writeEmailToSupport();
			}
		});
	}

	/**
	 * Opens the URL on a new background thread, reading it back through the shared pendingParam.
	 */
	public void openURL(final String url) {
		pendingParam = url;
		Thread t = new Thread(){
			public void run(){
				mgr2.openURLByBrowser(pendingParam);
			}
		};
		t.start();
	}

	public String getClientVersion() {
		return SNSConfigManager.getConfigManager().getPackageVersion();
	}

	/**
	 * The cast to int keeps only the low 32 bits of the time value.
	 */
	public int getCurrentTime() {
		return (int) SNSConfigManager.getConfigManager().getCurrentTime();
	}
	
	public int getTodayDate() {
		return SNSConfigManager.getConfigManager().getTodayDate();
	}
	
	public int getTimeForValue(String val) {
		return SNSConfigManager.getConfigManager().getTimeForValue(val);
	}

	public String getAppRateLink() {
		return SNSConfigManager.getConfigManager().getDownloadLink();
	}
	
	public String getFacebookUid() {
		return SNSFacebookHelper.getHelper().getFacebookUid();
	}

	
	@Override
	public int getTotalPayment() {
		return getTotalPaymentFromDB();
	}

	public boolean showPopupOfferOfType(String type) {
		return SNSServerHelper.getHelper().showPopupOfferOfType(type);
	}
	
	public boolean showTapjoyOffer() {
		return true;
	}
	
	/**
	 * Waits 1200 ms on a new thread before showing the special IAP offer, so the caller is not
	 * blocked.
	 */
	public void showRandomPopupOffer() {
		Thread t = new Thread(){
			public void run(){
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mgr2.showSpecialIapOffer();
			}
		};
		t.start();
	}
	
	/**
	 * Picks a vendor at random from the spin-5 list, falling back to the general popup list. For
	 * example, "a,b,c" with Math.random 0.7 gives idx (int)(3*0.7) = 2, which is "c". Does nothing
	 * when both lists are empty.
	 */
	public void showSpin5PopupOffer() {
		String venderStr = mgr2.getConfigValue("kPopupOfferSpin5List");
		if (venderStr == null || venderStr.length() == 0) {
			venderStr = mgr2.getConfigValue("kPopupOfferList");
		}
		if (venderStr == null || venderStr.length() == 0) return;
		String[] venderArr = venderStr.split(",");
		int count = venderArr.length;
		int idx = (int) (count * Math.random());
		
		showPopupOfferOfType(venderArr[idx]);
	}
	
	public void showPopupOffer() {
		runOnUIThread(new Runnable(){
			public void run(){
				SNSServerHelper.getHelper().showPopupOffer();
			}
		});
	}

	public void showPopupOfferOfPos(final String _name){
		runOnUIThread(new Runnable(){
			public void run(){
				SNSServerHelper.getHelper().showPopupOfferOfPos(_name);
			}
		});
	}

	/**
	 * Returns level records as a JSON object keyed by level. They come from the hashed remote JSON
	 * array when it has text, and otherwise from the raw CSV with ';' separators. Invalid remote
	 * JSON returns null and does not fall back to the raw file.
	 */
	public String readRemoteVegasLevelFile() {
		String remoteFilePath = mgr2.getConfigPath() + "/item_funlevel_new";
		
		String content = mgr2.readHashedSaveData(remoteFilePath);
		
		if(content != null && (content == null || content.length() != 0)) {
			try {
				JSONObject targetObj = new JSONObject();
				JSONArray array = new JSONArray(content);
				for(int i = 0; i < array.length(); i++) {
					JSONObject levelObj = array.getJSONObject(i);
					String key = levelObj.optString("level");
					targetObj.putOpt(key, levelObj);
				}
				return targetObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}else {
			//load data from raw
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			int resID = mgr.getResourceID("item_funlevel", "raw");
			InputStream in = mgr.getContext().getResources().openRawResource(resID);
			if(in == null) return null;
			InputStreamReader reader;
			try {
				reader = new InputStreamReader(in, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			
			JSONObject levelDict = CSVReader.readCSVFileIntoDictionary(reader, ';');
			return levelDict.toString();
		}
	}
	
	/**
	 * Checks an APK asset by trying to open it. Everything up to and including "assets/" is
	 * dropped first, since 7 is the length of "assets/", so "res/assets/a.png" checks "a.png". Any
	 * exception means the asset is missing.
	 */
	public boolean isNativeFileExist(String file) {
		//remove "assets/"
		int idx = file.indexOf("assets/");
		String s = idx > -1 ? file.substring(idx + 7) : file;
		
		boolean r = false;
		try {
			slotsCasino.getAssets().open(s);
			r = true;
		} catch (Exception e) {
		}
		return r;
	}
	
	/**
	 * Joins both remote folders as "primary|sdcard".
	 */
	public String getRemoteFolderPathString()
	{
		String[] pathArray = getRemoteFolderPath();
		return pathArray[0] + "|" + pathArray[1];
	}
	
    public String[] getRemoteFolderPath()
    {
    	String path = mgr2.getItemImagePath();
    	String path1 = mgr2.getItemImageSDCardPath();
    	String []pathArray = {path, path1};
    	return pathArray;
    }

	/**
	 * Returns the primary-folder path if that file exists, else the SD card path if that exists.
	 * If neither exists, the bare file name comes back unchanged, and callers tell that case apart
	 * by the missing leading slash.
	 */
	public String getRemoteFilePath(String file) {
		String[] pathArray = getRemoteFolderPath();
		String path = pathArray[0] + "/" + file;
    	File f = new File(path);
     	
    	if (!f.exists()) {
    		path = pathArray[1] + "/" + file;
    		File f1 = new File(path);
        	
        	if (f1.exists()) {
        		return path;
        	}
    		return file;
    	}
    	else {
    		return path;
    	}
 	}
	
	
	/**
	 * Builds both candidate paths under the given subfolder without checking whether they exist.
	 */
	public String[] getRemoteSubFolderFilePath(String subFile, String file){
		String []resultPathArray = new String[2];
		resultPathArray[0] = mgr2.getItemImagePath() + "/" + subFile + "/" + file;
		resultPathArray[1] = mgr2.getItemImageSDCardPath() + "/" + subFile + "/" + file;
		return resultPathArray;
		
	}
	/**
	 * A relative name is resolved with getRemoteFilePath. A result that is still relative means
	 * neither folder has the file, and that case returns true. Absolute paths are checked
	 * directly.
	 */
	public boolean isRemoteFileExists2(String file) {
		if(file == null || file.length() == 0){
			return false;
		}
		File f;
		if(file.charAt(0) != '/'){
			String fn = getRemoteFilePath(file);
			if(fn.charAt(0) != '/'){
				return true;
			}
			f = new File(fn);
		}else{
			f = new File(file);
		}
    	mgr2.logErrorInfo(file + ":" + (f.exists() ? "exist!" : "no exist!"));
		return f.exists();
		
	}

	/**
	 * Besides existence, requires isRemoteFileLoaded to accept the file. For an absolute path,
	 * only the part after the last slash is matched against the remote file table.
	 */
	public boolean isRemoteFileExists(String file) {
		if(file == null || file.length() == 0){
			return false;
		}
    	File f;
    	if(file.charAt(0) != '/'){
    		f =new File(getRemoteFilePath(file));
    	}else{
    		f = new File(file);
    	}
    	mgr2.logErrorInfo(file + ":" + (f.exists() ? "exist!" : "no exist!"));
    	if(!f.exists()){
    		return false;
    	}
    	else {
    		String fileName = file;
    		if(file.charAt(0) == '/'){
    			fileName = file.substring(file.lastIndexOf('/') + 1);
    		}
    		return isRemoteFileLoaded(fileName);
    	}
	}
	
	/**
	 * A machine's remote file counts as loaded when four things hold: m_remoteMachines lists the
	 * machine, its file (the HD variant when HD resources are used) exists, the file is non-empty,
	 * and its FormatVer is at least minFormatVer. A minFormatVer of 0 or less skips the version
	 * check. File names shorter than 3 characters are rejected.
	 */
	boolean isRemoteMachineFileLoaded(String machineID, int minFormatVer){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	if(m_remoteMachines == null || machineID == null || !m_remoteMachines.has(machineID)) return false;
    		
		JSONObject info = m_remoteMachines.optJSONObject(machineID);
		if(info == null) return false;
		String fileName = info.optString("RemoteFile");
		if(mgr.isUseHDResource()){
			fileName = info.optString("iPad3RemoteFile");
		}
		if(fileName == null || fileName.length() < 3) return false;
		String remoteFile = getRemoteFilePath(fileName);
		
    	File f = new File(remoteFile);
    	
    	if (f.exists()){
    		if(f.length() <= 0){
    			return false;
    		}
    	}else{
    		return false;
    	}
    	if(minFormatVer <= 0) return true;
    	int fmtVer = Integer.parseInt(info.optString("FormatVer"));
    	return fmtVer >= minFormatVer;
		
	}
	
	/**
	 * Looks the file name up in the raw remote file table (the HD table when HD resources are
	 * used) to get its machine ID and minimum format version, then defers to
	 * isRemoteMachineFileLoaded. Unlisted names and any exception give false. The CSV is parsed
	 * again on every call.
	 */
	boolean isRemoteFileLoaded(String fileName) {
		boolean r = false;
		try {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			int resID = mgr.getResourceID("remotefilenames", "raw");
			if(mgr.isUseHDResource()){
				resID = mgr.getResourceID("remotefilenameshd", "raw");
			}
			InputStream in = mgr.getContext().getResources().openRawResource(resID);
			if (in != null) {
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");

				JSONObject m_remoteFileDict = CSVReader
						.readCSVFileIntoDictionary(reader, ',');
				JSONObject info = m_remoteFileDict.optJSONObject(fileName);
				if(info != null){
					String machineID = info.optString("MachineID");
					int minFormatVer = Integer.parseInt(info.optString("minFormatVer"));
					in.close();
					reader.close();
					return isRemoteMachineFileLoaded(machineID, minFormatVer);
				}
				reader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	
	}

	@Override
	public void fileLoadingPercent(String fileName, int percent) {
		fileLoadingPercentNative(fileName, percent);
		
	}
	
	/**
	 * Runs on the UI thread, as the loading dialog belongs to slotsCasino.
	 */
	@Override
	public void showLoadingDialog() {
		runOnUIThread(new Runnable() {
			public void run() {
				slotsCasino.showLoadingDialog();
			}
		});
		
	}

	@Override
	public void hideLoadingDialog() {
		runOnUIThread(new Runnable() {
			public void run() {
				slotsCasino.hideLoadingDialog();
			}
		});

	}

	/**
	 * Built with the no-argument constructor, so its messages are handled on the Looper of the
	 * thread that created this object. It reads the stored manual-download info for the file ID
	 * and starts the download at the stored remoteVer. It then clears the stored info, so the same
	 * file is not requested twice.
	 */
	Handler downloadRemoteFile_handler = new Handler(){
		@Override
		public void handleMessage (Message message){
			String fileID = (String) message.obj;
			String infoKey = String.format("manual-info-%s", fileID);
		
			String objstr = mgr2.getNSDefaultValue(infoKey);
			if(objstr != null && objstr.length() != 0)
			{
				JSONObject obj;
				try {
					obj = new JSONObject(objstr);
				} catch (JSONException e) {
					e.printStackTrace();
					downloadRemoteFileResult = false;
					return;
				}
				int ver = Integer.parseInt(obj.optString("remoteVer"));
				String fileName = obj.optString("fileName");
				SNSLoadItemsRequest itemreq = SNSLoadItemsRequest.getSNSLoadItemsRequest();
				itemreq.downloadRemoteFileManual(fileName, ver);
				mgr2.setNSDefaultValue(infoKey, null);
				
			}else{
				downloadRemoteFileResult = false;
			}
		}	
	};
	
	
	/**
	 * Set by downloadRemoteFile before it posts, and changed again by the handler when the message
	 * is processed.
	 */
	boolean downloadRemoteFileResult = true;
	/**
	 * Returns whether manual-download info exists for fileID at call time. The download itself
	 * starts later, when the handler processes the message.
	 */
	public boolean downloadRemoteFile(String fileID){
		String objstr = mgr2.getNSDefaultValue(String.format("manual-info-%s", fileID));
		downloadRemoteFileResult = objstr != null && objstr.length() != 0;
		Message msg = new Message();
		msg.obj = fileID;
		downloadRemoteFile_handler.sendMessage(msg);
		return downloadRemoteFileResult;
		
	}

	/**
	 * Grants a once-a-day coin bonus scaled by lifetime payment in cents. It starts at 500 below
	 * 900 cents and rises to 40000 from 299000 cents; for example, 5000 cents passes 4900 and
	 * gives 3000. In packages whose ID contains "slotsvegas", the bonus is multiplied by
	 * level/5+1, so level 12 gives 3 and 9000 coins. Returns false if the bonus was already shown
	 * today.
	 */
	public boolean checkDailyBonus() {
		int date = getExtraInfoInt("kSlotDailyBonusDate");
		int today = mgr2.getTodayDate();
		if (date == today) return false;
		// The date is stored before the dialog appears, so the day counts as used even if no
		// button is pressed. Coins are added only for button 0.
		setExtraInfoInt("kSlotDailyBonusDate", today);
		int payment = getTotalPayment();
		int bonus = 500;
		if (payment >= 900) bonus = 1000;
		if (payment >= 4900) bonus = 3000;
		if (payment >= 9900) bonus = 5000;
		if (payment >= 29000) bonus = 10000;
		if (payment >= 49000) bonus = 15000;
		if (payment >= 99000) bonus = 20000;
		if (payment >= 149000) bonus = 25000;
		if (payment >= 199000) bonus = 30000;
		if (payment >= 249000) bonus = 35000;
		if (payment >= 299000) bonus = 40000;
		if (mgr2.getPackageID().indexOf("slotsvegas") >= 0) {
			int level = getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL) / 5 + 1;
			bonus *= level;
		}
		final int coins = bonus;
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int idx) {
				if (idx == 0) {
					onAddFreeCoins(coins);
				}
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog("System Message",
				String.format("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be.", bonus),
				new String[]{"ok"}, handle);
		return true;
	}

	public void showGameCenter() {
	}

	/**
	 * Empty scores are ignored, and the score must parse as a long.
	 */
	public void submitLeaderboardScore(String leaderboard_id, String score) {
		if (score == null || score.length() == 0) return;
		SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper", "getHelper", "submitLeaderboardScore",
				leaderboard_id, Long.parseLong(score));
	}

	/**
	 * Keeps only the part after the last dot, so "com.app.ach1" becomes "ach1".
	 */
	public void submitAchievement(String achievement_id, int percent) {
		String id = achievement_id.indexOf(".") > -1 ? achievement_id.substring(achievement_id.lastIndexOf(".") + 1) : achievement_id;
		SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper", "getHelper", "updateAchievements", id, percent);
	}

	/**
	 * Machine ID passed from sendTicketRequest to the handler. A second call before the handler
	 * runs replaces it.
	 */
	private int facebook_ticket_machineId = 0;
	Handler facebook_ticket_handler = new Handler(){
		@Override
		public void handleMessage (Message message){
			SNSFacebookHelper.getHelper().sendTicketRequest(facebook_ticket_machineId);
		}
	};

	/**
	 * Posts an empty message so the ticket request runs on the handler's Looper thread, using the
	 * machine ID stored just before.
	 */
	public void sendTicketRequest(int machineID) {
		facebook_ticket_machineId = machineID;
		facebook_ticket_handler.sendEmptyMessage(0);
	}

	public void showInviteFriends() {
		Thread t = new Thread(){
			public void run(){
				SNSConfigManager.getConfigManager().writeInviteEmailToFriends(null);
			}
		};
		t.start();
	}

	@Override
	public void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist,
			SNSFBFriendListListener callback, Object userObj) {
	}

	/**
	 * Records a ticket from a friend for a machine under the key unlock_ticket_<level>. Each
	 * machine holds at most three different friends, matched by fbid or, failing that, id. Once
	 * the third friend is added, the pending ticket request flag is set to "0". The friend's icon
	 * download starts before the duplicate check, so it also runs for a repeat sender.
	 */
	@Override
	public void onReceiveFBTicket(Message message) {
		mgr2.logErrorInfo("receive ticket:" + message.toString());
		String userInfoStr = message.getData().getString("userInfo");
		JSONObject userInfo = null;
		try {
			userInfo = new JSONObject(userInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int machineID = Integer.parseInt(userInfo.optString("level"));
		String key = String.format("unlock_ticket_%s", machineID);
		JSONArray arr = (JSONArray) getExtraInfo(key);
		if (arr == null) {
			arr = new JSONArray();
		}
		else if (arr.length() >= 3) {
			return;
		}
		// The sender is taken from replier, falling back to from. A ticket with neither is
		// dropped.
		JSONObject fbFriend = (JSONObject) userInfo.opt("replier");
		if (fbFriend == null) {
			fbFriend = (JSONObject) userInfo.opt("from");
		}
		if (fbFriend == null) return;
		String fbid = fbFriend.optString("fbid", null);
		if (fbid == null) {
			fbid = fbFriend.optString("id");
		}
		SNSFacebookHelper.getHelper().loadFacebookIcon(fbid);
		// ignore a friend who already sent a ticket
		for (int i = 0; i < arr.length(); i++) {
			try {
				String fbid2 = arr.getJSONObject(i).optString("fbid", arr.getJSONObject(i).optString("id"));
				if (fbid2.equals(fbid)) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arr.put(fbFriend);
		setExtraInfo(key, arr);
		updateUnlockTicketStatus();
		if (arr.length() >= 3) {
			mgr2.setNSDefaultValue("kPendingTicketRequest", "0");
		}
	}

	/**
	 * Sends up to three friend icons for each of machines 1 to 3 to native code. Slots without a
	 * ticket stay null, and a ticket without any ID shows the default icon. Machines without a
	 * ticket list are skipped, so native code is not called for them.
	 */
	public void updateUnlockTicketStatus() {
		int[] machineIDs = {1, 2, 3};
		for (int n = 0; n < machineIDs.length; n++) {
			String key = "unlock_ticket_" + machineIDs[n];
			JSONArray tickets = (JSONArray) getExtraInfo(key);
			if (tickets == null) continue;
			int idx = 0;
			String[] img = new String[3];
			for (int i = 0; i < tickets.length(); i++) {
				JSONObject user = null;
				try {
					user = tickets.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String fbid = user.optString("fbid", user.optString("id", null));
				if (fbid == null) {
					img[idx] = "Icon@2x.png";
				}
				else {
					img[idx] = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
				}
				idx++;
			}
			setThreeFriendHeadImageNative(img[0], img[1], img[2], machineIDs[n]);
		}
	}

	/**
	 * Writes the string's bytes in the platform default charset to the document root plus
	 * filename, with no separator added between them. Returns false if the write or the close
	 * fails.
	 */
	public boolean writeToDocumentsFile(String str, String filename) {
		boolean ok = false;
		BufferedOutputStream stream = null;
		try {
			byte[] b = str.getBytes();
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String path = mgr.getDocumentRootPath();
			File file = new File(path + filename);
			stream = new BufferedOutputStream(new FileOutputStream(file));
			stream.write(b);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * Coupon chosen by useCoupon. The next onBuyIAPItemNative uses it and clears it.
	 */
	String m_couponID = null;

	public void useCoupon(String coupon_id) {
		m_couponID = coupon_id;
	}

	public void completeAction(String actionID) {
	}

	public void showTinyMobi() {
	}

	@Override
	public void startMainActivity() {
	}

	@Override
	public String exportToString1() {
		return null;
	}

	@Override
	public void setGameDataFB(String fbdata) {
	}

	/**
	 * Needs the splash activity from initSession as the context.
	 */
	@Override
	public int getServerKey() {
		return getServerKeyNative(loadingActivity);
	}

	public void onBackPressed() {
		if (slotsCasino != null) {
			slotsCasino.onBackPressed();
		}
	}

	public int getPlatformType() {
		return SNSConfigManager.PLATFORM_CURRENT;
	}

	/**
	 * The operator plugin must return a numeric string. loadIapItemList maps 1 to one item list
	 * and every other value to the other.
	 */
	public int getThaiPlatformType() {
		Object o = SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "getOperator");
		return Integer.parseInt((String) o);
	}

	public byte[] compressZipData(byte[] data) {
		return ZLibUtils.compress(data);
	}

	public byte[] decompressZipData(byte[] data) {
		return ZLibUtils.decompress(data);
	}

	/**
	 * DES in CBC mode. The key and IV are passed to DESUtil unchanged, in both this method and
	 * encryptDESData.
	 */
	public byte[] decryptDES(byte[] data, byte[] key, byte[] iv) {
		return DESUtil.CBCDecrypt(data, key, iv);
	}

	public byte[] encryptDESData(byte[] data, byte[] key, byte[] iv) {
		return DESUtil.CBCEncrypt(data, key, iv);
	}
	
	public void downloadFile(String url, String path) {
	}
	
	public void setConfigString(String key, String val){
		SNSConfigManager.getConfigManager().setConfigValue(key, val);
	}
	
	public void setNSDefaultInt(String key, int val) {
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, val);
	}
	
	public int getNSDefaultInt(String key) {
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}
	
	public void setNSDefaultString(String key, String val){
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, val);
	}
	
	public String getNSDefaultString(String key){
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}


	int clickOfferButtonCount = 0;

	@Override
	public int getTopFarmCurAPIVersion() {
		return 0;
	}

	@Override
	public int recordPurchaseEvents(String productid, String price, String ts) {
		return 0;
	}

	@Override
	public void updateWorldMapUI() {
		
	}

	@Override
	public void purchaseAlipay(String itemID) {
		
	}

	@Override
	public void updateWorldMapNodeUI(String worldNames) {
		
	}

	@Override
	public String getResolutionDir() {
		return null;
	}

	/**
	 * Cocos2dxHelper queues the task for the GL thread, where every native method that touches
	 * game state is called.
	 */
	@Override
	public void runOnGLThread(Runnable obj) {
		Cocos2dxHelper.runOnGLThread(obj);
	}

	/**
	 * Needs setSlotsCasino to have run, because it posts through the game activity.
	 */
	@Override
	public void runOnUIThread(Runnable obj) {
		slotsCasino.runOnUiThread(obj);
	}

	@Override
	public int getUserIcon() {
		return 0;
	}

	@Override
	public String getUID() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public void requestFriendDataFromMainScene() {
		
	}

	@Override
	public void onGameCenterSignIn(String userName) {
	}

	@Override
	public void onReceivedFrdRequest(String userName, String userId) {
		
	}

	@Override
	public void addFBMessage(String userName, String userId, String appRequestId, String type, String data) {
		
	}

	@Override
	public void clearFBMessage() {
	}

	@Override
	public void onFacebookLoginFinished() {
	}

	public String getDeviceCountry() {
		return mgr2.getOriginalCountryCode();
	}
	
	@Override
	public void updateUnlimitlifDataAndUI(int newRefreshTime, int nowTime, String powerupStampKey, String keyName) {
	}

	@Override
	public boolean isGameLoaded() {
		return false;
	}

	public void bindEmail() {
		SNSBindMailHelper.getHelper().bindEmail();
	}

	public boolean isBindEmailTipShowed() {
		return SNSBindMailHelper.getHelper().isBindEmailTipShowed();
	}

	public void showBindEmailTip() {
		SNSBindMailHelper.getHelper().showBindEmailTip();
	}

	public String getBindedEmail() {
		return SNSBindMailHelper.getHelper().getBindedEmail();
	}

	@Override
	public void setUserProfile(String fbid, String name, String gender, String locale) {
	}

	@Override
	public void updateMessageUI(boolean isloading) {
	}

	@Override
	public int getWorldIndexNative() {
		return 0;
	}

	@Override
	public boolean setGameDataStr(String data) {
		return false;
	}

	/**
	 * Posts the native spin stats to the stats server. The signature is the MD5 of six dash-joined
	 * fields: MAC, time in seconds, user ID, version, a fixed string and the first stat string.
	 * The second stat string is sent but not covered by the signature. The native getters must be
	 * called on the GL thread, which is why onGoesBackground posts this there.
	 */
	public void sendSessionSpinStat() {
		RequestParams params = new RequestParams();
		
		String appID = mgr2.getKTopStatAppID();
		String mac = mgr2.getLocalMacAddress();
		String uid = mgr2.getCurrentUserID();
		// Seconds since the epoch; the same value is signed and sent as the time parameter.
		long time = new Date().getTime() / 1000;
		String ver = mgr2.getPackageVersion();
		String subid = mgr2.getSubAppID();
		String packageid = mgr2.getPackageID();
		String statData = getSessionStatNative();
		String statData2 = getStatExportDataNative();
		
		if (statData == null) statData = "";
		if (statData2 == null) statData2 = "";
		
		String secretStr = String.format("%s-%s-%s-%s-%s-%s", mac, time, uid, ver, "YOUR_STAT_SECRET", statData);
		String sig = MD5Util.getMD5String(secretStr);

		params.put("appID", appID);
		params.put("spinStat", statData);
		params.put("spinStat2", statData2);
		params.put("hmac", mac);
		params.put("time", "" + time);
		params.put("isTestUser", "0");
		params.put("userID", uid);
		params.put("clientVer", ver);
		params.put("subID", subid);
		params.put("osType", "0");
		params.put("osVer", "0");
		params.put("package", packageid);
		params.put("sig", sig);

		// On success the reply body is only logged.
		SNSHttpHelper.post("http://" + mgr2.getSystemInfoValue("kStatsServer") + "/api/statSpin.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		        mgr2.logErrorInfo(content);
		    }   
		});
	}

	@Override
	public String getSavedDataKeyForType(int type) {
		return null;
	}

	@Override
	public String getSavedDataCasValueForType(int type) {
		return null;
	}

	@Override
	public void showDialog(final String title, final String content) {
		runOnUIThread(new Runnable() {
			public void run() {
				mgr2.showDialog(title, content, null, null, null);
			}
		});
	}

	@Override
	public void removeAllKakaoFriend() {
		
	}

	@Override
	public void addKakaoFriend(String userid, String nickname,
			int profile_image_url, int message_blocked) {
		
	}

	@Override
	public int getKakaoMessageStampNative() {
		return 0;
	}

	@Override
	public void postRequestNative(int fbRequestTypeSendGift) {
		
	}

	@Override
	public void kakaoLogoutFinishedFile() {
		
	}

	@Override
	public String loadSaveFileData() {
		return null;
	}

	@Override
	public void updateConfigUI() {
		
	}

	@Override
	public int getKakaoInviteCount() {
		return 0;
	}

	/**
	 * Passes the notification to native code on the GL thread.
	 */
	@Override
	public void postNotificationTo2dx(String data) {
		runOnGLThread(new Runnable() {
			public void run() {
				postNotificationTo2dxNative(data);
			}
		});
	}

	@Override
	public void updateGooglePlayButtons(int arg0) {
		
	}

	@Override
	public void onFacebookEachLoginFinished(boolean isSucceeded) {

	}

	@Override
	public JSONObject getCustomInfoForFacebookRanking() {
		return null;
	}

	@Override
	public void onFacebookPublishFeedSuccess() {
	}

	@Override
	public int[] getKeyValuesFromSaveData(String saveStr) {
		return null;
	}

	@Override
	public void bindSNSId(String snsid, String name) {
	}
	
	public native void onExitGameNative();
	public native int getServerKeyNative(Context context);

	public native void onGetInviteFriends(String callbackName, String str);
	public native void onFacebookPublishFeedSuccessNative(boolean success);
	
	public native String getGameData();
	public native boolean setGameData(String data);
	public native void onResumeFromBackgroundNative();
	public native void voiceTooShortNative();
	public native void pauseGame(boolean pause);
	private native void onDestroyNative();
	public native int getTotalPaymentFromDB();
	public native void setUserProfileNative(String userName, String gender, String locale);
	public native void setFacebookUserInfoNative(String json);

	public native int getNewPlayChargeCountNative();
	private native int getGameResourceNative(int type);
	private native int addGameResourceNative(int type, int amount);
	public native void callLuaPurchaseCallbackNative(String productName);
	public native void fileLoadingPercentNative(String fileName, int percent);
	public native void alertCallBackNative(int btnIdx, String text);
	private native void postNotificationTo2dxNative(String data);
	public native void applovingPauseGame();
	public native void applovingResumeGame();
	public native String getSessionStatNative();
	public native String getStatExportDataNative();
	public native void initChristmasDayMachineNative(int time, double m1, double m2, double m3);
	private native void purchaseSucceedNative(String obj);
	private native void setGoldsAmount();
	private native void setThreeFriendHeadImageNative(String img1, String img2, String img3, int machineID);
	public native void setIapCollectNumberNative(String obj);
    public native void setIapPercentNative(String itemID, float percent);
    public native void setNewPlayOverOneDayNative();
	public native boolean isInRaceRoomNative();
    public native void setChrCollectionNumNative(double num);
    public native void setStartRewardNative(int reward, String seed);
    public native void setRewardEnable2Native(int pageType);
    public native void initGameDataNative();
    public native void selectCountryNative(String name, String code, String telcode);
    public native void selectGenderNative(String gender) ;
    public native void setRankListNative(String name, int reward);
    public native void setRecentListNative(String name, int reward, int time);
    public native void setBuyCardListNative(int reward, String content, int state);
    public native void NBsetStartRewardNative(int reward, String seed);
    public native void NBsetRewardEnable2Native(int pageType);
    public native void NBreceiveNative(int pageType);
    public native void NBgetRewardNative(int pageType, int point);
    public native void severToSetMissionByTag(int tag,int value);
    public native void postNewCrossGameCountChangedNotificationNative();
    public native void setServerMission(String data);
    
	public native void RACEgenPlayerNameNative(String fid, String name);
	public native void RACEgenOtherPlayerNative(double score
			, int rank, String fbid, String fbIconPath, String fbPlayName, int uid );
	public native void RACEgenPlayerTop3InfosNative(double score
			, int rank, String fbid, String fbIconPath, String fbPlayName, int uid );
	
	public native void RACEclearOtherPlayersNative();
	public native void RACEsetJoinStartNative(
			int status, int overtime, int memberNum, double pools, int stage1, int stage2);
	public native void RACEsetJoinStartNative2(
			int status, int overtime, int memberNum, double pools);
	public native void RACEsetJoinStateByTypeNative(int type, String flag);
	public native void RACEsetRoomInfoBigNumberNative(double tempRoomReward);
	public native void RACEsetSelfIndexNative(int index, int rank);
	public native String RACEgetBetNative();
	public native void RACEclearPlayerTop3InfosNative();
	public native void RACEclearPrizeInfosNative();
	public native void RACEgenPrizeInfoNative(int top, double prize);
	public native String RACEgetPlayerNameByFbidNative(String fbid, String defaultName);
	public native void RACEgenRoomInfosNative(String roomCfg);
	public native void RACEsetInRaceGameStateNative(int state);
	public native double RACEgetPrizeByRank_douNative(int rank);
	public native String RACEgetPrizeByRankNative(int rank);
	public native void RACEreArrPrizeInfoNative();

    public native void onFacebookIconDownloadFinishedNative(String fbid);
	
	public native void VIPsetVipFromSeverGetInfoNative(String name, int gender, String email, String country);
	
	public native void onJoinVoiChannelNative(boolean result);
    public native void onStartTalkingNative(boolean start);
    public native void receiveVoiceNative(String uid, String voiceId, int duration);
    public native void sendVoiceNative(String path, int duration);

    @Override
	public abstract String getGoogleLicenseKey();
    @Override
	public native String getSerialNumberOfSaveFile();

	/**
	 * The base version answers only type 4, with "2", and returns null for every other type.
	 * Callers that ask for other types, such as loadTaskList with type 5, depend on a subclass
	 * override.
	 */
	@Override
	public String getGameConfigParam(int paramType) {
		if (paramType == 4) {
			return "2";
		}
		return null;
	}

	/**
	 * Signs a flat JSON object. Its values are fed to HMAC-MD5 in ascending key order with no
	 * separators, and the digest is returned as hex. For {"b":"2","a":"1"} the MAC covers "1" then
	 * "2". An object without keys, invalid JSON or a crypto failure returns null.
	 */
	public String httpParametersEncode(String secret, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray names = obj.names();
			if (names != null) {
				// sign the values in key order
				ArrayList<String> sortedKeys = new ArrayList<String>();
				for (int i = 0; i < names.length(); i++) {
					sortedKeys.add(names.optString(i));
				}
				Collections.sort(sortedKeys);
				SecretKey hmackey = new SecretKeySpec(secret.getBytes(), "HmacMD5");
				Mac mac = Mac.getInstance(hmackey.getAlgorithm());
				mac.init(hmackey);
				for (String key : sortedKeys) {
					String val = obj.optString(key);
					mac.update(val.getBytes());
				}
				byte[] bsig = mac.doFinal();
				return MD5Util.bufferToHex(bsig);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows a dialog on the UI thread and reports the pressed button on the GL thread. Neutral
	 * gives index 1, while negative and every other button give 0. The text field value is read on
	 * the UI thread before the hop, so native code gets what was typed.
	 */
	public void showAlert(final String msg, final String title, final String ok, final String cancel, final boolean input) {
		runOnUIThread(new Runnable() {
			public void run() {
				DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						final String value = mgr2.getShowDialogEditTextValue();
						runOnGLThread(new Runnable() {
							public void run() {
								int idx = 0;
								if (which == DialogInterface.BUTTON_NEUTRAL) {
									idx = 1;
								}
								else if (which == DialogInterface.BUTTON_NEGATIVE) {
									idx = 0;
								}
								try {
									alertCallBackNative(idx, value);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				};
				mgr2.showDialog(title, msg, cancel, ok, input, lsn);
			}
		});
	}

	/**
	 * Maps fileName to a remote file through the kRemoteConfigFileDict system info, reads that
	 * file's hashed "_new" copy, and wraps the text as {"fileName": text}. For example, "bonus"
	 * with text [1,2] gives {"bonus":[1,2]}. The text is inserted raw, so it must itself be valid
	 * JSON. Returns null when nothing is read.
	 */
	public String getRemoteConfigFileContent(String fileName) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONObject obj = mgr.getSystemInfoDict("kRemoteConfigFileDict");
		String remoteFileName = obj.optString(fileName);
		String remotePath = mgr.getConfigPath() + "/" + remoteFileName + "_new";
		String text = mgr.readHashedSaveData(remotePath);
		if (text == null || text.length() == 0) return null;
		return "{\"" + fileName + "\":" + text + "}";
	}
	
	@Override
	public void beginSyncWithServerForNewAccount(){
	}
	
	/**
	 * Posts the player's profile to info/sync using the shared request encoding. age and birthday
	 * are sent as fixed values rather than from the arguments.
	 */
	public void postVipInfo(final String name, final String gender, final String country, final String email) {

			JSONObject infoObj = new JSONObject();
			String uid = mgr2.getCurrentUserID();
			try {		
			infoObj.put("uid", uid);
			infoObj.put("name", name);
			infoObj.put("gender", gender);
			infoObj.put("age", 25);
			infoObj.put("country", country);
			infoObj.put("email", email);
			infoObj.put("birthday", 19680726);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String postStr = infoObj.toString();
			String url = serverUrl+"info/sync";
			
			// Bodies longer than 2048 characters are compressed before encryption. The usezip
			// parameter tells the server which order to decode in.
			int usezip = 0;
			if(postStr.length() > 2048){
				usezip = 1;
				postStr = new String(ZLibUtils.compress(postStr.getBytes()));
			}

			final byte[] key = "CHANGEME".getBytes();
			final byte[] iv = "CHANGEME".getBytes();
			byte[] dataDES = DESUtil.CBCEncrypt(postStr.getBytes(), key, iv);

			RequestParams params = new RequestParams();
			params.put("data", Base64.encode(dataDES));
			params.put("usezip", "" + usezip);

			// An empty or "failed" reply is ignored. Otherwise the data field is Base64-decoded,
			// decrypted, and, when the reply's usezip is 1, decompressed.
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0 || content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");
						
						if (dataStr == null || dataStr.length() <= 0) return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
						}

						if (d.length <= 0) return;
						String dataStr1 = new String(d);
						
					} catch (Exception e) {
						e.printStackTrace();
					}				

				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		}
	
	
	/**
	 * Sends the collection number to slots_misc/info/repre. The num from the reply is passed back
	 * to native code on the GL thread.
	 */
	public void reqChrgifts(final double num) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		JSONObject infoObj = new JSONObject();
		try {		
		String uid = mgr.getCurrentUserID();
		infoObj.put("uid", uid);
		infoObj.put("num", ""+num);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		String postStr = infoObj.toString();
		String url = serverUrl+"slots_misc/info/repre";
		
		int usezip = 0;
		if(postStr.length() > 2048){
		usezip = 1;
		postStr = new String(ZLibUtils.compress(postStr.getBytes()));
		}

		final byte[] key = "CHANGEME".getBytes();
		final byte[] iv = "CHANGEME".getBytes();
		byte[] dataDES = DESUtil.CBCEncrypt(postStr.getBytes(), key, iv);

		RequestParams params = new RequestParams();
		params.put("usezip", ""+usezip);
		params.put("data", Base64.encode(dataDES));

		SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			if (content == null || content.length() == 0 || content.equals("failed")) {
			return;
			}
			try {
				JSONObject contentJSN = new JSONObject(content);
			int usezip = contentJSN.optInt("usezip");
			String dataStr = contentJSN.optString("data");

			if (dataStr == null || dataStr.length() <= 0) return;
			byte[] d;
			if (1 == usezip) {
			d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
			} else {
			d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
			}

			if (d.length <= 0) return;
			String dataStr1 = new String(d);
			JSONObject o = new JSONObject(dataStr1);
			double num = o.optDouble("num");
			runOnGLThread(new Runnable(){
			public void run()
			{
			setChrCollectionNumNative(num);
			}
			});

			} catch (Exception e) {
			e.printStackTrace();
			}
			
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				e.printStackTrace();
			}
		});
	}
	
	String serverUrl;
	
	/**
	 * Builds and sends the request from the UI thread.
	 */
	public void getNewBigWheelReward(final int type, final int reward, final String se)
	{
         slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				getNewBigWheelReward2(type, reward, se);
			}
         }
         );
	}
	
	
	/**
	 * Sends a wheel or VIP request chosen by type. Type 1 syncs the payment total to vip/sync,
	 * type 2 applies with reward and seed, types 3 and 4 fetch the recent and rank lists, and type
	 * 6 fetches the buy-card list. Replies are decoded the same way as other server calls and
	 * applied to native code on the GL thread.
	 */
	public void getNewBigWheelReward2(final int type, final int reward, final String se) {
		JSONObject infoObj = new JSONObject();
		String uid = mgr2.getCurrentUserID();
		// totalPay is read through the game data listener registered with the config manager,
		// which setSlotsCasino sets to this object.
		int total = mgr2.getGameDataListener().getExtraInfoInt("totalPay");
		try {		
		if(type == 1){
		infoObj.put("uid", uid);
		infoObj.put("total", ""+total);
		}else if(type == 2){
		infoObj.put("uid", uid);
		infoObj.put("reward", ""+reward);
		infoObj.put("seed", ""+se);
		
		}else if(type == 3){
		infoObj.put("uid", uid);
		}else if(type == 4){
		infoObj.put("uid", uid);
		
		}else if(type == 5){
		infoObj.put("name", "Test Player");
		infoObj.put("gender", "1");
		infoObj.put("age", "55");
		infoObj.put("country", "USA");
		infoObj.put("email", "player@example.com");
		infoObj.put("birthday", "19680726");
		
		}else if(type == 6){
			infoObj.put("uid", uid);	
		}
		} catch (JSONException e) {
		e.printStackTrace();
		}
		String postStr = infoObj.toString();
		String url = null;
		if(type == 1){
		 url = serverUrl+"vip/sync";
		}else if(type == 2){
		 url = serverUrl+"vip/apply";
		}else if(type == 3){
		 url = serverUrl+"reward/recent";
		}else if(type == 4){
		 url = serverUrl+"reward/rank";	
		}else if(type == 6){
			url = serverUrl+"reward/gets";	
		}
		int usezip = 0;
		if(postStr.length() > 2048){
		usezip = 1;
		postStr = new String(ZLibUtils.compress(postStr.getBytes()));
		}

		final byte[] key = "CHANGEME".getBytes();
		final byte[] iv = "CHANGEME".getBytes();
		byte[] dataDES = DESUtil.CBCEncrypt(postStr.getBytes(), key, iv);

		RequestParams params = new RequestParams();
		params.put("usezip", ""+usezip);
		params.put("data", Base64.encode(dataDES));

		if(type == 1){
		SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			if (content == null || content.length() == 0 || content.equals("failed")) {
			return;
			}
			try {
				JSONObject contentJSN = new JSONObject(content);
			int usezip = contentJSN.optInt("usezip");
			String dataStr = contentJSN.optString("data");

			if (dataStr == null || dataStr.length() <= 0) return;
			byte[] d;
			if (1 == usezip) {
			d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
			} else {
			d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
			}

			if (d.length <= 0) return;
			String dataStr1 = new String(d);
			JSONObject o = new JSONObject(dataStr1);
			// The reply's reward and seed start the wheel on the GL thread.
			int reward = o.optInt("reward");
			String seed = o.optString("seed");
			runOnGLThread(new Runnable(){
			public void run()
			{
			setStartRewardNative(reward, seed);
			}
			});

			} catch (Exception e) {
			e.printStackTrace();
			}				

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				e.printStackTrace();
			}
		});
		}else if(type == 2){
		SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			if (content == null || content.length() == 0 || content.equals("failed")) {
			return;
			}
			try {
				JSONObject contentJSN = new JSONObject(content);
			int usezip = contentJSN.optInt("usezip");
			String dataStr = contentJSN.optString("data");

			if (dataStr == null || dataStr.length() <= 0) return;
			byte[] d;
			if (1 == usezip) {
			d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
			} else {
			d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
			}

			if (d.length <= 0) return;
			String dataStr1 = new String(d);
			JSONObject o = new JSONObject(dataStr1);
			int result = o.optInt("result");
			// A result of 1 sets the reward page to state 3. Any other result starts the wheel
			// with the returned reward and seed and sets state 2.
			if(result == 1){
			runOnGLThread(new Runnable(){
			public void run()
			{
			setRewardEnable2Native(3);
			}
			});
			}else{
			int reward = o.optInt("reward");
			String seed = o.optString("seed");
			runOnGLThread(new Runnable(){
			public void run()
			{
			setStartRewardNative(reward, seed);
			setRewardEnable2Native(2);
			}
			});
			}

			} catch (Exception e) {
			e.printStackTrace();
			}				

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				e.printStackTrace();
			}
		});
		}else if(type == 3){
		SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			if (content == null || content.length() == 0 || content.equals("failed")) {
			return;
			}
			try {
				JSONObject contentJSN = new JSONObject(content);
			int usezip = contentJSN.optInt("usezip");
			String dataStr = contentJSN.optString("data");

			if (dataStr == null || dataStr.length() <= 0) return;
			byte[] d;
			if (1 == usezip) {
			d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
			} else {
			d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
			}

			if (d.length <= 0) return;
			final String dataStr1 = new String(d);
			runOnGLThread(new Runnable(){
			public void run()
			{
			try {
				// Each recent entry gives a name, reward and reward time in reply order.
				JSONArray ary = new JSONArray(dataStr1);
			for(int i = 0; i < ary.length(); i++)
			{
			JSONObject o = ary.getJSONObject(i);
			String name = o.optString("name");
			int reward =o.optInt("reward");
			int rewardAt = o.optInt("reward_at");
			setRecentListNative(name, reward, rewardAt);
			}
			} catch (Exception e) {
			e.printStackTrace();
			}
			}
			});


			} catch (Exception e) {
			e.printStackTrace();
			}				
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				e.printStackTrace();
			}
		});
		}else if(type == 4){
		SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			if (content == null || content.length() == 0 || content.equals("failed")) {
			return;
			}
			try {
				JSONObject contentJSN = new JSONObject(content);
			int usezip = contentJSN.optInt("usezip");
			String dataStr = contentJSN.optString("data");

			if (dataStr == null || dataStr.length() <= 0) return;
			byte[] d;
			if (1 == usezip) {
			d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
			} else {
			d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
			}

			if (d.length <= 0) return;
			final String dataStr2 = new String(d);
			runOnGLThread(new Runnable(){
			public void run()
			{
			try {
			JSONArray ary = new JSONArray(dataStr2);
			for(int i = 0; i < ary.length(); i++)
			{
			JSONObject o = ary.getJSONObject(i);
			String name = o.optString("name");
			int rewardTotal = o.optInt("reward_total");
			setRankListNative(name, rewardTotal);
			}

			} catch (Exception e) {
			e.printStackTrace();
			}
			}
			});

			} catch (Exception e) {
			e.printStackTrace();
			}				

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				e.printStackTrace();
			}
		});
		}else if(type == 6){
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0 || content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0) return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv);
						}

						if (d.length <= 0) return;
						final String dataStr2 = new String(d);
						runOnGLThread(new Runnable(){
							public void run()
							{
								try {
									JSONObject o = new JSONObject(dataStr2);
									JSONObject list = o.optJSONObject("list");

									// Here the list is an object whose values each give content,
									// reward and status. Race_req type 6 reads the same endpoint's
									// list as an array instead.
									if(list != null){
									JSONArray ary = list.names();
									for(int i = 0; i < ary.length(); i++)
									{
									String key = ary.getString(i);	
									JSONObject o2 = list.optJSONObject(key);
									String name = o2.optString("content");
									int _reward = o2.optInt("reward");
									int _state = o2.optInt("status");
									setBuyCardListNative(_reward, name, _state);
									}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}				

				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		}
	}
	
	/**
	 * Maps from country code to name and to telephone code, filled from raw plist resources by
	 * loadCountry.
	 */
	private HashMap<String, Object> map_countryname = null;
	private HashMap<String, Object> map_countrytelcode = null;
	/**
	 * Returns the asset text from the config manager, or null when the manager is not set yet or
	 * the asset is missing.
	 */
	public String getJsonString(String fileName, int type)
	{
		String dataStr = null;
		if(mgr2 == null){
			return dataStr;
		}
		dataStr = mgr2.getFromAssets(fileName);
		if (dataStr == null) {
			Log.d("error", "getJsonString: " + fileName + " no found!");
			return null;
		}
		return dataStr;
		
	}
	
	/**
	 * Parses two raw plist resources into the country maps. A parse failure is printed, and the
	 * map then holds whatever the handler collected before the error.
	 */
	public void loadCountry()
	{
		SAXParserFactory factorys = SAXParserFactory.newInstance();
		PlistHandler plistHandler = new PlistHandler();

		try {
			SAXParser saxparser = factorys.newSAXParser();
			int resID = mgr2.getResourceID("countrybyname", "raw");
			InputStream in = mgr2.getContext().getResources().openRawResource(resID);
			saxparser.parse(in, plistHandler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map_countryname = plistHandler.getMapResult();

		PlistHandler plistHandler1 = new PlistHandler();

		try {
			SAXParser saxparser = factorys.newSAXParser();
			int resID = mgr2.getResourceID("countrybytelcode", "raw");
			InputStream in = mgr2.getContext().getResources().openRawResource(resID);

			saxparser.parse(in, plistHandler1);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map_countrytelcode = plistHandler1.getMapResult();
	}
	 /**
	  * Static, so all instances share it. Showing a selector sets it, and dealSelectorItem reads
	  * it when an item is chosen.
	  */
	 public static int select_current = SELECT_COUNTRY;
	/**
	 * Routes a selector choice. For countries, the code looks up the name and telephone code in
	 * the maps loaded by selectCountry. For genders, the item ID itself is passed on.
	 */
	public void dealSelectorItem(String itemid)
	{
		if(select_current == SELECT_COUNTRY)
		{
            String name =(String) map_countryname.get(itemid);
            String code = itemid;
            String telcode = (String) map_countrytelcode.get(itemid);
            
            Log.d("dealSelectorItem",name+" "+code+" "+telcode);
            
            selectCountryNative(name,code,telcode);
		}else if(select_current == SELECT_GENDER)
		{
			selectGenderNative(itemid);
		}
	}

	
	/**
	 * Loads the country maps on first use and lists each country with the image Flags/<code>.png.
	 * It then shows the selector and marks it as the country selector, so the later choice is read
	 * as a country code.
	 */
	public void selectCountry()
	{
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				if(map_countryname == null || map_countrytelcode == null)
				{
					loadCountry();
				}


				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map;

				Iterator iter = map_countryname.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();

					map = new HashMap<String, Object>();

					map.put("ItemImage", "Flags/"+key+".png");

					map.put("ItemTitle", val);
					map.put("ItemId", key);
					list.add(map);
				}

                slotsCasino.showSelectorTemplet(mgr2.getLocalizedString("Select Country"),list);
                select_current = SELECT_COUNTRY;
			}

		});


	}
	
	/**
	 * Entry order follows HashMap iteration and is not fixed. Images use the lower-cased key, so
	 * "Male" shows "male.png".
	 */
	public void selectGender()
	{
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				String key;
				String val;
				HashMap<String, Object> map;
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map_gender = new HashMap<String, Object>();
				map_gender.put("Other", "Other");
				map_gender.put("Female", "Female");
				map_gender.put("Male", "Male");

				Iterator<Map.Entry<String, Object>> iter = map_gender.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					key = entry.getKey();
					val = (String) entry.getValue();
					map = new HashMap<String, Object>();
					map.put("ItemImage", key.toLowerCase()+".png");
					map.put("ItemTitle", val);
					map.put("ItemId", key);
					list.add(map);
				}

                slotsCasino.showSelectorTemplet(mgr2.getLocalizedString("Select Gender"),list);
                select_current = SELECT_GENDER;
			}

		});


	}
	
	public void requestCYIAPInfo() {
		
	}
	
	/**
	 * Logs available memory in KB (bytes shifted right by 10), the low-memory flag and the
	 * threshold.
	 */
	public void displayBriefMemory() 
	{
		ActivityManager activityManager = (ActivityManager) slotsCasino.getSystemService(Context.ACTIVITY_SERVICE);
		
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		
		activityManager.getMemoryInfo( info );
		
		Log.i("memory", "\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u89e3\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\ufffd:"+(info.availMem >> 10)+"k");
		
		Log.i("memory", "\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\u5f84\u951f\u82a5\ufffd\ufffd\u951f\u82a5\u62c5\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\u82a5\ufffd\u254b\u62f7\ufffd\ufffd\ufffd\u951f\u4ecb\ufffd\ufffd\u951f\ufffd"+info.lowMemory);
		
		Log.i("memory", "\u745c\u5e2e\u62f7\u7f01\ufffd\ufffd\ufffd\u308f\u62f7\u951f\u65a4\u62f7\u951f\u89e3\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\u82a5\u62c5\u951f\u82a5\ufffd\ufffd\u951f\ufffd"+info.threshold+"\u951f\u65a4\u62f7\u74ba\u70d8\u7691\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5a34\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u754c\ufffd\ufffd\u951f\u82a5\ufffd\u254b\u62f7\ufffd\ufffd\ufffd\u951f\ufffd");
	}
	 /**
	  * Delay counter shared by getFBImagePath calls, used to space out icon downloads.
	  */
	 public int countSort=0;

	    /**
	     * Returns the cached icon path if that file exists. Otherwise it schedules a download and
	     * returns null. Downloads are spaced by countSort*300 ms, and countSort wraps to 0 after
	     * passing 20, so delays run from 0 to 6000 ms; for example, the fifth pending icon waits
	     * 4*300 = 1200 ms.
	     */
	    public String getFBImagePath(final String url, final String fbid)
	    {
	        String imagePath = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
	        if(imagePath==null || !new File(imagePath).exists()){
	        	slotsCasino.runOnUiThread(new Runnable() {
		            public void run() {  
		            	// stagger the icon downloads
		            	new Handler().postDelayed(new Runnable()  
			        	{  
			        	   public void run() 
			        	   {  
				        	    SNSFacebookHelper.getHelper().loadFacebookIcon(fbid,url);
			        	   }  
			        	}, countSort*300);
		            	countSort++;
		            	if(countSort>20)
		            	{
		            		countSort=0;
		            	}
		            }
	        	});
	        	imagePath = null;
	        }
	        
	        return imagePath;
	    }
	    
	    /**
	     * Tells native code on the GL thread that a friend's icon file is now available.
	     */
	    @Override
	    public void onFacebookIconDownloadFinished(final String fbid) {
	    	runOnGLThread(new Runnable() {
				  public void run() {
					  onFacebookIconDownloadFinishedNative(fbid);
				  }
	        	});
		}
	 
	
    /**
     * IDs shorter than 2 characters return null. A missing icon starts a download on the UI thread
     * and returns null until that download finishes.
     */
    public String getFBImagePath(final String fbid)
    {
    	String path = null;
    	if(fbid == null ||  fbid.length() < 2){
    		return path;
    	}
    	
       path = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);

        if(path==null || !new File(path).exists()){

        	slotsCasino.runOnUiThread(new Runnable() {
	            public void run() {
	            	
          	    SNSFacebookHelper.getHelper().loadFacebookIcon(fbid);
	               
	            }

	        	});
        path=null;
        }
 
	    return path;
    }

    /**
     * Posts to the UI thread and from there to the GL thread, so the native call runs after UI
     * work already queued.
     */
    @Override
    public void setUserProfile(final String name, final String gender, final String locale) {
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				runOnGLThread(new Runnable() {
					public void run() {
						setUserProfileNative(name, gender, locale);
					}
				});
			}
		});
    }
    
    /**
     * Passes the Facebook ID and name to native code on the GL thread.
     */
    @Override
    public void setFbPlayerInfo(String fid, String name){
    	final String _name = name;
    	final String _fid = fid;
    	runOnGLThread(new Runnable() {
			public void run() 
			{
				RACEgenPlayerNameNative(_fid, _name);
			}
		});
    }
    
    public void GetFbPlayerInfo_byId(String uid)
    {
    }
    
    
    
   /**
    * Decoded payout text keyed by machine ID, filled by the first readRemotePayout call that reads
    * the file.
    */
   JSONObject dictPayout = new JSONObject();
    
    
    
    /**
     * Only "DEC" is handled: the content is Base64-decoded and decrypted with the key from
     * SNSJNIHelper. Other options or undecodable Base64 give null.
     */
    private String decryptOrEncrypt(String option , String content) {
		if (option.equals("DEC")) {
			byte[] key = SNSJNIHelper.getHelper().getDESKeyString();
			
			try {
				byte[] b = Base64.decode(content.getBytes());
				b = DESUtil.DEC3decrypt(b	, key);
				return new String(b);
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		} 
		return null;
		
	}
    
    /**
     * Returns the payout text for a machine. The first call reads slotsinfo.dat from the remote
     * image folder, or from assets when that file is absent. It decodes every "<id>|<encoded>"
     * line and caches those whose text holds only digits, commas and colons. Later calls read only
     * the cache, where an uncached ID gives null. If nothing is cached, the file is read again on
     * the next call.
     */
    public String readRemotePayout(int machineid){
		String ret = null;
    	
    	if(dictPayout.length() > 0){
    		ret = dictPayout.optString(machineid + "");
    		if(ret == null || ret.length() <= 0){
    			ret = null;
    		}
    	}else{
    		//first open, read all data
    		ret = null;
    		String path = mgr2.getItemImagePath();
    		String file = path + "/slotsinfo.dat";
	    	String text;
	    	if (!new File(file).exists()) {
	    		text = mgr2.getFromAssets("slotsinfo.dat");
	    	}
	    	else {
	    		text = SNSFileUtil.readTextFromFile(file);
	    	}
	    	if(text == null || text.length() == 0) return null;
	    	
	    	String[] arr = text.split("\n");
	    	for(int i = 0; i < arr.length; i++){
	    		String[] arr2 = arr[i].split("[|]");
	    		if(arr2.length != 2) continue;
	    		String encText = arr2[1];
	    		int mid = Integer.parseInt(arr2[0]);
	    		String sdecode = decryptOrEncrypt("DEC", encText);
	    		if(sdecode == null) { continue; }
	    		boolean isNumText = true;
	    		for(int j = 0; j <  sdecode.length(); j++){
	    			char ch = sdecode.charAt(j);
	    			if(!((ch >= '0' && ch <= '9') || ch == ',' || ch == ':')){
	    				isNumText = false;
	    				break;
	    			}
	    		}
	    		if(!isNumText) continue;
	    		
	    		try {
	    			dictPayout.putOpt(mid+"", sdecode);
	    			
					if(mid == machineid){
						ret = sdecode;
					}
				
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
	    
	    	}
    		
    		
		} 
    	
      
        return ret;
    }
    
    /**
     * Sends a race request chosen by type: 1 join, 2 and 4 spin, 3 reward, 5 apply, 6 reward list,
     * 8 profile, 9 top three. Bodies carry the uid plus fields for that type and use the shared
     * encoding. Replies are passed to the RACE native methods on the GL thread. win is set only
     * for type 2, so type 4 always sends "0".
     */
    public void Race_req(int type, double _win, String roomFlag) {

		String __type = "99";
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONObject infoObj = new JSONObject();
		String uid = mgr2.getCurrentUserID();
		String bet = this.RACEgetBetNative();
		String win = "0";
		if (type == 2) {
			win = _win + "";
		}

		mgr2.getGameDataListener().getExtraInfoInt("totalPay");
		try {
			if (type == 1) {
				infoObj.put("uid", uid);
				String fid = SNSFacebookHelper.getHelper().getFacebookUid();
				// A missing Facebook ID is sent as "0".
				if (fid == null || fid.length() == 0) {
					fid = "0";
				}
				infoObj.put("fid", fid);
				infoObj.put("type", __type);

			} else if (type == 2) {
				infoObj.put("uid", uid);
				infoObj.put("bet", bet + "");
				infoObj.put("win", win);
			} else if (type == 3) {
				infoObj.put("uid", uid);
			} else if (type == 4) {
				infoObj.put("uid", uid);
				infoObj.put("win", win);
			} else if (type == 5) {
				infoObj.put("uid", uid);
				infoObj.put("flag", roomFlag);
			} else if (type == 8) {
				infoObj.put("uid", uid);
			} else if (type == 9) {
				String offset = "0";
				String limit = "3";
				// Asks for the first three entries, offset 0 and limit 3.
				infoObj.put("uid", uid);
				infoObj.put("offset", offset);
				infoObj.put("limit", limit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postStr = infoObj.toString();
		String url = null;
		if (type == 1) {
			url = serverUrl + "hall/join";
		} else if (type == 2) {
			url = serverUrl + "hall/spin";
		} else if (type == 3) {
			url = serverUrl + "hall/reward";
		} else if (type == 4) {
			url = serverUrl + "hall/spin";
		} else if (type == 5) {
			url = serverUrl + "hall/apply";
		} else if (type == 6) {
			url = serverUrl + "reward/gets";
		} else if (type == 8) {
			url = serverUrl + "info/get";
		} else if (type == 9) {
			url = serverUrl + "hall/rank";
		}
		int usezip = 0;
		if (postStr.length() > 2048) {
			usezip = 1;
			postStr = new String(ZLibUtils.compress(postStr.getBytes()));
		}

		final byte[] key = "CHANGEME".getBytes();
		final byte[] iv = "CHANGEME".getBytes();
		byte[] dataDES = DESUtil.CBCEncrypt(postStr.getBytes(), key, iv);

		RequestParams params = new RequestParams();
		params.put("usezip", "" + usezip);
		params.put("data", Base64.encode(dataDES));

		if (type == 1) {
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						String dataStr1 = new String(d);
						JSONObject o = new JSONObject(dataStr1);

						JSONObject json_room = o.optJSONObject("room");

						int _sta = 0;
						int _overtime = 0;
						int _menum = 0;
						int _stage1 = 0;
						int _stage2 = 0;
						double _pools = 0;
						_sta = json_room.optInt("status");
						_overtime = json_room.optInt("expire");
						_menum = json_room.optInt("member");

						_stage1 = o.optInt("stage1");
						_stage2 = o.optInt("stage2");

						_pools = json_room.optDouble("pool");

						JSONObject json_rank = o.optJSONObject("rank");

						final JSONArray json_list = json_rank.optJSONArray("list");

						final int _sta2 = _sta;
						final int _overtime2 = _overtime;
						final int _menum2 = _menum;
						final int _stage1_2 = _stage1;
						final int _stage2_2 = _stage2;
						final double _pools2 = _pools;
						// For each ranked player, this marks the current user's list index and
						// starts that player's icon download. It passes an icon path relative to
						// the primary remote folder, made by dropping the folder path and its
						// slash. Players without an ID get "0" as icon path. Room state and join
						// state 1 follow, and the other players are cleared afterwards.
						runOnGLThread(new Runnable() {
							public void run() {
								for (int i = 0; i < json_list.length(); i++) {

									JSONObject obj = null;
									try {
										obj = json_list.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									String _fbid = obj.optString("fid");
									double _sco = obj.optDouble("score");
									String _uid = obj.optString("uid");
									int _rank = obj.optInt("rank");
									if (_uid.equals(mgr.getCurrentUserID())) {
										RACEsetSelfIndexNative(i, _rank);
									}

									String _fbIconPath;
									if(_fbid != null && _fbid.length() >= 2){
										slotsCasino.runOnUiThread(new Runnable() {
											public void run() {
												SNSFacebookHelper.getHelper()
														.loadFacebookIcon(_fbid);
											}
										});

										_fbIconPath = SNSFacebookHelper
												.getHelper().getFacebookIconPath(
														_fbid);
										_fbIconPath = _fbIconPath.substring(getRemoteFolderPath()[0].length() + 1);
									}else{
										_fbIconPath = "0";
									}

									String _fbPlayName = SNSFacebookHelper
											.getHelper().getFacebookName();
									if (_fbPlayName == null
											|| _fbPlayName.length() == 0) {
										_fbPlayName = "0";
									}
									int userid = 0;
									if (_uid != null && _uid.length() > 0) {
										userid = Integer.parseInt(_uid);
									}
									RACEgenOtherPlayerNative(_sco, _rank, _fbid, _fbIconPath,
											_fbPlayName, userid);
								}
								RACEsetJoinStartNative(_sta2, _overtime2,
										_menum2, _pools2, _stage1_2, _stage2_2);
								RACEsetJoinStateByTypeNative(1, "");
								RACEclearOtherPlayersNative();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		} else if (type == 2 || type == 4) {
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						String dataStr1 = new String(d);
						JSONObject o = new JSONObject(dataStr1);

						JSONObject json_room = o.optJSONObject("room");

						int _sta = 0;
						int _overtime = 0;
						int _menum = 0;
						double _pools = 0;
						_sta = json_room.optInt("status");
						_overtime = json_room.optInt("expire");
						_menum = json_room.optInt("member");
						String flag = json_room.optString("flag");
						_pools = json_room.optDouble("pool");

						final int _sta2 = _sta;
						final int _overtime2 = _overtime;
						final int _menum2 = _menum;
						final double _pools2 = _pools;
						final String _flag = flag;
						runOnGLThread(new Runnable() {
							public void run() {
								RACEsetJoinStartNative2(_sta2, _overtime2,
										_menum2, _pools2);
								// Join state 2 is set only when the room reply carries a flag.
								if (_flag != null && _flag.length() > 0) {
									RACEsetJoinStateByTypeNative(2, _flag);
								}
								// In this branch the other players are cleared before the new rank
								// list is sent, so native code ends up with the fresh list.
								RACEclearOtherPlayersNative();

								JSONArray json_list = o.optJSONObject("rank")
										.optJSONArray("list");
								for (int i = 0; i < json_list.length(); i++) {

									JSONObject obj = null;
									try {
										obj = json_list.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									String _fbid = obj.optString("fid");
									double _sco = obj.optDouble("score");
									String _uid = obj.optString("uid");
									int _rank = obj.optInt("rank");
									if (_uid.equals(mgr.getCurrentUserID())) {
										RACEsetSelfIndexNative(i, _rank);
									}

									String _fbIconPath;
									if(_fbid != null && _fbid.length() >= 2){
										slotsCasino.runOnUiThread(new Runnable() {
											public void run() {
												SNSFacebookHelper.getHelper()
														.loadFacebookIcon(_fbid);
											}
										});

										_fbIconPath = SNSFacebookHelper
												.getHelper().getFacebookIconPath(
														_fbid);
										_fbIconPath = _fbIconPath.substring(getRemoteFolderPath()[0].length() + 1);
									}else{
										_fbIconPath = "0";
									}

									String _fbPlayName = SNSFacebookHelper
											.getHelper().getFacebookName();
									if (_fbPlayName == null
											|| _fbPlayName.length() == 0) {
										_fbPlayName = "0";
									}
									int userid = 0;
									if (_uid != null && _uid.length() > 0) {
										userid = Integer.parseInt(_uid);
									}
									RACEgenOtherPlayerNative(_sco, _rank, _fbid, _fbIconPath,
											_fbPlayName, userid);
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
					// A failed spin sets the reward page to state 3 on the GL thread.
					runOnGLThread(new Runnable() {
						public void run() {
							NBsetRewardEnable2Native(3);

						}
					});
				}
			});
		} else if (type == 3) {
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						final String jsonstr = new String(d);
						runOnGLThread(new Runnable() {
							public void run() {
								try {
									RACEclearPrizeInfosNative();

									// The list maps rank to prize, and each key must parse as an
									// integer. The prize order is rebuilt after each entry is
									// added.
									JSONObject json_list = new JSONObject(
											jsonstr).optJSONObject("list");
									Iterator<String> it = json_list.keys();
									while (it.hasNext()) {
										String key = it.next();
										double val = json_list.optDouble(key);
										RACEgenPrizeInfoNative(
												Integer.parseInt(key), val);
										RACEreArrPrizeInfoNative();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
        } else if (type == 5) {

			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						final String dataStr2 = new String(d);
						runOnGLThread(new Runnable() {
							public void run() {
								try {
									// Order sent to native code: receive state 4, race game state
									// 3, then the room reward.
									NBreceiveNative(4);
									JSONObject o = new JSONObject(dataStr2);
									double reward = o.optDouble("reward");
									RACEsetInRaceGameStateNative(3);
									RACEsetRoomInfoBigNumberNative(reward);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		}

		else if (type == 6) {
			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						// The reply list is an array of content, reward and status entries.
						// NBreceiveNative(6) follows only when the list is present.
						final String dataStr2 = new String(d);
						runOnGLThread(new Runnable() {
							public void run() {
								try {
									JSONArray json_list = new JSONObject(
											dataStr2).optJSONArray("list");
									if (json_list != null) {
										for (int i = 0; i < json_list.length(); i++) {
											JSONObject o2 = json_list
													.getJSONObject(i);
											String name = o2
													.optString("content");
											int _reward = o2.optInt("reward");
											int _state = o2.optInt("status");
											setBuyCardListNative(_reward, name,
													_state);
										}
										NBreceiveNative(6);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		} else if (type == 8) {

			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						final String dataStr2 = new String(d);
						runOnGLThread(new Runnable() {
							public void run() {
								try {

									// Passes the stored profile fields to native code; gender
									// arrives as a number.
									JSONObject obj = new JSONObject(dataStr2);

									String country = obj.optString("country");
									String email = obj.optString("email");
									int gender = obj.optInt("gender");
									String name = obj.optString("name");
									VIPsetVipFromSeverGetInfoNative(name,
											gender, email, country);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		} else if (type == 9) {

			SNSHttpHelper.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content == null || content.length() == 0
							|| content.equals("failed")) {
						return;
					}
					try {
						JSONObject contentJSN = new JSONObject(content);
						int usezip = contentJSN.optInt("usezip");
						String dataStr = contentJSN.optString("data");

						if (dataStr == null || dataStr.length() <= 0)
							return;
						byte[] d;
						if (1 == usezip) {
							d = ZLibUtils.decompress(DESUtil.CBCDecrypt(
									Base64.decode(dataStr), key, iv));
						} else {
							d = DESUtil.CBCDecrypt(Base64.decode(dataStr), key,
									iv);
						}

						if (d.length <= 0)
							return;
						String dataStr1 = new String(d);
						final JSONObject o = new JSONObject(dataStr1);

						runOnGLThread(new Runnable() {
							public void run() {

								// Top-three data is cleared even when the reply has no list.
								JSONArray json_list = o.optJSONArray("list");
								RACEclearPlayerTop3InfosNative();
								if (json_list != null) {
									for (int i = 0; i < json_list.length(); i++) {

										JSONObject obj = null;
										try {
											obj = json_list.getJSONObject(i);
										} catch (JSONException e) {
											e.printStackTrace();
											continue;
										}
										String _fbid = obj.optString("fid");
										double _sco = obj.optDouble("score");
										String _uid = obj.optString("uid");
										int _rank = obj.optInt("rank");

										String _fbIconPath;
										if(_fbid != null && _fbid.length() >= 2){
											slotsCasino
													.runOnUiThread(new Runnable() {
														public void run() {
															SNSFacebookHelper
																	.getHelper()
																	.loadFacebookIcon(
																			_fbid);
														}
													});
											_fbIconPath = SNSFacebookHelper
													.getHelper()
													.getFacebookIconPath(_fbid);
											_fbIconPath = _fbIconPath.substring(getRemoteFolderPath()[0].length() + 1);
										}else{
											_fbIconPath = "0";
										}
										String _fbPlayName = SNSFacebookHelper
												.getHelper().getFacebookName();
										if (_fbPlayName == null
												|| _fbPlayName.length() == 0) {
											_fbPlayName = "0";
										}
										int userid = 0;
										if (_uid != null && _uid.length() > 0) {
											userid = Integer.parseInt(_uid);
										}
										RACEgenPlayerTop3InfosNative(_sco, _rank,
                                                _fbid, _fbIconPath,
												_fbPlayName, userid);
									}

								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					e.printStackTrace();
				}
			});
		}

	}

	public void onClickVoiLogin() {
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() 
			{
			}			
		});
	}

	public void onClickVoiPlay() {
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() 
			{
			}			
		});
	}

	@Override
	public void onJoinVoiChannel(boolean result) {
	}

	@Override
	public void onExitChannel(boolean result) {
	}

	@Override
	public void onVoiMuteStateChanged(boolean result) {
	}

	public void stopVoiPlay() {
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() 
			{
			}			
		});
	}

	public void exitChannel() {
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() 
			{
			}			
		});
	}
	
	public void promptForGiftCode() {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSGetGiftRequest.promptForGiftCode();
			}					
		});
	}
	
	/**
	 * Each um method calls SNSUMengHelper on the UI thread with its arguments.
	 */
	public void umStartLevel(final String levelId) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().startLevel(levelId);
			}					
		});
	}
	
	public void umFinishLevel(final String levelId) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().finishLevel(levelId);
			}					
		});
	}
	
	public void umFailLevel(final String levelId) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().failLevel(levelId);
			}					
		});
	}
	
	public void umEvent(final String eventID, final String key, final double value) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().eventAttributes(eventID, key, value);
			}					
		});
	}

	public void umEventId(final String eventID) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().event(eventID);
			}					
		});
	}

	public void umBuy(final String item,final int amount,final double price ) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().buy(item, amount, price);
			}					
		});
	}

	public void umUse(final String item,final int amount,final double price ) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SNSUMengHelper.getHelper().use(item, amount, price);
			}					
		});
	}
	
	public void loginYY(final String uid) {
	}
	
	public void enterRoomYY(final String roomName) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public void leaveRoomYY() {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public void startTalkYY(final int audiorole) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public void stopTalkYY(final int flag) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public void playMessageYY(final String messageId) {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public void stopMessageYY() {
		runOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			}					
		});
	}
	
	public boolean getMediaStatusYY() {
        return true;
	}
	
	public int getNewNoticeCount() {
		return SNSPromotionViewController.getController().getNewNoticeCount();
	}
	
	public void showNoticePopup() {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  slotsCasino.startPromptPopupWindow();
			  }
  		});
	}

	public void onFacebookCallback(final String callbackName, final String jsonstr) {
		FBOperationHelper.getHelper().onGetInviteFriends(callbackName, jsonstr);

	}
	
	/**
	 * Each friend and gift call passes the callback name to FBOperationHelper on the UI thread,
	 * and the helper reports results under that name.
	 */
	public void getInviteFriends(final String callbackName) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().getInviteFriends(callbackName);
			  }
		});	
	}
	
	public void inviteFriends(final String callbackName, final String jsonstr) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  JSONObject object = null ;
				  try {
					object =new JSONObject(jsonstr);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				JSONArray ary = object.optJSONArray("friendsList");
				  // The request type is set before sending, so the helper treats the friend list
				  // as invites. sendGiftFriends sets the gift type for the same call.
				  FBOperationHelper.getHelper().m_requestType = FBOperationHelper.kFacebookReqTypeInvite;
				  FBOperationHelper.getHelper().sendFaceBookGift(callbackName, ary);
			  }
		});	
	}
	
	public void getFriends(final String callbackName) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().getFriends(callbackName);
			  }
		});	
	}
	
	public void getAllFriends(final String callbackName) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().getAllFriends(callbackName);
			  }
		});	
	}
	
	public void getCanSendGiftFriends(final String callbackName) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().getCanSendGiftFriends(callbackName);
			  }
		});	
	}
	
	public void sendGiftFriends(final String callbackName, final String jsonstr) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() { 
				  JSONObject object = null ;
				  try {
					object =new JSONObject(jsonstr);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				JSONArray ary = object.optJSONArray("friendsList");
				  FBOperationHelper.getHelper().m_requestType = FBOperationHelper.kFacebookReqTypeGift;
				  FBOperationHelper.getHelper().sendFaceBookGift(callbackName, ary);
			  }
		});	
	}
	
	public void getreceiveGiftFriends(final String callbackName) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().getReceiveGiftFriends(callbackName);
			  }
		});	
	}
	
	public void takeGiftFriends(final String callbackName, final String requestId) {
		slotsCasino.runOnUiThread(new Runnable() {
			  public void run() {  
				  FBOperationHelper.getHelper().takeGiftFriends(callbackName, requestId);
			  }
		});	
	}
	
	public int getNoPlayGamedNum() {
		return FBOperationHelper.getHelper().getNoPlayGamedNum();
	}
	
	public int getGiftNum() {
		return FBOperationHelper.getHelper().getGiftNum();
	}
	
	public int getInvitedNum() {
		return FBOperationHelper.getHelper().getInvitedNum();
	}
	
	public void getUserCoins(final String callbackName, final String jsonstr) {
		FBOperationHelper.getHelper().getUserCoins(callbackName, jsonstr);
	}

	/**
	 * Reads a JSON object keyed by platform name and picks the entry for "google" or "amazon"
	 * depending on the current platform. It then opens that app's download link in the browser.
	 */
	public void openTURL(final String func) {
		try {
    		JSONObject jsn_content = new JSONObject(func);
    		if (jsn_content != null) {
            	String pName = null;
            	if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE){
            		pName = "google";
            	}else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON){
            		pName = "amazon";
            	}
    			String p_name = jsn_content.optString(pName);
    			if (p_name == null) return;
    		    mgr2.openURLByBrowser(mgr2.getDownloadLink(p_name));
    		} else return;
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Same lookup as openTURL. Reports whether that app is installed and, when isOpen is true,
     * starts the app or its download.
     */
    public boolean openTScheme(final String func, boolean isOpen) {
        boolean isInstalled = false;
    	try {
    		JSONObject jsn_content = new JSONObject(func);
    		if (jsn_content != null) {
            	String pName = null;
            	if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE){
            		pName = "google";
            	}else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON){
            		pName = "amazon";
            	}
    			String p_name = jsn_content.optString(pName);
    			if (p_name == null) return isInstalled;
    		    isInstalled = mgr2.checkAppIsInstalled2(slotsCasino, p_name);
    		    if (isOpen) {
    		    	mgr2.startAppOrDownloadIt(p_name);
    		    }
    		} else return isInstalled;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return isInstalled;
    }
	
	public void dealEmergencies() {
		runOnUIThread(new Runnable() {
			public void run() {
			}			
		});
	}
	
	public void showPopupNotice() {
		runOnUIThread(new Runnable() { 
			public void run() {
				slotsCasino.showPopupNotice();
			}
		});
	}
	
	public void showCrossGame() {
		runOnUIThread(new Runnable() { 
			public void run() {
				slotsCasino.showCrossGame(null);
			}
		});
	}
	
	public int getNoticeCount() {
		return TopNoticeHelper.helper().getNoticeCount();
	}
	
	public int getCrossGameCount() {
		return TopNoticeHelper.helper().getCrossGameCount();
	}
	
	public int getCrossNewGameCount() {
		return TopNoticeHelper.helper().getCrossNewGameCount();
	}
	
	/**
	 * Passes the cross-game count change to native code on the GL thread.
	 */
	@Override
	public void postNewCrossGameCountChangedNotification() {
		runOnGLThread(new Runnable() {
			public void run() {
				
				postNewCrossGameCountChangedNotificationNative();
			}
		});
	}
		
	public String getTopAppID() {
		return SNSConfigManager.getConfigManager().getTopAppID();
	}
}
