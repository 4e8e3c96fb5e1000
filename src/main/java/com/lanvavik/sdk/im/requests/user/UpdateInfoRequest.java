/*
 * Builds a token-requiring POST to user/updateinfo. buildParams sends the stored device, client
 * and app identifiers with the locale, MCC code and client_type 1, then merges in the caller's map
 * of fields. timestamp and cr are written after the merge, so those two always keep their own
 * values. The random cr is created once per instance and copied into extras.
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

// 更新用户基本信息
public final class UpdateInfoRequest extends BaseRequest {
    private String androidId = null;
    private String clientId = null;
    private String sourceApp = null;
    /**
     * Must be non-null before params are built, since HashMap.putAll throws a NullPointerException
     * on a null argument.
     */
    private Map<String, String> extraParams = null;

    private String crToken = null;

    private UpdateInfoRequest(final Context context, final int method, final String url,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public UpdateInfoRequest(final Context context, final String androidId, final String clientId,
            final String app, final Map<String, String> extraParameters,
            ResponseListener<ResponseData> listener, Response.ErrorListener errorListener) {
        // The user server host is concatenated directly with "user/updateinfo", so the host must
        // end with its separator.
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/updateinfo",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        sourceApp = app;
        extraParams = extraParameters;
    }

    @Override
    protected final boolean requiresToken() {
        return true;
    }

    /**
     * Generated lazily and cached per instance, so repeated calls give the same value for both the
     * body and extras.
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
        // lang carries the current default locale's toString(), for example en_US, taken when
        // params are built.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }
        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        // Caller entries override same-named fixed keys such as client_id or lang above. The
        // timestamp and cr entries are put afterwards and always replace any same-named caller
        // entry.
        params.putAll(extraParams);
        final long timestamp = getTimestamp();
        params.put("timestamp", String.valueOf(timestamp));
        params.put("cr", getCrToken());

        // Stores the cached cr in extras, matching the value sent in the body.
        extras.putString("cr", getCrToken());

        return params;
    }
}
