/*
 * Registers a new Apus account from a name, nickname, password and repeated password. One click
 * handler either closes the screen or checks the fields in a fixed order: name, nickname,
 * password, then confirmation. It stops at the first failing field with a toast naming it. When
 * all checks pass it calls UserApi.registerViaApus. On success the new account is stored and the
 * activity finishes with RESULT_OK, which ApusSdkLoginActivity takes under REQ_REG as a login.
 */
package com.lanvavik.sdk.im.activity;

import android.app.Activity;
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

public class ApusSdkRegActivity extends Activity implements View.OnClickListener {
    private CommonEditText etPassword2;
    private CommonEditText etNick;
    private CommonEditText etUserName;
    private CommonEditText etPassword;
    private UserApi mUserApi;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.apus_reg_act);

        initViews();
    }

    private void initViews() {
        etUserName = (CommonEditText) findViewById(R.id.et_username);
        etPassword = (CommonEditText) findViewById(R.id.et_password);
        etPassword2 = (CommonEditText) findViewById(R.id.et_password2);
        etNick = (CommonEditText) findViewById(R.id.et_nick);
        findViewById(R.id.btn_apus_login).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        mUserApi = new UserApi(getApplicationContext());
        etUserName.getEditText().requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_apus_login:
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String clientId = SdkManager.getConfig().getClientId();
                String name = etUserName.getText().toString();
                String pwd = etPassword.getText().toString();
                String pwd2 = etPassword2.getText().toString();
                String nick = etNick.getText().toString();

                // Each check uses an empty if-branch: valid input falls through to the next check,
                // and the else-branch shows a toast and returns. The name must be 3 to 64
                // characters.
                if (!paramInvalid(name) && name.length() >= 3 && name.length() <= 64) {

                } else {
                    Toast.makeText(this, getString(R.string.apus_reg_name_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The nickname follows the same 3 to 64 rule, so "Al" is rejected.
                if (!paramInvalid(nick) && nick.length() >= 3 && nick.length() <= 64) {

                } else {
                    Toast.makeText(this, getString(R.string.apus_reg_nick_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The password must be 6 to 32 characters.
                if (!paramInvalid(pwd) && pwd.length() >= 6 && pwd.length() <= 32) {

                } else {
                    Toast.makeText(this, getString(R.string.apus_reg_pwd_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The confirmation must be non-empty and equal to the password exactly; for
                // example "secret1" against "secret2" fails.
                if (!paramInvalid(pwd2) && pwd2.equals(pwd) ) {

                } else {
                    Toast.makeText(this, getString(R.string.apus_reg_pwd2_err), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                final ApusSdkRegActivity activity = this;
                // Both password fields are sent along with the nickname and the literal "1". The
                // reply arrives through the wrapper's callbacks.
                mUserApi.registerViaApus(androidId, clientId, SdkManager.getConfig().getSourceApp(),"1",
                        name, pwd, pwd2, nick, new UserApi.ApusRegisterResponseWrapper(this) {
                            @Override
                            public void onResponseSuccess(int respStatus, String respErrMsg,
                                                          ApusAccountManager.Account account, JSONObject responseData,
                                                          Bundle data) {
                                // The new account is stored before the result is set, so it is in
                                // place when the caller resumes.
                                account.persist(activity.getApplicationContext(), true);
                                Toast.makeText(mContext, activity.getString(R.string.apus_reg_succ),
                                        Toast.LENGTH_SHORT).show();

                                ApusSdkRegActivity.this.setResult(RESULT_OK);
                                ApusSdkRegActivity.this.finish();
                            }

                            @Override
                            public void onError(Exception e) {
                                // The exception's string form is appended to the failure message.
                                // The form stays open for another try.
                                Toast.makeText(mContext, activity.getString(R.string.apus_reg_fail)
                                        + e, Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            default:
                break;

        }
    }

    /**
     * Returns true if any argument is null or empty; it is called here with one value at a time.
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
}
