/*
 * Turns an HTTP reply into a SessionUtils.ResponseData that holds the parsed JSON object and the
 * reply headers. It hands that to the ResponseListener together with the extras bundle filled in
 * while headers were built. Parsing rejects non-200 statuses and missing bodies, and first
 * decompresses the body when the reply names a Content-Encoding. The defaults describe a
 * session-bound request that uses the stored account, with no request-supplied cookie, credentials
 * or compression; subclasses override what differs.
 */
package com.lanvavik.sdk.im.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.net.iface.ZipManager;
import com.lanvavik.sdk.im.response.ResponseListener;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * JSON类型的请求
 */

public abstract class ApusJsonRequest extends ApusBaseRequest implements ResponseListener {
    /**
     * -1 means no time taken yet; getStartTime fills it once.
     */
    private long startTime = -1;

    /**
     * Lets a request serve as listener for another call; the result must be a
     * SessionUtils.ResponseData or the cast throws ClassCastException, and the caller's bundle is
     * passed on instead of this request's extras.
     */
    @Override
    public final void onResult(Object result, Bundle extra) {
        this.notifyListener((SessionUtils.ResponseData) result, extra);
    }

    protected final long getStartTime() {
        // Set on the first call only, so every later buildPayload, once for the body and once for
        // the cookie signature, carries the same timestamp.
        if (startTime < 0) {
            startTime = System.currentTimeMillis();
        }

        return startTime;
    }

    public ApusJsonRequest(Context context, int method, String url, ResponseListener listener,
                           Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
    }

    @Override
    protected Response<SessionUtils.ResponseData> parseNetworkResponse(NetworkResponse response) {
        // 服务器传来的数据是JSON格式的
        Response<SessionUtils.ResponseData> result = null;

        // Any status other than 200, including other 2xx codes, becomes a ServerError carrying the
        // raw reply.
        if (response.statusCode != 200) {
            // 服务器状态码不是200，出现错误
            result = Response.error(new ServerError(response));
        } else {
            // 有数据，需要对数据进行处理
            byte[] content = response.data;
            String receivedString = null;

            if (content == null) {
                result = Response.error(new VolleyError("No content in response"));
            } else {
                try {
                    // The reply's own Content-Encoding picks the ZipManager used to decompress;
                    // the result is then read as UTF-8.
                    if (response.headers != null && !TextUtils.isEmpty(response.headers.get("Content-Encoding"))) {
                        receivedString = new String(ZipManager.getInstance(response.headers.get("Content-Encoding")).decompress(response.data), "UTF-8");
                    } else {
                        receivedString = new String(content, "UTF-8");
                    }


                    JSONObject resultData = new JSONObject(receivedString);
                    SessionUtils.ResponseData realResponseData = new SessionUtils.ResponseData();
                    realResponseData.result = resultData;
                    // Headers are copied into an Apache Header array; any exception here or in
                    // decoding or JSON parsing is returned as a VolleyError rather than thrown.
                    realResponseData.headers = response.headers.entrySet().stream().map(e -> new BasicHeader(e.getKey(), e.getValue())).toArray(Header[]::new);
                    // A null cache entry keeps the reply out of Volley's cache.
                    result = Response.success(realResponseData, null);
                } catch (Exception je) {
                    result = Response.error(new VolleyError(je));
                }
            }
        }

        return result;
    }

    @Override
    protected void deliverResponse(Object response) {
        // extras holds the session status that getHeaders wrote, plus whatever a subclass put
        // there.
        this.notifyListener((SessionUtils.ResponseData) response, extras);
    }

    private void notifyListener(SessionUtils.ResponseData response, Bundle extra) {
        if (responseListener != null) {
            responseListener.onResult(response, extra);
        }
    }

    @Override
    protected boolean requiresSession() {
        return true;
    }

    @Override
    protected String getCookie() {
        // Null makes getHeaders sign with the stored account's session.
        return null;
    }

    @Override
    protected String getAppKey() {
        return null;
    }

    @Override
    protected String getAppSecret() {
        return null;
    }

    @Override
    protected String getCompressionType() {
        return null;
    }
}
