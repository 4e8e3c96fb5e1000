package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Client of the remote data service (root: system key kRemoteDataServiceRoot). An entity is a
 * (type, uuid) pair, e.g. ("facebook", fbID) or ("email", address), holding values by key.
 * Every answer is JSON with "ret" (0 = ok) and goes to the caller's handler as it is.
 */
public class SNSRemoteDataHelper {
	private static SNSRemoteDataHelper gRemoteDataHelper = null;

	/**
	 * Created on first use and not synchronized.
	 */
	public static SNSRemoteDataHelper getHelper() {
		if (gRemoteDataHelper == null) {
			gRemoteDataHelper = new SNSRemoteDataHelper();
		}
		return gRemoteDataHelper;
	}

	private String getServiceLink(String rootUrl, String api) {
		// "root" and "root/" both give "root/auth.php".
		if (rootUrl.endsWith("/")) {
			return rootUrl + api;
		}
		return rootUrl + "/" + api;
	}

	private String sign(String text) {
		// The MD5 of the dash-joined fields; key and secret are sent only inside this sig.
		return MD5Util.getMD5String(text);
	}

	/**
	 * Gets a token and a secret for the entity (type, uuid); the service creates the entity on
	 * its first auth and refuses a wrong password for an existing one (ret 1001).
	 * The request is signed with key; a password travels as its MD5. name and reset are kept as
	 * the callers pass them (null, false) and are not sent.
	 * Answer: {"ret":0,"token":"...","secret":"..."}.
	 */
	public void createRemoteDataAuth(String uuid, String type, String name, String key, String pass, String rootUrl, boolean reset, AsyncHttpResponseHandler handler) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String time = String.valueOf(mgr.getCurrentTime());
		// E.g. uuid "u", type "email", time 1000 and key "k" sign "u-email-1000-k".
		String sig = sign(String.format("%s-%s-%s-%s", uuid, type, time, key));

		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("type", type);
		// Without a password no pass is sent.
		if (pass != null) {
			params.put("pass", MD5Util.getMD5String(pass));
		}
		params.put("time", time);
		params.put("sig", sig);

		String link = getServiceLink(rootUrl, "auth.php");
		mgr.logErrorInfo("request url:" + link);
		SNSHttpHelper.post(link, params, handler);
	}

	/**
	 * Stores data under key for the token's entity. With a cas, the service keeps the stored
	 * value when its cas is the same (ret 1002); without one it always writes.
	 * Answer: {"ret":0} or {"ret":1002}.
	 */
	public void updateRemoteData(String token, String data, String secret, String cas, String key, String rootUrl, AsyncHttpResponseHandler handler) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String time = String.valueOf(mgr.getCurrentTime());
		// Signed with secret; key here names the stored value.
		String sig = sign(String.format("%s-%s-%s-%s", token, key, time, secret));

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("key", key);
		params.put("data", data);
		// Without a cas no cas is sent, and the write is unconditional.
		if (cas != null) {
			params.put("cas", cas);
		}
		params.put("time", time);
		params.put("sig", sig);

		String link = getServiceLink(rootUrl, "update.php");
		mgr.logErrorInfo("request url:" + link);
		SNSHttpHelper.post(link, params, handler);
	}

	/**
	 * Reads, for entities of the given type, the values of keys (comma separated, in step with
	 * uuids). names is kept as the callers pass it (null) and is not sent.
	 * Answer: {"ret":0,"entities":[{"uuid":"...","type":"...","data":[{"key":"...","val":"..."}]}]}.
	 */
	public void getRemoteData(String token, String type, String secret, String uuids, String names, String keys, String rootUrl, AsyncHttpResponseHandler handler) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String time = String.valueOf(mgr.getCurrentTime());
		// The sig covers uuids but not type or keys.
		String sig = sign(String.format("%s-%s-%s-%s", token, uuids, time, secret));

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("uuids", uuids);
		params.put("keys", keys);
		params.put("time", time);
		params.put("sig", sig);

		String link = getServiceLink(rootUrl, "get.php");
		mgr.logErrorInfo("request url:" + link);
		SNSHttpHelper.post(link, params, handler);
	}
}
