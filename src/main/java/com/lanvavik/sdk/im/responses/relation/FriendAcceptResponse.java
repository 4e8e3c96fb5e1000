/*
 * Abstract, it adds nothing to RelationResponse beyond a constructor that passes the context
 * through.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/accept.
 */
public abstract class FriendAcceptResponse extends RelationResponse {

    public FriendAcceptResponse(Context context) {
        super(context);
    }
}
