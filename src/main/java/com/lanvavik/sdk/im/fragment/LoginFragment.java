/*
 * Drives the sign-in screen, where each button starts one path. Facebook and Google get a token
 * from the platform and register it through UserManager, while the SDK's own account runs in a
 * separate activity. Registrations end in registered or failed, which report to the
 * ILoginCallback; the callback may be unset, so every report checks it. Google's blocking token
 * fetch runs on a worker thread and returns to the main thread through mHandler. Results of the
 * started activities come back through onActivityResult, which splits them between the own-account
 * activity and the Facebook SDK.
 */
package com.lanvavik.sdk.im.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.lanvavik.sdk.im.R;
import com.lanvavik.sdk.im.SdkManager;
import com.lanvavik.sdk.im.activity.ApusSdkLoginActivity;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.net.iface.UserManager;
import com.lanvavik.sdk.im.responses.user.FacebookRegistrationResponse;
import com.lanvavik.sdk.im.responses.user.GooglePlusRegistrationResponse;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The sign-in choices: Facebook (its access token registers with utype 3), Google (an auth code
 * of the device's Google account registers with utype 2) and the SDK's own account
 * (ApusSdkLoginActivity). The outcome goes to the ILoginCallback.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * onActivityResult uses this request code to tell the own-account activity's result from the
     * Facebook login's.
     */
    private static final int REQ_APUS_LOGIN = 1001;
    /**
     * These are argument keys; the values are read back from getArguments at registration time, so
     * they survive the fragment being recreated.
     */
    private static final String ARG_ANDROID_ID = "android_id";
    private static final String ARG_CLIENT_ID = "client_id";

    private ILoginCallback mLoginCallback;
    /**
     * This is set only once a Facebook login screen is started; until then onActivityResult has
     * nothing to forward other results to.
     */
    private CallbackManager mCallbackManager;
    /**
     * It is bound to the main looper so the Google worker thread can hand its result back to
     * UI-thread code.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static LoginFragment newInstance(String androidId, String clientId) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ANDROID_ID, androidId);
        args.putString(ARG_CLIENT_ID, clientId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setLoginCallback(ILoginCallback callback) {
        mLoginCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        view.findViewById(R.id.facebook_login_button).setOnClickListener(this);
        view.findViewById(R.id.g_plus_sign_in_button).setOnClickListener(this);
        view.findViewById(R.id.btn_apus_login).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_login_button:
                loginFacebook();
                break;
            case R.id.g_plus_sign_in_button:
                loginGoogle();
                break;
            case R.id.btn_apus_login:
                // The activity is started from the fragment, not the activity, so its result
                // reaches this fragment's onActivityResult.
                startActivityForResult(new Intent(getActivity(), ApusSdkLoginActivity.class),
                        REQ_APUS_LOGIN);
                break;
            default:
                break;
        }
    }

    private void loginFacebook() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An access token the Facebook SDK still holds is reused, and no login screen is shown.
        if (token != null) {
            registerViaFacebook(token.getToken());
            return;
        }
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        registerViaFacebook(result.getAccessToken().getToken());
                    }

                    // A cancelled Facebook login reports nothing to the callback.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        failed(-1);
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile"));
    }

    private void registerViaFacebook(String accessToken) {
        // The application context, not the activity, is handed to the request and its response
        // callbacks.
        final Context context = getActivity().getApplicationContext();
        if (mLoginCallback != null) {
            // 3 is the Facebook sign-in type, the same utype the stored account carries for
            // Facebook.
            mLoginCallback.onPreRegister(3);
        }
        new UserManager(context).registerViaFacebook(getArguments().getString(ARG_ANDROID_ID),
                getArguments().getString(ARG_CLIENT_ID), accessToken,
                SdkManager.getConfig().getSourceApp(), "1",
                new FacebookRegistrationResponse(context) {
                    @Override
                    public void onSuccessResponse(int errorcode, String errorMsg,
                                                  ApusAccountManager.Account account,
                                                  JSONObject result, Bundle status) {
                        registered(context, errorcode, account);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Every request error collapses to -1, so the callback cannot tell it from
                        // the other local failures.
                        failed(-1);
                    }
                });
    }

    /**
     * Google: the auth code of the device's first Google account is fetched off the main thread
     * (a blocking call), then registered.
     */
    private void loginGoogle() {
        final Context context = getActivity().getApplicationContext();
        Account[] accounts = AccountManager.get(context).getAccountsByType(
                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // Without a Google account the flow ends at once with -1, before onPrePrepare, so no
        // onPrepareFinish follows.
        if (accounts.length == 0) {
            failed(-1);
            return;
        }
        // Only the first Google account is tried; no choice is offered.
        final String accountName = accounts[0].name;
        final String clientId = getArguments().getString(ARG_CLIENT_ID);
        if (mLoginCallback != null) {
            mLoginCallback.onPrePrepare(2);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                // This is a blocking call, hence the worker thread; any exception leaves code
                // null, which the posted runnable reports as failure -1.
                try {
                    code = GoogleAuthUtil.getToken(context, accountName,
                            "oauth2:server:client_id:" + clientId + ":api_scope:profile email");
                } catch (Exception e) {
                    // reported below as a failure
                }
                final String authCode = code;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginCallback != null) {
                            // This runs on success and failure alike, closing the onPrePrepare(2)
                            // call made before the thread started.
                            mLoginCallback.onPrepareFinish();
                        }
                        if (authCode == null) {
                            failed(-1);
                        } else {
                            registerViaGoogle(context, authCode);
                        }
                    }
                });
            }
        }).start();
    }

    private void registerViaGoogle(final Context context, String authCode) {
        if (mLoginCallback != null) {
            mLoginCallback.onPreRegister(2);
        }
        new UserManager(context).registerViaGooglePlus(getArguments().getString(ARG_ANDROID_ID),
                getArguments().getString(ARG_CLIENT_ID), authCode,
                SdkManager.getConfig().getSourceApp(), "1",
                new GooglePlusRegistrationResponse(context) {
                    @Override
                    public void onSuccessResponse(int errorcode, String errorMsg,
                                                  ApusAccountManager.Account account,
                                                  JSONObject result, Bundle status) {
                        // Google registration shares the Facebook outcome handling, including
                        // storing the account as the current one.
                        registered(context, errorcode, account);
                    }

                    @Override
                    public void onError(Exception e) {
                        failed(-1);
                    }
                });
    }

    /**
     * A refusal (errorcode not 0) is a failure; otherwise the account, stored as the current
     * one, goes to the callback (null when the response held none).
     */
    private void registered(Context context, int errorcode, ApusAccountManager.Account account) {
        // A server refusal passes its own errorcode to onLoginFailed; for example, 40001 reaches
        // the callback as 40001, while local failures send -1.
        if (errorcode != 0) {
            failed(errorcode);
            return;
        }
        if (account != null) {
            // Persisting as current also stores the account's certificate as the device's sid,
            // which later signed requests read.
            account.persist(context, true);
        }
        if (mLoginCallback != null) {
            mLoginCallback.onRegisterSuccess(account);
        }
    }

    private void failed(int err) {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginFailed(err);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity's Intent data is not read; the account comes from preferences, and a result
        // other than RESULT_OK reports nothing to the callback.
        if (requestCode == REQ_APUS_LOGIN) {
            // ApusSdkLoginActivity stored the account as the current one
            if (resultCode == Activity.RESULT_OK && mLoginCallback != null) {
                mLoginCallback.onRegisterSuccess(
                        ApusAccountManager.Account.getCurrentAccount(getActivity()));
            }
        } else if (mCallbackManager != null) {
            // Any other request code is assumed to belong to the Facebook login and is forwarded
            // so its FacebookCallback fires.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
