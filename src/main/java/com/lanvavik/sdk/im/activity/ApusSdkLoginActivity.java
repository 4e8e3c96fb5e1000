/*
 * Signs a user in with a name and password against the Apus account service. Clicks are routed
 * through one handler: back closes the screen, the register link opens ApusSdkRegActivity for a
 * result, and the login button checks the input and calls UserApi.loginViaApus. On success the
 * returned account is stored and the activity finishes with RESULT_OK. A successful registration
 * returned under REQ_REG also closes this screen with RESULT_OK, so the caller sees one success
 * either way.
 */
package com.lanvavik.sdk.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanvavik.sdk.im.R;
import com.lanvavik.sdk.im.SdkManager;
import com.lanvavik.sdk.im.api.account.ApusAccountManager;
import com.lanvavik.sdk.im.api.user.UserApi;
import com.lanvavik.usercenter.ui.CommonEditText;

import org.json.JSONObject;

public class ApusSdkLoginActivity extends Activity implements View.OnClickListener {
    private CommonEditText etUserName;
    private CommonEditText etPassword;
    private UserApi mUserApi;
    /**
     * Request code that onActivityResult uses to recognise the result from the registration
     * screen.
     */
    public static final int REQ_REG = 1000;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.apus_login_act);
        initViews();
    }

    private void initViews() {
        etUserName = (CommonEditText) findViewById(R.id.et_username);
        etPassword = (CommonEditText) findViewById(R.id.et_password);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_apus_login).setOnClickListener(this);
        findViewById(R.id.tv_reg).setOnClickListener(this);

        // The application context is handed to UserApi.
        mUserApi = new UserApi(getApplicationContext());
        etUserName.getEditText().requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_reg:
                Intent it = new Intent(this, ApusSdkRegActivity.class);
                startActivityForResult(it, REQ_REG);
                break;
            case R.id.btn_apus_login:
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String clientId = SdkManager.getConfig().getClientId();
                String name = etUserName.getText().toString();
                String pwd = etPassword.getText().toString();

                // validate
                if (paramInvalid(name) || name.length() < 3 || name.length() > 64) {
                    Toast.makeText(this, getString(R.string.apus_reg_name_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The password must be 6 to 32 characters; "12345" is rejected and "123456"
                // passes.
                if (paramInvalid(pwd) || pwd.length() < 6 || pwd.length() > 32) {
                    Toast.makeText(this, getString(R.string.apus_reg_pwd_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                final ApusSdkLoginActivity activity = this;
                // Sends the device id, client id, configured source app, the literal "1" and the
                // credentials. The result comes back through the wrapper's callbacks.
                mUserApi.loginViaApus(androidId, clientId, SdkManager.getConfig().getSourceApp(),
                        "1", name,
                        pwd, new UserApi.ApusLoginResponseWrapper(this) {
                            @Override
                            public final void onResponseSuccess(
                                    int respStatus, String respErrMsg,
                                    ApusAccountManager.Account account,
                                    JSONObject responseData, Bundle data) {

                                // The account is persisted before the success toast and before the
                                // result is set, so it is stored by the time the caller resumes.
                                account.persist(activity.getApplicationContext(), true);
                                Toast.makeText(mContext, activity.getString(R.string.apus_login_succ),
                                        Toast.LENGTH_SHORT).show();

                                
                                // RESULT_OK is set before finish so the launching activity
                                // receives it.
                                ApusSdkLoginActivity.this.setResult(RESULT_OK);
                                ApusSdkLoginActivity.this.finish();
                            }

                            @Override
                            public final void onError(Exception e) {
                                // On error only a toast appears; the screen stays open with the
                                // fields filled, so the user can retry.
                                Toast.makeText(mContext, activity.getString(R.string.apus_login_fail), Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            default:
                break;

        }
    }

    /**
     * Returns true as soon as any argument is null or empty; with no arguments it returns false.
     */
    private boolean paramInvalid(String... params) {
        boolean invalid = false;

        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                invalid = true;
                break;
            }
        }

        return invalid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_REG:
                // Only a successful registration forwards RESULT_OK and closes this screen. A
                // cancelled registration leaves the login form showing.
                if (resultCode == RESULT_OK) {
                    this.setResult(resultCode);
                    ApusSdkLoginActivity.this.finish();
                }
                break;

            default:
                break;
        }
    }
}
