/*
 * Checks message parameters and queues send, mark-read and fetch requests on the queue from
 * GlobalRequestQueue.getInstance. Each public method rejects bad input by calling the response's
 * onError and returning before anything is queued; with a null response such a call is dropped
 * without any report. On valid input it passes the response's listeners, or nulls, to a new
 * request, so results arrive through those listeners. queryMessageExcluded only moves its bounds
 * inward by one and then delegates to queryMessage, which does the validation and queuing.
 */
package com.lanvavik.sdk.im.net.iface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.GlobalRequestQueue;
import com.lanvavik.sdk.im.exception.InvalidParamException;
import com.lanvavik.sdk.im.requests.message.MarkMessagesReadRequest;
import com.lanvavik.sdk.im.requests.message.ReceiveMessagesRequest;
import com.lanvavik.sdk.im.requests.message.SendMessageRequest;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.responses.message.MarkMessageResponse;
import com.lanvavik.sdk.im.responses.message.QueryMessageResponse;
import com.lanvavik.sdk.im.responses.message.SendMessageResponse;

import java.util.List;

public class MessageManager {
    private Context mContext = null;

    public MessageManager(Context context) {
        mContext = context;
    }

    public void sendMessage(String to, String message, SendMessageResponse response) {
        // A message is refused when SessionUtils.getTextLength reports more than 2048, or when the
        // recipient is empty or fails SessionUtils.isValidId; the error text includes both values.
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(message)
                || (SessionUtils.getTextLength(message) > 1024 * 2)
                || !SessionUtils.isValidId(to)) {
            if (response != null) {
                response.onError(
                        new InvalidParamException("Invalid params : to=" + to +
                                ",message=" + message));
            }
            return;
        }

        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        // The message is sent Base64-encoded on a single line, since NO_WRAP leaves out line
        // breaks: "hi" becomes "aGk=". getBytes uses the platform default charset, so the bytes
        // for non-ASCII text depend on it.
        byte[] encodedData = Base64.encode(message.getBytes(), Base64.NO_WRAP);
        String encodedStr = new String(encodedData);

        if (TextUtils.isEmpty(encodedStr) && response != null) {
            response.onError(
                    new InvalidParamException("Invalid params :encoded message=" + encodedStr));
        } else {
            // The request carries the Base64 text, not the raw message.
            SendMessageRequest request = new SendMessageRequest(mContext,
                    to, encodedStr, responseListener, errorListener);
            GlobalRequestQueue.getInstance(mContext).add(request);
        }
    }

    /**
     * @param msgIds   ids of the messages to mark
     * @param response callback, may be null
     */
    public void markMessage(List<String> msgIds, MarkMessageResponse response) {
        if (msgIds == null || msgIds.size() == 0) {
            if (response != null) {
                response.onError(
                        new InvalidParamException("Invalid params :  no message to mark"));
            }
            return;
        }
        // The whole batch is checked before anything is sent: one invalid id among many aborts the
        // call and none of the messages is marked. Duplicate ids are not removed.
        for (String msgId : msgIds) {
            if (!SessionUtils.isValidId(msgId)) {
                if (response != null) {
                    response.onError(
                            new InvalidParamException("Invalid params :  invalid msgid " + msgId));
                }
                return;
            }
        }

        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }

        MarkMessagesReadRequest request = new MarkMessagesReadRequest(mContext, msgIds, responseListener,
                errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void queryMessage(String minMsgId, String maxMsgId, int limit,
            QueryMessageResponse response) {
        // Either bound may be null, which skips its id check and passes it on as null; limit must
        // be at least 1, so 0 or a negative value is refused.
        boolean isParamInvalid = (minMsgId != null && !SessionUtils.isValidId(minMsgId))
                || (maxMsgId != null && !SessionUtils.isValidId(maxMsgId)) || limit <= 0;
        if (isParamInvalid) {
            if (response != null) {
                response.onError(
                        new InvalidParamException("Invalid params minMsgId=" + minMsgId +
                                ", maxMsgId=" + maxMsgId + ",limit=" + limit));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        ReceiveMessagesRequest request = new ReceiveMessagesRequest(mContext, minMsgId, maxMsgId, limit,
                responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void queryMessageExcluded(String minMsgId, String maxMsgId, int limit,
            QueryMessageResponse response) {
        // Turns exclusive bounds into the inclusive ones queryMessage takes: minMsgId "100" and
        // maxMsgId "200" become "101" and "199". A bound that is not a decimal long throws
        // NumberFormatException, which goes to onError. Long arithmetic wraps, so a min of
        // Long.MAX_VALUE becomes Long.MIN_VALUE and a max of Long.MIN_VALUE becomes
        // Long.MAX_VALUE.
        try {
            if (minMsgId != null) {
                long mid = Long.parseLong(minMsgId);
                minMsgId = String.valueOf(mid + 1);
            }
            if (maxMsgId != null) {
                long mid = Long.parseLong(maxMsgId);
                maxMsgId = String.valueOf(mid - 1);
            }
        } catch (Exception e) {
            if (response != null) {
                response.onError(e);
            }
            return;
        }
        // send request.
        queryMessage(minMsgId, maxMsgId, limit, response);
    }
}
