package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/info: a friend's profile.
 */
public abstract class FriendInfoResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public FriendInfoResponse(Context context) {
        super(context);
    }
}
