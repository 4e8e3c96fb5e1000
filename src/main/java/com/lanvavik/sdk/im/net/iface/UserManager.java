/*
 * Queues account requests on the queue from GlobalRequestQueue.getInstance: three registration
 * routes, a password login, and reading or updating user info and extra info. The Facebook and
 * Google routes refuse an empty token or auth code through onError; the other methods send their
 * arguments without checks. The four register and login methods handle keyNeedStr the same way: an
 * empty value becomes "1", and a value of "0" turns off setShouldReceiveCert on the response
 * before the request is queued. Results reach the response's listeners, or nobody when the
 * response is null.
 */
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

public class UserManager {
    /**
     * Package-visible, set only by the constructor, and given to every request and to
     * GlobalRequestQueue.getInstance.
     */
    Context mContext = null;

    public UserManager(Context context) {
        mContext = context;
    }

    public void registerViaFacebook(
            String androidId,
            String clientId,
            String fbToken,
            String sourceApp,
            String keyNeedStr,
            FacebookRegistrationResponse response) {
        // A null or empty fbToken is refused; androidId, clientId and sourceApp are sent
        // unchecked, even when null.
        if (TextUtils.isEmpty(fbToken)) {
            if (response != null) {
                response.onError(new InvalidParameterException(
                        "input params are invalid"
                ));
            }
            return;
        }
        // keyNeed is sent as a string: null or empty becomes "1", and anything else, including
        // values other than "0" and "1", is sent unchanged. For example, null is sent as "1" and
        // leaves the cert flag alone, while "0" is sent as "0" and sets the flag to false.
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        // The flag is changed on the response before its listeners are read and the request is
        // queued, so it is in place before any reply. A null response skips this step, and "0" is
        // still sent.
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

        // The Facebook token goes in the same argument slot that registerViaGooglePlus uses for
        // its auth code.
        TokenRegisterRequest request = new TokenRegisterRequest(mContext,
                androidId, clientId, fbToken, sourceApp, keyNeed,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void registerViaGooglePlus(
            String androidId,
            String clientId,
            String authCode,
            String sourceApp,
            String keyNeedStr,
            GooglePlusRegistrationResponse response) {
        // Only the auth code is required; sourceApp may be empty or null.
        if (TextUtils.isEmpty(authCode)) {
            if (response != null) {
                response.onError(new InvalidParameterException(
                        "input params are invalid"
                ));
            }
            return;
        }
        // Same keyNeed default and "0" handling as registerViaFacebook.
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        // The check runs after the default is applied, so an empty keyNeedStr never clears the
        // flag.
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
                androidId, clientId, authCode, sourceApp, keyNeed,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void registerViaApus(
            String androidId,
            String clientId,
            String sourceApp,
            String keyNeedStr,
            String userName,
            String pwd,
            String pwd2,
            String nick,
            ApusRegistrationResponse response) {
        // No argument is checked here: userName, pwd, pwd2 and nick are passed to RegisterRequest
        // as given, even when empty, and pwd and pwd2 are not compared.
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

        RegisterRequest request = new RegisterRequest(mContext, androidId,
                clientId, sourceApp, keyNeed, userName, pwd,
                pwd2, nick, responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    /**
     * Unlike registerViaApus there is no pwd2 or nick, but keyNeed is handled the same way.
     */
    public void loginViaApus(String androidId,
            String clientId,
            String sourceApp,
            String keyNeedStr,
            String userName,
            String pwd,
            ApusLoginResponse response) {
        // As in registerViaApus, nothing is validated before the keyNeed handling; an empty
        // userName or pwd is still sent.
        String keyNeed = keyNeedStr;
        if (TextUtils.isEmpty(keyNeedStr)) {
            keyNeed = "1";
        }
        // Only the exact string "0" clears the flag; " 0" or "false" leave it unchanged.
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

        LoginRequest request = new LoginRequest(mContext, androidId,
                clientId, sourceApp, keyNeed, userName, pwd, responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getUserInfo(
            String androidId,
            String clientId,
            String sourceApp,
            UserInfoResponse response) {
        // The info calls below take no keyNeed and do no checks, and none of them touches the cert
        // flag.
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        UserInfoRequest request = new UserInfoRequest(
                mContext,
                androidId,
                clientId,
                sourceApp,
                responseListener,
                errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void getUserExtraInfo(
            String androidId,
            String clientId,
            String sourceApp,
            UserExtraInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        // Reading extra info differs from getUserInfo only in building a GetExtraRequest.
        GetExtraRequest request = new GetExtraRequest(
                mContext,
                androidId,
                clientId,
                sourceApp,
                responseListener,
                errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }


    public void updateUserInfo(
            String androidId,
            String clientId,
            String sourceApp,
            Map<String, String> nameValuePairs,
            UpdateInfoResponse response) {
        // nameValuePairs is handed to the request as given: a null or empty map is not refused
        // here, and its keys are not checked.
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        UpdateInfoRequest request = new UpdateInfoRequest(
                mContext, androidId, clientId, sourceApp, nameValuePairs,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void updateUserExtraInfo(
            String androidId,
            String clientId,
            String sourceApp,
            Map<String, String> nameValuePairs,
            UpdateExtraInfoResponse response) {
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        // Same arguments as updateUserInfo, sent as an UpdateExtraRequest.
        UpdateExtraRequest request = new UpdateExtraRequest(
                mContext, androidId, clientId, sourceApp, nameValuePairs,
                responseListener, errorListener
        );
        GlobalRequestQueue.getInstance(mContext).add(request);

    }
}
