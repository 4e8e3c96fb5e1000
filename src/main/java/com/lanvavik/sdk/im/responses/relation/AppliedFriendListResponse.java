package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/confirm_wait_him: my requests that wait for the other user.
 */
public abstract class AppliedFriendListResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public AppliedFriendListResponse(Context context) {
        super(context);
    }
}
