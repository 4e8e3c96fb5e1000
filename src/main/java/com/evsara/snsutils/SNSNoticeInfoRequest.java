/*
 * start builds a signed post and names this same object as its response handler, so onSuccess or
 * onFailure runs on the instance that sent it; getSNSNoticeLoadRequest gives a fresh instance for
 * each load. A valid answer replaces the stored notice list and saves it before any image download
 * starts, so the list is kept even when downloads fail. reportNoticeRequet is static and posts
 * with its own handler, which only logs, so its callers get no result.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the in-game notices from the game server (getNotice.php) into the config's "noticeInfo",
 * which showInGameNotice reads, and downloads the images of image notices (type 4) into the
 * notice image folder. reportNoticeRequet tells the server that a notice was shown ("1") or
 * clicked ("2") (reportNotice.php).
 */
public class SNSNoticeInfoRequest extends AsyncHttpResponseHandler {
	private final String apiFile = "getNotice.php";

	public static SNSNoticeInfoRequest getSNSNoticeLoadRequest() {
		return new SNSNoticeInfoRequest();
	}

	/**
	 * Both requests sign with this: the MD5 of the joined fields is passed through SNSJNIHelper's
	 * getHashOfString, so the server's check depends on both steps and on the field order.
	 */
	private static String getSig(String source) {
		return SNSJNIHelper.getHelper().getHashOfString(MD5Util.getMD5String(source));
	}

	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String appID = mgr.getTopAppID();
		String userID = mgr.getCurrentUserID();
		String time = String.valueOf(mgr.getCurrentTime());
		// Fields are joined with dashes in the order userID-time-appID, e.g. "u1-123-app".
		String sig = getSig(String.format("%s-%s-%s", userID, time, appID));
		// The level stays 0 when no game data listener is set.
		int level = 0;
		if (mgr.getGameDataListener() != null) {
			level = mgr.getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
		}

		RequestParams params = new RequestParams();
		params.put("appID", appID);
		params.put("userID", userID);
		params.put("country", mgr.getUserCountryCode());
		params.put("lang", mgr.getLanguageEnv());
		params.put("level", String.valueOf(level));
		params.put("clientVer", mgr.getPackageVersion());
		params.put("osType", "1");
		params.put("time", time);
		params.put("sig", sig);

		String urlpath = mgr.getGameServerURL() + apiFile;
		mgr.logErrorInfo("request url:" + urlpath);
		mgr.logErrorInfo(params.toString());
		// This object is the handler, so one instance serves one request.
		SNSHttpHelper.post(urlpath, params, this);
	}

	@Override
	public void onSuccess(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			JSONObject resp = new JSONObject(content);
			JSONArray notices = resp.optJSONArray("noticeInfo");
			// Unless success is 1 and noticeInfo is an array, the stored notices are left as they
			// were.
			if (resp.optInt("success") != 1 || notices == null) {
				mgr.logErrorInfo("invalid response of " + apiFile + ": \n" + content);
				return;
			}
			mgr.logErrorInfo("request " + apiFile + " ok: \n" + content);
			// Stored and saved before images are fetched, so a failed download does not lose the
			// list.
			mgr.setConfigValue("noticeInfo", notices);
			mgr.saveConfigInfo();
			loadNoticeImages(notices);
		} catch (Exception e) {
			mgr.logErrorInfo("failed to parse response of " + apiFile + ": \n" + content);
			mgr.logException(e);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// A failed request is only logged; the previously stored notices stay in use.
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request " + apiFile + ":" + content);
	}

	// images are served as <image server>/item_files/notice/<local file name>
	private void loadNoticeImages(JSONArray notices) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			if (notice == null || notice.optInt("type") != 4) {
				continue;
			}
			// A notice whose country has no notice country code gets no image.
			String country = mgr.getNoticeCountryCode(notice.optString("country"));
			if (country == null) {
				continue;
			}
			// The name is built from id, picVer and country, so a new picVer gives a new name and
			// a fresh download, while an image already on disk is not fetched again.
			String fileName = mgr.getLocalNoticeImageFileName(notice.optInt("id"), notice.optInt("picVer"), country);
			String fullPath = mgr.getNoticeImagePath() + "/" + fileName;
			if (new File(fullPath).exists()) {
				continue;
			}
			String link = mgr.getImageServerURL() + "notice/" + fileName;
			mgr.logErrorInfo("load notice image:" + link);
			// downloadFile deletes a failed file, so the next load retries it; this callback only
			// logs.
			SNSFileUtil.downloadFile(link, fullPath, new SNSFBFuncCallback() {
				@Override
				public void onFuncCompleted(Object path, Object ok) {
					SNSConfigManager.getConfigManager().logErrorInfo("notice image " + path + " loaded:" + ok);
				}
			});
		}
	}

	public static void reportNoticeRequet(String noticeID, String action) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String appID = mgr.getTopAppID();
		String userID = mgr.getCurrentUserID();
		String time = String.valueOf(mgr.getCurrentTime());
		// Signed as userID-noticeID-action-time; appID is sent but not signed.
		String sig = getSig(String.format("%s-%s-%s-%s", userID, noticeID, action, time));

		RequestParams params = new RequestParams();
		params.put("appID", appID);
		params.put("userID", userID);
		params.put("noticeID", noticeID);
		params.put("action", action);
		params.put("time", time);
		params.put("sig", sig);

		String urlpath = mgr.getGameServerURL() + "reportNotice.php";
		mgr.logErrorInfo("request url:" + urlpath);
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				mgr.logErrorInfo("report notice ok, response:" + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mgr.logErrorInfo("report notice failed, response:" + content);
			}
		});
	}
}
