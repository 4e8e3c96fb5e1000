/*
 * Registers a push registration id with the message server by POSTing a gzip-compressed JSON
 * object to msg/bindconn under the message server host. The public constructor fixes the provider
 * to "gcm" and the platform to "android", and takes the app id from Constants.MessageSystem. The
 * session cookie comes from the stored account because getCookie stays null. The registration id
 * and provider go into extras so the listener can tell which binding a reply belongs to.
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
 * 绑定通道服务器接口
 */
public final class BindConnRequest extends ApusJsonRequest {
    private String registrationId = null;
    private int appId = 0;
    private String serviceProvider = null;
    private String platform = null;

    private BindConnRequest(Context context, String registrationId, int appId, String serviceProvider, String platform, String url,
                            ResponseListener<SessionUtils.ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
        this.registrationId = registrationId;
        this.appId = appId;
        this.serviceProvider = serviceProvider;
        this.platform = platform;

        // Set at construction, before getHeaders adds the session keys to the same bundle.
        extras.putString("status_key_conn", this.registrationId);
        extras.putString("status_key_sp", this.serviceProvider);
    }

    public BindConnRequest(Context context, String registrationId, ResponseListener<SessionUtils.ResponseData> listener, Response.ErrorListener errorListener) {
        this(context, registrationId, Constants.MessageSystem.getAppId(), "gcm", "android",
                ImSdkProp.getInstance(context).getMessageServerHost() + "msg/bindconn", listener, errorListener);
    }

    @Override
    public final byte[] buildPayload() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The key is sent exactly as spelled here; renaming it changes the JSON the server
            // gets.
            jsonObj.put("registraionId", registrationId);
            // appId is sent as a string, so 7 becomes "7"; a failed put is swallowed and leaves
            // that key out.
            jsonObj.put("appId", String.valueOf(appId));
            jsonObj.put("sp", serviceProvider);
            jsonObj.put("platform", platform);
            // getStartTime keeps this value equal across the body build and the cookie-signing
            // build.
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

        // If UTF-8 encoding fails, an empty JSON object is sent instead of a null body.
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
    protected final String getCompressionType() {
        // Makes getBody gzip the payload and getHeaders add the gzip Content-Encoding and the
        // other-branch signature over the compressed body is not used, since getCookie is null.
        return "gzip";
    }
}
