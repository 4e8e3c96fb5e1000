/*
 * Tells the message server that a set of messages has been read. It POSTs a gzip-compressed JSON
 * object with the app id, the message ids as an array and the request's start time to msg/markmsg.
 * It needs a session and signs with the stored account's cookie.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记消息已读接口
 */
public final class MarkMessagesReadRequest extends ApusJsonRequest {
    private int appId = 0;
    private ArrayList<String> messageIds = new ArrayList<String>();

    public MarkMessagesReadRequest(Context context, List<String> messageIds, ResponseListener<SessionUtils.ResponseData> listener,
                                   Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, ImSdkProp.getInstance(context).getMessageServerHost() + "msg/markmsg", listener, errorListener);
        this.appId = Constants.MessageSystem.getAppId();
        // The ids are copied, so later changes to the caller's list do not alter the payload; a
        // null list throws NullPointerException here, and order and duplicates are kept.
        this.messageIds.addAll(messageIds);
    }

    @Override
    protected final String getCompressionType() {
        return "gzip";
    }

    @Override
    public final byte[] buildPayload() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appId", String.valueOf(appId));
            JSONArray array = new JSONArray();
            // An empty list sends "messageIds": [].
            for (String messageId : messageIds) {
                array.put(messageId);
            }
            jsonObj.put("messageIds", array);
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
}
