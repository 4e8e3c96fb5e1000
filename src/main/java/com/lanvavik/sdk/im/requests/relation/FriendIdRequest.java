/*
 * Serves as the base for relation requests aimed at one other user: a token-requiring POST whose
 * body holds app_id, fid and timestamp. buildParams is not final, so subclasses such as the
 * accept, add, delete and refuse requests call it first and add their own keys.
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

public class FriendIdRequest extends BaseRequest {
    private String fid = null;
    private String appId = null;

    /**
     * The order here is fid then appId, opposite to every subclass constructor shown, so callers
     * must swap them when chaining.
     */
    public FriendIdRequest(final Context context, final String fid,
            final String appId, final String url, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
        this.fid = fid;
        this.appId = appId;
    }

    @Override
    protected final boolean requiresToken() {
        return true;
    }

    @Override
    protected Map<String, String> buildParams() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        // A null fid is stored as a null map value, not omitted.
        params.put("fid", fid);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));

        return params;
    }
}
