/*
 * Builds the client-description query string for form requests from the platform build, the app's
 * package name and the SDK version, through one shared instance.
 */
package com.lanvavik.sdk.im.util;

import android.content.Context;
import android.os.Build;

import com.lanvavik.gcm.component.SessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The parameters that every form request carries about the client: "k=v&k=v".
 */
public class ParamUtil {
    private static final ParamUtil sInstance = new ParamUtil();

    public static ParamUtil getInstance() {
        return sInstance;
    }

    public String getCommonParams(Context context) {
        try {
            // Model and package are URL-encoded as UTF-8 because they may hold spaces or symbols,
            // so a model "A B" becomes model=A+B. String.valueOf turns a null model into "null"
            // rather than failing. The integer level and the SDK version are appended unencoded.
            return "os=android&osv=" + Build.VERSION.SDK_INT
                    + "&model=" + URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8")
                    + "&pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&sdkv=" + SessionUtils.getVersion();
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Rethrowing it unchecked spares callers a handler.
            throw new RuntimeException(e);
        }
    }
}
