/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in and social service). The stand-in keeps
 * its state in memory (FacebookStandIn), so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
