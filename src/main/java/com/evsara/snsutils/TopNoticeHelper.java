/*
 * Keeps one shared set of in-game notices: text notices, image notices and cross-game promotions.
 * They are read from a cached JSON file and refreshed from a sync server. initSession creates the
 * three maps, reloads the cache, builds the sync URL and requests fresh records. addNoticeToList
 * sorts each record by its "type" into noticeList, crossGameList, or pendingNoticeList while its
 * image still has to be downloaded, and startLoadNoticeImage moves each downloaded notice into the
 * live maps. saveNoticeList writes all three maps back to the cache file. Viewed state is the
 * notice version stored under "notice_<id>", which noticeClicked writes.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopNoticeHelper {
	/**
	 * Created lazily by helper(), so every caller of helper() shares this one instance.
	 */
	private static TopNoticeHelper _gTopNoticeHelper = null;

	/**
	 * init() only resets fields and leaves the maps null, so initSession must run before any
	 * getter or click handler uses them.
	 */
	public static TopNoticeHelper helper(){
		if(_gTopNoticeHelper == null){
			_gTopNoticeHelper = new TopNoticeHelper();
			_gTopNoticeHelper.init();
		}
		return _gTopNoticeHelper;
	}
	TopNoticeHelper(){

	}

	/**
	 * Guards initSession so the maps are built and the first sync happens once per instance.
	 */
	private Boolean isInitialized;
	String link;
	JSONObject pendingNoticeList;
	JSONObject crossGameList;
	JSONObject noticeList;
	String imgURLRoot;
	/**
	 * Number of cross-game promotions treated as new. addImageNotice raises it and noticeClicked
	 * lowers it, never below zero.
	 */
	int newCrossGameCount;
	/**
	 * Both download counters are reset at the start of each startLoadNoticeImage batch.
	 */
	int failedLoadingImage;
	int succeededLoadingImage;

	public void init() {
		isInitialized = false;
		link = null;
		pendingNoticeList = null;
		crossGameList = null;
		noticeList = null;
		imgURLRoot = null;
		newCrossGameCount = 0;
	}

	/**
	 * Starts from the kTopNoticeServer host. For users in country CN it switches to
	 * kTopNoticeServerCN, but only when that value has at least 10 characters, so a short or empty
	 * setting keeps the default host.
	 */
	private String getSyncLink() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String link = mgr.getSystemInfoValue("kTopNoticeServer");

		if (mgr.getUserCountryCode().equals("CN")) {
			String tmpLink = mgr.getSystemInfoValue("kTopNoticeServerCN");
			if (tmpLink != null && tmpLink.length() >= 10) {
				link = tmpLink;
			}
		}

		String fullLink = "http://" + link + "/syncNotice.php";

		return fullLink;
	}

	private void loadLocalNotice() {
		// Try to load the notice list from local file

		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Despite the extension, saveNoticeList writes this file as a JSON array, which is what
		// gets parsed here.
		String noticeFile = mgr.getDocumentRootPath() + "/notice.plist";
		File file = new File(noticeFile);

		if (file.exists()) {
			try {
				String content = SNSFileUtil.readTextFromFile(noticeFile);
				JSONArray records = new JSONArray(content);

				if (records != null && records.length() != 0) {
					// save is true, so the cache is rewritten without the text and image notices
					// already viewed. A missing or unparsable file just leaves the maps empty
					// because the exception is swallowed.
					this.addNoticeToList(records, true);
					this.postNewCrossGameCountChangedNotification();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Compares the stored version with the notice's "ver" as integers; no stored value means not
	 * viewed. For example, stored "3" and ver "3" gives true, while ver "4" gives false, so
	 * raising the version shows the notice again.
	 */
	public Boolean isNoticeViewed(JSONObject notice) {
		String noticeID = notice.optString("id");
		String key = "notice_" + noticeID;

		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String oldVer = mgr.getNSDefaultValue(key);
		String newVer = notice.optString("ver");

		if (oldVer != null
				&& Integer.parseInt(newVer) == Integer.parseInt(oldVer)) {
			return true;
		}

		return false;
	}

	public String getImageFilePath(JSONObject notice) {
		String ID = notice.optString("id");
		String picVer = notice.optString("picVer");

		// For example, id "12" and picVer "5" give notice_12_5.png, so a new picVer points to a
		// different file and forces a fresh download.
		String fileName = "notice_" + ID + "_" + picVer + ".png";
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String cachePath = mgr.getNoticeImagePath();
		String imgPath = cachePath + "/" + fileName;

		return imgPath;
	}

	/**
	 * Both paths are canonicalized and the base gets a trailing separator, so ".." segments are
	 * resolved and a sibling folder such as "imgs2" does not match a base of "imgs". A null image
	 * path becomes "", and an IOException counts as outside.
	 */
	private boolean isInNoticeImageFolder(String imgPath) {
		String cachePath = SNSConfigManager.getConfigManager().getNoticeImagePath();
		try {
			String base = new File(cachePath == null ? "" : cachePath).getCanonicalPath();
			String target = new File(imgPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public Boolean isNoticeImageLoaded(JSONObject notice) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String ID = notice.optString("id");
		String picVer = notice.optString("picVer");
		String fileKey = "top_notice_img_" + ID + "_" + picVer;
		String imgPath = getImageFilePath(notice);

		File file = new File(imgPath);

		if (!file.exists())
			return false;

		// The file alone is not enough: the top_notice_img_<id>_<picVer> flag is set to 1 only
		// after a successful download, so a file without the flag counts as not loaded.
		if (file.exists() && mgr.getNSDefaultInt(fileKey) == 1) {
			return true;
		}

		return false;
	}

	private void addNoticeToList(JSONArray list, Boolean save) {
		try {
			int noticeAdded = 0;

			for (int i = 0; i < list.length(); i++) {
				// getJSONObject throws on a non-object element, and the outer catch then ends
				// processing of the remaining records.
				if (list.getJSONObject(i) instanceof JSONObject) {
					JSONObject notice = list.getJSONObject(i);

					String ID = notice.optString("id");
					// Type 1 is a text notice, type 2 an image notice and type 3 a cross-game
					// promotion; any other type is ignored. A non-numeric type throws and is
					// caught below.
					int type = Integer.parseInt(notice.optString("type"));

					// Viewed type 3 promotions are not skipped here; they stay in crossGameList.
					if (type == 1 || type == 2) {
						if (isNoticeViewed(notice)) {
							// 
							// Notice viewed, no need to add to the notice
							// list.
							// 
							continue;
						}
					}

					if (type == 1) {
						// 
						// Pure text notification, no need for further
						// loading.
						// 
						noticeList.putOpt(ID, notice);
						noticeAdded += 1;
					} else if (type == 2 || type == 3) {
						if (this.isNoticeImageLoaded(notice)) {
							// 
							// Image loaded, no need to download again.
							// 
							this.addImageNotice(notice);
						} else {
							// 
							// Image not loaded.
							// 
							pendingNoticeList.putOpt(ID, notice);
						}

						noticeAdded += 1;
					}
				}
			}

			// The cache is rewritten only when this call accepted at least one record.
			if (save && noticeAdded > 0)
				saveNoticeList();

			if (newCrossGameCount > 0) {
				this.postNewCrossGameCountChangedNotification();
			}
		} catch (Exception e) {
		}
	}

	private void addImageNotice(JSONObject notice) {
		try {
			int type = Integer.parseInt(notice.optString("type"));
			String ID = notice.optString("id");

			if (type == 2) {
				// type 2 is pure local image notice, use noticeList to
																		// store it.
				noticeList.putOpt(ID, notice);
			}
			// A viewed promotion is still stored but is not counted as new.
			if (type == 3) {
				// type 3 is a cross game promotion message, use
																		// crossGameList to store it.
				if (!isNoticeViewed(notice)) {
					// 
					// This is a new cross game promotion, check if it's a new
					// one by comparing ID and ver to the cross game
					// promotions in the list.  If we already have the same   
					// promotion in the list, but we have viewed it, then this 
					// should be treated as new one.                           
					// 
					JSONObject oldNotice = crossGameList.optJSONObject(ID);
					// For example, an unseen ID adds 1. An ID already listed whose old entry was
					// viewed also adds 1, because the incoming record carries a newer, unviewed
					// version.
					if (oldNotice == null) {
						// 
						// The old one doesnt' exist in the crossGameList, so  
						// this must be a new one.                             
						// 
						newCrossGameCount += 1;
					} else if (isNoticeViewed(oldNotice)) {
						// 
						// The old one in the crossGameList was viewed, so this
						// should be treat as the new one.
						// 
						newCrossGameCount += 1;
					}
				}

				// The incoming record always replaces any entry with the same ID.
				crossGameList.putOpt(ID, notice);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the pending, text and cross-game maps into one array, in that order. Reloading it
	 * through addNoticeToList sorts the records by type again.
	 */
	private void saveNoticeList() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONArray array = new JSONArray();
		if (pendingNoticeList.length() > 0) {
			getArrayFromDict(array, pendingNoticeList);
		}

		if (noticeList.length() > 0) {
			getArrayFromDict(array, noticeList);
		}

		if (crossGameList.length() > 0) {
			getArrayFromDict(array, crossGameList);
		}

		String noticeFile = mgr.getDocumentRootPath() + "/notice.plist";

		SNSFileUtil.writeTextToFile(noticeFile, array.toString());
	}

	private void getArrayFromDict(JSONArray array, JSONObject dict) {
		Iterator<String> iter = dict.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			JSONObject value = dict.optJSONObject(key);
			array.put(value);
		}
	}

	/**
	 * The maps must exist before loadLocalNotice fills them, and link must be set before
	 * syncNoticeList, which does nothing while link is null. The saved image root lets pending
	 * images download before the server sends a new one.
	 */
	public void initSession() {
		if (!isInitialized) {
			isInitialized = true;

			pendingNoticeList = new JSONObject();
			crossGameList = new JSONObject();
			noticeList = new JSONObject();

			loadLocalNotice();
			this.link = getSyncLink();
			this.imgURLRoot = SNSConfigManager.getConfigManager()
					.getNSDefaultValue("noticeImageRoot");

			syncNoticeList();
		}
	}

	private void onResumeFromBackground() {
		// 
		// This is called when entering the foreground from background. 
		// 
		syncNoticeList();
	}

	/**
	 * Sends the game and device context the server filters on; the response is handled
	 * asynchronously on success.
	 */
	private void syncNoticeList() {
		// 
		// Read current option from user profile and post to the server to
		// refresh the notice.
		// 

		if (this.link != null) {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();

			String subID = mgr.getSystemInfoValue("kSubAppID");
			if (subID == null)
				subID = "0";

			int level = 0;
			int pay = 0;

			if (mgr.getGameDataListener() != null) {
				level = mgr.getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
				pay = mgr.getGameDataListener().getTotalPayment();
			}

			String noticeVer = mgr.getNSDefaultValue("noticeVer");
			if (noticeVer == null)
				noticeVer = "0";

			RequestParams params = new RequestParams();
			params.put("appID", mgr.getTopAppID());
			params.put("uid", mgr.getCurrentUserID());
			params.put("device", SNSMiscUtil.getDeviceModel());
			// osType is 3 on Amazon and 2 on Google; on any other platform the parameter is left
			// out.
			if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON) {
				params.put("osType", "3");
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE) {
				params.put("osType", "2");
			}
			params.put("country", mgr.getUserCountryCode());
			params.put("lang", mgr.getLanguageEnv());
			params.put("cVer", mgr.getPackageVersion());
			params.put("subID", subID);
			params.put("osVer", SNSMiscUtil.getOSVersion());
			params.put("package", mgr.getPackageID());
			// level and pay stay 0 when no game data listener is registered.
			params.put("level", String.format("%d", level));
			params.put("pay", String.format("%d", pay));
			// Sends the last version the server returned, or "0" before the first successful sync.
			params.put("noticeVer", noticeVer);
			params.put("test", SNSConfigManager.DEBUG_MODE.booleanValue() ? "1" : "0");

			SNSHttpHelper.get(this.link, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (response != null && response.length() != 0) {
								try {
									JSONObject respDict = new JSONObject(
											response);
									// A missing "success" value gives "", which makes parseInt
									// throw; the catch then drops the whole response.
									int success = Integer.parseInt(respDict
											.optString("success"));
									JSONArray recsObj = respDict
											.optJSONArray("recs");

									if (success == 1 && recsObj != null
											&& recsObj.length() != 0) {
										String imgRoot = respDict
												.optString("imgRoot");
										// The new image root is used only when it is longer than
										// 10 characters. It is saved so the next session's
										// initSession starts with it.
										if (imgRoot != null
												&& imgRoot.length() > 10) {
											imgURLRoot = imgRoot;
											mgr.setNSDefaultValue(
													"noticeImageRoot",
													imgURLRoot);
										}
										mgr.setNSDefaultValue("noticeVer",
												respDict.optString("noticeVer"));

										addNoticeToList(respDict
												.optJSONArray("recs"), true);
										startLoadNoticeImage();
										postNewCrossGameCountChangedNotification();
									} else {
										// Even with no new records, images still pending from the
										// cache are retried.
										startLoadNoticeImage();
									}
								} catch (Exception e) {

								}
							}
						}

						@Override
						public void onFailure(Throwable e) {
						}
					});
		}
	}

	public JSONObject getNoticeList() {
		return noticeList;
	}

	public JSONObject getCrossGameList() {
		return crossGameList;
	}

	private void showPopupNotice() {

	}

	/**
	 * These getters need initSession to have run first, because the maps are null before that.
	 */
	public int getNoticeCount() {
		return noticeList.length();
	}

	public int getCrossGameCount() {

		return crossGameList.length();
	}

	public int getCrossNewGameCount() {
		return newCrossGameCount;
	}

	private void popupNoticeClosed() {

	}

	public void noticeClicked(JSONObject notice){
		//Open the notice

		int type = Integer.parseInt(notice.optString("type"));

		String noticeID = notice.optString("id");
		String key = "notice_" + noticeID;
		// Only a type 3 click lowers the new-promotion count, and only while the count is above
		// zero.
		if (type == 3 && newCrossGameCount > 0) {
			this.newCrossGameCount -= 1;
			this.postNewCrossGameCountChangedNotification();
		}
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		String val = mgr.getNSDefaultValue(key);
		
		// The coin and gem reward is granted only when no version is stored yet. Because the
		// version is stored below, a later click after a version bump gives no second reward.
		if(val == null || val.length() == 0){
		//First time openning the notice
			
			final int coin = notice.optInt("coin");
			final int gem = notice.optInt("gem");
			
			if(coin > 0 || gem > 0){
				// The resource changes run on the game's GL thread through the listener.
				mgr.getGameDataListener().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						mgr.getGameDataListener().addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, coin);
						mgr.getGameDataListener().addGameResource(SNSConfigManager.RESOURCE_TYPE_GEM, gem);
					}
				});
			}
			
		} 
		
		String newVer = notice.optString("ver");
		mgr.setNSDefaultValue(key, newVer);
		
		
		// Clicked text and image notices leave the list and the cache, while promotions stay in
		// crossGameList.
		if (type == 1 || type == 2) {
			this.noticeList.remove(noticeID);
			this.saveNoticeList();
			this.postNewCrossGameCountChangedNotification();
		}
		mgr.openURLByBrowser(notice.optString("url"));
		
		
		
	}
	
	private void showCrossGame() {

	}

	private void postNewCrossGameCountChangedNotification() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getGameDataListener().postNewCrossGameCountChangedNotification();
	}

	/**
	 * Tries to download every pending notice image and moves each success into the live maps.
	 */
	private void startLoadNoticeImage() {
		if(pendingNoticeList.length() == 0) return;
		
		failedLoadingImage = 0;
		succeededLoadingImage = 0;

		JSONArray ary = pendingNoticeList.names();
		try {
			for (int i = 0; i < ary.length(); i++) {
				final String ID = ary.getString(i);
				final JSONObject notice = pendingNoticeList.optJSONObject(ID);

				if (notice == null)
					continue;

				String picVer = notice.optString("picVer");
				// For example, root R, picVer "5" and ID "12" give R5/12_general_hd.png, so the
				// root must end with a separator.
				String link = this.imgURLRoot + picVer + "/" + ID
						+ "_general_hd.png";

				String imgPath = this.getImageFilePath(notice);
				// The target path is built from server values, so any download that would land
				// outside the notice image folder is skipped.
				if (!isInNoticeImageFolder(imgPath))
					continue;

				SNSFileUtil.downloadFile(link, imgPath,
						new SNSFBFuncCallback() {
							@Override
							public void onFuncCompleted(Object id, Object value) {
								// The callback reports "0" for a failed download and any other
								// number for success.
								int isSuccessful = Integer
										.parseInt((String) value);

								if (isSuccessful == 0) {
									failedLoadingImage += 1;
									postNewCrossGameCountChangedNotification();
								} else {
									succeededLoadingImage += 1;

									addImageNotice(notice);
									pendingNoticeList.remove(ID);

									// For example, with 3 pending and 1 failed download, the cache
									// is saved once both successes have finished, leaving 1
									// pending and 1 failed.
									if (pendingNoticeList.length() == failedLoadingImage
											&& succeededLoadingImage > 0) {
										saveNoticeList();
									}

									String notice_id = notice
											.optString("id");
									String notice_picVer = notice
											.optString("picVer");
									String fileKey = "top_notice_img_"
											+ notice_id + "_" + notice_picVer;

									// This flag is what isNoticeImageLoaded checks, so it marks
									// the downloaded file as complete.
									SNSConfigManager.getConfigManager()
											.setNSDefaultInt(fileKey, 1);

									postNewCrossGameCountChangedNotification();
								}
							}
						});
			}
		} catch (Exception e) {
		}
	}
}
