/*
 * A single shared helper that runs a game's Facebook operations. It fetches friend lists, fetches
 * invitable friends page by page, reads and deletes app requests, sends game requests and posts or
 * shares feed stories. Almost every Graph or HTTP callback packs its result as JSON, usually an
 * object holding a "friendsList" array. The callback then calls onGetInviteFriends, which moves to
 * the GL thread and forwards the result under the caller's notify name to SNSGameHelper. Paged
 * invitable-friend loading keeps its progress in the static friendDic and friendsAry and in
 * kInvitableFriendsCount, so only one such load should run at a time. setContext must run before
 * sharing a feed story or forwarding activity results, because it creates the share dialog and
 * callback manager. Per-day limits are keyed by SNSConfigManager.getTodayDate.
 */
package com.evsara.apphelperbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSHttpHelper;
import com.evsara.snsutils.SNSStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use getHelper to obtain the instance; its fields hold the per-session request state and the
 * share dialog objects.
 */
public class FBOperationHelper extends AsyncHttpResponseHandler {
	/**
	 * Created on the first getHelper call and reused after that.
	 */
	private static FBOperationHelper _helper = null;

	SNSFacebookHelper m_facebookHelper;
	/**
	 * Upper bound on how many friends showCanSendGiftFriends passes to the friend-list UI at once.
	 */
	private static final int FB_MAX_REQUEST_RECEIPIENTS = 30;
	
	/**
	 * Calls initHelper only when it creates the instance, so later calls return the existing state
	 * untouched.
	 */
	public static FBOperationHelper getHelper()
	{
		if (_helper == null)
		{
			_helper = new FBOperationHelper();
			_helper.initHelper();
		}
		return _helper;
	}
	
	/**
	 * Resets the request type to none and drops the candidate lists, the operated-friend lists and
	 * both counters; calling it again discards any progress so far.
	 */
	public void initHelper()
	{
		m_facebookHelper = SNSFacebookHelper.getHelper();
		m_requestType = kFacebookReqTypeNull;
		m_arrCanInviteFriends = null;
		m_arrInvitedFriends = null;
		m_iInvitedCount = 0;
		m_arrCanSendGiftFriends = null;
		m_arrSendedGiftFriends = null;
		m_iSendedGiftCount = 0;
	}
	
	public static final int kFacebookReqTypeNull = 0;
	public static final int kFacebookReqTypeInvite = 1;
	public static final int kFacebookReqTypeGift = 2;	
	/**
	 * Decides which branch of the Graph-request path in sendFaceBookGift builds its parameters and
	 * parses the reply.
	 */
	int m_requestType;	//0: not started. 1: request to invite 2: request to send gift
	
	/**
	 * Candidate friends as maps; showCanSendGiftFriends reads each one's "UID" entry.
	 */
	ArrayList<HashMap<String, Object>> m_arrCanInviteFriends;
	/**
	 * Uids already invited on the stored day, filled by loadOperatedFriends and written back by
	 * saveOperatedFriends.
	 */
	ArrayList<String> m_arrInvitedFriends;
	/**
	 * Grows by the number of uids placed in each invite request.
	 */
	int m_iInvitedCount;
	
	ArrayList<HashMap<String, Object>> m_arrCanSendGiftFriends;
	/**
	 * Uids already sent a gift on the stored day, handled like m_arrInvitedFriends.
	 */
	ArrayList<String> m_arrSendedGiftFriends;
	int m_iSendedGiftCount;	
	
	/**
	 * Shows up to 30 candidates who have not yet been sent a gift, in list order. Example: 45
	 * candidates with 10 already gifted gives the first 30 of the remaining 35. When the sent
	 * count has reached the candidate count, it stores today's date instead.
	 */
	private void showCanSendGiftFriends()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// m_arrCanSendGiftFriends must be set before this runs, since its size is read right away.
		if (m_iSendedGiftCount < m_arrCanSendGiftFriends.size())
		{			
			ArrayList<HashMap<String, Object>> itemslist = new ArrayList<HashMap<String, Object>>();
			for (int i =0; i < m_arrCanSendGiftFriends.size(); i++)
			{
				String oneUid = m_arrCanSendGiftFriends.get(i).get("UID").toString();
				// Skips anyone whose uid is in today's sent-gift list.
				if (isFriendOperated(oneUid, m_arrSendedGiftFriends))
				{				
					continue;
				}
				itemslist.add( m_arrCanSendGiftFriends.get(i));
				// Checked after adding, so the list stops at exactly 30 entries.
				if (FB_MAX_REQUEST_RECEIPIENTS <= itemslist.size()) break;
				
			}
			mgr.getSNSFacebookListener().showFaceBookInviteFriendsList(null, itemslist, new SNSFBFriendListListener()
			{
				@Override
				public void onSendButtonClicked(String[] ids, Object userobj)
				{
				}
				
			}, null);
		}
		else
		{
			// Stores the day on which every candidate had been handled.
			int today =  mgr.getTodayDate();
			mgr.setNSDefaultInt("kAllFBFriendInvitedDate", today);
			
			SNSDialogListener listener = new SNSDialogListener()
			{

				@Override
				public void onButtonClick(int idx) {
				}};
		}
    }
	
	
	
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	
	Activity currentActivity;
	/**
	 * Each call replaces the callback manager and the share dialog. sendFacebookFeed's share path
	 * and onActivityResult both use them, so this must run first.
	 */
	public void setContext(Activity act)
	{
		currentActivity = act;
		
		callbackManager = CallbackManager.Factory.create();
		
		shareDialog = new ShareDialog(currentActivity);
		// Registering with callbackManager is what lets results passed to onActivityResult reach
		// this share callback.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

		    @Override
		    public void onSuccess(Sharer.Result result) {

		    }

		    @Override
		    public void onCancel() {

		    }

		    @Override
		    public void onError(FacebookException error) {

		    }
		});
	}
	
    /**
     * Cap on invitable friends collected across all pages of one getInviteFriends load.
     */
    final int kInvitableFriendsDataSize = 49;
    /**
     * Running total of entries received across pages, including any beyond the cap.
     */
    int kInvitableFriendsCount = 0;	
    
	private static Handler actionHandler = null;

	public static final int ACTION_PUBLISH_FEED 	= 1;
	public static final int ACTION_SEND_INVITE		= 2;
	public static final int ACTION_INVITE_OR_FEED 	= 3;
	public static final int ACTION_GET_INVITE_REQUEST  = 4;

	/**
	 * Returned by getNoPlayGamedNum.
	 */
	int noplaygameNum = 0;
	/**
	 * Set to the number of gift requests found by getReceiveGiftFriends and returned by
	 * getGiftNum.
	 */
	int giftMsgNum = 0;
	int invitedNum = 0;

	Dialog dialog = null;
	/**
	 * Static accumulators for the paged invitable-friend load. getInviteFriends resets them and
	 * each page appends to friendsAry. Other callbacks declare locals with the same names, so they
	 * do not touch these.
	 */
	static JSONObject friendDic = new JSONObject();
	static JSONArray friendsAry=new JSONArray();
	
	public void getAllFriends(final String notifyname)
	{
		getFriends(notifyname);
	}
	
	/**
	 * Last friend list fetched by getFriends; friendArrayReady turns true once any reply has been
	 * handled.
	 */
	private JSONArray friendsArray=new JSONArray();
	private boolean friendArrayReady = false;
	private JSONArray inviteFriendsArray=new JSONArray();
	private boolean inviteFriendArrayReady = false;
	
	/**
	 * Runs only when logged in; otherwise it does nothing and never notifies. It requests a single
	 * page of /me/friends, limited to 50, with no paging follow-up. Each friend becomes
	 * {"uid","name"} inside {"friendsList":[...]}.
	 */
	public void getFriends(final String notifyname) {
		if (m_facebookHelper.isLoggedIn()) {
		    Bundle params = new Bundle();
		    params.putString("limit", "50");
		        
		        new GraphRequest(
		            AccessToken.getCurrentAccessToken(),
		            "/me/friends",
		            params,
		            HttpMethod.GET,
		            new GraphRequest.Callback() {
		                public void onCompleted(GraphResponse response) {
			            	
			                // Local objects that shadow the static accumulators, so this fetch
			                // leaves the invitable-friend load alone.
			                JSONObject friendDic = new JSONObject();
			                JSONArray friendsAry=new JSONArray();
			            		
			            	try {
								// The array is put into the object before it is filled; org.json
								// keeps the reference, so friends added later still appear in
								// toString.
								friendDic.put("friendsList", friendsAry);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

		                    // On a Graph error the list stays empty, but it is still cached and
		                    // reported.
		                    if (response.getError() != null) {
		                    	SNSDialogListener listener = new SNSDialogListener()
		             			{

		             				@Override
		             				public void onButtonClick(int idx) {
		             				}};
		                    	
		                    } else {
		                    	String result = response.getRawResponse();
		                    	
		                    	JSONObject object;
			            		try {
			    					object = new JSONObject(result);
			    				} catch (JSONException e) {
			    					e.printStackTrace();
			    					// A reply that cannot be parsed ends the callback early: no
			    					// cache update, no ready flag and no notification.
			    					return;
			    				}
			            		
			            		JSONArray jsonArray = object.optJSONArray("data");

			    				for (int i = 0; i < jsonArray.length(); ++i) {
			    					JSONObject user = jsonArray.optJSONObject(i);

			    					String uid = user.optString("id");
			    					String name = user.optString("name");

			    					JSONObject friend = new JSONObject();
			    					try {
										friend.put("uid", uid);
				    					friend.put("name", name);
									} catch (JSONException e) {
										e.printStackTrace();
									}
			    					
			    					friendsAry.put(friend);
			    				}		    				
		                    }
		                    
		                    friendsArray=friendsAry;
		                    friendArrayReady = true;
		                    
		                  	String friendsList = friendDic.toString();

		                  	// A null notify name means the list is only cached in friendsArray.
		                  	if (notifyname != null)
							{
								onGetInviteFriends(notifyname, friendsList);
							}
		                } 
		             
		            }).executeAsync();
		    }
	}
	
	/**
	 * Moves to the GL thread and wraps the data as {"type":n,"notifyName":n,"content":list}, with
	 * both names the same. Example: ("fbFriends", "{\"friendsList\":[]}") becomes
	 * {"type":"fbFriends","notifyName":"fbFriends","content":"{\"friendsList\":[]}"}, so content
	 * is a string, not nested JSON. When list is null, "content" is left out; callers use that to
	 * signal failure.
	 */
	public void onGetInviteFriends(String notifyName, String list)
	{
		// Final copies so the Runnable can capture them.
		final String notname = notifyName;
		final String str = list;
		SNSConfigManager.getConfigManager().getGameDataListener().runOnGLThread(new Runnable() { 
		     @Override 
		     public void run() { 
		    	 	JSONObject obj = new JSONObject();
		    	 	
					try {
						obj.put("type", notname);
						obj.put("notifyName", notname);
						
						if (str != null)
						{
							obj.put("content", str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SNSGameHelper.getHelper().onGetInviteFriends(notname, obj.toString());
		     } 
		});
	}

	/**
	 * Same single-page /me/friends request as getFriends. It keeps only friends for whom
	 * isFrdMsgEnable(uid, 2) holds, so anyone marked today with setSendMsgInterval(uid, 2) is
	 * dropped. It hides the loading dialog first and notifies even after an error, but not when
	 * the reply fails to parse.
	 */
	public void getCanSendGiftFriends(final String notifyname)
	{
		if (m_facebookHelper.isLoggedIn()) {
			Bundle params = new Bundle();
			params.putString("limit", "50");
			
			new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/me/friends",
					params,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							
							SNSGameHelper.getHelper().hideLoadingDialog();
							
							JSONObject friendDic = new JSONObject();
							JSONArray friendsAry=new JSONArray();
							
							if (response.getError() != null) {
								SNSDialogListener listener = new SNSDialogListener()
								{
									
									@Override
									public void onButtonClick(int idx) {
									}};
								
							} else {
								String result = response.getRawResponse();
								
								JSONObject object;
								try {
									object = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								
								JSONArray jsonArray = object.optJSONArray("data");
								
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject user = jsonArray.optJSONObject(i);
									
									String uid = user.optString("id");
									String name = user.optString("name");
									
									
									// Type 2 selects the per-friend daily marker for this kind of
									// message.
									if (isFrdMsgEnable(uid, 2))
									{
										JSONObject friend = new JSONObject();
										try {
											friend.put("uid", uid);
											friend.put("name", name);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										friendsAry.put(friend);
									}
								}		    				
							}
							
							// Put after filling here, unlike getFriends; either order gives the
							// same output.
							try {
								friendDic.put("friendsList", friendsAry);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							String friendsList = friendDic.toString();
							
							onGetInviteFriends(notifyname, friendsList);
						}
						
					}).executeAsync();
		}
	}
	
	/**
	 * When logged out it only starts login and reports nothing, so the caller must ask again.
	 * Otherwise it clears the static accumulators and counter before asking for the first page, so
	 * each load starts from zero.
	 */
	public void getInviteFriends(final String notifyname)
	{
		if (!m_facebookHelper.isLoggedIn())
		{
			m_facebookHelper.login();
		}
		else
		{
			friendDic = new JSONObject();
			friendsAry=new JSONArray();
			kInvitableFriendsCount = 0;
			requestFBInvitableFriendsInfo(notifyname, null);
		}
	}

	/**
	 * Handles one page of invitable friends: parses it, appends entries up to the cap, then either
	 * reports the list or follows "paging.next". Entries hold only uid and name.
	 */
	private void requestFBInvitableFriendsConstructData(final String notifyname, String result)
	{
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			// A page that cannot be parsed ends the load without notifying or hiding the loading
			// dialog.
			return;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("data");
		
		// Example: with 40 collected and a 25-entry page, the total becomes 65, which is at least
		// 49. Then 25 - (65 - 49) = 9 entries are added, which makes exactly 49.
		kInvitableFriendsCount += jsonArray.length();
		int needAddToDataNumber = jsonArray.length();
		if(kInvitableFriendsCount >= kInvitableFriendsDataSize)
		{
			needAddToDataNumber = jsonArray.length() - (kInvitableFriendsCount - kInvitableFriendsDataSize);
		}
		for(int i=0; i < needAddToDataNumber; ++i)
		{
			JSONObject user = jsonArray.optJSONObject(i);
			String uid = user.optString("id");
			String name = user.optString("name");
			JSONObject picGO = user.optJSONObject("picture");
			JSONObject dataGO = picGO.optJSONObject("data");
			String url = dataGO.optString("url");
			JSONObject friend = new JSONObject();
			try {
				friend.put("uid", uid);
				friend.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			friendsAry.put(friend);
		}
		// Cap reached: report now and skip any further pages.
		if(kInvitableFriendsCount >= kInvitableFriendsDataSize)
		{
			// friendDic already holds friendsAry, because the first page's Graph callback put it
			// there.
			String friendsList = friendDic.toString();
		    if (notifyname != null)
			{
		    	SNSGameHelper.getHelper().hideLoadingDialog();
				onGetInviteFriends(notifyname, friendsList);
			}
			return;
		}
		else
		{
			// With no "next" link this is the last page, so whatever was gathered is reported
			// below.
			if(jsonObj != null && jsonObj.has("paging"))
			{
				JSONObject paging = jsonObj.optJSONObject("paging");
				if(paging.has("next"))
				{
					String next_page = paging.optString("next");
					// Recursion through the HTTP helper; each page's callback decides whether to
					// continue.
					requestFBInvitableFriendsInfo(notifyname, next_page);
					return;
				}
			}
			String friendsList = friendDic.toString();
		    if (notifyname != null)
			{
		    	SNSGameHelper.getHelper().hideLoadingDialog();
				onGetInviteFriends(notifyname, friendsList);
			}
		}
	}
    /**
     * A null Url means the first page, requested through the Graph API. Any later Url is the
     * absolute "paging.next" link, fetched with a plain HTTP GET through SNSHttpHelper. Both paths
     * pass the raw body to requestFBInvitableFriendsConstructData.
     */
    private void requestFBInvitableFriendsInfo(final String notifyname, String Url)
	{
		String pageUrl = Url;
		if(pageUrl == null)
		{
			pageUrl = "/me/invitable_friends";
			new GraphRequest(
					 AccessToken.getCurrentAccessToken(),
	                    pageUrl,
	                    null,
	                    HttpMethod.GET,
	                    new GraphRequest.Callback() {
	                        public void onCompleted(GraphResponse response) {
	                        		 try {
										// Attaches the shared array to the shared object. Later
										// pages, fetched over plain HTTP, rely on this having run
										// so that friendDic.toString includes them.
										friendDic.put("friendsList", friendsAry);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
	                               if (response.getError() != null) {
	                            	   SNSDialogListener listener = new SNSDialogListener()
	                               		{
	    						
	    									@Override
	    									public void onButtonClick(int idx) {
	    									}};
	    							SNSGameHelper.getHelper().hideLoadingDialog();	    							
	    		                    String friendsList = friendDic.toString();
	    		                    // Notifies only when something was collected. On the first
	    		                    // page friendsAry has just been reset, so a Graph error there
	    		                    // leaves the caller with no reply at all.
	    		                    if (notifyname != null && friendsAry.length() != 0)
	    							{
	    								onGetInviteFriends(notifyname, friendsList);
	    							}
	                               }
	                               else
	                               {
	                            	   requestFBInvitableFriendsConstructData(notifyname, response.getRawResponse());
	                               }
	                           } 
	                     }).executeAsync();
		}
		else
		{
			SNSHttpHelper.get(pageUrl, null, new AsyncHttpResponseHandler() {

					public void onReceiveHeaders(Header[] headers) {
					}
					
					@Override
					public void onSuccess(String content) {
						// onSuccess with a String body is the loopj overload that delivers the
						// page text.
						SNSConfigManager.getConfigManager().logErrorInfo("stat report success, response:" + content);
						requestFBInvitableFriendsConstructData(notifyname, content);
					}
					
					@Override
					public void onFailure(Throwable e, String errorResponse) {
						SNSConfigManager.getConfigManager().logErrorInfo("stat report failed, response:" + errorResponse);
						SNSGameHelper.getHelper().hideLoadingDialog();
						String friendsList = friendDic.toString();
	                    // A failure partway through reports the friends gathered from earlier
	                    // pages; with none gathered there is no notification.
	                    if (notifyname != null && friendsAry.length() != 0)
						{
							onGetInviteFriends(notifyname, friendsList);
						}
					}
				});
		}
		
	}
    
	/**
	 * Runs only when logged in. It reads pending app requests with the listed fields and keeps
	 * those whose "data" equals "gift" and that carry a "from" object. Each kept request becomes
	 * {"uid","name","msgid","message"}, and the count is stored in giftMsgNum.
	 */
	public void getReceiveGiftFriends(final String notifyname)
	{
		if (m_facebookHelper.isLoggedIn()) {
			final String pagePath = "/me/apprequests";
			Bundle params = new Bundle();
			params.putString("fields", "id,from,to,message,data");
			
			new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					pagePath,
					params,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							
							// A Graph error produces no notification.
							if (response.getError() == null && response != null)
							{
								String result = response.getRawResponse();
								JSONObject jsonObj;
								
								try {
									jsonObj = new JSONObject(result);
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
								JSONArray userAry = jsonObj.optJSONArray("data");
								
								JSONObject friendDic = new JSONObject();
								JSONArray friendsAry=new JSONArray();
								if(userAry!=null)
								{
									for (int i = 0; i < userAry.length(); ++i) {
										JSONObject userObj = userAry.optJSONObject(i);
										
										String request_id = userObj.optString("id");
										String data = userObj.optString("data");
										String message = userObj.optString("message");
										
										// optString gives "" for a missing "data" field, so such
										// requests are skipped.
										if (data.equals("gift")) 
										{
											if (userObj.has("from"))
											{
												JSONObject from = userObj.optJSONObject("from");
												String sender_uid = from.optString("id");
												String sender_name = from.optString("name");
												
												JSONObject friend = new JSONObject();
												try {
													friend.put("uid", sender_uid);
													friend.put("name", sender_name);
													friend.put("msgid", request_id);
													friend.put("message", message);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
												// Starts loading the sender's icon so it can be
												// ready when the list is shown.
												m_facebookHelper.loadFacebookIcon(sender_uid);
												friendsAry.put(friend);
											}
										}
										
									}	
								}
								
								try {
									friendDic.put("friendsList", friendsAry);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								giftMsgNum = friendsAry.length();
								
								String friendsList = friendDic.toString();
								if (notifyname != null)
								{
									onGetInviteFriends(notifyname, friendsList);
								}
							}
							
						}
					}).executeAsync();
		}
	}
	
	/**
	 * Deletes the app request whose id is msgid. It notifies with msgid as content on success and
	 * with no content on failure, so the caller can tell which request was cleared.
	 */
	public void takeGiftFriends(final String notifyname, final String msgid)
	{
		new GraphRequest(
			    AccessToken.getCurrentAccessToken(),
			    "/"+ msgid,
			    null,
			    HttpMethod.DELETE,
			    new GraphRequest.Callback() {
			        public void onCompleted(GraphResponse response) {
						SNSGameHelper.getHelper().hideLoadingDialog();
			        	if (response.getError() == null)
			        	{
							SNSConfigManager.getConfigManager().logErrorInfo("Request deleted");
							
							onGetInviteFriends(notifyname, msgid);
			        	}
			        	else
						{
			        		onGetInviteFriends(notifyname, null);
			        		SNSConfigManager.getConfigManager().logErrorInfo(String.format("FacebookError notificationClear : %s", response.getError().toString()));
					    }
			        }
			}).executeAsync();
	}
	
	

	/**
	 * With isSystem set to true, this opens Facebook's game request dialog. The notify name
	 * "fbGiftFriends" gives data "gift", which is what getReceiveGiftFriends filters on. Any other
	 * name gives data "data" and message "msg". notiryname must not be null, since equals is
	 * called on it.
	 */
	public void  sendFaceBookGift(final String notiryname, JSONArray items){
		boolean isSystem = true;
		if(isSystem==true){
			String str_data = "data";
			String str_msg = "msg";
			 if( notiryname.equals("fbGiftFriends") ){
				 str_data = "gift";
				 str_msg = "sent you 50,000 coins.";
			}
			 
			GameRequestContent.Builder builder =new GameRequestContent.Builder();
			
			builder.setData(str_data);
			builder.setMessage(str_msg);
			builder.setTo("");
			
			// Shown on the Facebook helper's current activity rather than the one passed to
			// setContext; the dialog's result is not observed here.
			GameRequestDialog.show(m_facebookHelper.getCurrentActivity(), builder.build());
		}else {

		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String inviteMessage = null;
		
		Bundle params = new Bundle();
		
		if (m_requestType == kFacebookReqTypeInvite)
		{
			// Joins the item uids with commas. Example: uids 1, 2, 3 give "1,2,3".
			StringBuffer uidList = new StringBuffer();
			int count = 0;
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject oneitem = items.optJSONObject(i);
				String uid = oneitem.optString("uid");
				if (count > 0)
					uidList.append(",");				
				uidList.append(uid);
				count++;
			}
			
			// The config key gives a localization key, falling back to "invite_friends";
			// getLocalizedString then resolves it into the message text.
			inviteMessage = mgr.getConfigValue("kFacebookInviteMessage");
			if (inviteMessage == null || inviteMessage.length() == 0 )
			{
				inviteMessage = "invite_friends";
			}
			inviteMessage = mgr.getLocalizedString(inviteMessage, "invite_friends");			
			if (inviteMessage != null && inviteMessage.length() > 0 )
			{
				params.putString("message", inviteMessage);
			}
			params.putString("to", uidList.toString());
			params.putString("data", "invite");

			
			// Counts the uids placed in this request, not confirmed deliveries.
			m_iInvitedCount += count;
		}
		else if (m_requestType == kFacebookReqTypeGift)
		{
			StringBuffer uidList = new StringBuffer();
			int count = 0;
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject oneitem = items.optJSONObject(i);
				String uid = oneitem.optString("uid");
				if (count > 0)
					uidList.append(",");				
				uidList.append(uid);
				count++;
			}
			
			inviteMessage = "sent you 1000 coins.";			
			if (inviteMessage == null || inviteMessage.length() == 0)
			{
				inviteMessage = "send_gifts";
			}
			params.putString("to", uidList.toString());
			params.putString("data", "gift");
			m_iSendedGiftCount += count;
		}

		
		if (inviteMessage != null && inviteMessage.length() > 0 )
		{
			params.putString("message", inviteMessage);
		}
		
		// Logs the request parameters before sending.
		mgr.logErrorInfo("uidlist:" + params.toString());
		
		// With no items, the parameters are replaced by a bundle holding only a message, so "to"
		// and "data" are dropped.
		if (items == null || items.length() == 0)
		{
			params = new Bundle();
			params.putString("message", "invite_friends");
		}
		new GraphRequest(
			    AccessToken.getCurrentAccessToken(),
			    "/me/apprequests",
			    params,
			    HttpMethod.POST,
			    new GraphRequest.Callback() {
			        public void onCompleted(GraphResponse response) {
			        	if (response.getError() == null)
			        	{
			        		// The invite and gift branches build the same reply shape,
			        		// {"to":[...ids],"request":"..."}, from the Graph response.
			        		if (m_requestType == kFacebookReqTypeInvite){
			        			
			        			String result = response.getRawResponse();
								JSONObject jsonObj;
								
								try {
									jsonObj = new JSONObject(result);
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
								JSONObject obj = new JSONObject();
								JSONArray ary=new JSONArray();
								
								JSONArray jsonArray = jsonObj.optJSONArray("to");
								for (int i = 0; i < jsonArray.length(); ++i) {
									String val = jsonArray.optString(i);
									ary.put(val);
								}
								String request = jsonObj.optString("request");
								try {
									obj.put("to", ary);
									obj.put("request", request);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								onGetInviteFriends(notiryname, obj.toString());
							}
			        		else if (m_requestType == kFacebookReqTypeGift){
			        			String result = response.getRawResponse();
								JSONObject jsonObj;
								
								try {
									jsonObj = new JSONObject(result);
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
								JSONObject obj = new JSONObject();
								JSONArray ary=new JSONArray();
								
								JSONArray jsonArray = jsonObj.optJSONArray("to");
								for (int i = 0; i < jsonArray.length(); ++i) {
									String val = jsonArray.optString(i);
									ary.put(val);
								}
								String request = jsonObj.optString("request");
								try {
									obj.put("to", ary);
									obj.put("request", request);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								onGetInviteFriends(notiryname, obj.toString());
			        		}
						}
			        	else
			        	{
			        		// A failed request notifies with no content.
			        		onGetInviteFriends(notiryname, null);
			        	}
			        }
			}).executeAsync();
	}
	}
	
	/**
	 * A null bundle does nothing. Without publish permission, it opens the share dialog using the
	 * bundle's caption, description, link and picture; this needs setContext to have run. With
	 * permission, it posts the bundle to /me/feed and only logs the reply.
	 */
	public void sendFacebookFeed(Bundle bundle)
	{
		if (bundle != null)
		{
			
			if(SNSFacebookHelper.getHelper().isHavePermission() == false)
			{
				String title=bundle.getString("caption");
				String des=bundle.getString("description");
				String link=bundle.getString("link");
				String imgUrl=bundle.getString("picture");
				// If the share dialog cannot show link content, nothing is shared and nothing is
				// reported.
				if(ShareDialog.canShow(ShareLinkContent.class)){
				    ShareLinkContent linkContent=new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(des )
				    		.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(imgUrl))
				    		.build();
				    shareDialog.show(linkContent);
				}
				
			}
			else
			{
				new GraphRequest(
					    AccessToken.getCurrentAccessToken(),
					    "/me/feed",
					    bundle,
					    HttpMethod.POST,
					    new GraphRequest.Callback() {
					        public void onCompleted(GraphResponse response) {
								SNSConfigManager.getConfigManager().logErrorInfo(response.toString());
					        }
				}).executeAsync();
			}
		}
	}

	/**
	 * Grants the sent-gift bonus at most once a day. The per-friend prize is
	 * kFacebookSendedGiftPrize, or half of kFacebookDailyPrize when that is 0, and it is
	 * multiplied by the friend count capped at 5. Example: sent-gift prize 0 and daily prize 200
	 * give 100; 8 friends are capped to 5, so 500 is granted.
	 */
	private void showSendedGiftFriendsPrize(int friendCount)
	{
		if (ifGotSendedGiftBonus()) return;
		
		// The day is marked before the prize checks, so a zero prize still uses up today's chance.
		setSendedGiftBonusDate();
		
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int prizeValue = mgr.getSystemInfoInt("kFacebookSendedGiftPrize");
		
		if (prizeValue == 0)
		{
			//set to half of the invite prize
			prizeValue = mgr.getSystemInfoInt("kFacebookDailyPrize") / 2;
		}
		
		// Integer halving can also give 0 (a daily prize of 1 gives 0), and then nothing is
		// granted.
		if (prizeValue == 0)
			return;
		
		if (friendCount > 5)
		{
			friendCount = 5;
		}
		
		prizeValue *= friendCount;
		
		int prizeType = mgr.getSystemInfoInt("kFacebookDailyPrizeType");
		// Type fallback order: the daily prize type, then the general prize type, then 1.
		if (prizeType == 0)
			prizeType = mgr.getSystemInfoInt("kFacebookPrizeType");
		if (prizeType == 0)
			prizeType = 1;//default type
		
		mgr.getGameDataListener().addGameResource(prizeType, prizeValue);

		String prizeTypeName = "";
		if (prizeType == 1)
		{
			prizeTypeName = mgr.getLocalizedString("CoinName1", "coins");
		}
		else if (prizeType == 2)
		{
			prizeTypeName = mgr.getLocalizedString("CoinName2", "gem");
		}
		else
		{
			// Other types use a key built from the type number, for example "CoinName3", with
			// "prize" as the fallback.
			prizeTypeName = mgr.getLocalizedString(String.format("CoinName%s", prizeType), "prize");
		}
		
		// Plural form only for values above 1.
		if (prizeValue > 1)
		{
			prizeTypeName = SNSStringUtil.getPluralWord(prizeTypeName, prizeValue);
		}
		
		String friendstr = mgr.getLocalizedString("friend");
		if (friendCount > 1)
			friendstr = mgr.getLocalizedString("friends");
		// The format arguments fill in the capped friend count, the friend word, the multiplied
		// prize and the prize name, in that order.
		String msg = String.format(mgr.getLocalizedString("Thanks for sending gift to %d %s, you've got %d %s as a bonus!"), friendCount, friendstr, prizeValue, prizeTypeName);
		
		SNSDialogListener listener = new SNSDialogListener()
		{

			@Override
			public void onButtonClick(int idx) {
			}};
		
	}
	
	/**
	 * True unless the key "fboption_<name>_type_<type>" holds today's date. Example: uid 123 with
	 * type 2 reads "fboption_123_type_2". A marker from an earlier day enables the friend again.
	 */
	private boolean isFrdMsgEnable(String name, int type) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int time =  mgr.getTodayDate();

		String key =  "fboption_" + name + "_type_" + type;
		
		int val = mgr.getNSDefaultInt(key);
		return time != val;
	}
	
	/**
	 * Writes today's date to the same key isFrdMsgEnable reads, disabling that friend for this
	 * type until the date changes.
	 */
	private void setSendMsgInterval(String name, int type) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int time =  mgr.getTodayDate();

		String key =  "fboption_" + name + "_type_" + type;
		mgr.setNSDefaultInt(key, time);
	}
	
	/**
	 * Writes the date both to local defaults and to the game data's extra info;
	 * ifGotSendedGiftBonus reads only the extra info copy.
	 */
	private void setSendedGiftBonusDate()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today =  mgr.getTodayDate();
		mgr.setNSDefaultInt("kFBSendedGift_BounsDate", today);
		mgr.getGameDataListener().setExtraInfo("kFBSendedGift_BounsDate", today);
	}
	
	private boolean ifGotSendedGiftBonus()
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int date = mgr.getGameDataListener().getExtraInfoInt("kFBSendedGift_BounsDate");
		if (date == mgr.getTodayDate())
			return true;
		return false;
	}

	/**
	 * Always starts a fresh list. Stored uids are loaded only when the stored date equals today,
	 * so yesterday's list counts as empty.
	 */
	private void loadOperatedFriends(int reqType)
	{
		if (reqType == kFacebookReqTypeInvite)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			m_arrInvitedFriends = new ArrayList<String>();
			
			int sendDate = mgr.getNSDefaultInt("kKNFBInviteDate");
			int today =  mgr.getTodayDate();
			if (today == sendDate)
			{
				String strInvitedFriends = mgr.getNSDefaultValue("kKNFBInvitedFriends");
				String[] arr = strInvitedFriends.split(",");
				if (arr != null)
				{
					for (int i = 0; i < arr.length; i++)
					{
						m_arrInvitedFriends.add(arr[i]);
					}
				}
			}
		}
		else if (reqType == kFacebookReqTypeGift)
		{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			m_arrSendedGiftFriends = new ArrayList<String>();
			
			int sendDate = mgr.getNSDefaultInt("kKNFBSendedGiftDate");
			int today =  mgr.getTodayDate();
			if (today == sendDate)
			{
				String strSendedGiftFriends = mgr.getNSDefaultValue("kKNFBSendedGiftFriends");
				String[] arr = strSendedGiftFriends.split(",");
				if (arr != null)
				{
					for (int i = 0; i < arr.length; i++)
					{
						m_arrSendedGiftFriends.add(arr[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Joins the uids with commas between entries, so [a, b, c] is saved as "a,b,c". It also stamps
	 * today's date, which loadOperatedFriends checks. The matching list must not be null.
	 */
	private void saveOperatedFriends(int reqType)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today =  mgr.getTodayDate();
		if (reqType == kFacebookReqTypeInvite)
		{
			StringBuffer strInvitedFriends = new StringBuffer();
			for (int i = 0; i < m_arrInvitedFriends.size(); i++)
			{
				strInvitedFriends.append(m_arrInvitedFriends.get(i));
				if (i < m_arrInvitedFriends.size() - 1)
					strInvitedFriends.append(",");
			}
			mgr.setNSDefaultValue("kKNFBInvitedFriends", strInvitedFriends.toString());
			mgr.setNSDefaultInt("kKNFBInviteDate", today);
		}
		else if (reqType == kFacebookReqTypeGift)
		{
			StringBuffer strSendedGiftFriends = new StringBuffer();
			for (int i = 0; i < m_arrSendedGiftFriends.size(); i++)
			{
				strSendedGiftFriends.append(m_arrSendedGiftFriends.get(i));
				if (i < m_arrSendedGiftFriends.size() - 1)
					strSendedGiftFriends.append(",");
			}
			mgr.setNSDefaultValue("kKNFBSendedGiftFriends", strSendedGiftFriends.toString());
			mgr.setNSDefaultInt("kKNFBSendedGiftDate", today);
		}
	}
	
	/**
	 * Linear scan by string equality; a null or empty list means nobody has been handled.
	 */
	private boolean isFriendOperated(String uid, ArrayList<String> operatedFriendArr)
	{
		boolean ifOperated = false;
		if (operatedFriendArr == null || operatedFriendArr.size() == 0) return ifOperated;
		for (String u:operatedFriendArr)
		{
			if (u.equals(uid))
			{
				ifOperated = true;
				break;
			}
		}
		return ifOperated;
	}
	
	public int getNoPlayGamedNum() {
		return noplaygameNum;
	}
	
	public int getGiftNum() {
		return giftMsgNum;
	}
	
	/**
	 * Keeps a JSON object keyed by day. Example: if getTodayDate returns 7 and num is 3, the entry
	 * "7" is set to 3, and entries for other days stay in the stored string.
	 */
	public void setInvitedNum(int num) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today =  mgr.getTodayDate();
		
		JSONObject obj = null;
	    
		String inviteNumStr= mgr.getNSDefaultValue("fb_option_invitedFiriendsNum");
		if(inviteNumStr!=null && inviteNumStr.length() != 0)
			try {
				obj = new JSONObject(inviteNumStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else
			obj=new JSONObject();
		try {
			obj.put(""+today, num);
			mgr.setNSDefaultValue("fb_option_invitedFiriendsNum", obj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Reads today's entry only. optInt gives 0 when today has no entry, and 0 is also returned
	 * when nothing is stored or the stored text does not parse.
	 */
	public int getInvitedNum() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today =  mgr.getTodayDate();
		
		JSONObject obj;
		int inviteNum=0;
		String inviteNumStr= mgr.getNSDefaultValue("fb_option_invitedFiriendsNum");
		if(inviteNumStr!=null && inviteNumStr.length() != 0)
		{
			
			try {
				obj = new JSONObject(inviteNumStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return inviteNum;
			}
			inviteNum=obj.optInt(""+today);
		}
	    
		return inviteNum;
	}
	
	/**
	 * Splits fids on commas and asks the Facebook helper for ranking data. It maps each row's
	 * "FbID" and "Gold" to {"uid","coin"} inside "friendsList" and notifies. With null fids it
	 * does nothing.
	 */
	public void getUserCoins(final String notifyname, String fids) {

		if (fids != null) {
			m_facebookHelper.getRankingDataWithFIDs(fids.split(","),
					new SNSFBFuncCallback() {
						@Override
						public void onFuncCompleted(Object result, Object userData) {
							JSONObject obj=new JSONObject();
							JSONArray ary=new JSONArray();
							if (userData != null) {
								// The rows arrive in userData, which is cast to a JSONArray;
								// result is not read. Null userData yields an empty list.
								JSONArray dataAry = (JSONArray) userData;
								for (int i = 0; i < dataAry.length(); i++) {
									
									JSONObject user =dataAry.optJSONObject(i);
									JSONObject userObj=new JSONObject();
									try {
										userObj.put("uid", user.optString("FbID"));
										userObj.put("coin", user.optString("Gold"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ary.put(userObj);
								}
							}
							try {
								obj.put("friendsList", ary);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String objstr=obj.toString();							
							onGetInviteFriends(notifyname, objstr);
						}

					});
		}
	}

	 /**
	  * Passes activity results to the callback manager so the share dialog's callback runs;
	  * callbackManager exists only after setContext.
	  */
	 protected void onActivityResult(final int requestCode,
	 final int resultCode, final Intent data) {
	 
	 
	 		callbackManager.onActivityResult(requestCode, resultCode, data);
	 
	 }
}
