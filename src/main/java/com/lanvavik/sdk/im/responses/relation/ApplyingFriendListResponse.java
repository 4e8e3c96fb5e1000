package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/confirm_wait_me: requests that wait for me.
 */
public abstract class ApplyingFriendListResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public ApplyingFriendListResponse(Context context) {
        super(context);
    }
}
