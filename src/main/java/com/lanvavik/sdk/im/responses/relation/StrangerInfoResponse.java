package com.lanvavik.sdk.im.responses.relation;

import android.content.Context;

/**
 * Answer of friend/find: any user's profile.
 */
public abstract class StrangerInfoResponse extends RelationResponse {

    /**
     * Only passes the context on. Callers subclass this to handle the answer.
     */
    public StrangerInfoResponse(Context context) {
        super(context);
    }
}
