/*
 * Runs the account-login variant of the getStatus3 request. requestEfunAccount checks a user name
 * and password against the accounts server. A nonzero uid returned there is passed to start, which
 * sends the status request with a device ID built from that uid and an empty user ID. Responses
 * either show a wrong-credentials or network-error dialog and hide the loading dialog, or store
 * the remote config and start a server sync for the new account. The 4-second timeout only logs
 * here, because loadFailed does no work.
 */
package com.evsara.snsutils;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSServerStatusTWRequest extends AsyncHttpResponseHandler {
	public static final String kStatusCheckSecret = "YOUR_STATUS_CHECK_SECRET";
	
	String respHash = null;
	RequestParams reqParams = null;
	boolean isFinished = false;
	
	
	/**
	 * Posts user_name and user_password to /api/efun.php on the host stored under kAccountsServer,
	 * then chains into start on a valid uid; every failure path shows a dialog and hides the
	 * loading dialog.
	 */
	public void requestEfunAccount(String userName, String pwd)
	{
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("user_password", pwd + "");
		SNSHttpHelper.post("http://" + SNSConfigManager.getConfigManager().getSystemInfoValue("kAccountsServer") + "/api/efun.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (content != null && content.length() != 0) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// optInt returns 0 for an absent or non-numeric uid, so a missing
								// uid is handled the same as bad credentials.
								int efunId = jsonObject.optInt("uid");
								if (efunId == 0) {
									SNSConfigManager
											.getConfigManager()
											.showDialog(
													"提示",
													"賬號或密碼有誤",
													"確定", null, false,
													null);
									SNSConfigManager
									.getConfigManager()
									.getGameDataListener()
									.hideLoadingDialog();
								} else {
									// e萬代ID
									start(efunId + ""); 
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// Resolves to the one-argument onFailure below, so a malformed
								// body shows the network-error dialog, not the credentials one.
								onFailure(e);
							}
						} else {
							// no data
							SNSConfigManager
									.getConfigManager()
									.showDialog(
											"提示",
											"賬號或密碼有誤",
											"確定", null, false,
											null);
							SNSConfigManager
							.getConfigManager()
							.getGameDataListener()
							.hideLoadingDialog();
						}
					}

					// Shows the network-error dialog and hides the loading dialog.
					public void onFailure(Throwable t) {
						t.printStackTrace();
						SNSConfigManager
						.getConfigManager()
						.showDialog(
								"提示",
								"網絡異常，請檢查網絡",
								"確定", null, false,
								null);
						SNSConfigManager
						.getConfigManager()
						.getGameDataListener()
						.hideLoadingDialog();
					}
				});
	}
	
	public void start(String fixedID) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();

		String country = configManager.getUserCountryCode();
		String lang = SNSMiscUtil.getDeviceLanguage();
		String osVer = SNSMiscUtil.getOSVersion();
		String devModel = SNSMiscUtil.getDeviceModel();
		String devBrand = SNSMiscUtil.getDeviceBrand();
		String packageName = configManager.getPackageID();
		String ad_id = configManager.getIDFA();

		// For fixedID "42" the device ID is "9876543210-42"; encoding leaves it unchanged, since
		// digits and "-" need no escaping.
		String udid = "9876543210";
		udid += "-" + fixedID;

		String emails = configManager.getEmailAccounts();

		try {
			devModel = java.net.URLEncoder.encode(devModel, "UTF-8");
			devBrand = java.net.URLEncoder.encode(devBrand, "UTF-8");
			packageName = java.net.URLEncoder.encode(packageName, "UTF-8");
			udid = java.net.URLEncoder.encode(udid, "UTF-8");
			emails = java.net.URLEncoder.encode(emails, "UTF-8");
		} catch (Exception e) {
		}

		String time = String.valueOf(configManager.getCurrentTime());
		String clientVer = configManager.getPackageVersion();
		// The empty user ID makes the signature source "hmac-time--clientVer", for example
		// "aa-100--1.0".
		String userID = "";
		String saveID = "0";
		String hmac = configManager.getLocalMacAddress();
		String source = String.format("%s-%s-%s-%s", hmac, time, userID,
				clientVer);
		String hash = MD5Util.getMD5String(source);

		String sig = SNSJNIHelper.getHelper().getHashOfString(hash);
		String subID = configManager.getSubAppID();

		String isTestUser = "0";
		if (SNSConfigManager.DEBUG_MODE) {
			isTestUser = "1";
		}

		String server = configManager.getGameServerURL();
		String urlpath = server + "getStatus3.php";
		String tokenID = "";

		String referrer = "1";
		try {
			String tmpReferrer = configManager
					.getNSDefaultValue("GameInstallReferrer");
			if (tmpReferrer != null) {
				referrer = tmpReferrer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("country", country);
		params.put("lang", lang);
		params.put("hmac", hmac);
		params.put("time", time);
		params.put("udid", udid);
		params.put("adid", ad_id);
		params.put("email", emails);
		params.put("devModel", devModel);
		params.put("isTestUser", isTestUser);
		params.put("userID", userID);
		params.put("saveID", saveID);
		params.put("clientVer", clientVer);
		params.put("subID", subID);
		params.put("osType", "1");
		params.put("tokenID", tokenID);
		params.put("osVer", osVer);
		params.put("brand", devBrand);
		params.put("sig", sig);
		params.put("referrer", referrer);
		params.put("package", packageName);

		int serverKey = SNSConfigManager.getConfigManager().getGameDataListener()
				.getServerKey();
		params.put("serverKey", String.valueOf(serverKey));

		this.reqParams = params;

		configManager.logErrorInfo("request url:" + urlpath);
		configManager.logErrorInfo(params.toString());

		SNSHttpHelper.post(urlpath, params, this);

		// 做一次简单的超时处理，如果一段时间后还未成功，直接进入游戏，不再进行错误处理
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SNSServerStatusTWRequest.this.loadFailed();
				SNSConfigManager.getConfigManager().logErrorInfo(
						"getStatus timeout, continue");
			}
		}, 1000 * 4);
	}

	/**
	 * Left empty, so null content, unparsable content and a missing userID end nothing here; only
	 * the dialog paths hide the loading dialog.
	 */
	private void loadFailed() {
		//不作處理
	}

	@Override
	public void onSuccess(String content) {
		// Same as the base request: just-received bind-mail save data skips parsing and finishes
		// loading once.
		if (SNSBindMailHelper.getHelper().isSaveDataJustGot() == true) {
			if (isFinished == false) {
				isFinished = true;

				SNSBindMailHelper.getHelper().setIsSaveDataJustGot(false);
				SNSServerHelper.getHelper().loadFinished();
			}
		} else {
			SNSConfigManager configManager = SNSConfigManager.getConfigManager();

			if (content == null) {
				configManager.logErrorInfo("Invalid response content:"
						+ content);
				this.loadFailed();
				return;
			}

			JSONObject configData = null;
			try {
				configData = new JSONObject(content);

				String userID = configData.optString("userID", null);
				
				if (userID == null) {
					configManager.logErrorInfo("invalid response of getStatus3: \n" + content);
					this.loadFailed();
				} else {
					// optInt gives 0 when error_code is absent, which takes the success branch;
					// only the value 1 means bad credentials.
					int error_code =  configData.optInt("error_code");
					if (error_code==1) {
						//帳號密碼出錯, error_code=1
						configManager.getGameDataListener().hideLoadingDialog();
						
						SNSConfigManager
						.getConfigManager()
						.showDialog(
								"提示",
								"賬號或密碼有誤",
								"確定", null, false,
								null);
					} else {
						// This branch does not set isFinished or call loadFinished; the account
						// sync started on the next line takes over.
						configManager.setRemoteConfigInfo(configData);
						configManager.getGameDataListener()
								.beginSyncWithServerForNewAccount();
					}
				}

			} catch (Exception e) {
				configManager
						.logErrorInfo("failed to parse response of getStatus3: \n"
								+ content);
				configManager.logException(e);
				this.loadFailed();
			}

		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Logs, then shows the network-error dialog and hides the loading dialog, since loadFailed
		// does nothing.
		SNSConfigManager.getConfigManager().logErrorInfo(
				"Failed to request getStatus.php:" + content);
		this.loadFailed();
		
		SNSConfigManager
		.getConfigManager()
		.showDialog(
				"提示",
				"網絡異常，請檢查網絡",
				"確定", null, false,
				null);
		SNSConfigManager
		.getConfigManager()
		.getGameDataListener()
		.hideLoadingDialog();
	}

	public void onReceiveHeaders(Header[] headers) {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		for (int i = 0; i < headers.length; ++i) {
			Header oneHeader = headers[i];
			String headerName = oneHeader.getName();
			if (headerName.compareTo("Sg-Hash-Info") == 0) {
				this.respHash = oneHeader.getValue();
			}
		}
	}

}
