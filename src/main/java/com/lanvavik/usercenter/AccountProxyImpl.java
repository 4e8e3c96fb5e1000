/*
 * Single shared account proxy. login stores the caller's callback, then either reports the
 * signed-in account at once as JSON or opens the login screen. The three public callback methods
 * forward results to whichever callback was stored last.
 */
package com.lanvavik.usercenter;

import android.content.Context;

import com.lanvavik.sdk.im.activity.ApusLoginActivity;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;

public class AccountProxyImpl implements IAccountProxy {

    private static AccountProxyImpl ourInstance = new AccountProxyImpl();

    public static AccountProxyImpl getInstance() {
        return ourInstance;
    }

    private IAccountProxy.LoginCallback mLoginCallback;

    private AccountProxyImpl() {
    }

    @Override
    public void login(Context context, String requesterPackage, IAccountProxy.LoginCallback cb) {
        // Replaces any earlier callback, which then gets no further results.
        this.mLoginCallback = cb;
        ApusAccountManager.Account currentAccount = ApusAccountManager.Account
            .getCurrentAccount(context);

        if (currentAccount == null) {
            ApusLoginActivity.startMe(context, ApusLoginActivity.class);
        } else {
            // Called synchronously here, so the callback can fire before login returns.
            callbackSuccess(currentAccount);
        }
    }

    public void callbackSuccess(ApusAccountManager.Account account) {
        // Nothing happens when no login was started or the account is null; the callback is kept
        // after use.
        if (mLoginCallback != null && account != null) {
            mLoginCallback.onRegisterSuccess(account.toJson());
        }
    }

    public void callbackFail(int statusCode) {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginFailed(statusCode);
        }
    }

    public void callbackCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginCancel();
        }
    }
}
