/*
 * Sends a POST to friend/refuse with app_id, fid and timestamp from FriendIdRequest. An optional
 * message is appended by this class's own buildParams.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.Map;

public final class FriendRefuseRequest extends FriendIdRequest {
    private String message = null;

    public FriendRefuseRequest(final Context context, final String appId,
            final String fid, final String message, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // fid is passed before appId because FriendIdRequest takes them in that order.
        super(context,
                fid,
                appId,
                ImSdkProp.getInstance(context).getRelationServerHost()
                        + "friend/refuse", listener, errorListener);
        this.message = message;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // The message key appears only when a non-null message was given; an empty string is still
        // sent.
        if (message != null) {
            params.put("message", message);
        }
        return params;
    }
}
