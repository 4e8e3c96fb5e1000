/*
 * Sends a POST to friend/add carrying app_id, fid and timestamp from FriendIdRequest, plus an
 * optional message.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.Map;

public final class FriendAddRequest extends FriendIdRequest {
    private String message = null;

    public FriendAddRequest(final Context context, final String appId, final String fid,
            final String message, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // fid and appId are passed up in the parent's order, which is the reverse of this
        // constructor's.
        super(context, fid, appId,
                ImSdkProp.getInstance(context).getRelationServerHost() + "friend/add",
                listener, errorListener);
        this.message = message;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // A null message leaves the key out entirely, while an empty string is still sent as an
        // empty message value.
        if (message != null) {
            params.put("message", message);
        }

        return params;
    }

}
