package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/following: the users I added.
 */
public abstract class FollowingListResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public FollowingListResponse(Context context) {
        super(context);
    }
}
