package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

/**
 * Builds a POST to the relation server's friend/friend path. FriendAppRequest supplies the app_id
 * and timestamp body and the token requirement, leaving this class only the URL.
 */
public final class FriendListRequest extends FriendAppRequest {
    public FriendListRequest(final Context context, final String appId,
            final ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, appId,
                ImSdkProp.getInstance(context).getRelationServerHost()
                        + "friend/friend", listener, errorListener);
    }

}
