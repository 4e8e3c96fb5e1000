/*
 * Builds a token-requiring POST to user/getextra. The constructor stores the device, client and
 * app identifiers. buildParams combines them with the default locale, the configured MCC code,
 * client_type 1, a timestamp and a random cr value. Unlike the register and login requests, it
 * sends no utype or key_need.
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

// 获取用户登陆后的扩展信息
public final class GetExtraRequest extends BaseRequest {
    private String androidId = null;
    private String clientId = null;
    private String sourceApp = null;

    private String crToken = null;

    /**
     * Only the public constructor below calls this, supplying the fixed user/getextra URL.
     */
    private GetExtraRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public GetExtraRequest(final Context context, final String androidId, final String clientId,
            final String app, ResponseListener<ResponseData> listener,
            Response.ErrorListener errorListener) {
        // The host and path are joined with no separator added, so the host must supply the
        // trailing one.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/getextra",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        sourceApp = app;
    }

    @Override
    protected final boolean requiresToken() {
        return true;
    }

    /**
     * Created on first call and cached per instance, so the body and extras always carry one
     * shared cr value even if params are rebuilt.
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

        params.put("client_id", clientId);
        params.put("android_id", androidId);
        params.put("source_app", sourceApp);
        // lang is the default locale's toString(), for example en_US, taken at build time.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        // The MCC value is read from SdkManager's config when params are built, so that config
        // must already be available.
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());

        // Stores the same cached cr in extras so it matches the value sent in the body.
        extras.putString("cr", getCrToken());

        return params;
    }

}
