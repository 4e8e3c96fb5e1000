package com.lanvavik.sdk.im.responses.user;

import android.content.Context;
import android.os.Bundle;

import com.lanvavik.sdk.im.api.account.ApusAccountManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answer of sdk/login, sign-in with name and password (utype 1): hands on the account that the response holds.
 */
public abstract class ApusLoginResponse extends RegistrationResponse {

    public ApusLoginResponse(Context context) {
        super(context);
    }

    /**
     * The 1 given to parseAccount is the utype for name and password sign-in. By the time this
     * runs, RegistrationResponse has already rejected missing cookies and an empty sid.
     */
    @Override
    public void onSuccess(int errorcode, String errorMsg, Map<String, String> cookies,
                          JSONObject result, Bundle status) {
        onSuccessResponse(errorcode, errorMsg,
                ApusAccountManager.Account.parseAccount(mContext, result, cookies, 1), result, status);
    }

    /**
     * account is null when the server refused (errorcode not 0) or named no user.
     */
    public abstract void onSuccessResponse(int errorcode, String errorMsg,
                                           ApusAccountManager.Account account, JSONObject result,
                                           Bundle status);
}
