/*
 * Keeps three stored values as the login state: the bound address, token and secret. login fills
 * them from the auth reply, and initSession reloads them. After a bind, checkAccountSaveData
 * either schedules the account's save for the next start through kForceLoadAWS and asks for a
 * restart, or uploads this device's save. kBindEmailSaveCas holds the MD5 of the save last
 * uploaded or loaded, so uploadSaveData skips a save the account already holds. During start-up
 * gameStatus makes getRemoteData import the save in place and call SNSServerHelper.loadFinished;
 * once the game has loaded, it asks for a restart instead.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the save to an e-mail account of the remote data service (entity type "email", the
 * address as uuid, the save under key "save") and keeps the two in step: updateDataLazy uploads
 * the save when it changed; a save chosen from the account is loaded at the next start
 * (kForceLoadAWS, see SNSServerHelper.checkAWSData).
 */
public class SNSBindMailHelper {
	private static SNSBindMailHelper gBindMailHelper = null;

	/**
	 * The instance is not initialised here: initSession must run to load the stored login before
	 * isLoggedIn can be true.
	 */
	public static SNSBindMailHelper getHelper() {
		if (gBindMailHelper == null) {
			gBindMailHelper = new SNSBindMailHelper();
		}
		return gBindMailHelper;
	}

	private static final String kEntityType = "email";
	private static final String kSaveKey = "save";
	private static final String kAuthKey = "default key";

	// 1: the game is starting, 2: the game is already loaded
	public int gameStatus = 0;

	private String bindedEmail = null;
	private String token = null;
	private String secret = null;
	/**
	 * Set after a successful import during start-up; only the setter clears it again.
	 */
	private boolean saveDataJustGot = false;

	private String getServiceRoot() {
		return SNSConfigManager.getConfigManager().getSystemInfoValue("kRemoteDataServiceRoot");
	}

	public void initSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		bindedEmail = mgr.getNSDefaultValue("kBindEmail");
		token = mgr.getNSDefaultValue("kBindEmailToken");
		secret = mgr.getNSDefaultValue("kBindEmailSecret");
	}

	public boolean isLoggedIn() {
		// Empty strings count as set; only a null value fails the check.
		return bindedEmail != null && token != null && secret != null;
	}

	public boolean isSaveDataJustGot() {
		return saveDataJustGot;
	}

	public void setIsSaveDataJustGot(boolean got) {
		saveDataJustGot = got;
	}

	public String getBindedEmail() {
		// Gives "" when no address is bound, never null.
		return bindedEmail == null ? "" : bindedEmail;
	}

	public boolean isBindEmailTipShowed() {
		// showBindEmailTip writes this flag as soon as the tip opens, so the tip counts as shown
		// whichever button is pressed.
		return SNSConfigManager.getConfigManager().getNSDefaultInt("kBindEmailTipShowed") == 1;
	}

	public void showBindEmailTip() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultInt("kBindEmailTipShowed", 1);
		String title = mgr.getLocalizedString("bind_email_tip_title", "Keep Your Progress Safe");
		String mesg = mgr.getLocalizedString("bind_email_tip", "Bind your e-mail to keep your game data and play it on other devices.");
		String[] btns = {mgr.getLocalizedString("bind_now", "Bind Now"), mgr.getLocalizedString("later", "Later")};
		mgr.showAlertDialog(title, mesg, btns, new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				// Button 0 is the bind button; the other button only closes the alert.
				if (buttonIndex == 0) {
					bindEmail();
				}
			}
		});
	}

	private void showMessage(String mesg) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String[] btns = {mgr.getLocalizedString("ok", "OK")};
		mgr.showAlertDialog("", mesg, btns, null);
	}

	public void bindEmail() {
		final Activity act = SNSConfigManager.getConfigManager().getContext();
		// With no activity, the call does nothing and shows no error.
		if (act == null) {
			return;
		}
		// Android views must be built on the UI thread; runOnUiThread runs the code at once if the
		// call is already on that thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showBindDialog(act);
			}
		});
	}

	private void showBindDialog(Activity act) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		View view = LayoutInflater.from(act).inflate(mgr.getResourceID("layout_2edit_dialog", "layout"), null);
		final EditText emailEdit = (EditText) view.findViewById(mgr.getResourceID("emailEdit", "id"));
		final EditText passwordEdit = (EditText) view.findViewById(mgr.getResourceID("passwordEdit", "id"));
		final TextView tip = (TextView) view.findViewById(mgr.getResourceID("tip", "id"));
		// Fills in a previously bound address, so a rebind needs only the password.
		if (bindedEmail != null) {
			emailEdit.setText(bindedEmail);
		}

		final AlertDialog dlg = new AlertDialog.Builder(act)
				.setTitle(mgr.getLocalizedString("bind_email_title", "Bind E-mail"))
				.setView(view)
				.setPositiveButton(mgr.getLocalizedString("ok", "OK"), null)
				.setNegativeButton(mgr.getLocalizedString("cancel", "Cancel"), null)
				.create();
		dlg.setCanceledOnTouchOutside(false);
		// show() must come first, because getButton returns null until the dialog is shown.
		dlg.show();
		// the dialog stays open while the input is wrong, with the reason in tip
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the address is trimmed; the password is taken as typed, spaces included.
				String email = emailEdit.getText().toString().trim();
				String pass = passwordEdit.getText().toString();
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					tip.setText(mgr.getLocalizedString("bind_email_invalid", "Please enter a valid e-mail address."));
					return;
				}
				// A 5-character password such as "abc12" is refused here without any request.
				if (pass.length() < 6) {
					tip.setText(mgr.getLocalizedString("bind_email_short_password", "The password needs at least 6 characters."));
					return;
				}
				dlg.dismiss();
				login(email, pass);
			}
		});
	}

	private void login(final String email, String pass) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				mgr.logErrorInfo("bind email auth:" + response);
				try {
					JSONObject meta = new JSONObject(response);
					// A reply without "ret" counts as -1 and gets the generic failure message.
					int ret = meta.optInt("ret", -1);
					if (ret == 0) {
						bindedEmail = email;
						token = meta.optString("token");
						secret = meta.optString("secret");
						mgr.setNSDefaultValue("kBindEmail", bindedEmail);
						mgr.setNSDefaultValue("kBindEmailToken", token);
						mgr.setNSDefaultValue("kBindEmailSecret", secret);
						// Clearing the stored hash means the next uploadSaveData sends the save,
						// because no MD5 equals null.
						mgr.setNSDefaultValue("kBindEmailSaveCas", null);
						checkAccountSaveData();
					}
					else if (ret == 1001) {
						showMessage(String.format(mgr.getLocalizedString("bind_email_wrong_password", "Wrong password for %s."), email));
					}
					else {
						showMessage(mgr.getLocalizedString("bind_email_failed", "Failed to bind your e-mail, please try again later."));
					}
				} catch (Exception e) {
					mgr.logException(e);
					showMessage(mgr.getLocalizedString("bind_email_failed", "Failed to bind your e-mail, please try again later."));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mgr.logErrorInfo("bind email auth failed:" + content);
				showMessage(mgr.getLocalizedString("bind_email_failed", "Failed to bind your e-mail, please try again later."));
			}
		};
		// Nothing is stored before the reply: the login state changes only when ret 0 comes back.
		SNSRemoteDataHelper.getHelper().createRemoteDataAuth(email, kEntityType, null, kAuthKey, pass, getServiceRoot(), false, handler);
	}

	// after a bind: an account that holds a save offers it, else it takes this device's save
	private void checkAccountSaveData() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		fetchSaveData(new SNSFBFuncCallback() {
			@Override
			public void onFuncCompleted(Object status, Object save) {
				// A failed fetch (status not 0) also lands in the else branch, so this device's
				// save is uploaded and the success message still shows.
				if ((Integer) status == 0 && save != null) {
					String title = mgr.getLocalizedString("bind_email_save_found_title", "Saved Game Found");
					String mesg = String.format(mgr.getLocalizedString("bind_email_save_found",
							"%s holds a saved game. Load it? The game on this device will be replaced."), bindedEmail);
					String[] btns = {mgr.getLocalizedString("load", "Load"), mgr.getLocalizedString("keep_this_game", "Keep This Game")};
					mgr.showAlertDialog(title, mesg, btns, new SNSDialogListener() {
						@Override
						public void onButtonClick(int buttonIndex) {
							if (buttonIndex == 0) {
								// While this flag is 1, updateDataLazy uploads nothing, so the
								// account's save cannot be overwritten before the restart loads
								// it.
								mgr.setNSDefaultInt("kForceLoadAWS", 1);
								askForRestart();
							}
							else {
								// Keeping this device's game uploads it, which replaces the
								// account's save.
								updateDataLazy();
							}
						}
					});
				}
				else {
					updateDataLazy();
					showMessage(String.format(mgr.getLocalizedString("bind_email_ok", "Your game data is now kept with %s."), bindedEmail));
				}
			}
		});
	}

	private void askForRestart() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String mesg = String.format(mgr.getLocalizedString("bind_email_restart",
				"The game will restart to load the saved game of %s."), bindedEmail);
		String[] btns = {mgr.getLocalizedString("ok", "OK")};
		mgr.showAlertDialog("", mesg, btns, new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				// The alert has one button, and pressing it exits the application.
				mgr.exitApplication();
			}
		});
	}

	// callback gets (0, save or null) from the account, or (ret or -1, null) on failure
	private void fetchSaveData(final SNSFBFuncCallback callback) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Starts at -1, so a reply that fails to parse reports failure.
				int ret = -1;
				String save = null;
				try {
					JSONObject meta = new JSONObject(response);
					ret = meta.optInt("ret", -1);
					JSONArray entities = meta.optJSONArray("entities");
					// The loop runs only while ret is 0. It skips entities with another uuid or no
					// data, and it compares the address ignoring case.
					for (int i = 0; ret == 0 && entities != null && i < entities.length(); i++) {
						JSONObject entity = entities.getJSONObject(i);
						JSONArray dataAry = entity.optJSONArray("data");
						if (!bindedEmail.equalsIgnoreCase(entity.optString("uuid")) || dataAry == null) {
							continue;
						}
						for (int j = 0; j < dataAry.length(); j++) {
							JSONObject data = dataAry.getJSONObject(j);
							String val = data.optString("val");
							// If several entries match, the last non-empty one wins; an empty val
							// counts as no save.
							if (kSaveKey.equals(data.optString("key")) && val.length() > 0) {
								save = val;
							}
						}
					}
				} catch (Exception e) {
					mgr.logException(e);
					ret = -1;
				}
				// A save that fails its hash check is reported as no save, with ret still 0.
				// getRemoteData then clears kForceLoadAWS, and checkAccountSaveData uploads this
				// device's save.
				if (save != null && !mgr.verifySaveDataWithHash(save)) {
					mgr.logErrorInfo("invalid save data of " + bindedEmail);
					save = null;
				}
				// ret is boxed to an Integer, which the callbacks cast back.
				callback.onFuncCompleted(ret, save);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mgr.logErrorInfo("get save data failed:" + content);
				callback.onFuncCompleted(-1, null);
			}
		};
		SNSRemoteDataHelper.getHelper().getRemoteData(token, kEntityType, secret, bindedEmail, null, kSaveKey, getServiceRoot(), handler);
	}

	/**
	 * Fetches the account's save. Starting (gameStatus 1), it becomes the local save that the game
	 * loads next and the start goes on; with the game loaded (gameStatus 2), the game restarts to
	 * load it. The request stays (kForceLoadAWS) until it is done or the account has no save.
	 */
	public void getRemoteData() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Without a login, start-up still finishes, so it never waits on the account.
		if (!isLoggedIn()) {
			if (gameStatus == 1) {
				gameStatus = 0;
				SNSServerHelper.getHelper().loadFinished();
			}
			return;
		}
		fetchSaveData(new SNSFBFuncCallback() {
			@Override
			public void onFuncCompleted(Object status, Object save) {
				int ret = (Integer) status;
				// A failed fetch (ret not 0) matches no branch and leaves kForceLoadAWS in place,
				// so the load is tried again at the next start.
				if (ret == 0 && save == null) {
					mgr.logErrorInfo(bindedEmail + " holds no save data");
					mgr.setNSDefaultValue("kForceLoadAWS", null);
				}
				else if (ret == 0 && gameStatus == 1) {
					String saveStr = (String) save;
					SNSGameDataListener lsn = mgr.getGameDataListener();
					// If there is no listener or the import is refused, the flag stays set and the
					// next start retries.
					if (lsn != null && lsn.importFromString(saveStr)) {
						mgr.logErrorInfo("save data of " + bindedEmail + " loaded");
						mgr.setNSDefaultValue("kForceLoadAWS", null);
						// Storing the loaded save's MD5 lets uploadSaveData skip sending the
						// identical text back.
						mgr.setNSDefaultValue("kBindEmailSaveCas", MD5Util.getMD5String(saveStr));
						saveDataJustGot = true;
					}
				}
				else if (ret == 0 && gameStatus == 2) {
					askForRestart();
				}

				// Reached on every outcome, failures included, so start-up always goes on after
				// the fetch.
				if (gameStatus == 1) {
					gameStatus = 0;
					SNSServerHelper.getHelper().loadFinished();
				}
			}
		});
	}

	/**
	 * Uploads the game's save to the account when it changed since the last upload; not while a
	 * save of the account waits to be loaded, nor before the game holds any data.
	 */
	public void updateDataLazy() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		final SNSGameDataListener lsn = mgr.getGameDataListener();
		if (!isLoggedIn() || lsn == null || mgr.getNSDefaultInt("kForceLoadAWS") == 1) {
			return;
		}
		// exportToString and the start of the upload request run inside runOnGLThread, not on the
		// caller's thread.
		lsn.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String save = lsn.exportToString();
				if (save == null) {
					return;
				}
				try {
					// Only the body without its hash is parsed; a body that is not JSON is logged
					// and not uploaded.
					if (!new JSONObject(mgr.stripHashFromSaveData(save)).has("data")) {
						return;
					}
				} catch (Exception e) {
					mgr.logException(e);
					return;
				}
				uploadSaveData(save);
			}
		});
	}

	private void uploadSaveData(String save) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// The MD5 covers the full save text, hash included, and is sent along with the save.
		final String cas = MD5Util.getMD5String(save);
		if (cas.equals(mgr.getNSDefaultValue("kBindEmailSaveCas"))) {
			return;
		}
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					int ret = new JSONObject(response).optInt("ret", -1);
					// Reply code 1002 is accepted as well, so the hash is recorded and the same
					// save is not sent again. Any other ret keeps the old hash, so the next call
					// retries.
					if (ret == 0 || ret == 1002) {
						mgr.setNSDefaultValue("kBindEmailSaveCas", cas);
					}
					else {
						mgr.logErrorInfo("upload save data failed:" + response);
					}
				} catch (Exception e) {
					mgr.logException(e);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure keeps the old hash, so the next updateDataLazy tries the
				// upload again.
				mgr.logErrorInfo("upload save data failed:" + content);
			}
		};
		SNSRemoteDataHelper.getHelper().updateRemoteData(token, save, secret, cas, kSaveKey, getServiceRoot(), handler);
	}
}
