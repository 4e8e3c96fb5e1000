/*
 * Overrides onResponse to read only error_code and error_msg before calling onSuccess. This skips
 * the 40006 notification and the cookie-based session refresh of IntegratedResponse, while
 * transport errors and JSON failures still go to onError.
 */
package com.lanvavik.sdk.im.responses.user;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanvavik.sdk.im.response.IntegratedResponse;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class UpdateInfoResponse extends IntegratedResponse {

    public UpdateInfoResponse(Context context) {
        super(context);
    }

    @Override
    public void onResponse(boolean isSuccess, VolleyError e, JSONObject result, Header[] headers, Bundle status) {
        if (isSuccess) {
            try {
                final int errorCode = result.getInt("error_code");
                final String errorMsg = result.getString("error_msg");
                // Any error code is forwarded, and an exception thrown by onSuccess itself is
                // caught below and reported through onError.
                onSuccess(errorCode, errorMsg, result, status);
            } catch (final Exception exception) {
                onError(exception);
            }
        } else {
            onError(e);
        }
    }

    /**
     * Redeclared abstract so every subclass must handle the result, including non-zero codes.
     */
    public abstract void onSuccess(final int errorcode, String errorMsg, JSONObject result,
                                   Bundle status);
}
