/*
 * Builds a User-Agent of the form LanvavikImSdk/<sdk version> (Android <release>; <model>) from
 * the device build, fresh on each call.
 */
package com.lanvavik.sdk.im.util;

import android.os.Build;

import com.lanvavik.gcm.component.SessionUtils;

/**
 * The User-Agent of the SDK's requests.
 */
public class UserAgentUtil {
    public static String getUserAgent() {
        return "LanvavikImSdk/" + SessionUtils.getVersion() + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }
}
