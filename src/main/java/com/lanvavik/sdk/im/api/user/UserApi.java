/*
 * Forwards sign-in and registration with the SDK's own name-and-password account to a UserManager.
 * Its callback wrappers split the server's answer: an accepted answer with an account reaches
 * onResponseSuccess, and a refused one is turned into onError. Callers therefore handle refusals
 * and request failures in one place.
 */
package com.lanvavik.sdk.im.api.user;

import android.content.Context;
import android.os.Bundle;

import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.exception.ParseResponseException;
import com.lanvavik.sdk.im.net.iface.UserManager;
import com.lanvavik.sdk.im.responses.user.ApusLoginResponse;
import com.lanvavik.sdk.im.responses.user.ApusRegistrationResponse;

import org.json.JSONObject;

/**
 * Sign-in and registration with the SDK's own account (name and password), in front of
 * UserManager.
 */
public class UserApi {
    /**
     * Each UserApi owns one UserManager, built from the context it was given.
     */
    private final UserManager mUserManager;

    public UserApi(Context context) {
        mUserManager = new UserManager(context);
    }

    public void loginViaApus(String androidId, String clientId, String sourceApp, String keyNeed,
                             String userName, String pwd, ApusLoginResponseWrapper response) {
        mUserManager.loginViaApus(androidId, clientId, sourceApp, keyNeed, userName, pwd, response);
    }

    /**
     * pwd2 and nick are passed along unchanged; nothing here checks them against pwd.
     */
    public void registerViaApus(String androidId, String clientId, String sourceApp,
                                String keyNeed, String userName, String pwd, String pwd2,
                                String nick, ApusRegisterResponseWrapper response) {
        mUserManager.registerViaApus(androidId, clientId, sourceApp, keyNeed, userName, pwd, pwd2,
                nick, response);
    }

    /**
     * Success carries an account; a refusal comes to onError like any other failure.
     */
    public abstract static class ApusLoginResponseWrapper extends ApusLoginResponse {
        public ApusLoginResponseWrapper(Context context) {
            super(context);
        }

        /**
         * This method is final so subclasses cannot skip the check; they implement
         * onResponseSuccess instead, where respStatus is therefore always 0 and account is never
         * null.
         */
        @Override
        public final void onSuccessResponse(int errorcode, String errorMsg,
                                            ApusAccountManager.Account account,
                                            JSONObject result, Bundle status) {
            if (errorcode == 0 && account != null) {
                onResponseSuccess(errorcode, errorMsg, account, result, status);
            } else {
                // For example, errorcode 40001 with message "bad password" reaches onError as
                // ParseResponseException "login refused: 40001 bad password". An errorcode of 0
                // with no parsed account also lands here.
                onError(new ParseResponseException("login refused: " + errorcode + " " + errorMsg));
            }
        }

        public abstract void onResponseSuccess(int respStatus, String respErrMsg,
                                               ApusAccountManager.Account account,
                                               JSONObject responseData, Bundle data);
    }

    /**
     * Success carries an account; a refusal comes to onError like any other failure.
     */
    public abstract static class ApusRegisterResponseWrapper extends ApusRegistrationResponse {
        public ApusRegisterResponseWrapper(Context context) {
            super(context);
        }

        @Override
        public final void onSuccessResponse(int errorcode, String errorMsg,
                                            ApusAccountManager.Account account,
                                            JSONObject result, Bundle status) {
            // This uses the same rule as the login wrapper: it needs both errorcode 0 and a parsed
            // account, otherwise onError receives a ParseResponseException starting "register
            // refused:".
            if (errorcode == 0 && account != null) {
                onResponseSuccess(errorcode, errorMsg, account, result, status);
            } else {
                onError(new ParseResponseException("register refused: " + errorcode + " " + errorMsg));
            }
        }

        public abstract void onResponseSuccess(int respStatus, String respErrMsg,
                                               ApusAccountManager.Account account,
                                               JSONObject responseData, Bundle data);
    }
}
