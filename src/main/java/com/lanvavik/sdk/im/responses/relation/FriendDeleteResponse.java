/*
 * Abstract, it adds nothing to RelationResponse beyond a constructor that passes the context
 * through.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/delete.
 */
public abstract class FriendDeleteResponse extends RelationResponse {

    public FriendDeleteResponse(Context context) {
        super(context);
    }
}
