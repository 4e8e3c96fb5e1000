/*
 * Contract for asking an account service to log in and report success as JSON, failure with a
 * status code, or cancellation.
 */
package com.lanvavik.usercenter;

import android.content.Context;

/**
 * 帐户服务代理
 */
public interface IAccountProxy {

    interface LoginCallback{

        void onRegisterSuccess(String jsonData);

        void onLoginFailed(int status);

        void onLoginCancel();
    }

    void login(Context context, String requesterPackage, LoginCallback cb);
}
