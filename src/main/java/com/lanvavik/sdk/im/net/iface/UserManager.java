package com.lanvavik.sdk.im.net.iface;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.lanvavik.sdk.im.GlobalRequestQueue;
import com.lanvavik.sdk.im.requests.user.AuthCodeRegisterRequest;
import com.lanvavik.sdk.im.requests.user.GetExtraRequest;
import com.lanvavik.sdk.im.requests.user.LoginRequest;
import com.lanvavik.sdk.im.requests.user.RegisterRequest;
import com.lanvavik.sdk.im.requests.user.TokenRegisterRequest;
import com.lanvavik.sdk.im.requests.user.UpdateExtraRequest;
import com.lanvavik.sdk.im.requests.user.UpdateInfoRequest;
import com.lanvavik.sdk.im.requests.user.UserInfoRequest;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.responses.user.ApusLoginResponse;
import com.lanvavik.sdk.im.responses.user.ApusRegistrationResponse;
import com.lanvavik.sdk.im.responses.user.FacebookRegistrationResponse;
import com.lanvavik.sdk.im.responses.user.GooglePlusRegistrationResponse;
import com.lanvavik.sdk.im.responses.user.UpdateExtraInfoResponse;
import com.lanvavik.sdk.im.responses.user.UpdateInfoResponse;
import com.lanvavik.sdk.im.responses.user.UserExtraInfoResponse;
import com.lanvavik.sdk.im.responses.user.UserInfoResponse;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Enqueues registration, login and profile requests. Only the Facebook and Google+ registrations
 * check an argument before sending.
 */
public class UserManager {
    Context mContext = null;

    public UserManager(Context context) {
        mContext = context;
    }

    public void registerViaFacebook(
            String utype,
            String anid,
            String fbToken,
            String version,
            String keyNeedStr,
            FacebookRegistrationResponse response) {
        // Only the Facebook token is required; the other arguments are passed on unchecked.
        if (TextUtils.isEmpty(fbToken)) {
            if (response != null) {
                response.onError(new InvalidParameterException(
                        "input params are invalid"
                ));
            }
            return;
        }
        // A null or empty keyNeedStr defaults to "1". Only "0" turns off certificate receipt on
        // the response, and any other value is forwarded as it is.
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        // The flag is set on the response before the request is queued, so it is already in place
        // when the reply arrives.
        if ("0".equals(keyNeed)) {
            if (response != null) {
                response.setShouldReceiveCert(false);
            }
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        TokenRegisterRequest request = new TokenRegisterRequest(mContext,
                utype, anid, fbToken, version, keyNeed,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void registerViaGooglePlus(
            String utype,
            String anid,
            String gmail,
            String authCode,
            String keyNeedStr,
            GooglePlusRegistrationResponse response) {
        // Only the gmail address is required; authCode may be empty or null.
        if (TextUtils.isEmpty(gmail)) {
            if (response != null) {
                response.onError(new InvalidParameterException(
                        "input params are invalid"
                ));
            }
            return;
        }
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        if ("0".equals(keyNeed)) {
            if (response != null) {
                response.setShouldReceiveCert(false);
            }
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        AuthCodeRegisterRequest request = new AuthCodeRegisterRequest(mContext,
                utype, anid, gmail, authCode, keyNeed,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * No argument is validated here; the keyNeed defaulting is the only preprocessing before the
     * request is built.
     */
    public void registerViaApus(
            String utype,
            String anid,
            String userKey,
            String keyNeedStr,
            String excName,
            String apusToken,
            String photoUrl,
            String userName,
            ApusRegistrationResponse response) {
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        if ("0".equals(keyNeed)) {
            if (response != null) {
                response.setShouldReceiveCert(false);
            }
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        RegisterRequest request = new RegisterRequest(mContext, utype,
                anid, userKey, keyNeed, excName, apusToken,
                photoUrl, userName, responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * Unlike registerViaApus there is no userKey or userName, but keyNeed is handled the same way.
     */
    public void loginViaApus(String utype,
            String anid,
            String excName,
            String keyNeedStr,
            String apusToken,
            String photoUrl,
            ApusLoginResponse response) {
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        if ("0".equals(keyNeed)) {
            if (response != null) {
                response.setShouldReceiveCert(false);
            }
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        LoginRequest request = new LoginRequest(mContext, utype,
                anid, excName, keyNeed, apusToken, photoUrl, responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * Every argument is passed through unchanged, and a null response means the result is dropped.
     */
    public void getUserInfo(
            String anid,
            String userToken,
            String excName,
            UserInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        UserInfoRequest request = new UserInfoRequest(
                mContext,
                anid,
                userToken,
                excName,
                responseListener,
                errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getUserExtraInfo(
            String anid,
            String userToken,
            String excName,
            UserExtraInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        GetExtraRequest request = new GetExtraRequest(
                mContext,
                anid,
                userToken,
                excName,
                responseListener,
                errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }


    /**
     * The map is handed to the request as it is; a null or empty map is not rejected here.
     */
    public void updateUserInfo(
            String anid,
            String userToken,
            String excName,
            Map<String, String> nameValuePairs,
            UpdateInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        UpdateInfoRequest request = new UpdateInfoRequest(
                mContext, anid, userToken, excName, nameValuePairs,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void updateUserExtraInfo(
            String anid,
            String userToken,
            String excName,
            Map<String, String> nameValuePairs,
            UpdateExtraInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        UpdateExtraRequest request = new UpdateExtraRequest(
                mContext, anid, userToken, excName, nameValuePairs,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);

    }
}
