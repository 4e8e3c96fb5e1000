/*
 * Abstract, it adds nothing to RelationResponse beyond a constructor that passes the context on,
 * so callers subclass it.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/friend: my friends.
 */
public abstract class FriendListResponse extends RelationResponse {

    public FriendListResponse(Context context) {
        super(context);
    }
}
