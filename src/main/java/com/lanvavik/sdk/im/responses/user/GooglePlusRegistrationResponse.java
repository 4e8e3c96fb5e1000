package com.lanvavik.sdk.im.responses.user;

import android.content.Context;
import android.os.Bundle;

import com.lanvavik.sdk.im.api.account.ApusAccountManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answer of user/register with a Google auth code (utype 2): hands on the account that the response holds.
 */
public abstract class GooglePlusRegistrationResponse extends RegistrationResponse {

    public GooglePlusRegistrationResponse(Context context) {
        super(context);
    }

    /**
     * The 2 given to parseAccount is the Google utype. By the time this runs, RegistrationResponse
     * has already rejected missing cookies and an empty sid.
     */
    @Override
    public void onSuccess(int errorcode, String errorMsg, Map<String, String> cookies,
                          JSONObject result, Bundle status) {
        onSuccessResponse(errorcode, errorMsg,
                ApusAccountManager.Account.parseAccount(mContext, result, cookies, 2), result, status);
    }

    /**
     * account is null when the server refused (errorcode not 0) or named no user.
     */
    public abstract void onSuccessResponse(int errorcode, String errorMsg,
                                           ApusAccountManager.Account account, JSONObject result,
                                           Bundle status);
}
