/*
 * Validates a registration id and queues a bind or unbind request for it on the queue from
 * GlobalRequestQueue.getInstance, built with the context given at construction. Each method first
 * rejects an id that is empty or 512 characters or longer, calling the response's onError and
 * returning without sending anything. Otherwise it takes the response's success and error
 * listeners, or null for both when no response is given, so the outcome arrives through those
 * listeners rather than a return value.
 */
package com.lanvavik.sdk.im.net.iface;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.lanvavik.sdk.im.GlobalRequestQueue;
import com.lanvavik.sdk.im.exception.InvalidParamException;
import com.lanvavik.sdk.im.requests.message.BindConnRequest;
import com.lanvavik.sdk.im.requests.message.UnbindConnRequest;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.responses.message.BindConnResponse;
import com.lanvavik.sdk.im.responses.message.UnbindConnResponse;

public class ConnectionManager {
    /**
     * Package-visible and set only by the constructor; every request built here is given it, and
     * it is also passed when fetching the queue.
     */
    Context mContext = null;

    public ConnectionManager(Context context) {
        mContext = context;
    }

    public void bindConn(
            String registration_id,
            BindConnResponse response) {
        // Accepted ids are 1 to 511 characters long: a 511-character id is sent, a 512-character
        // one is refused. TextUtils.isEmpty treats null as empty, so a null id is refused too.
        if (TextUtils.isEmpty(registration_id) || registration_id.length() >= 512) {
            // With a null response a bad id is dropped without any report.
            if (response != null) {
                response.onError(new
                        InvalidParamException("Registration id is invalid : " + registration_id));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        // A null response still sends the request; there is just no listener for its outcome.
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        BindConnRequest request = new BindConnRequest(mContext,
                registration_id, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }

    public void unBindConn(
            String registration_id,
            UnbindConnResponse response) {
        if (TextUtils.isEmpty(registration_id) || registration_id.length() >= 512) {
            if (response != null) {
                response.onError(new InvalidParamException("Registration id is invalid : " +
                        registration_id));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        UnbindConnRequest request = new UnbindConnRequest(mContext,
                registration_id, responseListener, errorListener);
        GlobalRequestQueue.getInstance(mContext).add(request);

    }

    /**
     * Same as unBindConn, but also passes the old account's id, token and secret on the request.
     * These three values are not checked here and may be null.
     */
    public void unBindConnWithObsoleteAccount(
            String registration_id,
            String oldAccountId,
            String oldAccountToken,
            String oldAccountSecret,
            UnbindConnResponse response) {
        if (TextUtils.isEmpty(registration_id) || registration_id.length() >= 512) {
            if (response != null) {
                response.onError(new InvalidParamException("Registration id is invalid : " +
                        registration_id));
            }
            return;
        }
        ResponseListener responseListener = null;
        Response.ErrorListener errorListener = null;
        if (response != null) {
            responseListener = response.getResponseListener();
            errorListener = response.getErrorListener();
        }
        UnbindConnRequest request = new UnbindConnRequest(mContext,
                registration_id, responseListener, errorListener);
        // Maps the old account's id to the app key, its token to the cookie and its secret to the
        // app secret; all three are set on the request before it is queued.
        request.setAppKey(oldAccountId);
        request.setCookie(oldAccountToken);
        request.setAppSecret(oldAccountSecret);
        GlobalRequestQueue.getInstance(mContext).add(request);
    }
}
