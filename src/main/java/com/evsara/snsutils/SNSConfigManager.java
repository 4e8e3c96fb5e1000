/*
 * Keeps one shared instance that the rest of the game asks for configuration, server-adjusted
 * time, storage paths, localized text, platform-specific links and save-data checks. Configuration
 * is layered: a bundled JSON resource, merged with a per-package override block, supplies
 * defaults, and a server-supplied object takes precedence and is saved to a private file behind a
 * hash header. The clock is an offset kept on top of an uptime or wall-clock base, and it drives
 * notice windows, offer delays and daily keys. Alert dialogs are queued through a Handler and
 * built with runOnUiThread, while image popups go through a separately registered listener.
 * setContext must run first, since most members read the Activity it stores.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members read the Activity stored by setContext or the JSON objects it loads, so they depend
 * on setContext having run on the instance returned by getConfigManager.
 */
public final class SNSConfigManager {
	public static final int PLATFORM_GOOGLE = 0;
	public static final int PLATFORM_AMAZON = 1;
	public static final int PLATFORM_ALIPAY = 2;
	public static final int PLATFORM_MM = 3;
	public static final int PLATFORM_MAXIS = 4;
	public static final int PLATFORM_CHANGYOU = 5;
	public static final int PLATFORM_MM_ALIPAY = 6;
	public static final int PLATFORM_MOL = 7;
	public static final int PLATFORM_PARBATFTM = 8;
	public static final int PLATFORM_PARBATTHAI = 9;
	public static final int PLATFORM_MM_TUYOO = 10;
	public static final int PLATFORM_PAYPAL = 11;
	public static final int PLATFORM_FRIDAY = 12;
	public static final int PLATFORM_RANCH = 13;
	public static final int PLATFORM_APUS = 14;
	public static final int PLATFORM_ITUNES = 99;

	/**
	 * Selects the branch taken in getDownloadLink, getPlatformFlag, getKTopStatAppID,
	 * getKHMACPrefix, the version check in showInGameNotice and the platform gates of the popup
	 * and free-coins checks; being static and mutable, it applies to every instance.
	 */
	public static int PLATFORM_CURRENT = PLATFORM_GOOGLE;
	
	public static boolean AMAZON_GAMECIRCLE_USE = true;
	
	public static final int DEVICE_KINDLE_HD_1280 = 0;
	public static final int DEVICE_KINDLE_HD_1920 = 1;
	/**
	 * Compared against DEVICE_KINDLE_HD_1920 in isUseHDResource; only that value enables HD
	 * resources on the PLATFORM_AMAZON branch.
	 */
	public static int DEVICE_KINDLE_HD_CURRENT = DEVICE_KINDLE_HD_1280;

	public static final int FEATURE_AD_VISIBLE = 1;
	public static final int FEATURE_FLURRY = 2;
	public static final int FEATURE_TINYMOBI = 3;
	public static final int FEATURE_TAPJOY = 4;
	public static final int FEATURE_CHARTBOOST = 5;
	public static final int FEATURE_PLAYHAVEN = 6;

	/**
	 * When true, logException and logErrorInfo write to the log, getPackageVersion appends "D",
	 * and showSpecialIapOffer ignores the per-offer delay.
	 */
	public static Boolean DEBUG_MODE = false;
	
	public static final int GAMEGROUP_FARM = 1;
	public static final int GAMEGROUP_SLOTS = 2;
	public static final int GAMEGROUP_BINGO = 3;

	private static SNSConfigManager gManager = null;
	
	/**
	 * Static cache of the raw digest table, filled on the first checkConfigFileDigest call and
	 * kept for the process, keyed by file name with a "Hash" column per row.
	 */
	private static JSONObject configFileHash = null;

	public static String kFlurryRewardsSigKey = "FLURRY_REWARDS_SIG_KEY";

	/**
	 * Bundled system configuration from loadSystemInfo, with the per-package override block merged
	 * in; read through getSystemInfoValue, getSystemInfoInt and getSystemInfoDict and never saved.
	 */
	private JSONObject config = null;
	private Activity context = null;
	private List<Activity> activities = new ArrayList();
	
	/**
	 * Server-supplied values, which win over config in getConfigValue and getConfigInt; it also
	 * holds the clock fields timeDelay, baseTime, bootTime and insTime and is written to
	 * config.dat by saveConfigInfo. It is null until loadConfigInfo runs, which leaves it as at
	 * least an empty object.
	 */
	public JSONObject remoteConfig = null;

	/**
	 * Seconds added to the base clock so getCurrentTime reports server time; setCurrentTime sets
	 * it to server time minus the device wall clock, e.g. server 1500000100 and wall 1500000000
	 * give 100.
	 */
	private long timeDelay = 0;
	/**
	 * Wall-clock seconds at the last sync; paired with baseTimeSinceBoot, the uptime in seconds at
	 * that same moment.
	 */
	private long baseTimestamp = 0;
	private long baseTimeSinceBoot = 0;
	/**
	 * Install time in seconds: the first positive value passed to setCurrentTime, or the saved
	 * insTime restored by loadConfigInfo.
	 */
	private long _gInstallTime = 0;
	
	/**
	 * "0" means no user; setCurrentUserID skips saving stats for that value.
	 */
	private String currentUserID = "0";
	
	private SNSGameDataListener gameDataListener = null;
	
	private JSONObject langInfo = null;
	private JSONObject localLangInfo = null;
	
	/**
	 * Id given to the rate-hint notice that addReviewHintNotice hands to the promotion controller.
	 */
	private static final int RESERVE_NOTICE_ID_RATE_HINT = -100;

	/**
	 * Maps each dialog shown by showAlertDialogInternal to its listener; an entry is removed once
	 * its listener has been called from a button or the back key. The map is created on first use.
	 */
	private HashMap<AlertDialog, SNSDialogListener> dialogListeners = null;
	
	public static final int POPUP_WINDOW_TYPE_SPECIALIAP = 0;
	public static final int POPUP_WINDOW_TYPE_IMAGENOTICE = 1;
	
	/**
	 * Tells the popup listener which content to show; showInGameNotice and showSpecialIapOffer set
	 * it, together with the image path fields, before sending to popupHandler.
	 */
	public static int popupWindowType = POPUP_WINDOW_TYPE_SPECIALIAP;

	public static final int kResChannelNone = 0;
	public static final int kResChannelIAP = 1;
	public static final int kResChannelTapjoy = 2;
	public static final int kResChannelFlurry = 3;
	public static final int kResChannelLiMei = 4;
	public static final int kResChannelAppDriver = 5;
	public static final int kResChannelEmailGift = 6;
	
	public static final int kFacebookNotificationOnReceiveTicket = 0;

	public boolean m_bIsGrowMobileEnabled = false;
	private String googleAdID = "";
	/**
	 * Set by the background thread in getIDFA while it queries the advertising id; a thread that
	 * finds it already set skips the lookup.
	 */
	boolean isGetingADID = false;

	/**
	 * Once true, setCurrentTime no longer resets useDateTime or schedules the uptime check.
	 */
	private boolean checkUseDateTime = false;

	/**
	 * Uptime in seconds when the uptime check was scheduled; the delayed check measures against
	 * it.
	 */
	private long elapsedRealtimeStart = 0;

	// switched on when the elapsed-realtime clock turns out to be unreliable
	private boolean useDateTime = false;

	/**
	 * With theTime 0 the clock starts at the device wall clock with a zero offset; remoteConfig is
	 * still null here, so nothing is recorded in it.
	 */
	public SNSConfigManager() {
		super();
		this.setCurrentTime(0);
	}

	/**
	 * Creates the instance on first call; onDestroy clears it so the next call builds a new one.
	 */
	public static SNSConfigManager getConfigManager() {
		if (gManager == null) {
			gManager = new SNSConfigManager();
		}

		return gManager;
	}

	/**
	 * Order matters: the bundled text table is loaded first, then the default uncaught-exception
	 * handler is replaced, then the system config is read, and finally loadConfigInfo restores the
	 * saved server config, clock and user id. Each step opens resources or files through the
	 * Activity stored here.
	 */
	public void setContext(Activity ct) {
		this.context = ct;
		this.loadDefaultLanguageInfo();

		Thread.setDefaultUncaughtExceptionHandler(new SNSExceptionHandler(ct));

		loadSystemInfo();
		loadConfigInfo();
		
	}

	public Activity getContext() {
		return this.context;
	}
	
	/**
	 * Resolves a resource by name in this package; getIdentifier returns 0 when no such resource
	 * exists, and 0 is also returned when no context is set.
	 */
	public int getResourceID(String strName, String strType) {
		if (context == null) return 0;
		
		int id = context.getResources().getIdentifier(strName, strType, context.getPackageName());
		return id;
	}
	
	/**
	 * Returns defValue when no string resource has that name.
	 */
	public String getResourceString(String strName, String defValue) {
		int id = getResourceID(strName, "string");
		if (id != 0) {
			return context.getResources().getString(id);
		}
		else {
			return defValue;
		}
	}

	/**
	 * Reads the raw resource snssystemconfig as JSON, then looks for an override object named
	 * after the last package segment plus "Config": for package com.example.farm it reads
	 * "farmConfig" and merges it into config through SNSMiscUtil.joinJSONObjects. A parse failure
	 * is only logged and config keeps its previous value.
	 */
	private void loadSystemInfo() {
		int resId = this.getResourceID("snssystemconfig", "raw");
		InputStream is = context.getResources().openRawResource(resId);

		String jsonStr = SNSFileUtil.readTextFromInputStream(is);
		try {
			if (jsonStr != null) {
				config = new JSONObject(jsonStr);
				
				String pid = this.getPackageID();
				logErrorInfo("loadSystemInfo: pid="+pid);

				// per-package overrides live under "<last package segment>Config"
				String[] parts = pid.split("\\.");
				logErrorInfo("loadSystemInfo: parts.length="+parts.length);
				pid = parts[parts.length-1] + "Config";
				logErrorInfo("loadSystemInfo: pid2="+pid);
				JSONObject tmp = config.optJSONObject(pid);
				if (tmp != null) {
					SNSMiscUtil.joinJSONObjects(config, tmp);
					
					logErrorInfo("config:" + tmp.toString());
				}
			}

			is.close();
		} catch (Exception e) {
			this.logException(e);
		}
	}

	
	/**
	 * Returns "" rather than null for a missing key, since optString yields an empty string; null
	 * comes back only when the system config was never loaded.
	 */
	public String getSystemInfoValue(String key) {
		String str = null;
		if (config == null) {
			this.logErrorInfo("empty systemInfo:");
		}
		else {
			str = config.optString(key);
			
			if ((str == null || str.length() == 0) && key.equals("kFlurryAppIdKeyAndroid")) {
				this.logErrorInfo("kFlurryAppIdKeyAndroid not found:"+config.toString());
			}
		}
		
		return str;
	}
	
	/**
	 * 0 when the config is not loaded, the key is missing or its value is not numeric.
	 */
	public int getSystemInfoInt(String key) {
		if (config == null) {
			return 0;
		}
		
		return config.optInt(key);
	}
	
	/**
	 * null when the config is not loaded or the value is not a JSON object.
	 */
	public JSONObject getSystemInfoDict(String key) {
		if (config == null) {
			return null;
		}
		
		return config.optJSONObject(key);
	}

	/**
	 * Delegates to the game data listener, so setGameDataListener must have been called.
	 */
	public String getSubAppID() {
		return this.gameDataListener.getGameConfigParam(SNSGameDataListener.PARAMTYPE_SUB_APP_ID);
	}

	/**
	 * The listener returns the group as text; a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException. Results are compared with the GAMEGROUP_ constants.
	 */
	public int getGameGroup() {
		String str = getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);
		return (Integer.valueOf(str)).intValue();
	}

	/**
	 * Remote config wins when it has a non-empty value; otherwise the system value is used and an
	 * empty result becomes null. For example, remote "" and system "abc" give "abc"; both missing
	 * give null.
	 */
	public String getConfigValue(String key) {
		String strVal = null;
		if (this.remoteConfig != null) {
			strVal = this.remoteConfig.optString(key);
			if (strVal != null && strVal.length() > 0) {
				return strVal;
			}
		}
		
		strVal = getSystemInfoValue(key);
		if (strVal == null || strVal.length() <= 0) {
			strVal = null;
		}
		
		return strVal;
	}
	
	/**
	 * Unlike the one-argument form, a system value is returned as is, so a missing key yields ""
	 * rather than null; with includeSystemInfo false a remote miss yields null.
	 */
	public String getConfigValue(String key, boolean includeSystemInfo) {
		String strVal = null;
		if (this.remoteConfig != null) {
			strVal = this.remoteConfig.optString(key);
			if (strVal != null && strVal.length() > 0) {
				return strVal;
			}
		}
		
		if (includeSystemInfo) {
			strVal = getSystemInfoValue(key);
		}
		else {
			strVal = null;
		}
		
		
		return strVal;
	}
	
	/**
	 * has() decides the source, so a remote key holding a non-numeric value gives 0 instead of
	 * falling back to the system config.
	 */
	public int getConfigInt(String key) {
		if (this.remoteConfig != null && remoteConfig.has(key)) {
			int iVal = remoteConfig.optInt(key);
			return iVal;
		}
		else {
			return getSystemInfoInt(key);
		}
	}
	
	/**
	 * Changes only the in-memory remote config and does nothing before loadConfigInfo has created
	 * it; saveConfigInfo must run to persist the change.
	 */
	public void setConfigValue(String key, Object obj) {
		if (this.remoteConfig != null) {
			try {
				this.remoteConfig.put(key, obj);
			}
			catch (Exception e) {
				this.logException(e);
			}
			
		}
	}
	
	public void setConfigInt(String key, int iVal) {
		if (this.remoteConfig != null) {
			try {
				this.remoteConfig.put(key, iVal);
			}
			catch (Exception e) {
				this.logException(e);
			}
			
		}
	}
	
	/**
	 * Preferences are checked first; on a miss the config value is copied into preferences. When
	 * the config has none either, null is passed on, which removes the key, and null is returned.
	 */
	public String getSessionKey() {
		String sessionKey = this.getNSDefaultValue("sessionKey");
		if (sessionKey == null || sessionKey.length() == 0) {
			sessionKey = this.getConfigValue("sessionKey");
			this.setNSDefaultValue("sessionKey", sessionKey);
		}
		
		return sessionKey;
	}
	
	/**
	 * Clears the key from preferences and from the remote config, then saves config.dat so it
	 * stays cleared on the next load.
	 */
	public void clearSessionKey() {
		this.setNSDefaultValue("sessionKey", null);
		this.setConfigValue("sessionKey", "");
		this.saveConfigInfo();
	}
	
	/**
	 * All NS-default helpers use the private preferences file "SNSGame"; the getters, unlike the
	 * setters, do not check for a null context.
	 */
	public String getNSDefaultValue(String key) {
		if (key == null) return null;
		
		SharedPreferences sp = context.getSharedPreferences("SNSGame", 0);

		return sp.getString(key, null);
	}
	
	/**
	 * Missing keys read as 0, which isNoticeValid, showInGameNotice and the offer timers treat as
	 * never stored.
	 */
	public int getNSDefaultInt(String key) {
		if (key == null) return 0;
		
		SharedPreferences sp = context.getSharedPreferences("SNSGame", 0);

		return sp.getInt(key, 0);
	}
	
	/**
	 * A null value removes the key; commit writes synchronously before returning.
	 */
	public void setNSDefaultValue(String key, String val) {
		if (key == null || context == null) return;
		
		SharedPreferences sharedPref = context.getSharedPreferences("SNSGame", 0);
		SharedPreferences.Editor editor = sharedPref.edit(); 
		
		if (val == null) {
			editor.remove(key);
		}
		else {
			editor.putString(key, val);
		}
		editor.commit();
	}

	public void setNSDefaultInt(String key, int iVal) {
		if (key == null || context == null) return;
		
		SharedPreferences sharedPref = context.getSharedPreferences("SNSGame", 0);
		SharedPreferences.Editor editor = sharedPref.edit(); 
		
		editor.putInt(key, iVal);
		editor.commit();
	}

	/**
	 * Returns the manifest versionName, with "D" appended in debug mode, e.g. "1.4.2" becomes
	 * "1.4.2D".
	 */
	public String getPackageVersion() {
		if (context == null) return null;
		
		String strVersion = null;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strVersion = packageInfo.versionName;
		}
		catch (Exception e) {
			this.logException(e);
		}
		
		if (DEBUG_MODE)
			strVersion  += "D";
		
		
		return strVersion;
	}
	
	public String getPackageID() {
		if (context == null) return null;
		return context.getPackageName();
	}

	/**
	 * Uses the SIM country, upper-cased with the US locale so "us" becomes "US"; any failure is
	 * ignored and an empty or missing value falls back to SNSMiscUtil.getDeviceCountry.
	 */
	public String getUserCountryCode() {
		String country = null;
		try {
			TelephonyManager zTelManager;
			zTelManager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			country = zTelManager.getSimCountryIso().toUpperCase(Locale.US); 
			this.logErrorInfo("getUserCountryCode ok from TelephonyManager:"+country);
		}
		catch (Exception e) {
			
		}
		if (country == null || country.length() == 0) {
			country = SNSMiscUtil.getDeviceCountry();
		}
		
		return country;
	}
	
	public String getIEMI() {
		String uid = null;

		if (uid == null) {
			uid = "";
		}

		return uid;
	}

	public String getPhoneNumber() {
		String phonenumber = null;
		if (phonenumber == null) {
			phonenumber = "";
		}

		return phonenumber;
	}

	public String getEmailAccounts() {
        return "";
	}	
	/**
	 * Answers from the in-memory id, then from the id saved in preferences. Otherwise it starts a
	 * background lookup and returns at once with whatever googleAdID holds, normally "", so the id
	 * shows up only on a later call once the thread has stored it.
	 */
	public String getIDFA() {
		if (this.googleAdID != null && this.googleAdID.length() > 0)
			return this.googleAdID;
		
		String adid = this.getNSDefaultValue("kGoogleAdvertisingID");
		if (adid != null && adid.length() > 0) {
			this.googleAdID = adid;
			return this.googleAdID;
		}

		if(context == null)
			return "";
		
		// the advertising id is fetched in the background; this call returns what is cached so far
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (!isGetingADID) {
						isGetingADID = true;
						AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
						String id = info.getId();
						boolean isLAT = info.isLimitAdTrackingEnabled();
						// Stores the id and the limit-ad-tracking flag as 1 or 0 so the preference
						// lookup above finds them on later calls.
						setNSDefaultValue("kGoogleAdvertisingID", id);
						setNSDefaultInt("kGoogleAdvertisingLT", isLAT ? 1 : 0);
						googleAdID = id;
						Log.i("getgoogleadid","success adid="+googleAdID);
					}
				} 
				catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
					googleAdID = "";
				}
				catch (Exception e) {
					e.printStackTrace();
					googleAdID = "";	
				}
				// Cleared after both success and failure so a later getIDFA call can start a new
				// lookup.
				isGetingADID = false;
			}
		};
		thread.start();
		return googleAdID != null?googleAdID:"";
	}

	/**
	 * Tries, in order, the saved "origCountry", the system setting "kUseSingleCountry", the SIM or
	 * device country, and finally "US". A country found by the last two steps is stored as
	 * "origCountry" in the remote config, so later calls keep the first answer; it reaches disk
	 * only when saveConfigInfo next runs.
	 */
	public String getOriginalCountryCode() {
		String country = getConfigValue("origCountry");
		if (country == null || country.length() == 0) {
			country = getSystemInfoValue("kUseSingleCountry");
		}

		if (country == null || country.length() == 0) {
			country = (getUserCountryCode()).toUpperCase(Locale.US);
			if (country == null || country.length() == 0) {
				country = "US";
			}
			this.setConfigValue("origCountry", country);
		}

		return country;
	}

	/**
	 * Any exception stops filling the object, so it returns with the fields added so far.
	 */
	public JSONObject getDeviceInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("model", SNSMiscUtil.getDeviceModel());
			obj.put("brand", SNSMiscUtil.getDeviceBrand());
			obj.put("osVer", SNSMiscUtil.getOSVersion());
			obj.put("country", this.getUserCountryCode());
			obj.put("lang", SNSMiscUtil.getDeviceLanguage());
			obj.put("hmac", this.getLocalMacAddress());
			obj.put("type", "android");
			obj.put("clientVer",this.getPackageVersion());
		} catch (Exception e) {
		}
		
		return obj;
	}
	
	public String getCurrentUserID() {
		return this.currentUserID;
	}
	
	/**
	 * The new id is written to the remote config, then stats are saved (skipped for null or "0")
	 * before the stats helper switches to the new id and resets its game stats.
	 */
	public void setCurrentUserID(String userid) {
		this.currentUserID = userid;
		
		if (this.remoteConfig != null) {
			try {
				this.remoteConfig.put("userID", this.currentUserID);
			}
			catch (Exception e) {
				this.logException(e);
			}
			
		}
		
		if (this.currentUserID != null && !this.currentUserID.equals("0")) {
			SNSStatsHelper.getHelper().saveStats();	
		}
		
		SNSStatsHelper.getHelper().setCurrentUID(this.currentUserID);
		SNSStatsHelper.getHelper().resetGameStats();
	}

	/**
	 * Logging is silent unless DEBUG_MODE is set; the package name is the log tag.
	 */
	public void logException(Exception e) {
		if (DEBUG_MODE) {
			Log.e(this.getPackageID(), "Got Exception", e);
		}
	}

	public void logErrorInfo(String mesg) {
		if (DEBUG_MODE) {
			Log.d(this.getPackageID(), mesg);
		}
	}

	public String getLocalMacAddress() {
		return "";
	}

	/**
	 * Merges the server response into the remote config, lifts the fields of a nested "adInfo"
	 * object to the top level and drops the nested copy. A serverTime above 1000000 resets the
	 * clock. The user id is taken from the response even when absent, so a response without
	 * "userID" sets it to "". The result is then saved; an exception is only logged.
	 */
	public void setRemoteConfigInfo(JSONObject newConfig) {
		try {
			SNSMiscUtil.joinJSONObjects(this.remoteConfig, newConfig);
			
			JSONObject adInfo = newConfig.optJSONObject("adInfo");
			if (adInfo != null) {
				SNSMiscUtil.joinJSONObjects(this.remoteConfig, adInfo);
				this.remoteConfig.remove("adInfo");
			}

			long serverTime = newConfig.optLong("serverTime");
			if (serverTime > 1000000) {
				this.setCurrentTime(serverTime);
			}

			this.setCurrentUserID(newConfig.optString("userID"));

			this.saveConfigInfo();
		} catch (Exception e) {
			this.logException(e);
		}
	}

	/**
	 * Serializes the remote config, prefixes it with the header from addHashToSaveData and writes
	 * config.dat in private storage, locking on the remoteConfig object meanwhile; that object
	 * must already exist.
	 */
	public void saveConfigInfo() {
		synchronized (this.remoteConfig) {
			String str = this.remoteConfig.toString();
			str = this.addHashToSaveData(str);
			try {
				FileOutputStream os = context.openFileOutput("config.dat", Context.MODE_PRIVATE);
				SNSFileUtil.writeTextToOutputStream(os, str);
				os.close();
			} catch (Exception e) {
				this.logException(e);
			}
		}
	}

	/**
	 * Restores the remote config from config.dat only when the file reads, verifies and parses;
	 * any failure leaves remoteConfig unchanged, and the method ends with at least an empty object
	 * so later setters have somewhere to write.
	 */
	public void loadConfigInfo() {
		String fileName = "config.dat";

		if (this.isUserFileExists(fileName)) {
			try {
				FileInputStream os = context.openFileInput(fileName);
				String str = SNSFileUtil.readTextFromInputStream(os);
				os.close();
				
				boolean noError = (str != null) ? true : false;
				
				if (noError) {
					// A null read or a hash mismatch marks the file invalid; the header is
					// stripped only after the payload verifies.
					noError = this.verifySaveDataWithHash(str);
					
					if (noError) {
						str = this.stripHashFromSaveData(str);
					}
				}

				JSONObject jsonTmp = null;
				if (noError) {
					jsonTmp = new JSONObject(str);
					if (jsonTmp == null || jsonTmp.optString("userID") == null) {
						noError = false;
					}
				}
				
				if (noError) {

					this.remoteConfig = jsonTmp;
					// Restores the clock offset and its base pair from the saved fields; the check
					// below decides whether the base pair is still usable.
					timeDelay = this.remoteConfig.optLong("timeDelay");
					this.baseTimeSinceBoot = this.remoteConfig.optLong("bootTime");
					this.baseTimestamp = this.remoteConfig.optLong("baseTime");
					// a saved boot time later than the current uptime means the device has rebooted
					if (!(baseTimeSinceBoot > 0 && baseTimestamp > 1000000 && baseTimeSinceBoot <= SystemClock.elapsedRealtime() / 1000)) {
						// setCurrentTime(0) rebases on the wall clock and also sets timeDelay to
						// 0, so a rejected base discards the restored offset too. Example: saved
						// bootTime 5000 with a current uptime of 120 seconds fails the check.
						this.setCurrentTime(0);
					}

					// insTime replaces the in-memory install time only when positive.
					long tmInstallTime = this.remoteConfig.optLong("insTime");
					if (tmInstallTime > 0) {
						_gInstallTime = tmInstallTime;
					}
					
					this.logErrorInfo("loadConfigInfo: currentTime:" + SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), "yyyy-MM-dd HH:mm:ss"));
					
					this.setCurrentUserID(remoteConfig.optString("userID"));
				}
			} catch (Exception e) {
				this.logException(e);
			}
		}

		if (this.remoteConfig == null) {
			this.remoteConfig = new JSONObject();
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch seconds, or 0 when the
	 * text does not parse.
	 */
	public int getTimeForValue(String str) {
		String TIME_FORMAT = "yyyy-MM-dd HH:mm";
		DateFormat sdf;
		sdf = new SimpleDateFormat(TIME_FORMAT);

		Date d1;
		try {
			d1 = sdf.parse(str);
			return (int) (d1.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Shifts the offset for the running session only; it is not written to the remote config.
	 */
	public void addCurrentTime(int numSeconds) {
		this.timeDelay += numSeconds;
	}

	/**
	 * Uses the wall clock plus offset once the uptime check has flagged uptime as unreliable.
	 * Otherwise it projects from the base pair: with baseTimestamp 1000000000, baseTimeSinceBoot
	 * 100 and uptime 400 it gives 1000000300 plus timeDelay. Base fields moved by a re-sync here
	 * are not written to the remote config.
	 */
	public long getCurrentTime() {
		if (DEBUG_MODE){
		}
		else
		{
		}
		long curTime = 0;
        if(useDateTime){
        	Date cur = new Date();
            curTime = cur.getTime()/1000;
            curTime += this.timeDelay;
        }else{
    		long now = SystemClock.elapsedRealtime() / 1000;
    		curTime = (now - this.baseTimeSinceBoot) + this.baseTimestamp;
    		// re-sync with the wall clock every 10 minutes or when uptime went backwards
    		if ((now - this.baseTimeSinceBoot) > 600L || (now - this.baseTimeSinceBoot) < 0) {
    			// Rebasing returns the wall clock itself: at uptime 800 with base 100 the
    			// 700-second gap exceeds 600, so curTime becomes the current wall-clock second
    			// before the offset is added.
    			Date cur = new Date();
    			this.baseTimestamp = cur.getTime() / 1000;
    			this.baseTimeSinceBoot = (SystemClock.elapsedRealtime() / 1000);
    			curTime = this.baseTimestamp;
    		}
    		curTime += this.timeDelay;
        }
		return curTime;
	}

	/**
	 * Values below 10000000 mean no server time: the wall clock is used and the offset becomes 0;
	 * otherwise the offset is server time minus wall clock. The base pair is taken from the wall
	 * clock and uptime at the same moment, and all four clock fields are copied into the remote
	 * config when it exists.
	 */
	public void setCurrentTime(long theTime) {
		// Only the first positive time is kept as install time.
		if (_gInstallTime == 0 && theTime > 0) {
			_gInstallTime = theTime;
		}

		Date cur = new Date();
		this.baseTimestamp = cur.getTime() / 1000;
		
		long newTime = theTime;
		if (newTime < 10000000) {
			newTime = this.baseTimestamp;
		}
		this.baseTimeSinceBoot = (SystemClock.elapsedRealtime() / 1000);
		this.timeDelay = newTime - this.baseTimestamp;
		
		
		if (this.remoteConfig != null) {
			try {
				this.remoteConfig.put("timeDelay", this.timeDelay);
				this.remoteConfig.put("baseTime", this.baseTimestamp);
				this.remoteConfig.put("bootTime", this.baseTimeSinceBoot);
				this.remoteConfig.put("insTime", _gInstallTime);
			}
			catch (Exception e) {
				this.logException(e);
			}
		}

		// Runs once per instance: a Runnable posted to the UI thread creates a Handler there and
		// schedules the uptime check 10 seconds later, which may switch the clock to wall-clock
		// mode.
		if (!checkUseDateTime) {
			this.useDateTime = false;
			this.elapsedRealtimeStart = SystemClock.elapsedRealtime() / 1000;
			
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								
								// if uptime did not advance by about 10 seconds, fall back to the wall clock
								long diff = (SystemClock.elapsedRealtime() / 1000) - elapsedRealtimeStart;
								
								// Only a gap of 9, 10 or 11 seconds keeps the uptime clock;
								// anything else, such as 0 or 25, switches getCurrentTime to the
								// wall clock for the rest of this instance's life.
								if (diff != 9 && diff != 10 && diff != 11) {
									useDateTime = true;
								}
								
							}
						}, 10 * 1000);
					}
				});
			}
			
			checkUseDateTime = true;
		}
		
		this.logErrorInfo("setCurrentTime: currentTime:" + SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Returns the values of "kRemoteConfigFileDict" in the order of its names(), or null when the
	 * dictionary is absent or conversion fails.
	 */
	public JSONArray getRemoteConfigFileNames() {
		JSONObject files = config.optJSONObject("kRemoteConfigFileDict");
		if (files != null) {
			try {
				return files.toJSONArray(files.names());
			} catch (Exception e) {
				this.logException(e);
			}
		}

		return null;
	}

	/**
	 * 2 for "portrait" in any letter case, 1 for anything else, including a missing key.
	 */
	public int getGameOrientation() {
		String str = this.getSystemInfoValue("kGameOrientation");
		if (str != null && str.toLowerCase(Locale.US).compareTo("portrait") == 0) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Chooses the China or global server key by original country, then its "Backup" variant when
	 * preference kUseBackupServer is 1 and the system config has that key, e.g.
	 * "kGameServerChinaBackup". The system config is read directly, so remote values do not apply
	 * here.
	 */
	public String getGameServerName() {
		String key = "kGameServerGlobal";
		if (this.getOriginalCountryCode().compareTo("CN") == 0) {
			key = "kGameServerChina";
		}
		
		if (this.getNSDefaultInt("kUseBackupServer") == 1) {
			String backupKey = key.concat("Backup");
			if (config.has(backupKey))
				key = backupKey;
		}

		return config.optString(key);
	}

	/**
	 * A configured server list (remote or system) of more than 5 characters wins, and for CN users
	 * a CN list longer than 3 characters replaces it; one comma-separated entry is then picked at
	 * random, e.g. "s1,s2,s3" gives an index from 0 to 2. Otherwise the China or global image key,
	 * with its optional Backup variant, is read from the system config.
	 */
	public String getImageServerName() {
		String serverList = this.getConfigValue("kDownloadServerList");
		String country = this.getOriginalCountryCode();
		if (country.equals("CN")) {
			String serverListCN = this.getConfigValue("kDownloadServerListCN");
			if (serverListCN != null && serverListCN.length() > 3)
				serverList = serverListCN;
		}
		
		String ret = null;
		if (serverList != null && serverList.length() > 5) {
			int idx;
			String[] servers = serverList.split(",");
	         if(servers.length == 1){
	                ret = servers[0];
	            }else{
	                idx = (int)(servers.length * Math.random());
	                ret = servers[idx];
	            }
		}
		else {
			String key = "kImageServerGlobal";
			if (country.compareTo("CN") == 0) {
				key = "kImageServerChina";
			}
			
			int useBackup = this.getNSDefaultInt("kUseBackupServer");
			if (useBackup == 1) {
				String backupKey = key.concat("Backup");
				if (config.has(backupKey))
					key = backupKey;
			}

			ret = config.optString(key);
		}
		
		return ret;
	}


	/**
	 * Starts from the remote "kAndroidDownloadLink". PLATFORM_AMAZON always builds a store link
	 * from the package id; PLATFORM_GOOGLE and PLATFORM_RANCH use the Play details link only when
	 * the configured one is shorter than 5 characters; several platforms read their own key with a
	 * fixed fallback. Platforms not listed return the configured link as is, possibly "".
	 */
	public String getDownloadLink() {
		String downloadLink = null;

		downloadLink = remoteConfig.optString("kAndroidDownloadLink");

		if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			downloadLink = "http://www.amazon.com/gp/mas/dl/android?p="+this.getPackageID();
		}
		else if (PLATFORM_CURRENT == PLATFORM_GOOGLE || PLATFORM_CURRENT == PLATFORM_RANCH) {
			if (downloadLink == null || downloadLink.length() < 5){
				downloadLink = "https://play.google.com/store/apps/details?id="+this.getPackageID();
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_ALIPAY) {
			downloadLink = remoteConfig.optString("kAlipayDownloadLink");
			
			if (downloadLink == null || downloadLink.length() < 5) {
				downloadLink = "http://store.example:8001/farmfamily.html?v=1";
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_MM || PLATFORM_CURRENT == PLATFORM_MM_ALIPAY) {
			if (downloadLink == null || downloadLink.length() < 5) {
				downloadLink = "http://store.example:8001/jellymania.html?v=1";
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_MM_TUYOO) {
			if (downloadLink != null && downloadLink.length() > 0){
			}
		}
		else if (PLATFORM_CURRENT == PLATFORM_MAXIS) {
			downloadLink = remoteConfig.optString("kMaxisDownloadLink");
			
			if (downloadLink == null || downloadLink.length() < 5) {
				if (gameDataListener == null) {
					downloadLink = "";
				}
				else {
					// The link is built from the listener's app keyword, with one keyword mapped
					// to a different file name.
					String appKeyword = this.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD);
					downloadLink = "http://mobile-portal.example/apps/download.php?file="+appKeyword;
					if (appKeyword.equals("titanslot")) {
						downloadLink = "http://mobile-portal.example/apps/download.php?file=titanslots";
					}
				}
			}
		}
		
		return downloadLink;
	}

	/**
	 * Store link for any package: PLATFORM_AMAZON gets its store format, every other platform the
	 * Play details link.
	 */
	public String getDownloadLink(String pkgName){
		String downloadLink=null;
		if(PLATFORM_CURRENT==PLATFORM_AMAZON)
			downloadLink="http://www.amazon.com/gp/mas/dl/android?p="+pkgName;
		else
			downloadLink="https://play.google.com/store/apps/details?id="+pkgName;
		
		return downloadLink;
	}
	
	/**
	 * type is both the system-config key holding the app id and the selector of the link format;
	 * an empty id gives null, which writeInviteEmailToFriends uses to drop that line, and unknown
	 * types get the Play details link.
	 */
	public String getDownloadLinkForType(String type) {
		String appid = this.getSystemInfoValue(type);
		if (appid == null || appid.length() == 0)
			return null;
		
		if (type.equals("kiTunesAppID") || type.equals("kiTunesAppID_HD"))
			return "http://itunes.apple.com/us/app/id"+appid+"?ls=1&amp;mt=8";
		else if (type.equals("kGoogleAppID") || type.equals("kGoogleAppID_HD"))
			return "https://play.google.com/store/apps/details?id="+appid;
		else if (type.equals("kAmazonAppID") || type.equals("kAmazonAppID_HD"))
			return "http://www.amazon.com/gp/mas/dl/android?p="+appid;
		else
			return "https://play.google.com/store/apps/details?id="+appid;
	}

	public String getAppRateLink() {
		return this.getDownloadLink();
	}

	public String getTopAppID() {
		return this.getSystemInfoValue("kFlurryCallbackAppID");
	}

	public String getGameServerURL() {
		return "http://" + this.getGameServerName() + "/api/";
	}

	public String getImageServerURL() {
		return "http://" + this.getImageServerName() + "/item_files/";
	}

	/**
	 * The path helpers below resolve against the Activity's private storage; getDir creates its
	 * "app_"-prefixed directory when missing.
	 */
	public String getDocumentRootPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public String getConfigPath() {
		return context.getDir("Conf", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public String getItemImagePath() {
		return context.getDir("Items", Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	/**
	 * Builds <external storage>/data/<package>/app_Items and creates it on demand;
	 * showSpecialIapOffer looks there when an image is missing from the private Items directory.
	 */
	public String getItemImageSDCardPath() {
		File path = Environment.getExternalStorageDirectory();
		String imageDir = path.toString() +"/data/" + context.getPackageName()+"/app_Items";
		
		File fp = new File(imageDir);
		if (!fp.exists()) {
			fp.mkdirs();
		}

		return imageDir;
	}

	public String getReportPath() {
		return context.getDir("Report", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Notice images live in a "Notice" subfolder of the cache directory, created on first use;
	 * showInGameNotice looks for image notices here.
	 */
	public String getNoticeImagePath() {
		File f = new File(context.getCacheDir(), "Notice");
		if (!f.exists()) {
			f.mkdir();
		}

		return f.getAbsolutePath();
	}

	/**
	 * Example: noticeID 12 and picVer 3 give "12-3.png".
	 */
	public String getLocalNoticeImageFileName(int noticeID, int picVer) {
		String fileName = "" + noticeID;

		fileName += "-" + picVer + ".png";

		return fileName;
	}

	/**
	 * Example: 12, 3 and "US" give "12-US-3.png"; a null country gives the same name as the
	 * two-argument form. showInGameNotice passes the result of getNoticeCountryCode here.
	 */
	public String getLocalNoticeImageFileName(int noticeID, int picVer, String countryCode) {
		String fileName = "" + noticeID;

		if (countryCode != null) {
			fileName += "-" + countryCode;
		}

		fileName += "-" + picVer + ".png";

		return fileName;
	}

	/**
	 * True only when the file exists in the Items directory and preference "remoteFile-<name>"
	 * holds the same version.
	 */
	public boolean isRemoteFileUpdated(String fileName, int fileVer) {
		String dir = this.getItemImagePath();
		File fp = new File(dir, fileName);
		if (fp.exists()) {
			int oldVer = this.getNSDefaultInt("remoteFile-" + fileName);
			if (oldVer == fileVer)
				return true;
		}

		return false;
	}

	/**
	 * Relative to getFilesDir, the directory used by openFileInput and openFileOutput.
	 */
	public boolean isUserFileExists(String fileName) {
		File fp = new File(context.getFilesDir(), fileName);
		return fp.exists();
	}

	public void removeUserFileAtPath(String filePath) {
		File fp = new File(filePath);
		if (fp.exists()) {
			fp.delete();
		}
	}

	/**
	 * Loads the server-supplied text table from "lang.<device language>", the file setLanguageInfo
	 * writes; a missing or unreadable file leaves langInfo null so the next lookup tries again.
	 */
	private void loadLanguageInfo() {
		
		if (langInfo == null) {
			String fileName = "lang." + SNSMiscUtil.getDeviceLanguage();
			if (isUserFileExists(fileName)) {
				try {
					FileInputStream os = context.openFileInput(fileName);
					String str = SNSFileUtil.readTextFromInputStream(os);
					os.close();

					if (str != null) {
						langInfo = new JSONObject(str);
					}
				} catch (Exception e) {
					this.logException(e);
				}
			}
		}
	}
	
	/**
	 * The bundled snslocalize resource is a ';'-separated table that CSVReader turns into one
	 * object per row, each holding "ID" and one column per language code. Read errors are
	 * swallowed, and an unreadable table ends as an empty object, so with a context set this work
	 * is done once per instance.
	 */
	private void loadDefaultLanguageInfo() {
		if (localLangInfo == null && context != null) {
			int resId = this.getResourceID("snslocalize", "raw");
			InputStream is = context.getResources().openRawResource(resId);

			try {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				localLangInfo = CSVReader.readCSVFileIntoDictionary(isr, ';');
				isr.close();
				is.close();
			} catch (Exception e) {
			}
			
			if (localLangInfo != null) {
				// flatten the table to ID -> text for the current language, falling back to the base language and English
				JSONObject newResult = new JSONObject();
				Iterator<String> it = localLangInfo.keys();
				
				String lang = getLanguageEnv();
				// When the app_name resource equals this fixed string, the language code is forced
				// to "zh-TW" whatever the device locale.
				if(getResourceString("app_name", null).equals("\u6960\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7")){
					lang="zh-TW";
				};
				// Example lookup: for "zh-TW" a row is tried under "zh-TW", then "zh", then "en";
				// lang must be at least two characters for this substring.
				String lang2=lang.substring(0, 2);
				while (it.hasNext()) {
					String key = it.next();
					JSONObject tmp = localLangInfo.optJSONObject(key);
					String valStr = tmp.optString(lang);
					if (valStr == null || valStr.length() == 0) {
						valStr = tmp.optString(lang2);
					}
					if (valStr == null || valStr.length() == 0) {
						valStr = tmp.optString("en");
					}
					
					try {
						newResult.put(tmp.optString("ID"), valStr);
					}
					catch (Exception e) {
						
					}
				}
				
				localLangInfo = newResult;
			}
			else {
				localLangInfo = new JSONObject();
			}
		}
	}
	
	/**
	 * Replaces the in-memory table and writes it to "lang.<device language>" so loadLanguageInfo
	 * picks it up in a later session; a write failure is only logged.
	 */
	public void setLanguageInfo(JSONObject info) {
		langInfo = info;

		String fileName = "lang." + SNSMiscUtil.getDeviceLanguage();
		try {
			FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, info.toString());
			os.close();
		} catch (Exception e) {
			this.logException(e);
		}
	}

	public String getLocalizedString(String key){
		return getLocalizedString(key, null);
	}

	/**
	 * Lookup order: server table, bundled table, an Android string resource whose name is the key,
	 * then defval, which defaults to the key itself. Empty strings count as missing at every step,
	 * so "ok" found nowhere with defval null returns "ok".
	 */
	public String getLocalizedString(String key, String defval) {
		if (langInfo == null) {
			this.loadLanguageInfo();
		}
		
		if (defval == null) {
			defval = key;
		}

		String str = null;
		if (langInfo != null) {
			str = langInfo.optString(key);
		}
		
		if (str == null || str.length() == 0) {
			if (localLangInfo != null) {
				str = localLangInfo.optString(key);
			}
		}
		
		if (str == null || str.length() == 0) {
			int resId = this.getResourceID(key, "string");
			if (resId > 0)
				str = context.getResources().getString(resId);
		}
		
		if (str == null || str.length() == 0) {
			str = defval;
		}
		
		return str;
	}
	
	/**
	 * Plain language code, except Chinese in China or Taiwan, which become "zh-CN" or "zh-TW";
	 * other Chinese regions stay "zh".
	 */
	public String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();
		if("zh".equals(lang)) {
		    if("cn".equals(country)) {
		    	lang = "zh-CN";
		    } else if("tw".equals(country)) {
		    	lang = "zh-TW";
		    }
		}
		
		return lang;
	}

	/**
	 * Hashes the file's text with MD5, passes that through the native helper and compares it with
	 * the "Hash" column of the digest row for fileName. Names starting with "assets/" are read
	 * from assets with that seven-character prefix removed; other names are raw resources. A
	 * missing row, unreadable file or mismatch returns false.
	 */
	public boolean checkConfigFileDigest(String fileName) {
	    boolean noError = false;
	    
		if (configFileHash == null) {
			int resId = this.getResourceID("digest", "raw");
			InputStream is = context.getResources().openRawResource(resId);

			try {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				configFileHash = CSVReader.readCSVFileIntoDictionary(isr, ';');
				isr.close();
				is.close();
			} catch (Exception e) {
			}
		}
		
		if (configFileHash != null) {
			JSONObject digest = configFileHash.optJSONObject(fileName);
			if (digest != null) {
				String correct = digest.optString("Hash");
				if (correct != null) {
					String str = null;
					if (fileName.startsWith("assets/")) {
						str = this.getFromAssets(fileName.substring(7));
					}
					else {
						int fileId = this.getResourceID(fileName, "raw");
						InputStream is = context.getResources().openRawResource(fileId);
						
						str = SNSFileUtil.readTextFromInputStream(is);

						try {
							is.close();
						}
						catch (Exception e) {
						}						
					}

					if (str != null) {
						String fileHash = MD5Util.getMD5String(str);
						fileHash = SNSJNIHelper.getHelper().getHashOfString(fileHash);
						if (fileHash.compareTo(correct) != 0) {
							this.logErrorInfo("invalid hash of" + fileName + "\ncorrect:" + fileHash + "\nsave:" + correct);

						} else {
							noError = true;
						}
					}
				}
			}
		}
		
		return noError;
	}
	
	/**
	 * Checks every name in the system "protectedFiles" array and keeps going after a failure so
	 * each bad file is logged; true only when all pass.
	 */
	public boolean verifyAllConfigFiles() {
		boolean noError = true;
		
		JSONArray files = config.optJSONArray("protectedFiles");
		for (int i = 0; i < files.length(); i++) {
			if (!this.checkConfigFileDigest(files.optString(i))) {
				Log.d("digest", "AAA save/correct file digest failed:"+files.optString(i));
				noError = false;
			}
		}
		
		return noError;
	}
	
	/**
	 * Joins lines without their line breaks, so "a\nb" reads as "ab", and the digest check hashes
	 * that joined text; returns null when the asset cannot be read.
	 */
	public String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
			bufReader.close();

			return Result;
		} catch (Exception e) {
			if (DEBUG_MODE)
				e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True when the config int "hackTime" is above zero; a missing key gives 0 and so false.
	 */
	public boolean isNetworkRequired() {
		int hack = this.getConfigInt("hackTime");
		return hack > 0;
	}
	
	public boolean checkFeature(int featureID) {
		return false;
	}

	/**
	 * False without a listener, when extra info "noAds" is 1, or below level
	 * "kMinLevelToShowBonus". Otherwise true while total payment is at most kMaxPayForFreeCoins
	 * times 100: with 5 the limit is 500, so 500 shows and 501 does not.
	 */
	public boolean isAdVisible() {
		boolean bShowBonus = false;

		SNSGameDataListener gameData = this.getGameDataListener();
		if (gameData == null) {
			return bShowBonus;
		}
		if(gameData.getExtraInfoInt("noAds")==1){
			return bShowBonus;
		}
		
		int minLevel = getConfigInt("kMinLevelToShowBonus");
		int userLevel = gameData.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
		if (minLevel > userLevel) {
			return bShowBonus;
		}
		
		int maxPayment = getConfigInt("kMaxPayForFreeCoins");
		int totalPayment = gameData.getTotalPayment();

		if (totalPayment <= maxPayment * 100) {
			bShowBonus = true;
		}
		
		return bShowBonus;
	}
	
	/**
	 * On the listed platforms, zh-TW users always see free coins; others need totalPay strictly
	 * below kMaxPayForFreeCoins, since both sides are scaled by 100: with 5, totalPay 4 shows and
	 * 5 does not. It reads extra info "totalPay", where isAdVisible uses getTotalPayment.
	 */
	public boolean isFreeCoinsVisible() {
		boolean visible = false;
		if (PLATFORM_CURRENT == PLATFORM_GOOGLE ||
			PLATFORM_CURRENT == PLATFORM_APUS ||
			PLATFORM_CURRENT == PLATFORM_MAXIS ||
			PLATFORM_CURRENT == PLATFORM_CHANGYOU ||
			PLATFORM_CURRENT == PLATFORM_PARBATFTM ||
			PLATFORM_CURRENT == PLATFORM_PARBATTHAI ||
			PLATFORM_CURRENT == PLATFORM_MOL ||
			PLATFORM_CURRENT == PLATFORM_PAYPAL ||
			PLATFORM_CURRENT == PLATFORM_RANCH) {
			if ("zh-TW".equals(getLanguageEnv())){
				visible = true;
			}else{
				int payForFreeCoins = this.getConfigInt("kMaxPayForFreeCoins") * 100;
				int totalPayments = this.getGameDataListener().getExtraInfoInt("totalPay");
				if (totalPayments * 100 < payForFreeCoins) {
					visible = true;
				}
			}
		}
		
		return visible;
	}
	
	/**
	 * Formats the server-adjusted time as yyMMdd and parses the digits as an int, so a leading
	 * zero drops; the value keys daily notice records and email gift ids.
	 */
	public int getTodayDate(){
		String dfmt = "yyMMdd";
        String timeStr = SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), dfmt);
        return Integer.valueOf(timeStr).intValue();
    }
	
	/**
	 * The minute, hour and second helpers format the server-adjusted time the same way and parse
	 * the two digits.
	 */
	public int getCurrentMinute(){
		String dfmt = "mm";
        String timeStr = SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), dfmt);
        return Integer.valueOf(timeStr).intValue();
    }
	
	public int getCurrentHour(){
		String dfmt = "HH";
        String timeStr = SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), dfmt);
        return Integer.valueOf(timeStr).intValue();
    }
	
	public int getCurrentSecond(){
		String dfmt = "ss";
        String timeStr = SNSMiscUtil.convertTimestampToString(this.getCurrentTime(), dfmt);
        return Integer.valueOf(timeStr).intValue();
    }
	
	/**
	 * Weeks start on Monday and week 1 is the first full Monday-to-Sunday week, since seven
	 * minimal days are required; days before it count in the previous year's last week.
	 */
	public int getCurrentWeekIndexInYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.getCurrentTime() * 1000);
		
		calendar.setMinimalDaysInFirstWeek(7);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * Calendar numbering, 1 for Sunday through 7 for Saturday.
	 */
	public int getCurrentWeekDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.getCurrentTime() * 1000);

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public void runCommand(String command) {
		if (command.length() > 7
				&& (command.substring(0, 7).equalsIgnoreCase("http://") || command.substring(0, 7).equalsIgnoreCase("https:/"))) {
			this.openURLByBrowser(command);
		}
	}

	public void showInGameLoadingView() {
		
	}

	public void hideInGameLoadingView() {
		
	}
	
	public String parseMultiLangStrForCurrentLang(String msg) {
		return msg;
	}
	
	/**
	 * The save id lives in preferences and reads 0 until set.
	 */
	public int getSaveID() {
		int id = this.getNSDefaultInt("saveID");
		
		return id;
	}
	
	public void setSaveID(int id) {
		this.setNSDefaultInt("saveID", id);
	}
	
	/**
	 * Path is <files dir>/<current user id>.save, so each user has a separate file.
	 */
	public String getUserSaveFile() {
		return this.getDocumentRootPath() + "/" + this.currentUserID+".save";
	}
	
	/**
	 * MD5 of the text, then transformed by the native helper.
	 */
	public String getHashOfSaveData(String str) {
		
		String md5 = MD5Util.getMD5String(str);
		return SNSJNIHelper.getHelper().getHashOfString(md5);
		
	}

	/**
	 * The native helper transforms the text first, then SHA-1 is taken and cut to 32 characters,
	 * which fills the hash slot of the save header.
	 */
	public String getHashOfSaveDataCommon(String str){
		String code = SNSJNIHelper.getHelper().getHashOfStringCommon(str);
		String str_sha = SNSStringUtil.SHA1(code);
		if (str_sha.length() >= 32)
		{
			str_sha = str_sha.substring(0, 32);
		}
		return str_sha;
	}

	// hashed data is laid out as "|1|<32-char hash>|<payload>"
	public String stripHashFromSaveData(String str) {
		// Returns the input unchanged unless '|' sits at positions 0, 2 and 35, so the hash fills
		// positions 3 to 34 and the payload starts at 36. A string of exactly 36 characters, a
		// header with an empty payload, is not stripped.
		String text = str;
		int len = str.length();
		if (len > 36 && str.charAt(0) == '|' && str.charAt(2) == '|' && str.charAt(35) == '|') {
			text = text.substring(36);
		}
		
		return text;
	}
	
	/**
	 * The hash covers only the payload; for payload "{}" the result is 38 characters: "|1|", 32
	 * hash characters, '|' and "{}".
	 */
	public String addHashToSaveData(String str) {
		String hash = this.getHashOfSaveDataCommon(str);
		return "|1|" + hash + "|" + str;
	}
	
	/**
	 * Recomputes the hash over the stripped payload and compares it with characters 3 to 34;
	 * strings of 36 characters or fewer are invalid.
	 */
	public boolean verifySaveDataWithHash(String str) {
		boolean isValid = false;
		if (str.length() > 36) {
			String text = this.stripHashFromSaveData(str);
			String hash = this.getHashOfSaveDataCommon(text);
			if (hash.equals(str.substring(3, 35))) {
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	/**
	 * Returns the verified payload, or null when the file cannot be read or its hash does not
	 * match.
	 */
	public String readHashedSaveData(String fileName) {
		String str = SNSFileUtil.readTextFromFile(fileName);
		if (str != null && this.verifySaveDataWithHash(str)) {
			str = this.stripHashFromSaveData(str);
		}
		else {
			str = null;
		}
		
		return str;
	}

	public String parseSaveStringFromData(String data) {
		if (!this.verifySaveDataWithHash(data)) {
			return null;
		}
		
		return this.stripHashFromSaveData(data);
	}

	// records are "|key|length|value" repeated
	public JSONObject parseSaveDataFromServer(String str) {
		// Trace: "|a|3|xyz|b|1|q" gives {a:"xyz", b:"q"}. Because values are length-prefixed they
		// may contain '|'. Parsing stops at the first malformed record and returns what was read
		// so far; a non-numeric length throws NumberFormatException.
		JSONObject res = new JSONObject();

		int strLen = str.length();
		int lastPos = 0;
		int pos;
		while (lastPos < strLen) {
			if (str.charAt(lastPos) == '|') {
				String key = null;
				String val = null;

				lastPos++;
				pos = lastPos;
				while (pos < strLen && str.charAt(pos) != '|') {
					pos++;
				}

				if (pos >= strLen) {
					break;
				}

				key = str.substring(lastPos, pos);
				lastPos = pos + 1;
				pos = lastPos;
				while (pos < strLen && str.charAt(pos) != '|') {
					pos++;
				}
				if (pos >= strLen) {
					break;
				}

				int l = (Integer.valueOf(str.substring(lastPos, pos)))
						.intValue();

				pos++;
				if (pos + l > strLen) {
					break;
				}

				lastPos = pos;
				val = str.substring(lastPos, lastPos + l);

				lastPos += l;

				try {
					res.put(key, val);
				} catch (Exception e) {
					logException(e);
				}
			} else {
				break;
			}
		}
		return res;
	}

	/**
	 * Returns 0 when the notice may be shown, otherwise the code of the first failed check: 1
	 * null, 2 os not 1, 3 outside startTime to endTime, 4 this version already shown, 5 already
	 * shown today, 6 level too low, 7 country not targeted, 8 or 9 outside the payment bounds, 10
	 * or 11 install condition unmet, 12 prize already clicked. showInGameNotice only logs non-zero
	 * codes.
	 */
	public int isNoticeValid(JSONObject noticeInfo) {
		if (noticeInfo == null)
			return 1;

		int os = noticeInfo.optInt("os");
		if (os != 1)
			return 2;

		long now = this.getCurrentTime();

		int noticeID = 0;

		long startTime = noticeInfo.optLong("startTime");
		long endTime = noticeInfo.optLong("endTime");
		if (startTime > now || endTime < now) {
			return 3;
		}

		noticeID = noticeInfo.optInt("id");
		int noticeVer = noticeInfo.optInt("noticeVer");

		// Preference "noticeVer-<id>" holds the version shown, or for auto_update notices the
		// getTodayDate value, as written by showInGameNotice.
		String key = "noticeVer-" + noticeID;
		int oldVer = this.getNSDefaultInt(key);
		int autoUpdate = noticeInfo.optInt("auto_update");
		if (autoUpdate == 0) {
			if (oldVer == noticeVer) {
				return 4;
			}
		} else {
			if (oldVer == this.getTodayDate()) {
				return 5;
			}
		}

		int level = noticeInfo.optInt("level");
		int gamelevel = 0;
		if (gameDataListener != null)
			gamelevel = gameDataListener.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
		if (level > gamelevel)
			return 6;
		
		int type = noticeInfo.optInt("type");
		// Types 3, 4 and 5 are country-targeted; a list matching neither the user nor "GENERAL"
		// rejects the notice.
		if (type == 3 || type == 4 || type == 5) {
			String country = noticeInfo.optString("country");
			String userCountry = getNoticeCountryCode(country);
			if (userCountry == null) {
				return 7;
			}
		}
		
		int maxMoney = noticeInfo.optInt("maxMoney");
		int minMoney = noticeInfo.optInt("minMoney");
		int cur_iap = this.getGameDataListener().getExtraInfoInt("totalPay");
		// A bound of 0 disables that check; e.g. maxMoney 100 rejects totalPay 150.
		if (maxMoney > 0 && cur_iap > maxMoney) {
			return 8;
		}else if(minMoney > 0 && cur_iap < minMoney){
			return 9;
		}

		String prizecond_time = noticeInfo.optString("prizeCond");
		String urlScheme = noticeInfo.optString("urlScheme");
		// With both fields set, "install" targets users without the app installed and any other
		// value users with it; a recorded prize click rules the notice out either way.
		if(prizecond_time != null && prizecond_time.length() > 0 && urlScheme != null && urlScheme.length() > 0){
			boolean install = this.checkAppIsInstalled(this.getContext(),urlScheme);
			if(prizecond_time.equals("install")){
				if(install) return 10;
			}else{
				if(!install) return 11;
			}
			String key_prizeClick = "prizeClick_" + noticeID;
			int prizeClick_times = this.getGameDataListener().getExtraInfoInt(key_prizeClick);
			if(prizeClick_times > 0) return 12;
		}
		
		return 0;
	}

	public boolean checkAppIsInstalled(Context ctx,String pkgName){
		boolean isInstalled = false;
		if (pkgName == null || pkgName.length() == 0) {
			return false;
		}
		
		int idx = pkgName.indexOf("://");
		if (idx > -1) {
			pkgName = pkgName.substring(0, idx);
		}
		
		if (pkgName == null || pkgName.length() == 0) {
			return false;
		}
		
		PackageManager pckManager = ctx.getPackageManager();
		List<PackageInfo> pinfo = pckManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(pkgName)) {
				return true;
			}
		} 
		return isInstalled;
	}

	/**
	 * Same stripping as checkAppIsInstalled, but asks PackageManager for the exact, case-sensitive
	 * name; NameNotFoundException means not installed.
	 */
	public boolean checkAppIsInstalled2(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;

		int idx = packageName.indexOf("://");
		if (idx > -1) {
			packageName = packageName.substring(0, idx);
		}

		if (packageName == null || packageName.length() == 0) {
			return false;
		}

		PackageInfo info = null;

		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
			e.printStackTrace();
		}

		if (info == null)
			return false;

		return true;
	}
	
	/**
	 * Returns the user's own code when it is in the comma list, else "GENERAL" when that entry is
	 * present, else null. Example: list "US,GENERAL" with a user in DE gives "GENERAL"; list "US"
	 * gives null.
	 */
	public String getNoticeCountryCode(String countryList) {
		this.logErrorInfo("countryList:" + countryList);
		if (countryList == null) {
			return null;
		}
		
		String userCountry = null;
		boolean bFound = false;
		boolean bGeneral = false;
		userCountry = getUserCountryCode();
		this.logErrorInfo("country:" + userCountry);
		String[] countrys = countryList.split(",");
		if (countrys != null) {
			for (int i = 0; i < countrys.length; i++) {
				String country = countrys[i];
				if (country.equals(userCountry)) {
					bFound = true;
				}

				else if (country.equals("GENERAL")) {
					bGeneral = true;
				}
			}

			if (bFound) {

			} else if (bGeneral) {
				userCountry = "GENERAL";
			} else {
				userCountry = null;
			}
		} else {
			if (!userCountry.equals(countryList)) {
				if (countryList.equals("GENERAL")) {
					userCountry = "GENERAL";
				} else {
					userCountry = null;
				}
			}
		}

		return userCountry;
	}
	
	/**
	 * Only on PLATFORM_GOOGLE, PLATFORM_APUS, PLATFORM_AMAZON and PLATFORM_RANCH, and not for
	 * package type 10; button 0 opens the download link and the other button does nothing.
	 */
	public void showRatingHint() {
		if (PLATFORM_CURRENT == PLATFORM_GOOGLE || PLATFORM_CURRENT == PLATFORM_APUS ||
			PLATFORM_CURRENT == PLATFORM_AMAZON || PLATFORM_CURRENT == PLATFORM_RANCH) {
			if (PackageType.instance().getPackageType() == 10) {
				return;
			}
			
			String title = this.getLocalizedString("rate_hint_title", "Are you enjoying this game?");
			String mesg = this.getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!");
			
			String[] btnLabels = {this.getLocalizedString("rate_now", "Rate now"), this.getLocalizedString("no_thanks", "No thanks")};
			SNSDialogListener handler = new SNSDialogListener()
			{
				@Override
				public void onButtonClick(int buttonIndex) {
					if (buttonIndex == 0) {
						openDownloadLink();
					}
				}
			};
			this.showAlertDialog(title, mesg, btnLabels, handler);
		}
	}
	
	/**
	 * Queues the rate text as a notice for the promotion controller instead of a dialog, with the
	 * download link as its action.
	 */
	public void addReviewHintNotice() {
		String title = this.getLocalizedString("rate_hint_title", "Are you enjoying this game?");
		String mesg = this.getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!");
		String noticeMesg = title + "\n" + mesg;

		JSONObject notice = new JSONObject();
		try {
			notice.put("action", this.getDownloadLink());
			notice.put("message", noticeMesg);
			notice.put("id", RESERVE_NOTICE_ID_RATE_HINT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SNSPromotionViewController.getController().addNotice(notice);
	}

	/**
	 * Checks, in this order, a one-time bonus from "gmPrize", the rate hint, an update prompt, the
	 * first displayable server notice, and finally a delayed offer popup when neither an update
	 * prompt nor a notice was shown. It returns at once without a game data listener.
	 */
	public void showInGameNotice() {
		if (gameDataListener == null) {
			return;
		}
		
		// The bonus is consumed either way: it is shown when the hint exceeds 5 characters and
		// some reward is positive or items are listed, then removed from the remote config and
		// saved so it cannot repeat; showing it ends this call.
		JSONObject prize = remoteConfig.optJSONObject("gmPrize");
		if (prize != null) {
			int coins = prize.optInt("coin");
			int gems = prize.optInt("leaf");
			int exp = prize.optInt("exp");
			int level = prize.optInt("level");
			String defaultMsg = prize.optString("hint");
			String item = prize.optString("items");
			
			if (defaultMsg != null && defaultMsg.length() > 5 && (coins > 0 || gems > 0 || exp > 0 || item.length() > 0)) {
				String title = this.getLocalizedString("bonus_from_developer", "You Receive A Bonus");
				String[] btnLabels = {this.getLocalizedString("ok", "OK")};
				SNSDialogListener handler = new SNSPrizeDialogHandler(coins, gems, exp, null, item, level);
				this.showAlertDialog(title, defaultMsg, btnLabels, handler);
				
				this.remoteConfig.remove("gmPrize");
				this.saveConfigInfo();
				return;
			}
			else {
				this.remoteConfig.remove("gmPrize");
				this.saveConfigInfo();
			}
		}
		
		// The counter stops at 10, so the rate hint fires once, on the call that reads 8; farm
		// games get a dialog, others a promotion notice.
		int rateTimes = this.getNSDefaultInt("rateTimes");
		if (rateTimes == 8) {
			this.logErrorInfo("show rate hint:"+rateTimes);
			if (this.getGameGroup() == GAMEGROUP_FARM) {
				this.showRatingHint();
			}
			else {
				this.addReviewHintNotice();
			}
		}
		
		if (rateTimes < 10) {
			rateTimes = rateTimes + 1;
			this.setNSDefaultInt("rateTimes", rateTimes);
		}
		
		boolean bShowNotice = false;
		// Each listed platform reads its own online-version key; others keep the Android one.
		String onlineVer = this.getConfigValue("kAndroidOnlineVersion");
		String currentVer = this.getPackageVersion();
		
		if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			onlineVer = this.getConfigValue("kAmazonOnlineVersion");
		}
		else if(PLATFORM_CURRENT == PLATFORM_MAXIS) {
			onlineVer = this.getConfigValue("kMaxisOnlineVersion");
		}
		else if(PLATFORM_CURRENT == PLATFORM_MOL) {
			onlineVer = this.getConfigValue("kMolOnlineVersion");
		}
		else if(PLATFORM_CURRENT == PLATFORM_CHANGYOU) {
			onlineVer = this.getConfigValue("kChangYouOnlineVersion");
		}
		else if(PLATFORM_CURRENT == PLATFORM_PARBATFTM) {
			onlineVer = this.getConfigValue("kParbatFtmOnlineVersion");
		}
		else if(PLATFORM_CURRENT == PLATFORM_PARBATTHAI) {
			onlineVer = this.getConfigValue("kParbatThaiOnlineVersion");
		}
		else if (PLATFORM_CURRENT == PLATFORM_ALIPAY) {
			onlineVer = this.getConfigValue("kAlipayOnlineVersion");
		}
		else if (PLATFORM_CURRENT == PLATFORM_PAYPAL) {
			onlineVer = this.getConfigValue("kPaypalOnlineVersion");
		}
		
		// An update prompt appears only for an online version newer than the running one and newer
		// than the last prompted version, so each online version prompts once. Example: running
		// 1.2, online 1.3, stored 1.3 gives no prompt.
		String storedVer = this.getNSDefaultValue("kLatestVer");
		if (onlineVer != null && onlineVer.length() > 0 && SNSStringUtil.compareVersions(onlineVer, currentVer) > 0) {
			if (storedVer == null || storedVer.length() == 0 || SNSStringUtil.compareVersions(storedVer, onlineVer) < 0) {
				bShowNotice = true;
				this.setNSDefaultValue("kLatestVer", onlineVer);
			}
		}

		
		if (bShowNotice) {
			String title = this.getLocalizedString("new_version_available", "New Version Available");
			String mesg = this.getLocalizedString("new_version_hint", "Please upgrade to play with new features!");
			
			String[] btnLabels = {this.getLocalizedString("update_now", "Update Now"), this.getLocalizedString("no_thanks", "No, Thanks")};
			SNSDialogListener handler = new SNSDialogListener()
			{
				@Override
				public void onButtonClick(int buttonIndex) {
					if (buttonIndex == 0) {
						openDownloadLink();
					}
				}
			};
			this.showAlertDialog(title, mesg, btnLabels, handler);
		}
		else {
			// Server notices are tried in order, and the loop stops after the first one actually
			// displayed; a notice only added to the promotion list (popup 0) does not stop it.
			JSONArray noticeInfo = remoteConfig.optJSONArray("noticeInfo");
			if (noticeInfo != null) {
				for (int i = 0; i < noticeInfo.length(); i++) {
					JSONObject notice = noticeInfo.optJSONObject(i);
					if (notice != null) {
						int noticeID = notice.optInt("id");
						int resultOfCheck = this.isNoticeValid(notice);
						if (resultOfCheck != 0) {
							this.logErrorInfo("invalid notice #"+noticeID+", error="+resultOfCheck);
							continue;
						}
						
						int noticeVer = notice.optInt("noticeVer");
						String oldKey = "noticeVer-"+noticeID;
						String mesg = notice.optString("message");
						int type = notice.optInt("type");
						String action = notice.optString("action");
						int prizeGold = notice.optInt("prizeGold");
						int prizeLeaf = notice.optInt("prizeLeaf");
						
						// type 3: text notice
						if (type == 3) {
							// Farm games always pop notices up.
							int popup = notice.optInt("popup");
							if (this.getGameGroup() == GAMEGROUP_FARM){
								popup = 1;
							}
							if (popup == 0){
								SNSPromotionViewController.getController().addNotice(notice);
							}
							if (popup == 1) {
								String title = this.getLocalizedString("system_notice", "System Notice");
								
								String[] btnLabels = {this.getLocalizedString("ok", "OK"), this.getLocalizedString("no_thanks", "No, Thanks")};
								// Button presses on this dialog go to SNSPrizeDialogHandler with
								// the prize amounts and the notice's action.
								SNSDialogListener handler = new SNSPrizeDialogHandler(prizeGold, prizeLeaf, 0, action, null, 0);
								this.showAlertDialog(title, mesg, btnLabels, handler);
								
								this.setNSDefaultInt("kPopupWindowTextNoticeID", noticeID);
								bShowNotice = true;
								
								if (noticeID > 0) {
									SNSNoticeInfoRequest.reportNoticeRequet(""+noticeID,"1");
								}
							}
							this.logErrorInfo("show notice "+noticeID);
						}
						
						// type 4: image notice, shown only once its image has been downloaded
						if (type == 4) {
							int picVer = notice.optInt("picVer");
							String country = notice.optString("country");
							String userCountry = getNoticeCountryCode(country);
							String fileName = getLocalNoticeImageFileName(noticeID, picVer, userCountry);
							String fullPath = this.getNoticeImagePath() + "/" + fileName;
							File fp = new File(fullPath);
							if (!fp.exists()) {
								continue;
							}
							int popup = notice.optInt("popup");
							if (this.getGameGroup() == GAMEGROUP_FARM){
								popup = 1;
							}
							if (popup == 0){
								SNSPromotionViewController.getController().addNotice(notice);
							}
							if (popup == 1) {
								// The image path, type and link are left in fields for the popup
								// listener to read through its getters; popupHandler must already
								// be set by registerPopupWindowlistener when the 10-second delay
								// ends.
								popupWindowImagePath = fullPath;
								popupWindowType = POPUP_WINDOW_TYPE_IMAGENOTICE;
								popupWindowImageLink = action;
								
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run() {
										popupHandler.sendEmptyMessage(0);
									}
								}, 10 * 1000);
								this.setNSDefaultInt("kPopupWindowImageNoticeID", noticeID);
								bShowNotice = true;
								if (noticeID > 0) {
									SNSNoticeInfoRequest.reportNoticeRequet(""+noticeID,"1");
								}
							}
							
						}
						
						// Records the notice as shown so isNoticeValid rejects it next time:
						// today's date for auto_update notices, which lets it return the next day,
						// otherwise its version.
						if (bShowNotice) {
							int autoUpdate = notice.optInt("auto_update");
							if (autoUpdate == 1) {
								this.setNSDefaultInt(oldKey, this.getTodayDate());
							}
							else {
								this.setNSDefaultInt(oldKey, noticeVer);
							}
							break;
						}
					}
				}
			}
			
			if (!bShowNotice) {
				// A second list longer than 2 characters replaces the first; the popup also needs
				// "kPopupOfferEnable" equal to 1 and isAdVisible.
				String offerList = this.getConfigValue("kPopupOfferListStart");
				String offerList2 = this.getConfigValue("kPopupOfferList2Start");
				if (offerList2 != null && offerList2.length() > 2) {
					offerList = offerList2;
				}
				
				int enable = 0;
				String offerEnable = this.getConfigValue("kPopupOfferEnable");
				if (offerEnable != null && offerEnable.length() > 0) {
					enable = Integer.parseInt(offerEnable);
				}

				// the first entry of the offer list is the minimum interval in hours
				int safePeriod = 1;
				// Example: "6,10,20" sets a 6-hour interval, so an offer shown within the last
				// 21600 seconds blocks this one; a single-entry list keeps the 1-hour default.
				if (offerList != null) {
					String[] delayItems = offerList.split(",");
					if (delayItems != null && delayItems.length > 1) {
						safePeriod = Integer.valueOf(delayItems[0]).intValue();
					}
				}
				
				int lastTime = this.getNSDefaultInt("lastShowOfferTimeStart");
				final int nowTime = (int)this.getCurrentTime();
				boolean bAdVisible = this.isAdVisible();
				if (lastTime > nowTime - safePeriod * 3600) {
					offerList = null;
				}
				
				if (bAdVisible && offerList != null && enable == 1) {
					Handler timer = new Handler();
					timer.postDelayed(new Runnable()
					{
						@Override
						public void run() {
							// The time is stored when the popup fires, one second after this call.
							setNSDefaultInt("lastShowOfferTimeStart", nowTime);
							SNSServerHelper.getHelper().showPopupOfferOfPos("Start");
						}
					}, 1000);
				}
			}
		}
	}
	
	/**
	 * The only button opens the download link and then exits the application.
	 */
	public void showConfigFileCorrupt() {
		String title = this.getLocalizedString("package_corrupt", "Package Corrupt");
		String mesg = this.getLocalizedString("data_file_is_corrupt", "The data file is corrupt, please re-install this application.");
		String ok = this.getLocalizedString("ok", "OK");
		
		SNSDialogListener handler = new SNSDialogListener()
		{
			@Override
			public void onButtonClick(int buttonIndex) {
				openDownloadLink();
				exitApplication();
			}
		};
		String[] btnLabels = {ok};
		this.showAlertDialog(title, mesg, btnLabels, handler);
	}

	private String dialogTitle = null;
	private String dialogContent = null;
	private String[] dialogBtns = null;
	private SNSDialogListener dialogListener = null;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this instance; each one then hops to the UI thread before the dialog is
	 * built.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message message) {
			// each message carries its own dialog, so alerts asked for in a row are all shown
			final Object[] dialog = (Object[]) message.obj;
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialogInternal((String) dialog[0], (String) dialog[1], (String[]) dialog[2], (SNSDialogListener) dialog[3]);
					}
				});
			}
		}
	};

	private String popupWindowImagePath = null;
	private String popupWindowCloseImagePath = null;
	private String popupWindowImageLink = null;
	private SNSPopupWindowListener popupWindowlistener = null;
	/**
	 * Stays null until registerPopupWindowlistener; image notices and special offers send to it.
	 */
	private Handler popupHandler = null;
	SNSFacebookListener facebookListener = null;
	JSONObject sdcardFlags = null;
	
	/**
	 * buttonText needs at least one label; listener indexes are 0 for the positive button, 1
	 * negative, 2 neutral and -1 for the back key.
	 */
	public void showAlertDialog(String title, String content, String[] buttonText, SNSDialogListener handler) {
		dialogTitle = title;
		dialogContent = content;
		dialogBtns = buttonText;
		dialogListener = handler;
		dialogHandler.obtainMessage(0, new Object[] {title, content, buttonText, handler}).sendToTarget();
 	}
	
	public static final int RESOURCE_TYPE_COIN = 1;
	public static final int RESOURCE_TYPE_GEM = 2;
	public static final int RESOURCE_TYPE_EXP = 3;
	public static final int RESOURCE_TYPE_LEVEL = 4;
	/**
	 * Same value as RESOURCE_TYPE_GEM, so both names select the same resource.
	 */
	public static final int RESOURCE_TYPE_LEAF = 2;
	/**
	 * Counts dialogs whose listener has not yet been called; 0 before the first dialog.
	 */
	public int getDialogListenerCount(){
		return dialogListeners == null ? 0 : dialogListeners.size();
	}
	/**
	 * Must run on the UI thread, which dialogHandler arranges. The dialog cannot be cancelled or
	 * dismissed by touching outside, so it closes only through a button or the back key; the
	 * listener is registered after show, so if show throws the dialog has no listener.
	 */
	public void showAlertDialogInternal(String title, String content, String[] buttonText, SNSDialogListener handler) {
		if (dialogListeners == null) {
			dialogListeners = new HashMap<AlertDialog, SNSDialogListener>();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(content);
		builder.setTitle(title);

		// The back key is honored only once the clock has moved past the second the dialog was
		// built, so a press within that same second is ignored.
		final long curtime = getCurrentTime();
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& getCurrentTime() > curtime) {
					dialog.dismiss();
					SNSDialogListener hand = dialogListeners.get(dialog);
					if (hand != null) {
						hand.onButtonClick(-1);
						dialogListeners.remove(dialog);
					}
				}
				return false;
			}
		});
		
		builder.setPositiveButton(buttonText[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SNSDialogListener hand = dialogListeners.get(dialog);
				if (hand != null) {
					hand.onButtonClick(0);
					dialogListeners.remove(dialog);
				}
			}
		});
		if (buttonText.length > 1) {
			builder.setNegativeButton(buttonText[1], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SNSDialogListener hand = dialogListeners.get(dialog);
					if (hand != null) {
						hand.onButtonClick(1);
						dialogListeners.remove(dialog);
					}
				}
			});
		}
		if (buttonText.length > 2) {
			builder.setNeutralButton(buttonText[2], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SNSDialogListener hand = dialogListeners.get(dialog);
					if (hand != null) {
						hand.onButtonClick(2);
						dialogListeners.remove(dialog);
					}
				}
			});
		}
		try {
			AlertDialog dlg = builder.create();
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			
			if (handler != null) {
				dialogListeners.put(dlg, handler);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks remote "kSpecialIAPOffer1" to "kSpecialIAPOffer5", each a JSON string whose
	 * "intervals" is "min-max" or a single amount, against total payment divided by 100. Example:
	 * 1250 gives 12.5, which "10-20" matches. With no match it returns the parsed fifth entry, or
	 * null when that is empty or does not parse.
	 */
	public JSONObject getSpecialIAPInfo() {
		String data=null;
		JSONObject obj=null;
		int totalMoney = this.getGameDataListener().getTotalPayment();
		double money = totalMoney / 100.0;

		// pick the offer whose "intervals" range ("min-max" or a single value) covers the total payment
		for (int i=0;i<5;++i) {
			data = remoteConfig.optString("kSpecialIAPOffer"+(i+1));
			if (data != null) {
				try {
					obj = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (obj != null) {
					String intervals = null;

					try {
						intervals = (String)obj.get("intervals");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (intervals == null)
						continue;
					String[] interArrs = intervals.split("-");
					if (interArrs.length >= 2) {
						double num1 = Double.valueOf(interArrs[0]);
						double num2 = Double.valueOf(interArrs[1]);
						if (money >= num1 && money <= num2)
							return obj;
					} else {
						double num = Double.valueOf(interArrs[0]);
						if (num == money)
							return obj;
					}
				}
			}
		}

		if(data == null || data.length()==0)
			obj = null;
		else {
			try {
				obj = new JSONObject(data);
			} catch (Exception e) {
				obj = null;
			}
		}

		return obj;
	}

	/**
	 * Grants the offer's "Quantity" only when buySpecialIAP stored a pending item and the current
	 * offer's product id ("iapAndroid", else "iap") equals iapID; the pending item is then cleared
	 * so the bonus is paid once.
	 */
	public long getSpecialIapBonusAmount(String iapID, long money) {

		long bonusAmount = 0;

		if (iapID == null || iapID.length() == 0) {
			return bonusAmount;
		}

		String specIap = this.getNSDefaultValue("kSpecialIapItem");
		if (specIap == null || specIap.length() == 0) {
			return bonusAmount;
		}

		JSONObject info = this.getSpecialIAPInfo();
		if (info == null) {
			return bonusAmount;
		}


		String amazonIap = info.optString("iapAndroid");
		if (amazonIap == null || amazonIap.length() == 0) {
			amazonIap = info.optString("iap");
		}

		if (amazonIap == null || amazonIap.length() == 0) {
			return bonusAmount;
		}

		bonusAmount = 0;
		if (!amazonIap.equals(iapID)) {
			return bonusAmount;
		}

		bonusAmount = info.optLong("Quantity");
		this.setNSDefaultValue("kSpecialIapItem", "");

		return bonusAmount;
	}

	/**
	 * Creates popupHandler on the calling thread's looper; each message calls startPopupWindow,
	 * which reads the popup type and paths through the getters below.
	 */
	public void registerPopupWindowlistener(SNSPopupWindowListener listener) {
		popupWindowlistener = listener;
		popupHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				popupWindowlistener.startPopupWindow();
			}

		};
	}

	public SNSPopupWindowListener getPopupWindowListener() {
		return popupWindowlistener;
	}
	public String getPopupWindowImagePath() {
		return popupWindowImagePath;
	}

	public String getPopupWindowCloseImagePath() {
		return popupWindowCloseImagePath;
	}
	public String getPopupWindowImageLink() {
		return popupWindowImageLink;
	}

	public SNSFacebookListener getSNSFacebookListener() {
		return facebookListener;
	}
	public void registerSNSFacebookListener(SNSFacebookListener listener) {
		facebookListener = listener;
	}

	/**
	 * Loads the flag map once from data.dat under <external storage>/data/<package>; a missing
	 * file yields an empty map. It returns false and leaves the map null when storage is not
	 * mounted or the file is not valid JSON.
	 */
	private boolean readSDFlags() {
		if (sdcardFlags != null) {
			return true;
		}
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			String configDir =  sdDir.toString() + "/data/" + context.getPackageName();
			File fp = new File(configDir);
			if (!fp.exists()){
				fp.mkdirs();
			}
			
			String configPath = configDir + "/data.dat";
			try {
				String str = SNSFileUtil.readTextFromFile(configPath);
				
				if (str != null) {
					sdcardFlags = new JSONObject(str);
				}
				else {
					sdcardFlags = new JSONObject();
				}
				
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the whole map back; returns true whenever storage is mounted, even when the map is
	 * null and nothing is written.
	 */
	private boolean writeSDFlags() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			String configDir = sdDir.toString() + "/data/" + context.getPackageName();
			File fp = new File(configDir);
			if (!fp.exists()){
				fp.mkdirs();
			}
			
			String configPath = configDir + "/data.dat";
			if (sdcardFlags != null) {
				SNSFileUtil.writeTextToFile(configPath, sdcardFlags.toString());
			}
			
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Works only after readSDFlags has loaded the map; each set rewrites the file.
	 */
	public boolean setSDFlag(String name) {
		if (sdcardFlags != null) {
			try {
				sdcardFlags.put(name, true);
				this.writeSDFlags();
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Missing names read as false because getBoolean throws and the exception is caught.
	 */
	public boolean getSDFlag(String name) {
		if (sdcardFlags != null) {
			try {
				return sdcardFlags.getBoolean(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Gated to PLATFORM_GOOGLE, PLATFORM_APUS, PLATFORM_AMAZON and PLATFORM_RANCH. An offer shows
	 * when its "delay" in hours has passed since kSpecialIapOfferTime (ignored in debug mode), the
	 * time lies between start and end, and "<imageName>.png" exists in the Items directory or on
	 * external storage. Example: delay 24 after a showing at T allows the next at T+86400.
	 */
	public boolean showSpecialIapOffer() {
		boolean visible = false;
		if (this.PLATFORM_CURRENT == this.PLATFORM_GOOGLE ||
			this.PLATFORM_CURRENT == this.PLATFORM_APUS ||
			this.PLATFORM_CURRENT == this.PLATFORM_AMAZON ||
			this.PLATFORM_CURRENT == this.PLATFORM_RANCH) {
		}
		else {
			return visible;
		}
		this.logErrorInfo("start showSpecialIapOffer");
		JSONObject info = this.getSpecialIAPInfo();
		if (info != null) {
			long now = this.getCurrentTime();
			int delay = info.optInt("delay");
			int lastTime = getNSDefaultInt("kSpecialIapOfferTime");
			if (!DEBUG_MODE && lastTime > now - delay * 3600) {
			}
			else {
				String startStr = info.optString("start");
				String endStr = info.optString("end");

				Date stDate = SNSStringUtil.convertStringToDate(startStr);
				Date edDate = SNSStringUtil.convertStringToDate(endStr);
				if (stDate == null || edDate == null) {
					this.logErrorInfo("invalid date: stDate:" + startStr + " edDate:" + edDate);
					return visible;
				}

				// Dates compare in milliseconds, so now is multiplied by 1000 as a long.
				if (!(stDate.getTime() <= now * (long)1000 && edDate.getTime() >= now * (long)1000)) {
					this.logErrorInfo("iapOffer expired: stDate:" + startStr + " edDate:" + edDate);
				}
				else {
					String imgName = info.optString("imageName");
					if (imgName == null || imgName.length() < 1)
					{
						this.logErrorInfo("invalid image:" + imgName);
						return visible;
					}
					
					String imgPath = this.getItemImagePath() + "/" + imgName + ".png";
					File fp = new File(imgPath);
					if (!fp.exists()) {
						imgPath = this.getItemImageSDCardPath() + "/" + imgName + ".png";
						fp = new File(imgPath);
					}
					if (!fp.exists()) {
						this.logErrorInfo("image not found:"+imgPath);
					}
					else {
						this.logErrorInfo("call startPopupWindow");
						popupWindowImagePath = imgPath;
						
						// The close-button image is looked up only in the private Items directory;
						// when missing, the listener gets a null path.
						String closeBtnImgPath = this.getItemImagePath() + "/" + imgName + "-close.png";
						File fp2 = new File(closeBtnImgPath);
						if (!fp2.exists()) {
							closeBtnImgPath = null;
						}
						popupWindowCloseImagePath = closeBtnImgPath;
						
						popupWindowType = this.POPUP_WINDOW_TYPE_SPECIALIAP;
						popupHandler.sendEmptyMessage(0);
						
						this.setNSDefaultInt("kSpecialIapOfferTime", (int)now);
						visible = true;
					}
				}
			}
		}
		
		return visible;
	}
	
	/**
	 * Stores the product id as the pending special purchase, then asks the listener to buy it;
	 * getSpecialIapBonusAmount later pays the bonus for that id.
	 */
	public void buySpecialIAP() {
		if (gameDataListener != null) {
			JSONObject info = this.getSpecialIAPInfo();
			String iapItem = info.optString("iapAndroid");
			if (iapItem == null || iapItem.length() == 0) {
				iapItem = info.optString("iap");
			}
			this.setNSDefaultValue("kSpecialIapItem", iapItem);
			this.gameDataListener.buyIAPItem(iapItem);
		}
	}
	
	public void showFacebookLikePopup() {
	}

	/**
	 * Failures such as no app handling the URL are only printed.
	 */
	public void openURLByBrowser(String url){
		if (url == null) return;
		try {
			this.logErrorInfo("openURLByBrowser: " + url);
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        context.startActivity(i);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openDownloadLink(){
		String url = getDownloadLink();
		this.openURLByBrowser(url);
	}
	
	/**
	 * The button opens the configured force-update link for the platform and then exits.
	 */
	public void showForceUpdateDialog() {
		String title = this.getLocalizedString("update_required", "Update Required");
		String mesg = this.getLocalizedString("version_too_old", "This version is too old, you must update to the latest version.");
		String ok = this.getLocalizedString("ok", "OK");
		
		SNSDialogListener handler = new SNSDialogListener()
		{
			@Override
			public void onButtonClick(int buttonIndex) {
				String downloadLink = getConfigValue("kForceUpdateLinkGoogle");
				if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
					downloadLink = getConfigValue("kForceUpdateLinkAmazon");
				}

				openURLByBrowser(downloadLink);

				exitApplication();
			}
		};
		String[] btnLabels = {ok};
		this.showAlertDialog(title, mesg, btnLabels, handler);
	}

	public void setGameDataListener(SNSGameDataListener listener){
		gameDataListener = listener;
	}
	
	public SNSGameDataListener getGameDataListener() { 
		return gameDataListener;
	}

	/**
	 * These forwarders do nothing when no listener is set; addIapItem passes 0 as the second
	 * argument.
	 */
	public void addGameResource(int resID, int number) {
		if (gameDataListener != null) {
			gameDataListener.addGameResource(resID, number);
		}
	}

	public void addIapItem(String key, String tid) {
		if (gameDataListener != null) {
			gameDataListener.onBuyIAPItem(key, 0, tid);
		}
	}

	public void addGameItem(String key, int number) {
		if (gameDataListener != null) {
			gameDataListener.onAddItem(key, number);
		}
	}

	/**
	 * PLATFORM_MAXIS, PLATFORM_CHANGYOU, PLATFORM_MOL, PLATFORM_PARBATFTM, PLATFORM_PARBATTHAI,
	 * PLATFORM_PAYPAL and PLATFORM_RANCH all report "ranch"; unlisted platforms report "".
	 */
	public String getPlatformFlag() {
		String chan = "";
		switch (PLATFORM_CURRENT) {
		case PLATFORM_AMAZON:
			chan = "amazon";
			break;
		case PLATFORM_ALIPAY:
			chan = "alipay";
			break;
		case PLATFORM_MAXIS:
		case PLATFORM_CHANGYOU:
		case PLATFORM_MOL:
		case PLATFORM_PARBATFTM:
		case PLATFORM_PARBATTHAI:
		case PLATFORM_PAYPAL:
		case PLATFORM_RANCH:
			chan = "ranch";
			break;
		case PLATFORM_GOOGLE:
			chan = "google";
			break;
		case PLATFORM_APUS:
			chan = "apus";
			break;
		default:
		   break;
		}
		return chan;
	}
	
	/**
	 * Builds a mailto URI with each part encoded; when no installed app handles it, a plain-text
	 * ACTION_SEND chooser with the same fields is used instead.
	 */
	public void sendEmail(String to, String subject, String body) {
		final String[] mailTo = { to };
		final String title = this.getLocalizedString("send_email", "Send Email");
		
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:" + Uri.encode(mailTo[0]) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
		Uri uri = Uri.parse(uriText);
		intent.setData(uri);

		// fall back to a plain ACTION_SEND chooser when no mail app handles mailto:
		final List<ResolveInfo> applications = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!applications.isEmpty()) {
			context.startActivity(Intent.createChooser(intent, title));
		} else {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.setType("text/plain");

			context.startActivity(Intent.createChooser(emailIntent, title));
		}
	}
	
	/**
	 * The subject format comes from the localized "support_email_title", defaulting to the system
	 * value, with %s filled by the game name; user id, country, OS, platform flag, version, model
	 * and brand are appended to it.
	 */
	public void writeEmailToSupport() {
		String content = "";
		
		String subjectFormat = this.getSystemInfoValue("kSupportEmailTitle");
		subjectFormat = this.getLocalizedString("support_email_title", subjectFormat);

		String gameName = this.getLocalizedString("GameName", "AppName");
		String subject = String.format(subjectFormat, gameName);
		subject += " - UID:"+this.getCurrentUserID()+content+" country:"+this.getUserCountryCode()+" android:"+SNSMiscUtil.getOSVersion()+" ver:"+getPlatformFlag()+"_"+this.getPackageVersion() + " model:" +SNSMiscUtil.getDeviceModel()+" brand:"+SNSMiscUtil.getDeviceBrand();
		
		String to = this.getSystemInfoValue("kSupportEmail");
		

		final String[] mailTo = { to };
		final String title = this.getLocalizedString("send_email", "Send Email");
		
		// The body carries the stored passport and user id; a missing passport prints as "null".
		String body = "Hi,\n" +
				"\t\tpassport:"+ this.getNSDefaultValue("PROFILE_PASSPORT") +"\n"+
				"\t\tUID:"+this.getCurrentUserID();
		
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:" + Uri.encode(mailTo[0]) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
		Uri uri = Uri.parse(uriText);
		intent.setData(uri);

		final List<ResolveInfo> applications = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!applications.isEmpty()) {
			context.startActivity(Intent.createChooser(intent, title));
		} else {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.setType("text/plain");

			context.startActivity(Intent.createChooser(emailIntent, title));
		}
		
	}
	
	/**
	 * Format arguments are positional: %1 coins, %2 gift type, %3 gift link, %4 game name and %5
	 * download link; the subject format takes coins then the game name. Each store line is
	 * included only when that app id is configured.
	 */
	public void writeInviteEmailToFriends(JSONArray friends) {
		int coins = 0;
		String giftCount = this.getConfigValue("kGiftEmailPrizeCount");
		if (giftCount != null && giftCount.length() > 0)
			coins = Integer.parseInt(giftCount);
		String giftType = this.getConfigValue("kGiftEmailPrizeType");
		
		String subjectFormat = this.getSystemInfoValue("kGiftEmailTitle");
		String gameName = this.getLocalizedString("GameName", "AppName");
		String subject = String.format(subjectFormat, coins, gameName);
		
		String[] mailTo = null;
		if (friends != null && friends.length() > 0) {
			mailTo = new String[friends.length()];
			for (int i = 0; i < mailTo.length; i++) {
				mailTo[i] = friends.optString(i);
			}
		}
		final String title = this.getLocalizedString("send_email", "Send Email");
		// %3$s is the gift link and %4$s the game name, filled in by String.format below
		String msg = "<HTML><BODY>" + "<p>Hi, there,</p>" + "<p>Hey! Come and play this totally awesome game - %4$s.</p>"
				+ "<p><a href=\"%3$s\">Click here to receive your free coins!</a></p>" + "<p>If you haven't installed %4$s, please download it now:</p>"
				+ ((getDownloadLinkForType("kiTunesAppID") == null) ? "" : "<p>iPhone/iPod Touch: <a href=\"" + getDownloadLinkForType("kiTunesAppID")
						+ "\">" + getDownloadLinkForType("kiTunesAppID") + "</a></p>")
				+ ((getDownloadLinkForType("kiTunesAppID_HD") == null) ? "" : "<p>iPad: <a href=\"" + getDownloadLinkForType("kiTunesAppID_HD")
						+ "\">" + getDownloadLinkForType("kiTunesAppID_HD") + "</a></p>")
				+ ((getDownloadLinkForType("kGoogleAppID") == null) ? "" : "<p>Google Play for Android: <a href=\"" + getDownloadLinkForType("kGoogleAppID")
						+ "\">" + getDownloadLinkForType("kGoogleAppID") + "</a></p>")
				+ ((getDownloadLinkForType("kGoogleAppID_HD") == null) ? "" : "<p>Google Play for Android HD: <a href=\"" + getDownloadLinkForType("kGoogleAppID_HD")
						+ "\">" + getDownloadLinkForType("kGoogleAppID_HD") + "</a></p>")
				+ ((getDownloadLinkForType("kAmazonAppID") == null) ? "" : "<p>Amazon Appstore for Android: <a href=\"" + getDownloadLinkForType("kAmazonAppID")
						+ "\">" + getDownloadLinkForType("kAmazonAppID") + "</a></p>")
				+ ((getDownloadLinkForType("kAmazonAppID_HD") == null) ? "" : "<p>Amazon Appstore for Android HD: <a href=\"" + getDownloadLinkForType("kAmazonAppID_HD")
						+ "\">" + getDownloadLinkForType("kAmazonAppID_HD") + "</a></p>") + "</BODY>" + "</HTML>";

		msg = msg.replaceAll("__APP_NAME__", gameName);
		String uid = this.getCurrentUserID();
		String hashmsg = null;
		// The gift id joins today's yyMMdd value and the user id; the signed text is
		// "uid-type-coins-gid", hashed by getGiftHash.
		String gid = String.format("%s-%s", this.getTodayDate(), uid);
		hashmsg = String.format("%s-%s-%s-%s", uid, giftType, coins, gid);

		String hashstr = this.getGiftHash(hashmsg);

		String from = this.getSystemInfoValue("kFlurryCallbackAppID");
		String appScheme = this.gameDataListener.getGameConfigParam(SNSGameDataListener.PARAMTYPE_APPSCHEME);
		
		String key = String.format("emailgift?type=%1$s&amp;count=%2$s&amp;uid=%3$s&amp;sig=%4$s&amp;gid=%5$s",
				giftType, coins, uid, hashstr, gid);
		
		String encodekey = null;
		try {
			// The whole query is URL-encoded so it travels as the single gift parameter of the
			// outer link.
			encodekey = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		key = String.format("http://games.example/gm/email-gift.php?appID=%s&scheme=%s&gift=%s", from, appScheme, encodekey);
		msg = String.format(msg, coins, giftType, key, gameName, getDownloadLink());

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
		emailIntent.setType("text/html");

		// This second setType replaces the first, so the intent goes out as message/rfc822.
		emailIntent.setType("message/rfc822");

		context.startActivity(Intent.createChooser(emailIntent, title));
	}
	
	/**
	 * MD5 of the text joined to a fixed suffix with '-', cut to the first 10 characters.
	 */
	public String getGiftHash(String info) {
		String prefix = "GIFT_HASH_SALT";
		String key = String.format("%s-%s", info, prefix);
		String hashstr = MD5Util.getMD5String(key);
		hashstr = hashstr.substring(0, 10);

		return hashstr;
	}
	
	/**
	 * Replaces "Android" in the configured id with a platform tag, e.g. "FarmAndroid" becomes
	 * "FarmTop" on PLATFORM_ALIPAY; package type 10 is checked before any platform. The MM branch
	 * asks a plugin, found by reflection, for a sub app id that picks the tag. Platforms not
	 * listed keep the id unchanged.
	 */
	public String getKTopStatAppID() {
		String topStatAppID = this.getConfigValue("kTopStatAppID");
		if (topStatAppID == null) return null;
		if(PackageType.instance().getPackageType()==10){
			topStatAppID = topStatAppID.replace("Android", "Kakao");
		} else if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			topStatAppID = topStatAppID.replace("Android", "Amazon");
		}
		else if (PLATFORM_CURRENT == PLATFORM_ALIPAY) {
			topStatAppID = topStatAppID.replace("Android", "Top");
		}
		else if (PLATFORM_CURRENT == PLATFORM_MM || PLATFORM_CURRENT == PLATFORM_MM_ALIPAY) {
			String subID = (String)getPlugin("SNSMMBillingHelper", "getHelper").callObjectMethod("getSubAppIDByChannelId");
			if(subID!=null && subID.equals("47"))
				topStatAppID = topStatAppID.replace("Android", "MTXX");
			else
				topStatAppID = topStatAppID.replace("Android", "MM");
		}
		else if (PLATFORM_CURRENT == PLATFORM_MM_TUYOO) {
			topStatAppID = topStatAppID.replace("Android", "Tuyoo");
		}
		else if (PLATFORM_CURRENT == PLATFORM_MAXIS) {
			topStatAppID = topStatAppID.replace("Android", "Maxis");
		}
		else if (PLATFORM_CURRENT == PLATFORM_CHANGYOU) {
			topStatAppID = topStatAppID.replace("Android", "Mobo");
		}
		else if (PLATFORM_CURRENT == PLATFORM_PARBATFTM) {
			topStatAppID = topStatAppID.replace("Android", "ParbatFtm");
		}
		else if (PLATFORM_CURRENT == PLATFORM_PARBATTHAI) {
			topStatAppID = topStatAppID.replace("Android", "ParbatThai");
		}
		else if (PLATFORM_CURRENT == PLATFORM_MOL) {
			topStatAppID = topStatAppID.replace("Android", "Mol");
		}
		else if (PLATFORM_CURRENT == PLATFORM_PAYPAL) {
			topStatAppID = topStatAppID.replace("Android", "Paypal");
		}
		return topStatAppID;
	}
	
	/**
	 * A comma list holds per-platform prefixes: PLATFORM_AMAZON takes the second entry, all others
	 * the first. Example: "a,b" gives "b" or "a"; "a," gives "a" because split drops trailing
	 * empty strings, and "," gives "".
	 */
	public String getKHMACPrefix() {
		String prefix = this.getConfigValue("kHMACPrefix");
		if (prefix == null) return null;
		
		if (prefix.indexOf(",") >= 0) {
			String[] prefixAry = prefix.split(",");
			if (prefixAry.length <= 0) {
				prefix = "";
			}
			else if (prefixAry.length == 1) {
				prefix = prefixAry[0];
			}
			else {
				if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
					prefix = prefixAry[1];
				}
				else {
					prefix = prefixAry[0];
				}
			}
		}
		
		return prefix;
	}
	
	public boolean isGrowMobileEnabled() {
		return m_bIsGrowMobileEnabled;
	}
	
	/**
	 * Finishes the main Activity and every tracked one, then System.exit(0) ends the process.
	 */
	public void exitApplication() {
		if (context != null) {
			context.finish();
		}
		
		for (Activity activity : activities) {
			activity.finish();
		}
		
		System.exit(0);
	}
	
	/**
	 * Launches the app when it has a launch intent, otherwise opens its store link for the current
	 * platform.
	 */
	public void startAppOrDownloadIt(String pkgName) {
		boolean bInstalled = false;
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				context.startActivity(intent);
				bInstalled = true;
			}
		}
		catch (Exception e) {
		}
		
		if (!bInstalled) {
			this.openURLByBrowser(this.getDownloadLink(pkgName));
		}
	}
	
	/**
	 * Example: "a=1&b=x%20y&c" gives {a:"1", b:"x y", c:""}. Only the text between the first and
	 * second '=' is kept, so "d=e=f" gives d:"e". An exception stops parsing and keeps the pairs
	 * read so far.
	 */
	public static JSONObject parseURLParams(String query) {
		String[] params = query.split("&");
		JSONObject result = new JSONObject();
		try {
			for (int index = 0; index < params.length; ++index) {
				String[] sups = params[index].split("=");
				String subParam = sups.length > 1 ? URLDecoder.decode(sups[1], "UTF-8") : "";
				result.put(sups[0], subParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static String sha1(String text) {
		return hashAlgorithm("SHA-1", text);
	}
	
	/**
	 * Encodes the text as ISO-8859-1, one byte per char, so text.length() covers all bytes;
	 * characters outside that set become '?'. Returns lower-case hex, e.g. byte 0xAB becomes "ab",
	 * and "unknown" on any exception.
	 */
	private static String hashAlgorithm(String algo, String text) {
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance(algo);

			digest.update(text.getBytes("iso-8859-1"), 0, text.length());
			byte[] sha1hash = digest.digest();
			StringBuffer result = new StringBuffer();

			// lower-case hex: high nibble first, then low nibble
			int halfbyte = 0;
			int two_halfs = 0;
			for (int i = 0; i < sha1hash.length; i++) {
				halfbyte = (sha1hash[i] >>> 4) & 0x0F;
				two_halfs = 0;
				do {
					if ((0 <= halfbyte) && (halfbyte <= 9)) {
						result.append((char) ('0' + halfbyte));
					} else {
						result.append((char) ('a' + (halfbyte - 10)));
					}
					halfbyte = sha1hash[i] & 0x0F;
				} while ((two_halfs++) < 1);
			}
			return result.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return "unknown";
	}
	

	/**
	 * Adds the user to the stored friend list unless its uid is "0", it is already listed, or the
	 * list has 100 entries. An empty or missing list is left as is, so additions only extend a
	 * list that already has entries.
	 */
	public void addFriend(JSONObject userInfo) {
		String uid = userInfo.optString("uid");
		if (uid == null || uid.equals("0"))
			return;
		
		JSONArray newFriendList = this.getFriends();
		if (newFriendList != null && newFriendList.length() == 0)
		{
			newFriendList = null;
		}
		
		if (newFriendList == null || newFriendList.length() >= 100) {
			return;
		}
		
		for (int i = 0; i < newFriendList.length(); i++) {
			try {
				JSONObject obj = newFriendList.getJSONObject(i);
				String familyUID = obj.optString("uid");
				if (familyUID != null && uid.equals(familyUID)) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		newFriendList.put(userInfo);
		this.setNSDefaultValue("kFriendList", newFriendList.toString());
	}

	/**
	 * Preferences win; on first use the list is taken from the listener's extra info and cached. A
	 * stored value that is not a JSON array yields null.
	 */
	public JSONArray getFriends() {
		String kFriendList = this.getNSDefaultValue("kFriendList");
		JSONArray newFriendList = null;
		if (kFriendList == null) {
			newFriendList=(JSONArray) this.getGameDataListener().getExtraInfo("kFriendList");
			if (newFriendList != null) {
				this.setNSDefaultValue("kFriendList", newFriendList.toString());
			} else {
				return null;
			}
			
			return newFriendList;
		}
		else {
			try {
				newFriendList = new JSONArray(kFriendList);
				return newFriendList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}


	public String getTopgameServiceRoot() {
		return this.getConfigValue("kTopgameServiceRoot");
	}
	
	/**
	 * Callback server from the system config, with the global game server as fallback for a null
	 * result.
	 */
	public String getFlurryRewardServerName() {
		String server = this.getSystemInfoValue("kFlurryCallbackServer");
		if (server == null) {
			server = this.getSystemInfoValue("kGameServerGlobal");
		}
		
		return server;
	}
	
	/**
	 * Hands the message to messageHandler, which acts only on what equal to
	 * kFacebookNotificationOnReceiveTicket.
	 */
	public void sendNotification(Message msg) {
		messageHandler.sendMessage(msg);
	}

	/**
	 * Only drops the static reference, so the next getConfigManager call creates a fresh instance;
	 * handlers and dialogs of this one are left as they are.
	 */
	public void onDestroy() {
		gManager = null;
	}


	/**
	 * Like dialogHandler, bound to the looper of the constructing thread; the ticket callback
	 * needs a listener registered through registerSNSFacebookListener.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			case kFacebookNotificationOnReceiveTicket:
				facebookListener.onReceiveFBTicket(message);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Game group "1" uses HD only with the "4x" resolution directory; other groups use HD only on
	 * PLATFORM_AMAZON with DEVICE_KINDLE_HD_CURRENT set to DEVICE_KINDLE_HD_1920.
	 */
	public boolean isUseHDResource() {
		boolean useHD = true;
		String groupType = getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);
		
		if (groupType != null && groupType.equals("1")) {
			if (!getGameDataListener().getResolutionDir().equals("4x")) {
				useHD = false;
			}
		}
		else {
			if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
				if (this.DEVICE_KINDLE_HD_CURRENT != this.DEVICE_KINDLE_HD_1920) {
					useHD = false;
				}
			}
			else {
				useHD = false;
			}
		}

		return useHD;
	}
	
	private String showDialogEditTextValue = "";
	
	public String getShowDialogEditTextValue() {
		return showDialogEditTextValue;
	}

	public void setShowDialogEditTextValue(String value) {
		showDialogEditTextValue = value;
	}

	public void showDialog(String title, String content, String cancel, String other, DialogInterface.OnClickListener listner) {
			showDialog(title, content, cancel, other, false, listner);
	}
	
	/**
	 * Both labels give a neutral (other) and a negative (cancel) button, only other gives a
	 * neutral one, otherwise a single negative button labeled cancel or "Ok". In input mode the
	 * typed text is stored before the listener runs; every button dismisses the dialog.
	 */
	public void showDialog(String title, String content, String cancel, String other, final boolean input, final DialogInterface.OnClickListener listner) {		
		final EditText et = new EditText(this.getContext());
		final android.content.DialogInterface.OnClickListener lsn = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String inputStr = et.getText().toString();
				if (input) {
					setShowDialogEditTextValue(inputStr);
				}
				if (listner != null) {
					listner.onClick(arg0, arg1);
				}
				arg0.dismiss();
			}
		};
		AlertDialog dialog = null;
		if (other != null && other.length() > 0 && cancel != null && cancel.length() > 0){
			dialog = new AlertDialog.Builder(this.getContext()).setTitle(title == null?"":title)
					.setMessage(content == null?"":content)
					.setNeutralButton(other == null ? "Yes":other, lsn)
					.setNegativeButton(cancel == null ? "No":cancel, lsn).create();
		}else if (other != null && other.length() > 0){
			dialog = new AlertDialog.Builder(this.getContext()).setTitle(title == null?"":title)
					.setMessage(content == null?"":content)
					.setNeutralButton(other == null ? "Yes":other, lsn).create();
		}else {
			dialog = new AlertDialog.Builder(this.getContext()).setTitle(title == null?"":title)
					.setMessage(content == null?"":content)
					.setNegativeButton(cancel == null ? "Ok":cancel, lsn).create();
		}
		dialog.setCancelable(false);
		if (input) {
			dialog.setView(et);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Calls the named static method on com.evsara.snsutils.<className> through SNSClassCaller and
	 * casts the result to the plugin interface.
	 */
	public static SNSPluginInterface getPlugin(String className, String instanceMethodName) {
		SNSPluginInterface obj = (SNSPluginInterface)SNSClassCaller.callStaticMethod("com.evsara.snsutils."+className, instanceMethodName);
		return obj;
	}
	
	/**
	 * Returns null when the plugin cannot be obtained.
	 */
	public static Object callPluginMethod(String className, String instanceMethodName, String methodName, Object... args) {
		SNSPluginInterface obj = getPlugin(className,instanceMethodName); 
		return (obj==null)?null:obj.callObjectMethod(methodName, args);
	}
	
	public void logPaymentInfo(int accumulatedDollar, String userLevel){
	}
	
	public void addUpResource(int resType, int resMethod, int resValue){
	};

	public void logResourceChange(int resType, int resMethod, String resItem, int resValue){
	}	
	
	/**
	 * Play time is tracked under the key "main"; start and end calls pair up.
	 */
	public void logPlayTimeStart(){
		SNSStatsHelper.getHelper().logStartTime("main");
	}
	
	public void logPlayTimeEnd(){
		SNSStatsHelper.getHelper().logStopTime("main");
	}
	
	public void logItemBuy(int itemType, String itemIdentification){
	}

	public void logItemBuy(int itemType, String itemIdentification, int value, int valueType){
		SNSStatsHelper.getHelper().logBuyItem(itemIdentification, 1, value, valueType, itemType);
	}
	
	/**
	 * Level 5 is logged as the achievement "lv_5".
	 */
	public void logLevelUp(int levelIdentification){
		String identification="lv_"+levelIdentification;
		SNSStatsHelper.getHelper().logAchievement(identification);
	}	
	
	public void logPlayMiniGame(int miniGameNumber, int miniGameDuration){
	}
	
	/**
	 * Used both as the preference key and as the private file name for the two save copies.
	 */
	public String getSaveFileName() {
		return "save.dat";
	}
	
	// keeps the save in both shared preferences and a private file, never overwriting one whose key values are ahead
	public boolean saveToLocalFile(String serverStr) {
		
		String shareFileName = this.getSaveFileName();
		
		// Server data without key values is refused. Each copy is compared element by element and
		// overwritten only when no server value is smaller: server [5,3] against local [4,7] keeps
		// the local copy, since 3 is below 7. Preferences and file are judged separately, an
		// unreadable file is overwritten, and the local arrays must be at least as long as the
		// server one.
		int[] serverIDs = gameDataListener.getKeyValuesFromSaveData(serverStr);
		if (serverIDs == null) {
			return false;
		}
		
		boolean needSave = true;
		int[] localIDs = null;
		String localStr = this.getNSDefaultValue(shareFileName);
		if (localStr != null && localStr.length() >= 3) {
			localIDs = gameDataListener.getKeyValuesFromSaveData(localStr);
			if (localIDs == null) {
				needSave = true;
			}
			else {
				needSave = true;
				for (int i = 0; i < serverIDs.length; i++) {
					if (serverIDs[i] < localIDs[i]) {
						needSave = false;
					}
				}
			}
		}
		else {
			needSave = true;
		}
		
				
		if (needSave) {
			this.setNSDefaultValue(shareFileName, serverStr);
		}
		
		if (!this.isUserFileExists(shareFileName)) {
			needSave = true;
		}
		else {
			try {
				InputStream is = this.getContext().openFileInput(shareFileName);
				
				String str = SNSFileUtil.readTextFromInputStream(is);
				is.close();
				if (str != null && str.length() >= 3) {
					localIDs = gameDataListener.getKeyValuesFromSaveData(str);
					if (localIDs == null) {
						needSave = true;
					}
					else {
						needSave = true;
						for (int i = 0; i < serverIDs.length; i++) {
							if (serverIDs[i] < localIDs[i]) {
								needSave = false;
							}
						}
					}
				}
				else {
					needSave = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				needSave = true;
			}
		}
		
		// Returns false only here on a failed write, or earlier when the server data has no key
		// values.
		if (needSave) {
			try {
				OutputStream fos = this.getContext().openFileOutput(shareFileName, Context.MODE_PRIVATE);
				SNSFileUtil.writeTextToOutputStream(fos, serverStr);
				fos.close();
			} catch (Exception e) {
				this.logException(e);
				
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Both copies must pass verifySaveDataWithHash, and a failure in either returns null at once;
	 * copies of 3 characters or fewer count as absent. The one with the larger first key value
	 * wins, ties going to preferences: 12 against 10 returns the preference copy. The result still
	 * carries its hash header.
	 */
	public String getSaveDataFromLocalFile() {
		String nsFileName = this.getSaveFileName();
		String nsVal = this.getNSDefaultValue(nsFileName);
		int[] nsIds = null;
		if (nsVal != null && nsVal.length() > 3) {
			if (!this.verifySaveDataWithHash(nsVal)) {
				return null;
			}
			nsIds = gameDataListener.getKeyValuesFromSaveData(nsVal);
		}
		
		int[] fileIds = null;
		String fileVal = null;
		if (this.isUserFileExists(nsFileName)) {
			InputStream is;
			try {
				is = this.getContext().openFileInput(nsFileName);
				fileVal = SNSFileUtil.readTextFromInputStream(is);
				is.close();
				if (fileVal != null && fileVal.length() > 3) {
					if (!this.verifySaveDataWithHash(fileVal)) {
						return null;
					}
					fileIds = gameDataListener.getKeyValuesFromSaveData(fileVal);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String ret = null;

		// prefer whichever copy has the larger first key value
		if (nsIds == null || nsIds.length == 0) {
			ret = fileVal;
		}
		else if (fileIds == null || fileIds.length == 0) {
			ret = nsVal;
		}
		else {
			if (nsIds[0] >= fileIds[0]) {
				ret = nsVal;
			}
			else {
				ret = fileVal;
			}
		}
		
		
		return ret;
	}
	
	/**
	 * Sizes are reported in KB: block size 4096 with 1000 blocks gives 4000. External storage is
	 * included only when mounted; the system partition always is.
	 */
	public JSONObject getDeviceStatFs() {
		JSONObject statObj = new JSONObject();
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File sdcard_filedir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcard_filedir.getPath());

			long blockSize = sf.getBlockSize();

			long blockCount = sf.getBlockCount();

			long availCount = sf.getAvailableBlocks();
			
			try {
				statObj.put("sdcardTotal", blockSize * blockCount / 1024);
				statObj.put("sdcardAvail", availCount * blockSize / 1024);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		File root = Environment.getRootDirectory();

		StatFs sfs = new StatFs(root.getPath());

		long sysBlockSize = sfs.getBlockSize();

		long sysBlockCount = sfs.getBlockCount();

		long sysAvailCount = sfs.getAvailableBlocks();
		
		try {
			statObj.put("systemTotal", sysBlockSize * sysBlockCount / 1024);
			statObj.put("systemAvail", sysAvailCount * sysBlockSize / 1024);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return statObj;
	}
	
	/**
	 * A prize with a "gid" is shown at most once: the listener's extra info "gmgift-<gid>" is
	 * checked and set before the dialog. The display rule matches the gmPrize step of
	 * showInGameNotice, and "gmPrize" is removed from the remote config and saved whether or not
	 * the dialog appears.
	 */
	public void showGMPrizeDialog(JSONObject prize) {
		if (prize != null) {
			int coins = prize.optInt("coin");
			int gems = prize.optInt("leaf");
			int exp = prize.optInt("exp");
			int level = prize.optInt("level");
			String defaultMsg = prize.optString("hint");
			String item = prize.optString("items");
			String gid = prize.optString("gid", null);
			if (gid != null) {
				String gmgiftKey = String.format("gmgift-%s", gid);
				String value = (String) getGameDataListener().getExtraInfo(gmgiftKey);
				if(value != null)
					return;
				
				getGameDataListener().setExtraInfo(gmgiftKey, "1");
			}
			
			if (defaultMsg != null && defaultMsg.length() > 5 && (coins > 0 || gems > 0 || exp > 0 || item.length() > 0)) {
				String title = this.getLocalizedString("bonus_from_developer", "You Receive A Bonus");
				String[] btnLabels = {this.getLocalizedString("ok", "OK")};
				SNSDialogListener handler = new SNSPrizeDialogHandler(coins, gems, exp, null, item, level);
				this.showAlertDialog(title, defaultMsg, btnLabels, handler);
				
				this.remoteConfig.remove("gmPrize");
				this.saveConfigInfo();
			}
			else {
				this.remoteConfig.remove("gmPrize");
				this.saveConfigInfo();
			}
		}
	}
}
