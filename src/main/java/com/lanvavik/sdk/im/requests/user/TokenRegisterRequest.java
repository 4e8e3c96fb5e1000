/*
 * Builds an unauthenticated POST to user/register for sign-up with an access token. The public
 * constructor stores the token and the device, client, app and key_need values. buildParams sends
 * them with utype 3, the default locale, the configured MCC code, client_type 1, a timestamp and a
 * random cr value that is generated once per instance and mirrored into extras.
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
 * Shares the user/register path with RegisterRequest (utype 1) and AuthCodeRegisterRequest (utype
 * 2); only utype and the credential fields differ.
 */
public final class TokenRegisterRequest extends BaseRequest {
    private int utype = 3;
    private String androidId = null;
    private String clientId = null;
    private String accessToken = null;
    private String sourceApp = null;
    /**
     * This has no default, unlike AuthCodeRegisterRequest's "0", so a null argument is sent as a
     * null value.
     */
    private String keyNeed = null;

    private String crToken = null;

    private TokenRegisterRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public TokenRegisterRequest(final Context context, final String androidId,
            final String clientId, final String token, final String sourceApp,
            final String keyNeed, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // The URL is the user server host joined directly to "user/register", so the host must
        // carry the trailing separator.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/register",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        accessToken = token;
        this.sourceApp = sourceApp;
        this.keyNeed = keyNeed;
    }

    @Override
    protected final boolean requiresToken() {
        return false;
    }

    /**
     * Lazily creates the random value and keeps it, so later calls return the same string instead
     * of a new one.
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
        // The token is sent under access_token exactly as passed to the constructor.
        params.put("access_token", accessToken);
        params.put("client_id", clientId);
        params.put("android_id", androidId);
        params.put("source_app", sourceApp);
        // lang is the default locale's toString(), for example en_US, read at build time.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        params.put("key_need", keyNeed);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());
        // The cached cr makes extras hold the same value that was sent in the body.
        extras.putString("cr", getCrToken());

        return params;
    }

}
