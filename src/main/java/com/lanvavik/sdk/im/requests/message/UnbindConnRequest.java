/*
 * Removes a push registration id from the message server by POSTing a gzip-compressed JSON object
 * to msg/unbindconn, with the same fields as the bind request. Unlike the bind request, it can
 * carry its own cookie, app key and secret through the setters, which must be called before the
 * queue builds headers. With a cookie set, getHeaders signs it with the app key and secret and
 * flags the obsolete-cookie status in extras. Without one, the stored account is used.
 */
package com.lanvavik.sdk.im.requests.message;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.Constants;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.request.ApusJsonRequest;
import com.lanvavik.sdk.im.response.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑通道服务器接口
 */
public final class UnbindConnRequest extends ApusJsonRequest {
    private String registrationId = null;
    private int appId = 0;
    private String serviceProvider = null;
    private String platform = null;
    /**
     * Null unless setCookie is called, and null selects the stored-account path in getHeaders.
     */
    private String cookie = null;
    private String appKey = null;
    private String appSecret = null;

    private UnbindConnRequest(Context context, String registrationId, int appId, String serviceProvider, String platform, String url,
                              ResponseListener<SessionUtils.ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);

        this.registrationId = registrationId;
        this.appId = appId;
        this.serviceProvider = serviceProvider;
        this.platform = platform;
    }

    public UnbindConnRequest(Context context, String registrationId, ResponseListener<SessionUtils.ResponseData> listener, Response.ErrorListener errorListener) {
        this(context, registrationId, Constants.MessageSystem.getAppId(), "gcm", "android",
                ImSdkProp.getInstance(context).getMessageServerHost() + "msg/unbindconn", listener, errorListener);
    }

    @Override
    public final byte[] buildPayload() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Same keys as the bind request, including the same key spelling.
            jsonObj.put("registraionId", registrationId);
            jsonObj.put("appId", String.valueOf(appId));
            jsonObj.put("sp", serviceProvider);
            jsonObj.put("platform", platform);
            jsonObj.put("timestamp", getStartTime());
        } catch (JSONException e) {

        }

        String payloadString = jsonObj.toString();
        byte[] payload = null;
        try {
            payload = payloadString.getBytes("UTF-8");
        } catch (Exception e) {
            // 不用处理
        }

        // Falls back to an empty JSON object if UTF-8 encoding fails.
        if (null == payload) {
            payload = "{}".getBytes();
        }
        return payload;
    }

    @Override
    protected final boolean requiresSession() {
        return true;
    }

    @Override
    protected final String getCookie() {
        return cookie;
    }

    /**
     * Must be called before the request is sent, since getHeaders reads the cookie while sending.
     */
    public final void setCookie(String s) {
        cookie = s;
    }

    /**
     * Required together with appSecret whenever a cookie is set; if either is null, getHeaders
     * throws NoCertificateException.
     */
    public final void setAppKey(String s) {
        appKey = s;
    }


    @Override
    protected final String getAppKey() {
        return appKey;
    }

    @Override
    protected final String getAppSecret() {
        return appSecret;
    }

    @Override
    protected final String getCompressionType() {
        // With a cookie set, the signature covers this gzip-compressed body rather than the raw
        // JSON.
        return "gzip";
    }

    public final void setAppSecret(String s) {
        appSecret = s;
    }
}
