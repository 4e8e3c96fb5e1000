/*
 * Sends a text message to one recipient. The public constructor fixes the recipient type to
 * "individual", takes the app id from Constants.MessageSystem and targets msg/send under the
 * message server host. The body is a gzip-compressed JSON object signed with the stored account's
 * session, because the inherited defaults require a session and supply no cookie.
 */
package com.lanvavik.sdk.im.requests.message;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.Constants;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.request.ApusJsonRequest;
import com.lanvavik.sdk.im.response.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发信接口
 */

public final class SendMessageRequest extends ApusJsonRequest {
    private String recipient = null;
    private String recipientType = null;
    private String content = null;
    private int appId = 0;

    private SendMessageRequest(Context context, String recipient, String recipientType, String content, int appId, int messageType, String url,
                               ResponseListener<SessionUtils.ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, url, listener, errorListener);

        this.recipient = recipient;
        this.recipientType = recipientType;
        this.content = content;
        this.appId = appId;
    }

    public SendMessageRequest(Context context, String recipient, String content, ResponseListener<SessionUtils.ResponseData> listener,
                              Response.ErrorListener errorListener) {
        this(context, recipient, "individual", content, Constants.MessageSystem.getAppId(), 1,
                ImSdkProp.getInstance(context).getMessageServerHost() + "msg/send", listener, errorListener);
    }


    @Override
    public final byte[] buildPayload() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null recipient or content removes that key, since JSONObject.put with a null value
            // removes the mapping.
            jsonObj.put("to", recipient);
            jsonObj.put("appId", String.valueOf(appId));
            jsonObj.put("toType", recipientType);
            jsonObj.put("message", content);
            // The shared start time keeps the timestamp identical in the body and in the payload
            // that the cookie signs.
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
    protected final String getCompressionType() {
        // Gzip applies to both the sent body and the Content-Encoding header built in getHeaders.
        return "gzip";
    }
}
