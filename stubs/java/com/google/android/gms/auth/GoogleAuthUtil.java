/*
 * Stand-in for Google Play services' GoogleAuthUtil (Google sign-in service), which is not
 * served as a jar. It signs in only a Google account that is on the device (the host's
 * AccountManager, where a test or the start run puts one): its "one-time code" is the plain
 * text "code-" + the account's name, which the stand-in IM server takes as that Google user.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /** A server auth code for the scope "oauth2:server:client_id:...". Blocking in the real one. */
    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        // There is no main-thread check; Play services throws IllegalStateException when this is
        // called there.
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "code-" + accountName;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
