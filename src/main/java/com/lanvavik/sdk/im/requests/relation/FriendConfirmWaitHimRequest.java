/*
 * Builds a POST to the relation server's friend/confirm_wait_him path. FriendAppRequest provides
 * the app_id and timestamp body and the token requirement; this class fixes only the URL.
 */
package com.lanvavik.sdk.im.requests.relation;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.response.ResponseListener;

public final class FriendConfirmWaitHimRequest extends FriendAppRequest {
    public FriendConfirmWaitHimRequest(final Context context, final String appId,
            final ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, appId,
                ImSdkProp.getInstance(context).getRelationServerHost()
                        + "friend/confirm_wait_him", listener, errorListener);
    }
}
