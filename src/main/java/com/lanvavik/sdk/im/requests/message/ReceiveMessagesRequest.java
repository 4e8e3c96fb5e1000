/*
 * Fetches messages from msg/receive with a gzip-compressed JSON body that gives an optional
 * message-id window, a page size, the app id and the request's start time. It signs with the
 * stored account's session, as the inherited defaults supply no cookie.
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
 * 下拉消息接收接口
 */

public final class ReceiveMessagesRequest extends ApusJsonRequest {
    private int limit = 100;
    private int appId = 0;
    private String minMsgId = null;
    private String maxMsgId = null;

    public ReceiveMessagesRequest(Context context, String minMsgId, String maxMsgId, int size, ResponseListener<SessionUtils.ResponseData> listener,
                                  Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, ImSdkProp.getInstance(context).getMessageServerHost() + "msg/receive", listener, errorListener);
        this.maxMsgId = maxMsgId;
        this.minMsgId = minMsgId;
        this.appId = Constants.MessageSystem.getAppId();
        // The size argument always replaces the field's initial value.
        this.limit = size;
    }

    @Override
    public final byte[] buildPayload() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt drops a key whose value is null, so either bound can be left open; minMsgId
            // "m1" with a null maxMsgId sends only minMsgId.
            jsonObj.putOpt("minMsgId", minMsgId);
            jsonObj.putOpt("maxMsgId", maxMsgId);
            jsonObj.put("appId", String.valueOf(appId));
            // limit goes as a JSON number, while appId goes as a string.
            jsonObj.put("limit", limit);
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
        return "gzip";
    }

    @Override
    protected final boolean requiresSession() {
        return true;
    }
}
