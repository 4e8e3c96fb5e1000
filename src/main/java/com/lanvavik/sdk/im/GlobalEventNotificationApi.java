package com.lanvavik.sdk.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the app about SDK-wide events (type 2: the session is invalid) with a broadcast inside
 * the app's own package; the request's status bundle rides along as extras.
 */
public class GlobalEventNotificationApi {
    public static final String ACTION_GLOBAL_EVENT = "com.lanvavik.sdk.im.GLOBAL_EVENT";
    public static final String EXTRA_TYPE = "type";

    public static void sendNotification(Context context, int type, Bundle status) {
        Intent intent = new Intent(ACTION_GLOBAL_EVENT);
        // The package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        if (status != null) {
            intent.putExtras(status);
        }
        // Set after the status extras, so a "type" key in the bundle is overwritten.
        intent.putExtra(EXTRA_TYPE, type);
        context.sendBroadcast(intent);
    }
}
