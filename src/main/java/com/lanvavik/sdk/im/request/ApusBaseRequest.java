/*
 * Base class for the messaging requests sent through Volley. It fixes the JSON content type, a
 * 5-second timeout with one retry, no caching and normal priority. Subclasses decide the payload,
 * the session need, the credentials and the compression. getBody builds the payload through
 * buildPayload and compresses it when getCompressionType names a type. getHeaders builds the
 * payload again to sign it into the Cookie header and writes the session status it finds into
 * extras, which subclasses hand to the listener with the response.
 */
package com.lanvavik.sdk.im.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lanvavik.gcm.component.SessionUtils;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.exception.NoCertificateException;
import com.lanvavik.sdk.im.exception.SessionInvalidException;
import com.lanvavik.sdk.im.net.iface.ZipManager;
import com.lanvavik.sdk.im.response.ResponseListener;
import com.lanvavik.sdk.im.util.UserAgentUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 收发信相关接口的Request 基类
 */
public abstract class ApusBaseRequest<T> extends Request<T> {

    /**
     * Evaluates to "application/json; charset=UTF-8"; subclasses may override getBodyContentType,
     * as the form request does.
     */
    private static final String JSON_CONTENT_TYPE = String.format(Locale.US, "application/json; charset=%s", "UTF-8");
    protected Context context = null;
    protected ResponseListener<T> responseListener = null;
    // 请求的状态信息，随响应一起回传给监听者
    public Bundle extras = new Bundle();
    public static String cachedCookie = null;

    public ApusBaseRequest(Context context, int method, String url, ResponseListener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        // Only the application context is kept, so a request that outlives an activity does not
        // hold a reference to it.
        this.context = context.getApplicationContext();
        this.responseListener = listener;
        // 5000 ms first timeout, one retry, multiplier 1.0; Volley adds timeout times multiplier
        // before retrying, so the retry waits up to 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }


    /**
     * Volley's older POST-specific methods are routed to the general ones so both paths send the
     * same content type and body.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    /**
     * 获得发送请求的post内容，设置了压缩类型时进行压缩
     *
     * @return post数据
     */
    @Override
    public byte[] getBody() {
        // A null or empty compression type sends the payload as built; otherwise the same type
        // string selects the ZipManager used.
        if (!TextUtils.isEmpty(getCompressionType())) {
            return ZipManager.getInstance(getCompressionType()).compress(buildPayload());
        } else {
            return buildPayload();
        }
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    /**
     * 构建请求的数据包
     */
    abstract public byte[] buildPayload();

    protected abstract boolean requiresSession();

    protected abstract String getCookie();

    protected abstract String getAppKey();

    protected abstract String getAppSecret();

    protected abstract String getCompressionType();

    /**
     * 获取真正存在且有效的Cookie
     * <p/>
     * 部分请求在此时候可能会抛出异常 {@linkplain SessionInvalidException}
     * <br/> {@linkplain NoCertificateException}
     *
     * @throws com.android.volley.AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        // Requests without a session send only User-Agent and X-version; the compression headers
        // below are added in both cases.
        if (requiresSession()) {
            String cookie = getCookie();

            // A null cookie from getCookie selects the stored account; a non-null one is treated
            // as a session id and signed with the request's own app key and secret.
            if (null == cookie) {
                // 自动使用本地的cookie
                ApusAccountManager.Account account = ApusAccountManager.Account.getCurrentAccount(context);
                String session = SessionUtils.getSession(account);
                String userId = SessionUtils.getUserId(account);
                String sc = SessionUtils.getSessionSecret(account);

                // All three stored values must be non-empty, otherwise SessionInvalidException is
                // thrown before any header is set.
                if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(sc)) {
                    throw new SessionInvalidException("Can't find apus cookie ");
                }

                // Signed over the uncompressed payload; buildPayload runs again here, so its
                // output must match the body, which the JSON subclasses ensure by reusing
                // getStartTime for the timestamp.
                cookie = SessionUtils.composeCookie(userId, session, sc, buildPayload());

                if (TextUtils.isEmpty(cookie)) {
                    throw new SessionInvalidException("Compose cookie failed ");
                } else {

                    // status_key_session tells the listener which session the request carried.
                    extras.putString("status_key_session", session);

                }

            } else {
                // 使用request自带extra cookie
                if (null == getAppKey() || null == getAppSecret()) {
                    throw new NoCertificateException("Can't find extra sid for obsolete cookie");
                }

                String ssid = cookie;
                // Here the signed data is getBody(), which is the compressed payload when a
                // compression type is set, unlike the stored-account branch above.
                cookie = SessionUtils.composeCookie(getAppKey(), ssid, getAppSecret(), getBody());

                if (TextUtils.isEmpty(cookie)) {
                    throw new SessionInvalidException("Compose cookie failed ");
                } else {

                    extras.putString("status_key_session", ssid);
                    // Marks for the listener that the request-supplied cookie, not the stored
                    // account, was used.
                    extras.putBoolean("status_key_use_obsolete_cookie", true);

                }
            }

            headers.put("Cookie", cookie);
            headers.put("X-version", SessionUtils.getVersion());
            headers.put("User-Agent", UserAgentUtil.getUserAgent());

        } else {
            headers.put("User-Agent", UserAgentUtil.getUserAgent());
            headers.put("X-version", SessionUtils.getVersion());
        }

        if (!TextUtils.isEmpty(getCompressionType())) {
            // Accept-Encoding advertises every type ZipManager knows; Content-Encoding names the
            // one getBody applied.
            headers.put("Accept-Encoding", ZipManager.getAllZipType());
            headers.put("Content-Encoding", getCompressionType());
        }

        return headers;
    }
}
