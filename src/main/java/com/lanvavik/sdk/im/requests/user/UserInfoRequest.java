/*
 * Builds the token-requiring POST to the user server's "user/getinfo" path. It sends the given
 * client and device identifiers plus the locale, a country code, a fixed client type "1", a
 * timestamp and a random "cr" value. buildParams also copies "cr" into extras, so the value sent
 * is the one UserInfoResponse can later read from status under the same key.
 */
package com.lanvavik.sdk.im.requests.user;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.ImSdkProp;
import com.lanvavik.sdk.im.SdkManager;
import com.lanvavik.sdk.im.request.BaseRequest;
import com.lanvavik.sdk.im.response.ResponseListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class UserInfoRequest extends BaseRequest {
    private String androidId = null;
    private String clientId = null;
    private String sourceApp = null;
    private String crToken = null;

    /**
     * The method argument is ignored; this constructor always passes POST to BaseRequest.
     */
    private UserInfoRequest(Context context, int method, String url, ResponseListener<SessionUtils.ResponseData> listener,
                            Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, url, listener, errorListener);
    }

    public UserInfoRequest(Context context, String androidId, String clientId, String sourceApp,
                           ResponseListener<SessionUtils.ResponseData> listener,
                           Response.ErrorListener errorListener) {
        this(context, Request.Method.POST,
                ImSdkProp.getInstance(context).getUserServerHost() + "user/getinfo",
                listener, errorListener);
        this.androidId = androidId;
        this.clientId = clientId;
        this.sourceApp = sourceApp;
    }

    @Override
    protected final boolean requiresToken() {
        return true;
    }

    // random token generated once per request, sent as "cr" and kept in the status bundle
    private String getCrToken() {
        // Lazy creation makes every call to buildParams, and both the params map and extras within
        // one call, share one 16-character value for the life of this request object.
        if (this.crToken == null) {
            this.crToken = SessionUtils.randomString(16);
        }

        return this.crToken;
    }

    @Override
    protected final Map<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", this.clientId);
        params.put("android_id", this.androidId);
        params.put("source_app", this.sourceApp);

        // Guarded so that a null default locale leaves out "lang" instead of throwing.
        if (Locale.getDefault() != null) {
            params.put("lang", Locale.getDefault().toString());
        }

        params.put("mccode", SdkManager.getConfig().getMccCountryCode());
        params.put("client_type", "1");
        params.put("timestamp", String.valueOf(getTimestamp()));
        params.put("cr", this.getCrToken());
        extras.putString("cr", this.getCrToken());

        return params;
    }
}
