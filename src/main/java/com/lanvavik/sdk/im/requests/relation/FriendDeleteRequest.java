/*
 * Sends a POST to friend/delete with app_id, fid and timestamp from FriendIdRequest, plus an
 * optional message added by its own buildParams.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.Map;

public final class FriendDeleteRequest extends FriendIdRequest {
    private String message = null;

    public FriendDeleteRequest(final Context context, final String appId,
            final String fid, final String message, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // The parent constructor expects fid before appId, the reverse of this constructor's
        // parameters.
        super(context, fid, appId,
                ImSdkProp.getInstance(context).getRelationServerHost() + "friend/delete",
                listener, errorListener);
        this.message = message;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // A null message adds no key; any non-null value, even an empty one, is sent.
        if (message != null) {
            params.put("message", message);
        }

        return params;
    }
}
