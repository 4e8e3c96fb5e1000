/*
 * Abstract, it adds nothing to RelationResponse beyond a constructor that passes the context
 * through.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/add.
 */
public abstract class FriendAddResponse extends RelationResponse {

    public FriendAddResponse(Context context) {
        super(context);
    }
}
