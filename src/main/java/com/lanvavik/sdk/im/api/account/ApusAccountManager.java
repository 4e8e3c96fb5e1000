package com.lanvavik.sdk.im.api.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvavik.gcm.component.SessionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the signed-in accounts of the SDK on the device: the current one, and the certificate
 * (sid) that came with it.
 */
public class ApusAccountManager {
    private static final String PREFS = "lanvavik_account";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_SID = "sid";

    public static SharedPreferences getPreferences(Context context) {
        // The application context lets every caller, activity or service, reach the same private
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * One account: the server's user (id, name, nick), how it signed in (utype 1 name and
     * password, 2 Google, 3 Facebook), its session (psu and the server time that set it), the
     * certificate that signs its requests and the random (cr) of its last sign-in.
     */
    public static class Account {
        public String mUserId;
        public String mUserName;
        public String mNickname;
        public int mUtype;
        public String mSession;
        public String mSecret;
        /**
         * -1 marks an unknown or unreadable server time.
         */
        public long mServerTime = -1L;
        public String mRandom;

        /**
         * Null when nothing is stored or the stored text is not JSON.
         */
        public static Account getCurrentAccount(Context context) {
            String json = getPreferences(context).getString(KEY_CURRENT, null);
            try {
                return json == null ? null : fromJson(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * The account in a response's "data" (uid, uname, nickname, key, cr) with the session
         * from its cookies (psu, servertime); null when the data holds no user. Without a key the
         * device's certificate is used.
         */
        public static Account parseAccount(Context context, JSONObject result,
                                           Map<String, String> cookies, int utype) {
            JSONObject data = result.optJSONObject("data");
            // Data whose uid is not a valid id counts as holding no user.
            if (data == null || !SessionUtils.isValidId(data.optString("uid"))) {
                return null;
            }
            Account account = fromJson(data);
            // The sign-in type comes from the caller, not from the response.
            account.mUtype = utype;
            if (TextUtils.isEmpty(account.mSecret)) {
                // The device's certificate, which persist stores for the current account, stands
                // in for a missing key.
                account.mSecret = SessionUtils.getSid(context);
            }
            if (cookies != null) {
                // The cookies' psu and servertime replace any in the data; a missing servertime
                // gives -1.
                account.mSession = cookies.get("psu");
                account.mServerTime = parseTime(cookies.get("servertime"));
            }
            return account;
        }

        private static Account fromJson(JSONObject json) {
            Account account = new Account();
            account.mUserId = json.optString("uid", null);
            account.mUserName = json.optString("uname", null);
            account.mNickname = json.optString("nickname", null);
            account.mUtype = json.optInt("utype");
            account.mSession = json.optString("psu", null);
            account.mSecret = json.optString("key", null);
            account.mServerTime = json.optLong("servertime", -1L);
            account.mRandom = json.optString("cr", null);
            return account;
        }

        /**
         * Null or non-numeric text gives -1.
         */
        private static long parseTime(String time) {
            try {
                return Long.parseLong(time);
            } catch (Exception e) {
                return -1L;
            }
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                // org.json drops a key put with null, and fromJson reads such a field back as
                // null.
                json.put("uid", mUserId);
                json.put("uname", mUserName);
                json.put("nickname", mNickname);
                json.put("utype", mUtype);
                json.put("psu", mSession);
                json.put("key", mSecret);
                json.put("servertime", mServerTime);
                json.put("cr", mRandom);
            } catch (JSONException e) {
                // only non-finite numbers fail
            }
            return json.toString();
        }

        /**
         * Stores the account; as the current one it also stores its certificate as the device's.
         */
        public void persist(Context context, boolean asCurrent) {
            // Every account is also kept under "account_" plus its user id.
            SharedPreferences.Editor editor = getPreferences(context).edit()
                    .putString("account_" + mUserId, toJson());
            if (asCurrent) {
                // The current account's secret becomes the device's sid, which SessionUtils.getSid
                // reads.
                editor.putString(KEY_CURRENT, toJson()).putString(KEY_SID, mSecret);
            }
            // commit writes before returning, so a read right after sees the account.
            editor.commit();
        }

        /**
         * Takes over a newer session that the server set, for the current account.
         */
        public void enableSession(Context context, String serverTime, String session) {
            // An unreadable server time is stored as -1.
            mServerTime = parseTime(serverTime);
            mSession = session;
            persist(context, true);
        }

        /**
         * Replaces the current account's profile with this one's, keeping its session, sign-in
         * type and certificate. Does nothing when this is not the current user.
         */
        public void updateCurrentAccount(Context context) {
            Account current = getCurrentAccount(context);
            if (current == null || !TextUtils.equals(current.mUserId, mUserId)) {
                return;
            }
            // Name, nickname and cr come from this object; type, session, time and secret come
            // from the stored account.
            mUtype = current.mUtype;
            mSession = current.mSession;
            mServerTime = current.mServerTime;
            mSecret = current.mSecret;
            persist(context, true);
        }
    }
}
