/*
 * Serves as the base for relation requests keyed only by app. It is always a POST, always requires
 * a token, and its body holds app_id and timestamp. buildParams is final, so subclasses can vary
 * only the URL passed to the constructor.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.request.BaseRequest;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class FriendAppRequest extends BaseRequest {
    private String appId = null;

    public FriendAppRequest(final Context context, final String appId, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        // POST is fixed here; subclasses get no way to pick another method.
        super(context, Request.Method.POST, url, listener, errorListener);
        this.appId = appId;
    }

    @Override
    protected final boolean requiresToken() {
        return true;
    }

    @Override
    protected final Map<String, String> buildParams() {
        final Map<String, String> params = new HashMap<String, String>();
        // HashMap accepts null values, so a null appId is put as a null entry rather than skipped.
        params.put("app_id", appId);
        final long timestamp = getTimestamp();
        // The timestamp is sent as a decimal string; for example, a getTimestamp() result of 1500
        // becomes "1500".
        params.put("timestamp", String.valueOf(timestamp));

        return params;
    }

}
