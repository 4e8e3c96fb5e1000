package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

/**
 * Builds a POST to friend/info for a single fid. It reuses FriendIdRequest's body and token
 * requirement unchanged and only sets the URL.
 */
public final class FriendInfoRequest extends FriendIdRequest {
    public FriendInfoRequest(final Context context, final String appId, final String fid,
            final ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        // Arguments are reordered here: fid goes before appId, as FriendIdRequest's constructor
        // expects.
        super(context,
                fid,
                appId,
                ImSdkProp.getInstance(context).getRelationServerHost()
                        + "friend/info", listener, errorListener);
    }
}
