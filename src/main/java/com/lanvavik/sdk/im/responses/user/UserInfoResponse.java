/*
 * Overrides onResponse, so the 40006 notification and the cookie-driven session refresh of
 * IntegratedResponse do not run for this reply. On success it parses an account from the result,
 * attaches the "cr" value the request stored in status, and installs the account as current before
 * handing the raw result to onSuccess. Parse failures, JSON errors and transport errors all go to
 * onError.
 */
package com.lanvavik.sdk.im.responses.user;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.exception.ParseResponseException;
import com.lanvavik.sdk.im.response.IntegratedResponse;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * On error code 0, parses the returned account and makes it the current account; any other code
 * goes to onSuccess unparsed.
 */
public abstract class UserInfoResponse extends IntegratedResponse {

    public UserInfoResponse(Context context) {
        super(context);
    }

    @Override
    public void onResponse(boolean isSuccess, VolleyError e, JSONObject result, Header[] headers, Bundle status) {
        if (isSuccess) {
            try {
                final int errorCode = result.getInt("error_code");
                final String errorMsg = result.getString("error_msg");
                // A non-zero code goes to onSuccess as it is, as in IntegratedResponse.
                if (errorCode == 0) {

                    final ApusAccountManager.Account resultAccount = ApusAccountManager.Account.parseAccount(mContext, result, null,
                            1);
                    // Copies the request's random "cr" into mRandom only when status has it; a
                    // null status throws here and ends in onError.
                    if (resultAccount != null && status.getString("cr") != null) {
                        resultAccount.mRandom = status.getString("cr");
                    }
                    if (resultAccount != null) {
                        // The current account is replaced before onSuccess runs, so the subclass
                        // already sees the new account.
                        resultAccount.updateCurrentAccount(getContext());
                        onSuccess(errorCode, errorMsg, result, status);
                    } else {
                        // A null parse result is reported as a ParseResponseException carrying the
                        // whole result, and onSuccess is not called.
                        onError(new ParseResponseException("error pasre account : " + result));
                    }
                } else {
                    onSuccess(errorCode, errorMsg, result, status);
                }
            } catch (final Exception exception) {
                onError(exception);
            }
        } else {
            onError(e);
        }
    }

    public abstract void onSuccess(final int errorcode, String errorMsg, JSONObject result,
                                   Bundle status);
}
