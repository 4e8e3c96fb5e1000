/*
 * Replaces IntegratedResponse.onResponse so the response headers reach subclasses through a
 * five-argument onSuccess. It keeps the 40006 notification but drops the cookie-based session
 * refresh.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanvavik.sdk.im.GlobalEventNotificationApi;
import com.lanvavik.sdk.im.response.IntegratedResponse;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class RelationResponse extends IntegratedResponse {

    public RelationResponse(Context context) {
        super(context);
    }

    public abstract void onSuccess(int errorcode, String errorMsg, JSONObject data,
                                   Header[] headers, Bundle status);

    /**
     * Left empty because this class's onResponse never calls the four-argument form; subclasses
     * implement the five-argument one instead.
     */
    @Override
    public void onSuccess(int errorcode, String errorMsg, JSONObject result, Bundle status) {

    }

    @Override
    public void onResponse(final boolean isSuccess, final VolleyError e,
                           JSONObject result, final Header[] headers, Bundle status) {
        if (isSuccess) {
            try {
                final int errorCode = result.getInt("error_code");
                final String errorMsg = result.getString("error_msg");
                // Same rule as the base class: code 40006 raises notification 2 unless status
                // marks an obsolete cookie.
                if (errorCode == 40006 && !status.getBoolean("status_key_use_obsolete_cookie")) {
                    GlobalEventNotificationApi.sendNotification(mContext, 2, status);
                }

                // Any error code reaches here. Exceptions thrown by the subclass's onSuccess are
                // caught below and delivered to onError.
                onSuccess(errorCode, errorMsg, result, headers, status);
            } catch (Exception exception) {
                onError(exception);
            }
        } else {
            onError(e);
        }
    }
}
