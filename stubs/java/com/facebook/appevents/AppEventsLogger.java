/*
 * Stand-in for the Facebook SDK's AppEventsLogger (app event reporting). The stand-in reports no
 * events anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
