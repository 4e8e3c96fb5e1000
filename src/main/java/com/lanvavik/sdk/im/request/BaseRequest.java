/*
 * Form-encoded variant of the JSON request. Subclasses supply a parameter map and say whether a
 * token is needed. The body becomes URL-encoded key=value pairs followed by the common parameters
 * from ParamUtil, while the reply is still parsed as JSON by the parent. The content type uses
 * Volley's parameter encoding, and the body is not compressed unless a subclass overrides
 * getCompressionType.
 */
package com.lanvavik.sdk.im.request;

import android.content.Context;

import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.util.ParamUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单形式的HTTP请求
 */
public abstract class BaseRequest extends ApusJsonRequest {

    public BaseRequest(Context context, int method, String url, ResponseListener<SessionUtils.ResponseData> listener,
                           Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    protected final boolean requiresSession() {
        return requiresToken();
    }

    @Override
    public final byte[] buildPayload() {
        Map<String, String> params = buildParams();
        StringBuffer payloadParams = new StringBuffer();
        // A null or empty map leaves only the common parameters in the body.
        if ((params != null) && (params.size() > 0)) {
            payloadParams.append(encodeParams(params, getParamsEncoding()));
        }

        // Appended after the '&' that ends the last encoded pair; for example {"a": "x y"} gives
        // "a=x+y&" followed by the common parameters.
        payloadParams.append(ParamUtil.getInstance().getCommonParams(context));


        byte[] postBody = null;
        try {
            postBody = payloadParams.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            // 编码不受支持时返回null
        }
        // Null when the encoding is unsupported here, whereas encodeParams throws a
        // RuntimeException for the same case.
        return postBody;
    }

    private static String encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An entry with a null value is skipped entirely, key included.
                if (entry.getValue() != null) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * The request time, taken once, so every build of the form carries the same timestamp.
     */
    protected final long getTimestamp() {
        return getStartTime();
    }

    protected abstract boolean requiresToken();

    /**
     * May return null or an empty map; both leave only the common parameters.
     */
    protected abstract Map<String, String> buildParams();
}
