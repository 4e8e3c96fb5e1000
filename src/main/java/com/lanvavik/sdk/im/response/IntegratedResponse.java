/*
 * Base handler for JSON replies that registers itself as its own Integrator, so the listeners held
 * by ResponseHandler route into onResponse. On success it reads error_code and error_msg, raises
 * global notification 2 for code 40006 unless the status flag marks an obsolete cookie, and
 * refreshes the current account's session from the response cookies when their servertime is
 * newer. It then calls onSuccess. Transport failures and any exception along the way go to
 * onError.
 */
package com.lanvavik.sdk.im.response;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.GlobalEventNotificationApi;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class IntegratedResponse extends ResponseHandler implements Integrator {
    public IntegratedResponse(Context context) {
        super(context);
        // Without this, both listeners in ResponseHandler would find no integrator and drop every
        // result.
        setIntegrator(this);
    }

    @Override
    public void onResponse(final boolean isSuccess, final VolleyError e,
                           JSONObject result, final Header[] headers, Bundle status) {
        if (isSuccess) {
            try {
                final int errorCode = result.getInt("error_code");
                final String errorMsg = result.getString("error_msg");
                // If status were null here, the NullPointerException would be caught below and
                // reported through onError.
                if (errorCode == 40006 && !status.getBoolean("status_key_use_obsolete_cookie")){
                    GlobalEventNotificationApi.sendNotification(mContext, 2, status);
                }
                // Cookies are parsed only when a local sid exists; with an empty sid the session
                // refresh is skipped entirely.
                final String sid = SessionUtils.getSid(mContext);
                if (!TextUtils.isEmpty(sid)) {
                    final Map<String, String> cookies = SessionUtils.parseCookies(headers,
                            sid);
                    if (cookies != null) {
                        final String serverTime = cookies.get("servertime");
                        // A missing or unparseable servertime leaves -1, which is then compared
                        // with mServerTime. For example, a cookie of "1700" against a stored 1500
                        // calls enableSession, while "1500" does not.
                        long responseServerTime = -1L;
                        try {
                            responseServerTime = Long.parseLong(serverTime);
                        } catch (Exception ignore) {
                        }
                        final ApusAccountManager.Account curAccount = ApusAccountManager.Account.getCurrentAccount(mContext);
                        if (curAccount != null) {
                            if (responseServerTime > curAccount.mServerTime) {
                                curAccount.enableSession(mContext, serverTime,
                                        cookies.get("psu"));
                            }
                        }
                    }
                }
                // Reached for every error code, not only zero, so subclasses must check errorcode
                // themselves; exceptions thrown inside onSuccess also end in onError.
                onSuccess(errorCode, errorMsg, result, status);
            } catch (final Exception exception) {
                onError(exception);
            }
        } else {
            onError(e);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onSuccess(final int errorcode, String errorMsg, JSONObject result, Bundle status);
}
