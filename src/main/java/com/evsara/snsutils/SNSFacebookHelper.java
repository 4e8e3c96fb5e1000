/*
 * Wraps the Facebook SDK for a game: sign-in, cached profile data, invite dialogs, profile icon
 * caching, binding a Facebook id to the game server account, ranking data kept in a remote data
 * service, and interstitial ads. One shared instance comes from getHelper, and startSession must
 * run with the host activity before login, startAction or the dialogs are used, because it creates
 * the callback manager, the token tracker and the static action handler. Persistent values such as
 * user id, name, session token and ranking token and secret live in SNSConfigManager defaults and
 * are reloaded at startup. When an action needs a signed-in user, it stores a pending task and
 * calls login. requestNewMe later posts that task to the action handler, so the work resumes once
 * the profile is known. Network replies come back through async HTTP handlers, and most results
 * reach the game through its data listener on the GL thread.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP response handler for the account-bind request and as the listener for the
 * interstitial ad it loads.
 */
public class SNSFacebookHelper extends AsyncHttpResponseHandler implements InterstitialAdListener
{
	/**
	 * Message codes read by the action handler built in startSession; startAction and
	 * startActionWithMessage post them there.
	 */
	public static final int ACTION_PUBLISH_FEED = 1;
	public static final int ACTION_SEND_INVITE = 2;
	public static final int ACTION_INVITE_OR_FEED = 3;
	public static final int ACTION_GET_INVITE_REQUEST = 4;
	/**
	 * Type code that switches publicFBDailyBonus to its hours wording and its unlimited-life
	 * image.
	 */
	public static final int kBooster_UnlimitLife = 103;
	/**
	 * Tasks saved while the user signs in. They are later posted to the same handler as the ACTION
	 * codes, so each value must match a code that handler checks. For example, 2 routes to
	 * sendInviteRequestDialog the same way ACTION_SEND_INVITE does, and 5 routes to
	 * sendTicketRequest.
	 */
	private static final int PENDING_TASK_NONE = 0;
	private static final int PENDING_TASK_POST_FEED = 1;
	private static final int PENDING_TASK_INVITE_FRIEND = 2;
	private static final int PENDING_TASK_GET_INVITE_REQUEST = 4;
	private static final int PENDING_TASK_SEND_TICKET_REQUEST = 5;
	/**
	 * Set before login and posted by requestNewMe after a successful profile fetch, then reset to
	 * none.
	 */
	private int pendingTask = PENDING_TASK_NONE;
	
	/**
	 * Defaults key under which the game user id bound to the Facebook account is stored.
	 */
	private static final String BIND_UID = "kFBBindUID";
	/**
	 * Feed fields delivered with an ACTION_PUBLISH_FEED message. Once set, they stay and are
	 * reused by later publishFeedDialog calls.
	 */
	private Bundle customFeedMsg;
	
	/**
	 * Machine id for the ticket request, kept in a field so the handler can replay
	 * sendTicketRequest after login.
	 */
	private int machineId;
	
	public SNSFacebookHelper() {
	}
	
	private String currentRequestId = null;
	private Bundle savedBundle = null;
	/**
	 * Lazily created shared instance; getHelper loads the stored session into it on first use.
	 */
	private static SNSFacebookHelper _helper = null;
	/**
	 * Static and created in startSession, so any startAction call made before startSession has no
	 * handler to post to.
	 */
	private static Handler actionHandler = null;
	/**
	 * Token cached from the SDK. login, the token tracker and the login callbacks refresh it, and
	 * getAcessForeverToken sends it to the server.
	 */
	private String fbToken;
	private String fbUserID;
	private String fbUserName;
	private String fbUserIcon;
	private String inviteRequestIdParam = null;
	private SNSFBFuncCallback loginCallback = null;
	private Handler loginCallbackHandler = new Handler();
	
	public static SNSFacebookHelper getHelper()
	{
		if (_helper == null) {
			_helper= new SNSFacebookHelper();
			_helper.initHelper();
		}
		return _helper;
	}

	public void initHelper()
	{
		readRankingSession();
	}
	
	public void loginIfNeeded()
	{
	}
	
	public String getFBUserID()
	{
		return this.fbUserID;		
	}
	
	private Activity activity = null;
	
	public Activity getCurrentActivity() {
		return this.activity;
	}
	
	public boolean isHavePermission() {
		return havePermission;
	}

	/**
	 * Renames of downloaded icons run on the thread that created this handler.
	 */
	Handler iconDownloadHandle = new Handler();
	/**
	 * Suffix counter that gives each icon download its own temporary file name.
	 */
	static int icon_tmp_index = 10;
	/**
	 * Downloads a 200x200 profile picture only when no cached file exists, with a null uid meaning
	 * the signed-in user. The data first goes to a temporary path such as "<iconpath>10~", then
	 * "<iconpath>11~" on the next call. It is renamed to the final path only after the download
	 * reports a file, so a half-written file never sits at the cached path.
	 */
	public void downloadUserIcon(String uid) {

		if(uid == null)
			uid = fbUserID;
		final String url = String.format("https://graph.facebook.com/%s/picture?width=%d&height=%d", uid,  200, 200);
		final String path = getFacebookIconPath(uid);
		File f = new File(path);
		if(!f.exists()) {
			SNSFileUtil.downloadFile(url, getFacebookIconPath(uid)+ (icon_tmp_index++) + "~", new SNSFBFuncCallback() {
				
				@Override
				public void onFuncCompleted(final Object result, Object userData) {
					// run on handler 
					iconDownloadHandle.post(new Runnable() {
						
						@Override
						public void run() {
							String tmpfile = (String) result;
							// A null result means the download failed, so no rename is attempted.
							if(tmpfile != null)
								new File(tmpfile).renameTo(new File(path));
						}
					});	
				}
			});

		}
	}

	// get fb session token
	public String getFbToken() {
		// Reads the SDK's current token rather than the cached fbToken field, so it returns null
		// once logout clears the SDK token.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null)
			return null;
		return accessToken.getToken();
	}

	// get Access Token
	public String getAccessToken() {
		return getFbToken();
	}

	// get acess forever Token
	private SNSConfigManager configManager = SNSConfigManager.getConfigManager();
	/**
	 * Guards against starting a second token request while one is in flight; both response
	 * callbacks reset it.
	 */
	boolean isGettingToken = false;

	/**
	 * Returns the server-issued token stored under kFBUserToken. When none is stored, it starts
	 * one POST to the configured request link plus "auth/loginbyfacebook" and returns null right
	 * away. A later call returns the token once the reply has been saved. Calls made while that
	 * request is outstanding return null without sending again.
	 */
	public String getAcessForeverToken() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String srvToken = mgr.getNSDefaultValue("kFBUserToken");
		if (srvToken == null) {
			if (isGettingToken)
				return null;
			isGettingToken = true;
			String urlpath = mgr.getSystemInfoValue("kFacebookRequestLink");
			urlpath += "auth/loginbyfacebook";
			mgr.logErrorInfo(urlpath);
			RequestParams params = new RequestParams();
			params.put("access_token", fbToken);
			params.put("device_model", "android");

			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					// Clearing the flag on failure lets the next call retry.
					isGettingToken = false;
				}

				@Override
				public void onSuccess(String content) {
					isGettingToken = false;
					try {
						JSONObject obj = new JSONObject(content);
						String token = obj.optString("token", null);
						// a reply without "token" stores nothing, so the next call fetches again
						if (token != null)
							mgr.setNSDefaultValue("kFBUserToken", token);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

				}
			};

			SNSHttpHelper.post(urlpath, params, handler);
			srvToken =  null;
		}
		return srvToken;
	}

	/**
	 * Both name getters return the single stored display name fetched from the "name" field.
	 */
	public String getFacebookName() {
		return this.fbUserName;
	}

	public String getFacebookFullName() {
		return this.fbUserName;
	}

	public String getFacebookIcon() {
		return this.fbUserIcon;
	}

	/**
	 * Gives the cache path for the uid's icon, or for the stored user when uid is null, whether or
	 * not the file exists yet.
	 */
	public String getFacebookIconLocal(String uid) {
		if(uid == null)
			uid = fbUserID;
		return getFacebookIconPath(uid);		
	}

	/**
	 * Returns an empty string instead of null when no user is known.
	 */
	public String getFacebookUid() {
		return (this.fbUserID == null ? "" : this.fbUserID);
	}


	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;

	/**
	 * Restores the profile fields and the ranking token and secret from defaults; the ranking
	 * values may be null until createRankingDataAuth succeeds.
	 */
	private void readRankingSession()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		this.fbUserID = mgr.getNSDefaultValue("kFBUserID");
		this.fbUserName = mgr.getNSDefaultValue("kFBUserName");
		this.fbUserIcon = mgr.getNSDefaultValue("kFacebookFeedIcon");
		
		mgr.logErrorInfo("loadFacebookinfo: " + this.fbUserName + "," + this.fbUserID + "," + this.fbUserIcon);
		
		rankingDataToken = mgr.getNSDefaultValue("kFBRankingToken");
		rankingDataSecret = mgr.getNSDefaultValue("kFBRankingSecret");
	}
	
	private void saveRankingSession()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
		mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
	}
	
	/**
	 * Writes nulls to both keys, so the next ranking call has to create a new auth first.
	 */
	private void clearRankingSession()
	{
		rankingDataToken = null;
		rankingDataSecret = null;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
		mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
	}
	
	/**
	 * Must run with the host activity before any login or action. It initialises the SDK, seeds
	 * fbToken from any existing token, and builds the callback manager and the two trackers. It
	 * also builds the static handler that turns action codes into dialogs.
	 */
	public void startSession(Activity act, Bundle savedInstanceState)
	{
		this.activity = act;
		this.savedBundle = savedInstanceState;

		FacebookSdk.sdkInitialize(activity);
		
        if (savedInstanceState != null) {
            // Restores the action name written by onSaveInstanceState.
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
			this.fbToken = accessToken.getToken();
		
		callbackManager = CallbackManager.Factory.create();
		accessTokenTracker = new AccessTokenTracker() 
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				// A null token, as after logout, leaves the cached fields and stored values
				// unchanged.
				if(currentAccessToken != null)
				{
					fbToken = currentAccessToken.getToken();
					fbUserID = currentAccessToken.getUserId();

					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					mgr.setNSDefaultValue("kFBUserID", fbUserID);
					mgr.setNSDefaultValue("kFBSessionToken", fbToken);
				}				
			}
		};
		
		profileTracker = new ProfileTracker() 
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			}
		};
		// Runs on the thread that called startSession. Each code is tested separately, and only
		// the matching branch runs for a given message.
		actionHandler = new Handler()
		{
	        @Override
	        public void handleMessage(Message msg) 
	        {
	        	if(msg.what == ACTION_PUBLISH_FEED)
	        	{
					// A message with no Bundle keeps any earlier custom feed, so publishFeedDialog
					// may reuse old fields.
					if(msg.obj != null)
						customFeedMsg = (Bundle) msg.obj;
	        		publishFeedDialog();
	        	}
	        	if(msg.what == ACTION_SEND_INVITE)
	        	{
	        		sendInviteRequestDialog();
	        	}
	        	if(msg.what == ACTION_INVITE_OR_FEED)
	        	{
	        		inviteFriendsOrPublishFeed();
	        	}	
	        	
	        	if (msg.what == PENDING_TASK_SEND_TICKET_REQUEST) {
					sendTicketRequest(machineId);
				}
	        }
	    };
	}

	/**
	 * Posts a bare action code with no feed data.
	 */
	public void startAction(int action)
	{
		actionHandler.sendEmptyMessage(action);
	}
	JSONArray m_facebookFriends = null;
	boolean isGetAllFriends = false;
	
	private String actionData = null;
	/**
	 * Ignores a null or empty string and a string that is not valid JSON. Otherwise it copies
	 * name, caption, description, link and picture into a Bundle sent with the action code. Keys
	 * missing from the JSON become empty strings, since optString returns "" for them. For
	 * example, {"name":"A"} gives name "A" and four empty fields.
	 */
	public void startAction(int action, String  msg)
	{
		if(msg != null) {
			if(msg.length() == 0) {
				return ;
			}
		} else {
			return ;
		}
		actionData = msg;
		
		Message message = new Message();
		message.what = action;
		Bundle para = new Bundle();
		try {
			JSONObject obj = new JSONObject(msg);
			para.putString("name", obj.optString("name"));
			para.putString("caption", obj.optString("caption"));
			para.putString("description", obj.optString("description"));
			para.putString("link", obj.optString("link"));
			para.putString("picture", obj.optString("picture"));
			message.obj = para;
		} catch (JSONException e) {
			e.printStackTrace();
			return ;
		}

		actionHandler.sendMessage(message);
	}

	public void startActionWithMessage(Message message)
	{		
		actionHandler.sendMessage(message);
	}

	@Override
	public void onStart()
	{
	}

	public void onStop()
	{
	}

	/**
	 * Stops both trackers so they stop getting token and profile broadcasts after the activity is
	 * gone.
	 */
	public void onDestroy()
	{
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
		if (profileTracker != null)
			profileTracker.stopTracking();
	}

	/**
	 * Reports app activation to Facebook app events, but only while an access token exists.
	 */
	public void onResume()
	{
		if(this.isLoggedIn())
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String appID = mgr.getResourceString("fb_app_id", null);
			if(SNSConfigManager.DEBUG_MODE)
				mgr.logErrorInfo("report install to facebook:" + appID);
			if(appID != null && appID.length() > 0) {
				AppEventsLogger.activateApp(activity);
			} else {
				AppEventsLogger.activateApp(activity);
			}
		}
	}
	
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	
    private boolean pendingPublishReauthorization = false;
    private PendingAction pendingAction = PendingAction.NONE;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.evsara.snsutils:PendingAction";
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    
	/**
	 * Saves the pending action by name so startSession can restore it from the saved state.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	/**
	 * Must be forwarded from the activity, since the login result reaches the callback registered
	 * in login only through callbackManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void setLoginCallback(SNSFBFuncCallback cb)
	{
		this.loginCallback = cb;
	}
	
	private boolean havePermission = true;
	/**
	 * If a token, user id and name are all known, it passes them to the game on the GL thread and
	 * shows no Facebook UI. Otherwise it registers the login callback and asks for public_profile
	 * and user_friends. On success it records the token and then fetches the profile through
	 * requestNewMe, which also resumes any pending task.
	 */
	public void login()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
		{
			this.fbToken = accessToken.getToken();
		}

		if(this.fbToken != null && this.fbUserID != null && this.fbUserName != null)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.getGameDataListener().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					mgr.getGameDataListener().setFacebookUserInfo(true, fbUserID, fbUserName,fbToken);
				}
			});
			


		}
		else
		{
			LoginManager manager = LoginManager.getInstance();
			manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() 
			{
				
				@Override
				public void onSuccess(LoginResult loginResult) 
				{
					AccessToken accessToken = loginResult.getAccessToken();
					SNSFacebookHelper.this.fbToken = accessToken.getToken();
					
					// havePermission starts true and is only ever set to false here, when
					// publish_actions was not among the permissions just granted.
					if(!loginResult.getRecentlyGrantedPermissions().contains("publish_actions"))
					{
						havePermission = false;
					}
					requestNewMe();
				}
				
				@Override
				public void onCancel() {
					// On cancel, an older token may still be valid, so the cached value is
					// refreshed from the SDK.
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					if(accessToken != null) {
						SNSFacebookHelper.this.fbToken = accessToken.getToken();
					}
					SNSConfigManager.getConfigManager().logErrorInfo("facebook login on cancel.");
				}
				
				@Override
				public void onError(FacebookException exception) {
					SNSConfigManager.getConfigManager().logErrorInfo(exception.toString());
				}
			});
			
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
		}
	}
	
	/**
	 * Fetches only id and name for the current token. On success it stores the id, name and token
	 * in defaults and pushes them to the game on the GL thread. An error is only logged and leaves
	 * pendingTask waiting.
	 */
	private void requestNewMe()
	{
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) 
			{
				if(response.getError() == null)
				{
					SNSFacebookHelper.this.fbUserID = object.optString("id");
					SNSFacebookHelper.this.fbUserName = object.optString("name");
					mgr.setNSDefaultValue("kFBUserID", fbUserID);
					mgr.setNSDefaultValue("kFBUserName", fbUserName);
					mgr.setNSDefaultValue("kFBSessionToken", fbToken);

					mgr.getGameDataListener().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSConfigManager mgr = SNSConfigManager.getConfigManager();
							mgr.getGameDataListener().setFacebookUserInfo(true, fbUserID, fbUserName, fbToken);
						}
					});	
					// what waited for this sign-in (an invite, a ticket request) goes on now
					if (pendingTask != PENDING_TASK_NONE)
						actionHandler.sendEmptyMessage(pendingTask);
					pendingTask = PENDING_TASK_NONE;
				}
				else
				{
					SNSConfigManager mgr = SNSConfigManager.getConfigManager();
					mgr.logErrorInfo("error:" + response.getError().toString());
				}
				
			}
		});
		
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
	}


	/**
	 * Clears the stored and in-memory profile fields but not the token; logout clears the token
	 * separately.
	 */
	public void clearFbUserInfo() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBUserID", null);
		mgr.setNSDefaultValue("kFBUserName", null);
		mgr.setNSDefaultValue("kFacebookFeedIcon", null);
		this.fbUserID = null;
		this.fbUserName = null;
		this.fbUserIcon = null;		
	}
	
	/**
	 * Links the Facebook id to the game account on the server, and needs both a known Facebook id
	 * and a non-empty session key. The id sent is the HMAC prefix followed by the Facebook id; for
	 * prefix "fb_" and id "42", fbid is "fb_42". The reply comes back to this object's onSuccess,
	 * which branches on requestType.
	 */
	private void startBind()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fbid = this.fbUserID;
		if((fbid != null))
		{
			String sessionKey = mgr.getSessionKey();

			if ((sessionKey == null) || (sessionKey.equals("")))
				return;
			
			//send to backend
			this.requestType = kFacebookHelperRequestTypeBindAccount;
			String prefix = mgr.getKHMACPrefix();
			if(prefix == null)
				prefix = "";
			fbid = String.format("%s%s", prefix, fbid);
			String urlpath = String.format("%sfbBind.php", mgr.getGameServerURL());
			RequestParams params = new RequestParams();
			params.put("fbid", fbid);
			params.put("sessionKey", sessionKey);
			SNSHttpHelper.get(urlpath, params, this);
			mgr.logErrorInfo(String.format("link:%s fbid:%s", urlpath, fbid));
		}
	}
	
	/**
	 * Reads requestType as set by the last startBind or loadFacebookIcon call. For a bind reply,
	 * "success" 1 or -1 records the current user id as bound. -2 means the server reports another
	 * account, given in "uid"; that uid is stored and the user is asked whether to switch. Any
	 * other value changes nothing.
	 */
	@Override
	public void onSuccess(String content) {
		if(content != null)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			if(this.requestType == kFacebookHelperRequestTypeLoadIcon)
			{
				mgr.logErrorInfo("load icon ok");
			}
			else
			{				
				try {
					JSONObject obj = new JSONObject(content);
					String success =  obj.optString("success");
					if((success == null) || (success.equals("")))
					{
						mgr.logErrorInfo("invalid response of sfbBind.php: \n" + content);
						return;
					}
					
					int val = Integer.parseInt(success);
					if(val == 1)
					{
						mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
					}
					else if(val == -1)
					{
						mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
					}
					else if(val == -2)
					{
						final String newUID = obj.optString("uid");
						mgr.setNSDefaultValue(BIND_UID, newUID);
						
						SNSDialogListener handle = new SNSDialogListener()
						{
				                @Override
				                public void onButtonClick(int anIndex)
				                {
				                    // Button 0 is OK. It switches the current user id and clears
				                    // the session key before asking for a restart, so the next
				                    // launch signs in as the other account.
				                    if (anIndex == 0) 
				                    {
				                    	mgr.setCurrentUserID(newUID);
				                    	mgr.clearSessionKey();
				                    	showExitPromptDialog();
				                    }
				                }
						};
						SNSConfigManager.getConfigManager().showAlertDialog(configManager.getLocalizedString("Account Detected"), String.format(configManager.getLocalizedString("You've connected to an existing account before(UID:%s), will you switch to that account now?"), newUID),
								new String[]{ configManager.getLocalizedString("OK"), configManager.getLocalizedString("Cancel") }, handle);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	/**
	 * Uploads save data before showing the dialog, so progress reaches the server before the
	 * process may be killed. The only button, Restart, finishes the activity and ends the process.
	 */
	public void showExitPromptDialog()
	{
		SNSDialogListener handle = new SNSDialogListener()
		{
				@Override
				public void onButtonClick(int anIndex)
				{
				    if (anIndex == 0) 
				    {
				    	if(activity != null)
				    		activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);				    	
				    }
				 }
		};
		SNSServerHelper.getHelper().uploadSaveDataToServer();//upload before finish
		SNSConfigManager.getConfigManager().showAlertDialog(configManager.getLocalizedString("Reload Game Required"), configManager.getLocalizedString("OK, you must restart the game to continue with the original account."),
				new String[]{ configManager.getLocalizedString("Restart") }, handle);
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
	}
	
	/**
	 * Signs out of the SDK and wipes the profile and ranking data, so getFbToken returns null and
	 * ranking calls must create a new auth.
	 */
	public void logout()
	{
		AccessToken.setCurrentAccessToken(null);
		clearFbUserInfo();
		clearRankingSession();

	}
	
	/**
	 * Login state depends only on the SDK's current token, not on the cached profile fields.
	 */
	public boolean isLoggedIn()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	/**
	 * Shared between startBind and loadFacebookIcon; onSuccess uses it to tell the reply kinds
	 * apart.
	 */
	private int requestType;
	private static final int FB_MAX_REQUEST_RECEIPIENTS = 30;
	private static final int kFacebookHelperRequestTypeNone = 0;
	private static final int kFacebookHelperRequestTypeBindAccount = 1;
	private static final int kFacebookHelperRequestTypeLoadIcon = 2;
	private static final int kRankingDataRequestTypeNone = 0;
	private static final int kRankingDataRequestTypeCreate = 1;
	private static final int kRankingDataRequestTypeUpdate = 2;
	private static final int kRankingDataRequestTypeGet = 3;
	/**
	 * Remembers which ranking call waits on createRankingDataAuth so it can be replayed after the
	 * token arrives.
	 */
	private int _rankingDataPendingRequest;
	private String rankingDataToken;
	private String rankingDataSecret;
	private String[] rankingDataPendingGetFids; 
	private SNSFBFuncCallback rankingDataGetHandler;
	
	/**
	 * Uses the custom feed fields when present; otherwise it builds name, caption, description,
	 * link and picture from config and localised strings. A configured link shorter than 3
	 * characters counts as absent and is replaced by the download link with a key parameter.
	 * Either way the result goes through publishCustomFeedDialog, which opens the invite flow.
	 */
	public void publishFeedDialog()
	{
		if(customFeedMsg != null)
		{
			publishCustomFeedDialog(customFeedMsg);
		}
		else
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String appName = mgr.getLocalizedString("GameName", "Farm Slots");
			String feedname = mgr.getConfigValue("kFacebookFeedCaption");
			String feeddes = mgr.getConfigValue("kFacebookFeedDescription");
			String feedlink = mgr.getConfigValue("kFacebookFeedLink");
			if(feedlink == null || feedlink.length() < 3)
			{
				feedlink = mgr.getDownloadLink() + "&key=xxx";
			}
			String feedimage = String.format("http://%s/item_files/general/%s", mgr.getImageServerName(), "icon-175x175.png");
			
			Bundle params = new Bundle();
			params.putString("name", appName);
			params.putString("caption", feedname);
			params.putString("description", feeddes);
			params.putString("link", feedlink);
			params.putString("picture", feedimage);
			publishCustomFeedDialog(params);
		}
	}
	
	public void publishFeedByGraphApi()
	{
		if(!isLoggedIn())
		{
			login();
		}
		else
		{
			{
				Bundle params = new Bundle();
				params.putString("with", "location");
			}
			
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String appName = mgr.getLocalizedString("GameName", "Royal Casino");		
			String feedlink = mgr.getConfigValue("kFacebookFeedLink");
			if(feedlink == null || feedlink.length() < 3)
			{
				feedlink = mgr.getDownloadLink();
			}
			String feedimage = "https://www.baidu.com/img/bdlogo.png";
			
			Bundle parameters = new Bundle();
			parameters.putString("message", "feed message");
			parameters.putString("picture", feedimage);
			parameters.putString("name", appName);
			parameters.putString("caption", "royal");
			parameters.putString("description", "feed des");
			parameters.putString("link", feedlink);
		}
	}
	
	public void publishCustomFeedDialog(Bundle params)
	{
		sendInviteRequestDialog();
	}
	
	public void inviteFriendsOrPublishFeed()
	{
		sendInviteRequestDialog();
	}
	
	/**
	 * Stores the machine id first, so that when the user is not signed in the pending task can
	 * replay this call with the same id after login. When signed in, it flags
	 * kPendingTicketRequest in defaults and builds a gift payload with action "ticketAsk". The
	 * machine id goes in as a string, so 7 becomes "7", and the hint key becomes
	 * "ticket_request_hint_7".
	 */
	public void sendTicketRequest(int mid) {
		this.machineId = mid;
		if(!isLoggedIn())
		{
			pendingTask = PENDING_TASK_SEND_TICKET_REQUEST;
			login();
		}
		else
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.setNSDefaultValue("kPendingTicketRequest", "1");
			JSONObject sender = new JSONObject();
			JSONObject gift = new JSONObject();
			try {
				sender.putOpt("uid", mgr.getCurrentUserID());
				sender.putOpt("name", fbUserName);
				sender.putOpt("fbid", fbUserID);
			
				gift.putOpt("action", "ticketAsk");
				gift.putOpt("level", ""+machineId);
				gift.putOpt("uid", mgr.getCurrentUserID());
				gift.putOpt("sender", sender);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			Bundle params = new Bundle();
			
			String inviteMessage = mgr.getLocalizedString(String.format("ticket_request_hint_%s", machineId), "Please help me to unlock the mermaid machine.");
			
			if(inviteMessage != null){
				params.putString("message", inviteMessage);
			}
			
			params.putString("data", gift.toString());
			mgr.logErrorInfo("uidlist:"+params.toString());
		}
	}

	/**
	 * When not signed in, it saves PENDING_TASK_INVITE_FRIEND and calls login. requestNewMe later
	 * posts code 2, which the handler routes back here. When signed in, it builds app invite
	 * content and shows the dialog only if the SDK reports it can.
	 */
	public void sendInviteRequestDialog() {
		
		if (!isLoggedIn()) {
			pendingTask = PENDING_TASK_INVITE_FRIEND;
			login();
		} else {	
			SNSConfigManager mgr = SNSConfigManager
					.getConfigManager();

			Bundle params = new Bundle();

			String inviteMessage = mgr.getLocalizedString(
					"kFacebookInviteMessage", "Hi, come to play together!");

			params.putString("message", inviteMessage);

			params.putString("filters", "app_non_users");
			mgr.logErrorInfo("invite params:" + params.toString());

			AppInviteContent.Builder builder = new AppInviteContent.Builder();
		    builder.setApplinkUrl("http://203.0.113.10:8080/journeypay/1.html");
		    builder.setPreviewImageUrl(SNSConfigManager.getConfigManager().getDownloadLink());

		    AppInviteContent content = builder.build();
		    if (AppInviteDialog.canShow()) {
		        AppInviteDialog.show(activity, content);
		    }
		}
	}

	/**
	 * Stores an id parameter for invite requests; the code here only keeps it in the field.
	 */
	public void setInviteRequestIdParam(String step) {
		inviteRequestIdParam = step;

	}

	// requestType 2
	public void loadFacebookIcon(String uid) {
		loadFacebookIcon(uid, null);
	}
	
	/**
	 * A null path, meaning no uid and no stored user, makes this return at once. A cached file
	 * newer than three days is reused. Otherwise it builds a 200x200 picture URL from the
	 * configured graph root, which a non-null downloadLink replaces. It downloads straight to the
	 * cache path, and only a successful load notifies the game with the uid.
	 */
	public void loadFacebookIcon(String uid, String downloadLink)
	{
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("JniHelper::loading icon of uid - "+uid);
		mgr.logErrorInfo("JniHelper::loading icon of url - "+downloadLink);
		String url = null;
		final String path = getFacebookIconPath(uid);
		if(path != null)
		{
			File f = new File(path);
			if(f.exists())
			{
				boolean skipLoad = true;
				long updateTime = f.lastModified() / 1000;
				long now = mgr.getCurrentTime();
				// An icon on disk is reused for 3 days (60*60*24*3 = 259200 seconds, the unit of
				// getCurrentTime).
				if(updateTime < now - 60*60*24*3)
					skipLoad = false;
				if(skipLoad)
				{
					mgr.logErrorInfo("no need to reload icon of #" + uid);
					return ;
				}
			}
		}
		else
			return ;			

		// Set before the download so onSuccess treats a reply that arrives then as an icon load
		// and not as a bind result.
		requestType = kFacebookHelperRequestTypeLoadIcon;
		url = String.format("%s/%s/picture?width=%s&height=%s", mgr.getSystemInfoValue("kFacebookGraphRoot"), uid,  200, 200);
		final String uidCopy = uid;
		
		if(downloadLink != null)
			url = downloadLink;
		
		AsyncFileLoader loader = new AsyncFileLoader(url, path, new AsyncFileLoader.FileLoaderCallback() {
			
			@Override
			public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
				mgr.logErrorInfo("load fb icon percent: " + percent);
				
			}
			
			@Override
			public void fileLoaded(AsyncFileLoader loader, boolean isSuccess) {
				if (!isSuccess)
					return;
				mgr.logErrorInfo("load fb icon: " + loader.getFilePath() + "success!");
				mgr.getGameDataListener().onFacebookIconDownloadFinished(uidCopy);
			}
		});
		loader.setUserData(path);
		
		loader.load();		
	}
	
	/**
	 * Returns the cache file path for a uid, or for the stored user id when uid is null, and null
	 * when neither exists. Files sit in an fbicon folder under the item image path, created on
	 * demand. Each name is the MD5 of the uid, so the same uid always maps to the same file.
	 */
	public String getFacebookIconPath(String uid)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if(uid == null) {
			uid = mgr.getNSDefaultValue("kFBUserID");
		}
		if(uid == null) {
			return null;
		}
		String filePathTemplates = mgr.getItemImagePath() + "/fbicon";
		File dir = new File(filePathTemplates);
		if(!dir.exists())
			dir.mkdir();
		
		String md5 = MD5Util.getMD5String(uid);
		String path = String.format("%s/%s", filePathTemplates, md5);
		return path;
	}
	
	/**
	 * Credits the resource to the game before showing the dialog, so the grant happens even if the
	 * dialog is dismissed. Gems and coins use CoinName2 and CoinName1. Any other type looks up
	 * "CoinName" plus the type, with "prize" as the fallback; type 7 uses key "CoinName7". The
	 * name is made plural only when cnt is above 1.
	 */
	public void showFacebookNotificationGift(int cnt, int typ, String fbname) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getGameDataListener().addGameResource(typ, cnt);
		
		String idstr = "";
		String coinName = mgr.getLocalizedString("CoinName1", "coins");
		if (typ == SNSConfigManager.RESOURCE_TYPE_GEM) {
			idstr = "CoinName2";
			coinName = mgr.getLocalizedString(idstr, "gems");
		} else if(typ == SNSConfigManager.RESOURCE_TYPE_COIN ){
			idstr = "CoinName1";
			coinName = mgr.getLocalizedString(idstr, "coins");	
		} else {
			idstr = String.format("CoinName%s", typ);
			coinName = mgr.getLocalizedString(idstr, "prize");	
		}
		
		if (cnt > 1) {
			coinName = SNSStringUtil.getPluralWord(coinName, cnt);
		}
		
		String mesg = String.format(configManager
				.getLocalizedString("You just received %d %s from %s!"), cnt,
				coinName, fbname);
		
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int anIndex) {
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog(
				configManager.getLocalizedString("Friend Gift"), mesg,
				new String[] { configManager.getLocalizedString("OK") },
				handle);
	}


	/**
	 * True only when the extra info "fbConnectPrize" is a Number whose int value is 1. A missing
	 * value, a string "1" or the number 2 give false, and 1.5 truncates to 1 and gives true.
	 */
	public boolean ifGotFacebookConnectPrize() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Object obj = mgr.getGameDataListener().getExtraInfo("fbConnectPrize");
		if(obj != null && obj instanceof Number)
		{
			int gived = ((Number)obj).intValue();
			if(gived == 1)
				return true;
		}
		return false;
	}
	
	/**
	 * Friend list used by the name lookups; it stays null until something assigns it.
	 */
	public JSONArray getFacebookFriends() {
		return m_facebookFriends;
	}
	
	/**
	 * Linear search of the friend list. It returns the first_name of the first entry whose id
	 * equals uid, or null when the list is null or nothing matches.
	 */
	public String getFBNameWithId(String uid)
	{
		String retStr = null;
		if (m_facebookFriends != null)
		{
			for (int i = 0; i < m_facebookFriends.length(); i++)
			{
				JSONObject obj = null;
				try {
					obj = this.m_facebookFriends.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				String tuid;
				try {
					tuid = (String)obj.get("id");
					if(tuid.equals(uid))
					{
						retStr = obj.optString("first_name");
						return retStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
		return retStr;
	}

	/**
	 * Same search as getFBNameWithId, but it returns the full "name" field.
	 */
	public String getFBFullNameWithId(String uid)
	{
		String retStr = null;
		if (m_facebookFriends != null)
		{
			for (int i = 0; i < m_facebookFriends.length(); i++)
			{
				JSONObject obj = null;
				try {
					obj = this.m_facebookFriends.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String tuid;
				try {
					tuid = (String)obj.get("id");
					if(tuid.equals(uid))
					{
						retStr = obj.optString("name");
						return retStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return retStr;
	}
	
	
	/**
	 * The isGetAllFriends flag marks a friend load as started. A second call while it is set only
	 * shows a toast, and that toast is skipped in bingo game groups.
	 */
	public void getAllFriends()
	{
		if(isGetAllFriends) {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			if (mgr.getGameGroup() != SNSConfigManager.GAMEGROUP_BINGO) {
				Toast.makeText(SNSConfigManager.getConfigManager().getContext(), "Is loading friends list ...",
						Toast.LENGTH_LONG).show();
			}
		} else {
			isGetAllFriends = true;
			if (m_facebookFriends == null) {
				Bundle para;

				para = new Bundle();
				para.putString("fields", "installed,name,first_name");
			
			}
		}
	}


	public void getAppMessage(final SNSFBFuncCallback callback) {
		final String appId = SNSConfigManager.getConfigManager().getResourceString("fb_app_id", null);
		Bundle params = new Bundle();
		String message = String.format("SELECT message,request_id,sender_uid,data FROM apprequest WHERE app_id=%s AND recipient_uid=me()", appId);
		params.putString("q", message);
	}
	
	public void getAppMessageByGraphAPI(final SNSFBFuncCallback callback)
	{
	}
	
	@Override
	public void onError(Ad ad, AdError error) {
		SNSConfigManager.getConfigManager().logErrorInfo("Ad failed to load");
		
	}

	/**
	 * Shows the interstitial as soon as it finishes loading, with no wait for a later trigger.
	 */
	@Override
	public void onAdLoaded(Ad ad) {
		interstitialAd.show();
	}

	@Override
	public void onAdClicked(Ad ad) {
		
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}

	/**
	 * When not signed in, it only starts login. When signed in, it builds the feed text and image
	 * for the bonus type. kBooster_UnlimitLife swaps in the hours wording and a fixed image; other
	 * types pick an image by type number, so type 2 uses "bonus2.jpg".
	 */
	public void publicFBDailyBonus(String nstr, int type, int magnification){
		if(!isLoggedIn())
		{
			login();
		}
		else
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String feed = String.format("%s got %s x%d from Jelly Mania Daily Bonus!", getFacebookName(), nstr, magnification);
			if(type == kBooster_UnlimitLife)
				feed = String.format("%s got %s hours %d from Jelly Mania Daily Bonus!", getFacebookName(), nstr, magnification);
			
			String feedname = "Jelly Mania Daily Bonus!";
			String caption = "Jelly Mania";
			String feedlink = "https://apps.facebook.com/jellymania";
			
			
			String feedimage = mgr.getSystemInfoValue("kFacebookRequestLink");
			if(type == kBooster_UnlimitLife)
				feedimage += "swf/feedjellys/ios2/unlimitlife.jpg";
			else
				feedimage += String.format("swf/feedjellys/ios2/bonus%d.jpg", type, magnification);
			
			Bundle params = new Bundle();
			params.putString("description", feed);
			params.putString("name", feedname);
			params.putString("caption", caption);
			params.putString("link", feedlink);
			params.putString("picture", feedimage);
		}
	
	}
	
	
	/**
	 * Builds level-completion feed fields only while signed in and does nothing otherwise.
	 */
	public	void publicFBPassLevel(String level, String score){
		if(isLoggedIn())
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String feed = String.format("Completed level %s with a score of %s!", level, score);
			String feedname = "Level Completed";
			String caption = "Jelly Mania";
			String feedlink = "https://apps.facebook.com/jellymania";
			
			
			String feedimage = mgr.getSystemInfoValue("kFacebookRequestLink");
			feedimage += "swf/feedjellys/jelly1.png";
			
			Bundle params = new Bundle();
			params.putString("description", feed);
			params.putString("name", feedname);
			params.putString("caption", caption);
			params.putString("link", feedlink);
			params.putString("picture", feedimage);
		}
		
		
	}
	
	/**
	 * Needs a known Facebook id and a live token. It asks the remote data service for a token and
	 * secret, using the "facebook" account type and a key taken from the game's saved data of type
	 * 2. When ret is 0, it stores and persists both and replays whichever ranking call was
	 * waiting, either an update or a get with its saved ids and callback.
	 */
	private void createRankingDataAuth()
	{
		if((fbUserID == null)) {
			return ;
		}
		if(!isLoggedIn() ) {
			return ;
		}
		if((rankingDataToken != null) && (rankingDataSecret != null))
		{
			clearRankingSession();
		}
		else
		{
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					SNSConfigManager.getConfigManager().logErrorInfo("content:" + content);
				}

				@Override
				public void onSuccess(String response) {
					try {

						JSONObject meta = new JSONObject(
								response);
						int ret = meta.optInt("ret");
						if(ret == 0)
						{
							rankingDataToken = meta.optString("token");
							rankingDataSecret = meta.optString("secret");
							saveRankingSession();
							if(_rankingDataPendingRequest == kRankingDataRequestTypeUpdate)
							{
								updateRankingDataLazy();
							}
							else if(_rankingDataPendingRequest == kRankingDataRequestTypeGet)
							{
								getRankingDataWithFIDs(rankingDataPendingGetFids, rankingDataGetHandler);
							}
						}
						else
						{
							Log.d("Facebook Ranking", "createRemoteDataAuth failed = " + response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			try {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				String rootPath = mgr
						.getSystemInfoValue("kRemoteDataServiceRoot");
				assert (rootPath != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
				String pass = mgr.getGameDataListener().getSavedDataKeyForType(2);
				SNSRemoteDataHelper.getHelper().createRemoteDataAuth(fbUserID, "facebook", null, "default key", pass, rootPath, false, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//update ranking data if needed
	public void updateRankingDataLazy()
	{
		if(SNSConfigManager.DEBUG_MODE == false)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			long now = mgr.getCurrentTime();
			if(mgr.getContext() == null)
				return;
			int lastUpdate = mgr.getNSDefaultInt("kLastUpdateFBRankingData");
			if(lastUpdate > now - 60 * 60 * 12)
				return;
		}
		updateRankingData();
	}

	/**
	 * Requires a token, a started game and the ranking token and secret. It uploads a JSON
	 * snapshot of uid, exp, level, leaf, gold, save time, device info and any custom data under
	 * the "fb_ranking" key, with the CAS value of saved data type 2. Without ranking auth but with
	 * a Facebook id, it queues an update and creates the auth first.
	 */
	public void updateRankingData()
	{
		if(!isLoggedIn()) {
			return ;
		}
		if(SNSServerHelper.getHelper().getIsGameStarted() == false)
		{
			return ;
		}
		if((rankingDataToken != null) && (rankingDataSecret != null) && fbUserID != null)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			SNSGameDataListener data = mgr.getGameDataListener();
			if(data != null)
			{
				int exp = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_EXP);
				int level = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
				int leaf = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF);
				int gold = data.getGameResource(SNSConfigManager.RESOURCE_TYPE_COIN);
				long saveTime = mgr.getCurrentTime();
				String userID = mgr.getCurrentUserID();
				
				JSONObject userInfo = new JSONObject();
				try {
					userInfo.put("UID", userID);
					userInfo.put("Exp", exp);
					userInfo.put("Level", level);
					userInfo.put("Leaf", leaf);
					userInfo.put("Gold", gold);
					userInfo.put("SaveTime", saveTime);
					userInfo.put("deviceInfo", mgr.getDeviceInfo());
					JSONObject custom = mgr.getGameDataListener().getCustomInfoForFacebookRanking();
					if(custom != null) {
						userInfo.put("custom", custom);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String rankingStr = userInfo.toString();

				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
					}

					@Override
					public void onSuccess(String response) {
						try {
							SNSConfigManager mgr = SNSConfigManager.getConfigManager();
							JSONObject meta = new JSONObject(
									response);
							int ret = meta.optInt("ret");
							// Both ret 0 and ret 1002 record the current time, so either one
							// resets the 12-hour wait in updateRankingDataLazy.
							if(ret == 0)
							{
								int now = (int) mgr.getCurrentTime();
								mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
							}
							else if(ret == 1002)
							{
								int now = (int) mgr.getCurrentTime();
								mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
							}
							else
							{
								Log.d("Facebook Ranking", "updateData failed = " + response);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				try {
					String cas = mgr.getGameDataListener().getSavedDataCasValueForType(2);
					String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
					assert (url != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
					SNSRemoteDataHelper.getHelper().updateRemoteData(rankingDataToken, rankingStr, rankingDataSecret, cas, "fb_ranking", url, handler);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(fbUserID != null)
		{
			_rankingDataPendingRequest = kRankingDataRequestTypeUpdate;
			createRankingDataAuth();
		}
	}
	
	/**
	 * Requests the "fb_ranking" value for each Facebook id. With ids {"a","b"}, it sends fids
	 * "a,b" and keys "fb_ranking,fb_ranking". The callback gets status 0 with an array of parsed
	 * entries, each tagged with FbID. It gets status 1 on HTTP failure, a non-zero ret, bad JSON
	 * or when no request can be made. Missing auth with a known user id queues the call behind
	 * createRankingDataAuth.
	 */
	public void getRankingDataWithFIDs(String[] fids, final SNSFBFuncCallback callback)
	{
		if((rankingDataToken != null) && (rankingDataSecret != null) && (fbUserID != null) && fids != null && fids.length != 0)
		{

			String[] keyar = new String[fids.length];
			for (int i = 0; i < keyar.length; i++)
			{
				keyar[i] = "fb_ranking";
			}
			
			final String _fids = TextUtils.join(",",  fids);
			final String _keys = TextUtils.join(",", keyar);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					if(callback != null) {
						callback.onFuncCompleted(1, null);
					}
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject meta = new JSONObject(
								response);
						int ret = meta.optInt("ret");
						if(ret == 0)
						{
							JSONArray rankingArray = new JSONArray();
							JSONArray entities = meta.getJSONArray("entities");
							for (int i = 0; i < entities.length(); i++)
							{
								JSONObject entity = entities.getJSONObject(i);
								
								String uuid = entity.optString("uuid");
								String type = entity.optString("type");
								// Only entities of type "facebook" count, and for each only the
								// first non-empty fb_ranking value is kept.
								if(uuid == null || type == null || type.equals("facebook") == false)
									continue;
								
								JSONArray dataAry = entity.optJSONArray("data");
								if(dataAry != null)
								{
									for (int j = 0; j < dataAry.length(); j++)
									{
										JSONObject data = dataAry.getJSONObject(j);
										String key = data.optString("key");
										if(key != null && key.equals("fb_ranking"))
										{
											String val = data.optString("val");
											if(val != null && val.length() > 0)
											{
												JSONObject userDic = new JSONObject(val);
												userDic.put("FbID", uuid);
												rankingArray.put(userDic);
												break;
											}
										}
									}
								}
								
							}
							if(callback != null) {
								callback.onFuncCompleted(0, rankingArray);
							}
						}
						else
						{
							// A non-zero ret reports status 1, as a transport failure does.
							Log.d("Facebook Ranking", "getRankingDataWithFIDs failed = " + response);
							if(callback != null) {
								callback.onFuncCompleted(1, null);
							}
						}
				
					} catch (JSONException e) {
						e.printStackTrace();
						if(callback != null) {
							callback.onFuncCompleted(1, null);
						}
					}
				}
			};
			try {
				String url = SNSConfigManager.getConfigManager().getSystemInfoValue("kRemoteDataServiceRoot");
				assert (url != null) : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
				SNSRemoteDataHelper.getHelper().getRemoteData(rankingDataToken, "facebook", rankingDataSecret, _fids, null, _keys, url, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if((fbUserID != null) &&  (rankingDataToken == null || rankingDataSecret == null))
		{
			rankingDataPendingGetFids = fids;
			rankingDataGetHandler = callback;
			_rankingDataPendingRequest = kRankingDataRequestTypeGet;
			createRankingDataAuth();		
		}
		else if(callback != null)
			callback.onFuncCompleted(1, null);
	}

	
	/**
	 * Created by loadInterstitialAd, which needs the activity from startSession, and shown by
	 * onAdLoaded.
	 */
	private InterstitialAd interstitialAd = null;
	
	/**
	 * Reads the placement id from system info and registers this object as listener before
	 * loading, so onAdLoaded and onError get the result.
	 */
	public void loadInterstitialAd() {
		final String placeMentId = SNSConfigManager.getConfigManager().getSystemInfoValue("kFacebookAdsPlacementID");
		interstitialAd = new InterstitialAd(activity, placeMentId);
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
	}
	
}
