/*
 * Builds a POST to user/register for sign-up with an auth code, with no token required. The public
 * constructor stores the device, client, code and app values. buildParams then assembles them with
 * utype 2, the default locale, the configured MCC code, a timestamp and a random cr value. That cr
 * value is created on first use and cached, so the params map and extras carry the same string.
 */
package com.lanvavik.sdk.im.requests.user;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.gcm.component.SessionUtils.ResponseData;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.SdkManager;
import com.lanvavik.sdk.im.request.BaseRequest;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shares the user/register path with RegisterRequest (utype 1) and TokenRegisterRequest (utype 3);
 * the utype value sent in the body tells them apart.
 */
public final class AuthCodeRegisterRequest extends BaseRequest {
    private int utype = 2;
    private String androidId = null;
    private String clientId = null;
    private String authCode = null;
    private String sourceApp = null;
    /**
     * Defaults to "0", but the public constructor always overwrites it, so a null argument ends up
     * sent as a null value.
     */
    private String keyNeed = "0";

    private String crToken = null;

    private AuthCodeRegisterRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public AuthCodeRegisterRequest(final Context context, final String androidId,
            final String clientId, final String code, final String sourceApp,
            final String keyNeed, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // The URL is the user server host joined directly to "user/register", so the host must
        // already end with its separator.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/register",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        authCode = code;
        this.sourceApp = sourceApp;
        this.keyNeed = keyNeed;
    }

    @Override
    protected final boolean requiresToken() {
        return false;
    }

    /**
     * Builds the value lazily and keeps it for the life of this instance. Repeated calls,
     * including repeated buildParams calls, return the same random string instead of a new one.
     */
    private String getCrToken() {
        if (crToken == null) {
            crToken = SessionUtils.randomString(16);
        }
        return crToken;
    }

    @Override
    protected final Map<String, String> buildParams() {
        final Map<String, String> params = new HashMap<String, String>();

        params.put("utype", String.valueOf(utype));
        params.put("auth_code", authCode);
        params.put("client_id", clientId);
        params.put("android_id", androidId);
        params.put("source_app", sourceApp);
        // Uses Locale.toString() on the current default, for example en_US, read when params are
        // built rather than when the request is constructed.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        // The MCC country code comes from SdkManager's config at build time, so that config must
        // be set up before params are built.
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        params.put("key_need", keyNeed);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());
        // Because getCrToken caches its value, extras receives exactly the cr value sent in the
        // body.
        extras.putString("cr", getCrToken());

        return params;
    }

}
