/*
 * Builds an unauthenticated POST to sdk/login carrying a user name and password. The public
 * constructor stores the credentials and device, client and app values. buildParams combines them
 * with utype 1, the default locale, the MCC code from SdkManager's config, client_type 1,
 * key_need, a timestamp and a per-instance random cr value. The cr value is cached after first
 * use, so the body and extras agree.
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

// 用户登录
public final class LoginRequest extends BaseRequest {
    /**
     * Fixed at 1 and never changed; no setter or constructor argument touches it.
     */
    private int utype = 1;
    private String androidId = null;
    private String clientId = null;
    private String sourceApp = null;

    /**
     * Unlike AuthCodeRegisterRequest, there is no "0" default here; whatever the constructor
     * receives, including null, is sent as key_need.
     */
    private String keyNeed = null;
    private String userName = null;
    private String pwd = null;

    private String crToken = null;

    private LoginRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public LoginRequest(final Context context, final String androidId, final String clientId,
            final String app, final String keyNeed, final String userName, final String pwd,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        // The login path sits under sdk/ on the user server host, unlike the registration
        // requests, which use user/register.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "sdk/login",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        sourceApp = app;
        this.keyNeed = keyNeed;
        this.userName = userName;
        this.pwd = pwd;
    }

    @Override
    protected final boolean requiresToken() {
        return false;
    }

    /**
     * Lazily generated once per instance and then reused, so every call, and every rebuild of
     * params, yields the same string.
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
        // lang holds the current default locale's toString(), for example en_US, read at build
        // time.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        params.put("key_need", keyNeed);
        // uname and pwd are put exactly as given; a null argument becomes a null map value rather
        // than a missing key.
        params.put("uname", userName);
        params.put("pwd", pwd);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());
        // Because the cr value is cached, extras receives the same string as the body's cr entry.
        extras.putString("cr", getCrToken());

        return params;
    }

}
