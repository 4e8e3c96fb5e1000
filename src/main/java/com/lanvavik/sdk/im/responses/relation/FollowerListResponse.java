package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/follower: the users who added me.
 */
public abstract class FollowerListResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public FollowerListResponse(Context context) {
        super(context);
    }
}
