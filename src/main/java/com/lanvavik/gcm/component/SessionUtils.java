package com.lanvavik.gcm.component;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.sdk.im.api.account.ApusAccountManager;

import org.apache.http.Header;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Session helpers of the IM SDK: the device's certificate (sid), the session cookies that the
 * server sets and the signed cookie that each session request carries.
 */
public class SessionUtils {
    private static final String VERSION = "1.0";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A parsed response: its JSON body and the response headers.
     */
    public static class ResponseData {
        public JSONObject result;
        public Header[] headers;
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits; length 0 gives "".
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The certificate that the server handed this device with its last registration or login.
     */
    public static String getSid(Context context) {
        return ApusAccountManager.getPreferences(context).getString("sid", null);
    }

    /**
     * The pairs of the Set-Cookie headers ("name=value; name=value"); null without a certificate
     * or without any Set-Cookie header.
     */
    public static Map<String, String> parseCookies(Header[] headers, String sid) {
        // Without a certificate the headers are not read at all.
        if (headers == null || TextUtils.isEmpty(sid)) {
            return null;
        }
        Map<String, String> cookies = null;
        for (Header header : headers) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getName()) || header.getValue() == null) {
                continue;
            }
            if (cookies == null) {
                cookies = new HashMap<String, String>();
            }
            // Attributes such as Path also land in the map, and a later header's value for a name
            // replaces an earlier one.
            for (String pair : header.getValue().split(";")) {
                int eq = pair.indexOf('=');
                // A piece without "=", or starting with it, is skipped.
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        // Null, not an empty map, when no Set-Cookie header was present.
        return cookies;
    }

    public static String getSession(ApusAccountManager.Account account) {
        return account == null ? null : account.mSession;
    }

    public static String getUserId(ApusAccountManager.Account account) {
        return account == null ? null : account.mUserId;
    }

    public static String getSessionSecret(ApusAccountManager.Account account) {
        return account == null ? null : account.mSecret;
    }

    /**
     * The Cookie header of a session request: user id, session and the hex SHA-1 of the payload
     * followed by the secret. Null when it cannot be made.
     */
    public static String composeCookie(String id, String session, String secret, byte[] payload) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(session) || TextUtils.isEmpty(secret)
                || payload == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(payload);
            // The secret goes after the payload, so sign is the SHA-1 of the payload bytes
            // followed by the secret's UTF-8 bytes.
            digest.update(secret.getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask keeps negative bytes to two digits: -1 gives "ff", and the 20 digest
                // bytes give 40 characters.
                sign.append(String.format("%02x", b & 0xff));
            }
            return "uid=" + id + "; psu=" + session + "; sign=" + sign;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Length in characters (code points), so a character outside the BMP counts once.
     */
    public static int getTextLength(String text) {
        // A string of one emoji has length 2 but counts as 1.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /**
     * Ids of users and messages are positive decimal numbers.
     */
    public static boolean isValidId(String id) {
        // Allows 1 to 18 digits with no leading zero, so "0" and "007" fail and every valid id
        // fits in a long.
        return id != null && id.matches("[1-9][0-9]{0,17}");
    }
}
