/*
 * Builds a POST to friend/find for one fid. FriendIdRequest supplies the app_id, fid and timestamp
 * body and the token requirement; this class adds only the URL.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

public final class FriendFindRequest extends FriendIdRequest {
    public FriendFindRequest(final Context context, final String appId,
            final String fid, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        super(context, fid, appId,
                ImSdkProp.getInstance(context).getRelationServerHost() + "friend/find",
                listener, errorListener);
    }

}
