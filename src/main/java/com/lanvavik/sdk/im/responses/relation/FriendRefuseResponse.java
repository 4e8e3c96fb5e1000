/*
 * Abstract, it adds nothing to RelationResponse beyond a constructor that passes the context
 * through.
 */
package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/refuse.
 */
public abstract class FriendRefuseResponse extends RelationResponse {

    public FriendRefuseResponse(Context context) {
        super(context);
    }
}
