/*
 * Handles a registration reply by turning specific error codes into typed exceptions, settling on
 * a session sid, and parsing the response cookies with it before calling the five-argument
 * onSuccess. It overrides onResponse, so neither the 40006 notification nor the session refresh of
 * IntegratedResponse runs. Every failure, whether from the transport, JSON parsing, a missing cert
 * or missing cookies, reaches onError.
 */
package com.lanvavik.sdk.im.responses.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.exception.InvalidParamException;
import com.lanvavik.sdk.im.exception.NoCertificateException;
import com.lanvavik.sdk.im.exception.NoResponseCookieHeaderException;
import com.lanvavik.sdk.im.exception.UNameOrPwdErrorException;
import com.lanvavik.sdk.im.response.IntegratedResponse;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class RegistrationResponse extends IntegratedResponse {

    /**
     * True by default, so data.key is required unless a caller turns this off before the response
     * arrives.
     */
    private boolean mReceiveCert = true;

    public RegistrationResponse(Context context) {
        super(context);
    }

    public void setShouldReceiveCert(boolean receiveCert) {
        mReceiveCert = receiveCert;
    }

    @Override
    public void onResponse(boolean isSuccess, VolleyError e, JSONObject result, Header[] headers,
                           Bundle status) {
        if (isSuccess) {
            try {
                final int errorCode = result.getInt("error_code");
                final String errorMsg = result.getString("error_msg");

                // Code 40001 becomes UNameOrPwdErrorException and code 2 becomes
                // InvalidParamException. Both are caught below and sent to onError, so onSuccess
                // never sees them.
                if (errorCode == 40001) {
                    throw new UNameOrPwdErrorException(errorMsg);
                } else if (errorCode == 2) {
                    throw new InvalidParamException(errorMsg);
                }

                //take the cert from data.key, or fall back to the locally stored one.
                String sid = null;
                if (mReceiveCert) {
                    // getJSONObject and getString throw when "data" or "key" is absent, which also
                    // ends in onError.
                    final JSONObject data = result.getJSONObject("data");
                    sid = data.getString("key");
                    if (TextUtils.isEmpty(sid)) {
                        throw new NoCertificateException("No cert returned");
                    }
                    // Writes into status, so a null status here ends in onError.
                    status.putString("extra_sid", sid);
                }
                // Only true when mReceiveCert is false, since the branch above either sets a
                // non-empty sid or throws. For example, with mReceiveCert false and no stored sid,
                // the empty check below throws NoCertificateException.
                if (sid == null) {
                    sid = SessionUtils.getSid(mContext);
                    status.putString("extra_sid", sid);
                }
                if (TextUtils.isEmpty(sid)) {
                    throw new NoCertificateException("No cert returned and no cert in local storage");
                }

                // Cookies are parsed with whichever sid was chosen, and a null result is treated
                // as failure rather than passed on.
                final Map<String, String> cookies = SessionUtils.parseCookies(headers,
                        sid);

                if (null == cookies) {
                    throw new NoResponseCookieHeaderException("no cookie returned in registeration");
                }

                onSuccess(errorCode, errorMsg, cookies, result, status);
            } catch (final Exception exception) {
                onError(exception);
            }
        } else {
            onError(e);
        }
    }

    /**
     * Intentionally empty; this class's onResponse calls only the five-argument overload.
     */
    @Override
    public void onSuccess(int errorcode, String errorMsg, JSONObject result, Bundle status) {
    }

    public abstract void onSuccess(final int errorcode, final String errorMsg, final Map<String, String> cookies,
                                   JSONObject result, Bundle status);
}
