/*
 * Queues friend and follow-list requests on the queue from GlobalRequestQueue.getInstance, each
 * built with the context kept by the constructor. The six calls that take a fid check it first;
 * when it is empty or fails SessionUtils.isValidId they call the response's onError and return
 * without queuing. The five list calls queue at once. Each method takes the success and error
 * listeners from the response, or null for both when the response is null, and errors here are
 * java.security.InvalidParameterException rather than the InvalidParamException used by the
 * connection and message managers.
 */
package com.lanvavik.sdk.im.net.iface;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.GlobalRequestQueue;
import com.lanvavik.sdk.im.requests.relation.FollowerListRequest;
import com.lanvavik.sdk.im.requests.relation.FollowingListRequest;
import com.lanvavik.sdk.im.requests.relation.FriendAcceptRequest;
import com.lanvavik.sdk.im.requests.relation.FriendAddRequest;
import com.lanvavik.sdk.im.requests.relation.FriendConfirmWaitHimRequest;
import com.lanvavik.sdk.im.requests.relation.FriendConfirmWaitMeRequest;
import com.lanvavik.sdk.im.requests.relation.FriendDeleteRequest;
import com.lanvavik.sdk.im.requests.relation.FriendFindRequest;
import com.lanvavik.sdk.im.requests.relation.FriendInfoRequest;
import com.lanvavik.sdk.im.requests.relation.FriendListRequest;
import com.lanvavik.sdk.im.requests.relation.FriendRefuseRequest;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.responses.relation.AppliedFriendListResponse;
import com.lanvavik.sdk.im.responses.relation.ApplyingFriendListResponse;
import com.lanvavik.sdk.im.responses.relation.FollowerListResponse;
import com.lanvavik.sdk.im.responses.relation.FollowingListResponse;
import com.lanvavik.sdk.im.responses.relation.FriendAcceptResponse;
import com.lanvavik.sdk.im.responses.relation.FriendAddResponse;
import com.lanvavik.sdk.im.responses.relation.FriendDeleteResponse;
import com.lanvavik.sdk.im.responses.relation.FriendInfoResponse;
import com.lanvavik.sdk.im.responses.relation.FriendListResponse;
import com.lanvavik.sdk.im.responses.relation.FriendRefuseResponse;
import com.lanvavik.sdk.im.responses.relation.StrangerInfoResponse;

import java.security.InvalidParameterException;

/**
 * Enqueues friend and follow requests. The calls that take a friend id validate it first; the list
 * queries send their app id as given.
 */
public class RelationManager {
    /**
     * Set once by the constructor; passed to every request and to GlobalRequestQueue.getInstance.
     */
    private Context mContext;

    public RelationManager(Context context) {
        mContext = context;
    }

    public void acceptFriend(String fid, String appId, String comment, boolean isDetail,
            FriendAcceptResponse response) {
        // TextUtils.isEmpty treats null as empty, so a null fid is refused here and never reaches
        // isValidId.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                // onError is called directly, before this method returns, not through the
                // request's error listener.
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            // Both listeners come from the caller's response object; a null response leaves both
            // null and the request is still queued.
            errorListener = response.getErrorListener();
        }
        // The app id and the remaining arguments are not checked and are passed to the request
        // unchanged.
        FriendAcceptRequest request = new FriendAcceptRequest(mContext, appId,
                fid, comment, isDetail, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void refuseFriend(String fid, String appId, String reason,
            FriendRefuseResponse response) {
        // Same fid rule as acceptFriend; the reason, like the app id, is forwarded without checks.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // The request takes the app id before the fid, the reverse of this method's parameter
        // order.
        FriendRefuseRequest request = new FriendRefuseRequest(mContext, appId,
                fid, reason, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void addFriend(String fid, String appId, String comment, FriendAddResponse response) {
        // Same fid check as the other friend calls; the fid is the only argument known to be
        // non-empty once it passes.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // comment may be null or empty; it is passed through as given.
        FriendAddRequest request = new FriendAddRequest(mContext, appId, fid, comment,
                responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void deleteFriend(String fid, String appId, String comment,
            FriendDeleteResponse response) {
        // Deletion has the same shape as addFriend: fid checked, appId and comment forwarded
        // untouched.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        FriendDeleteRequest request = new FriendDeleteRequest(mContext, appId, fid, comment,
                responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * There is no validation, so a null or empty appId is still sent.
     */
    public void getApplyingFriendList(String appId, ApplyingFriendListResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // Served by FriendConfirmWaitMeRequest; its counterpart getAppliedFriendList uses
        // FriendConfirmWaitHimRequest with the same arguments.
        FriendConfirmWaitMeRequest request = new FriendConfirmWaitMeRequest(mContext,
                appId, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getAppliedFriendList(String appId, AppliedFriendListResponse response) {
        // Identical to getApplyingFriendList apart from the request class, so nothing here is
        // validated either.
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        FriendConfirmWaitHimRequest request = new FriendConfirmWaitHimRequest(mContext,
                appId, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getFriendInfo(String fid, String appId, FriendInfoResponse response) {
        // Friend details and stranger details share this fid rule; the two methods differ only in
        // the request they build.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        FriendInfoRequest request = new FriendInfoRequest(mContext, appId, fid,
                responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getStrangerInfo(String fid, String appId, StrangerInfoResponse response) {
        // Any fid that passes isValidId is accepted; this method does not check whether it belongs
        // to a friend.
        if (TextUtils.isEmpty(fid) || !SessionUtils.isValidId(fid)) {
            if (response != null) {
                response.onError(new InvalidParameterException("fid is invalid :" + fid));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // Stranger lookups are sent as a FriendFindRequest, not a FriendInfoRequest.
        FriendFindRequest request = new FriendFindRequest(mContext, appId,
                fid, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * This and the two list calls below take only an app id and queue without checks, so an empty
     * or null appId is sent as it is.
     */
    public void getFriendList(String appId, FriendListResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        FriendListRequest request = new FriendListRequest(mContext, appId,
                responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
	}
    public void getFollowingList(String appId, FollowingListResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // Built from the same app id and listeners as getFollowerList; only the request class
        // differs.
        FollowingListRequest request = new FollowingListRequest(mContext, appId, responseListener, errorListener );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }
    public void getFollowerList(String appId, FollowerListResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        // As with getFollowingList, a null response still queues the request.
        FollowerListRequest request = new FollowerListRequest(mContext, appId, responseListener, errorListener );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

}
