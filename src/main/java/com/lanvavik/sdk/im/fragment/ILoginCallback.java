package com.lanvavik.sdk.im.fragment;

import com.lanvavik.sdk.im.api.account.ApusAccountManager;

/**
 * What LoginFragment tells its activity. loginType 3 is Facebook, 2 Google.
 */
public interface ILoginCallback {
    /**
     * err is the server's errorcode, or -1 for failures on the device or network.
     */
    void onLoginFailed(int err);

    /**
     * The account is null when the response held none.
     */
    void onRegisterSuccess(ApusAccountManager.Account account);

    /**
     * The registration request is about to go out.
     */
    void onPreRegister(int loginType);

    /**
     * A step before registration starts (Google: fetching the auth code).
     */
    void onPrePrepare(int loginType);

    void onPrepareFinish();
}
