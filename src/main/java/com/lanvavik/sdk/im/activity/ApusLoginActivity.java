/*
 * Hosts the login fragment and relays its outcomes to the user center's account proxy. It creates
 * the fragment on a fresh start, or looks up the restored one, and then attaches a callback. That
 * callback shows or hides a loading dialog while a third-party sign-in prepares and registers. It
 * reports failure, success or cancel to AccountProxyImpl. A non-null registered account reports
 * success, sets RESULT_OK and closes the screen. The back key reports a cancel.
 */
package com.lanvavik.sdk.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.sdk.im.R;
import com.lanvavik.sdk.im.SdkManager;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.fragment.ILoginCallback;
import com.lanvavik.sdk.im.fragment.LoginFragment;
import com.lanvavik.usercenter.AccountProxyImpl;

/**
 * Apus account and Thrid party account (facebook, google+, .. ), if get valid account
 * user center set account data and finish this activity
 *
 */
public class ApusLoginActivity extends FragmentActivity implements View.OnClickListener {
    private LoginFragment mLoginFragment;
    private LoadingDialog mLoadingDialog;
    private TextView tvLoginText;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.apus_login_center_act);

        initViews();

        // A null bundle means a first launch, so the fragment is built from the device's Android
        // ID and the configured client id. Otherwise the fragment manager has already restored it
        // into R.id.fragment.
        if (icicle == null) {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String client = SdkManager.getConfig().getClientId();
            mLoginFragment = LoginFragment.newInstance(androidId, client);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, mLoginFragment)
                    .commit();
        } else {
            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment);
        }

        final ApusLoginActivity activity = this;

        // The callback is attached on both paths, so a restored fragment also reports to this
        // activity instance.
        mLoginFragment.setLoginCallback(new ILoginCallback() {
            @Override
            public final void onLoginFailed(int err) {
                // Failure only hides the dialog and reports the error code; the activity stays
                // open.
                dismissLoading();
                AccountProxyImpl.getInstance().callbackFail(err);
            }

            @Override
            public final void onRegisterSuccess(ApusAccountManager.Account account) {
                dismissLoading();
                // A null account only shows a toast and leaves the screen open, with nothing
                // reported to the proxy.
                if (account == null) {
                    Toast.makeText(activity, activity.getString(R.string.register_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    AccountProxyImpl.getInstance().callbackSuccess(account);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            // login type 3: Facebook, 2: Google
            @Override
            public final void onPreRegister(int loginType) {
                // Any other login type shows no dialog.
                if (loginType == 3) {
                    activity.showLoading(activity.getString(R.string.register_via_facebook));
                } else if (loginType == 2) {
                    activity.showLoading(activity.getString(R.string.register_via_google));
                }
            }

            @Override
            public final void onPrePrepare(int loginType) {
                // Only type 2 shows a waiting message during preparation; the dialog is hidden
                // again in onPrepareFinish.
                if (loginType == 2) {
                    activity.showLoading(activity.getString(R.string.register_via_google_waiting));
                }
            }

            @Override
            public final void onPrepareFinish() {
                activity.dismissLoading();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.user_center_top_content).setOnClickListener(this);
    }

    /**
     * Launches whatever class is passed in, not necessarily this activity, so the result arrives
     * in the caller's onActivityResult under requestCode.
     */
    public static void startMeForResult(Activity activity, Class cls, int requestCode) {
        Intent it = new Intent(activity, cls);
        activity.startActivityForResult(it, requestCode);
    }

    public static void startMe(Context context, Class cls) {
        Intent it = new Intent(context, cls);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first and finishes the activity, then the proxy is told
        // the login was cancelled.
        AccountProxyImpl.getInstance().callbackCancel();
    }

    /**
     * Dropping the reference makes the next showLoading build a fresh dialog.
     */
    protected void dismissLoading() {
        DialogUtils.dismissDialog(mLoadingDialog);
        mLoadingDialog = null;
    }

    /**
     * The existing dialog is reused while it is showing, so a second call only changes its text.
     * The dialog is created cancelable.
     */
    protected void showLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, true);
        }
        mLoadingDialog.setMsg(msg);
        DialogUtils.showDialog(mLoadingDialog);
    }
}
