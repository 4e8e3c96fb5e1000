/*
 * Sends a POST to friend/accept with the app_id, fid and timestamp built by FriendIdRequest. Its
 * own buildParams adds an optional message and an optional detail flag on top.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.Map;

public final class FriendAcceptRequest extends FriendIdRequest {
    private String message = null;
    private boolean detailed;

    public FriendAcceptRequest(final Context context, final String appId,
            final String fid, final String message, final boolean isDetail,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        // This constructor takes appId before fid, but FriendIdRequest expects fid first, so the
        // two are swapped when passed up.
        super(context, fid, appId,
                ImSdkProp.getInstance(context).getRelationServerHost() + "friend/accept",
                listener, errorListener);
        this.message = message;
        detailed = isDetail;
    }

    @Override
    protected final Map<String, String> buildParams() {
        // Starting from the parent's map keeps app_id, fid and timestamp; the keys below are added
        // to that same map.
        Map<String, String> params = super.buildParams();
        if (message != null) {
            params.put("message", message);
        }
        // type=detail is sent only when isDetail was true. When it is false, the key is left out
        // rather than sent with another value.
        if (detailed) {
            params.put("type", "detail");
        }

        return params;
    }
}
