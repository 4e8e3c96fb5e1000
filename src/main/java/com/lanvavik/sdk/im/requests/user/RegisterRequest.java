/*
 * Builds an unauthenticated POST to user/register for name-and-password sign-up. The public
 * constructor stores the credentials, a second password field, a nickname and the device, client
 * and app values. buildParams sends them with utype 1, the default locale, the configured MCC
 * code, client_type 1, key_need, a timestamp and a cached random cr value.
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
 * Uses the same user/register path as AuthCodeRegisterRequest (utype 2) and TokenRegisterRequest
 * (utype 3); the utype of 1 marks this variant.
 */
public final class RegisterRequest extends BaseRequest {
    private int utype = 1;
    private String androidId = null;
    private String clientId = null;
    private String sourceApp = null;

    private String keyNeed = null;
    private String userName = null;
    private String pwd = null;
    /**
     * The value is passed through as given; nothing here compares pwd and pwd2.
     */
    private String pwd2 = null;
    private String nickname = null;

    private String crToken = null;

    private RegisterRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public RegisterRequest(final Context context, final String androidId, final String clientId,
            final String app, final String keyNeed, final String userName, final String pwd,
            final String pwd2, final String nick, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // The host is concatenated directly with "user/register", so it must end with its
        // separator.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/register",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        sourceApp = app;
        this.keyNeed = keyNeed;
        this.userName = userName;
        this.pwd = pwd;
        this.pwd2 = pwd2;
        nickname = nick;
    }

    @Override
    protected final boolean requiresToken() {
        return false;
    }

    /**
     * Created on first use and then cached for this instance, so the body and extras share one cr
     * value across rebuilds.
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
        params.put("client_id", clientId);
        params.put("android_id", androidId);
        params.put("source_app", sourceApp);
        // lang is Locale.toString() of the current default, for example en_US.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        // The MCC code is read from SdkManager's config when params are built, not at
        // construction.
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        params.put("key_need", keyNeed);
        params.put("uname", userName);
        params.put("pwd", pwd);
        // pwd2 and nickname go into the body as given, so null arguments become null entries in
        // the HashMap.
        params.put("pwd2", pwd2);
        params.put("nickname", nickname);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());
        // Records the same cached cr in extras as the one sent in the body.
        extras.putString("cr", getCrToken());

        return params;
    }

}
