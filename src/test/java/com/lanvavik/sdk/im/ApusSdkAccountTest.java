/*
 * Drives the SDK's register and login activities by typing into their fields and clicking, then
 * reads the current Account to check the result. A second test calls UserManager.getUserInfo
 * directly and compares the error codes for a valid session and a replaced one. Each test starts
 * StandInServer first, and waits for answers through ImTestSupport.await.
 */
package com.lanvavik.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanvavik.sdk.im.activity.ApusSdkLoginActivity;
import com.lanvavik.sdk.im.activity.ApusSdkRegActivity;
import com.lanvavik.sdk.im.api.account.ApusAccountManager.Account;
import com.lanvavik.sdk.im.net.iface.UserManager;
import com.lanvavik.sdk.im.responses.user.UserInfoResponse;
import com.lanvavik.usercenter.ui.CommonEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Register, then sign in with the SDK's own account screens against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class ApusSdkAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
    }

    /**
     * The fields are CommonEditText wrappers, so the text goes into the EditText inside them.
     */
    private static void type(Activity activity, int id, String text) {
        ((CommonEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void registerThenSignInGivesTheAccountAndAWrongPasswordFails() {
        // A name unique to each run, so registering never meets a name left by an earlier test.
        String name = ImTestSupport.uniqueName("ann");
        ApusSdkRegActivity reg = Robolectric.buildActivity(ApusSdkRegActivity.class).setup().get();
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_nick, "Annie");
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_password2, "secret1");
        // The register screen's submit button also has the id btn_apus_login.
        reg.findViewById(R.id.btn_apus_login).performClick();
        ImTestSupport.await(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        String uid = Account.getCurrentAccount(app).mUserId;

        // The test relies on clearing these preferences to drop the account saved by registering,
        // so the current account after login comes from the sign-in itself.
        app.getSharedPreferences("lanvavik_account", 0).edit().clear().commit();
        ApusSdkLoginActivity login = Robolectric.buildActivity(ApusSdkLoginActivity.class).setup().get();
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_apus_login).performClick();
        ImTestSupport.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account account = Account.getCurrentAccount(app);
        assertEquals(uid, account.mUserId);
        assertEquals("Annie", account.mNickname);
        assertTrue(account.mSession.length() > 0);

        ApusSdkLoginActivity wrong = Robolectric.buildActivity(ApusSdkLoginActivity.class).setup().get();
        type(wrong, R.id.et_username, name);
        type(wrong, R.id.et_password, "secret2");
        // Reset so that a toast from earlier in the test cannot satisfy the wait below.
        ShadowToast.reset();
        wrong.findViewById(R.id.btn_apus_login).performClick();
        ImTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.apus_login_fail), ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves the login screen open.
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void userInfoAnswersWithTheAccountAndForASessionTheServerDroppedWithItsErrorCode() {
        Account account = ImTestSupport.register(app, ImTestSupport.uniqueName("cy"));
        assertEquals(0, userInfoCode());
        // Replacing the session and persisting it as current makes the next getUserInfo call send
        // a session the server does not know, which is expected to be answered with 40006.
        account.mSession = "dropped";
        account.persist(app, true);
        assertEquals(40006, userInfoCode());
    }

    /**
     * Blocks until the callback runs. An error leaves the Exception in the slot, and the Integer
     * cast then throws ClassCastException, which fails the test.
     */
    private int userInfoCode() {
        final Object[] got = new Object[1];
        new UserManager(app).getUserInfo(null, SdkManager.getConfig().getClientId(), SdkManager.getConfig().getSourceApp(),
                new UserInfoResponse(app) {
                    @Override
                    public void onSuccess(int errorcode, String errorMsg, JSONObject result, Bundle status) {
                        got[0] = errorcode;
                    }

                    @Override
                    public void onError(Exception e) {
                        got[0] = e;
                    }
                });
        ImTestSupport.await(() -> got[0] != null);
        return (Integer) got[0];
    }

    @Test
    public void aTooShortPasswordIsRefusedBeforeAnyRequest() {
        ApusSdkRegActivity reg = Robolectric.buildActivity(ApusSdkRegActivity.class).setup().get();
        type(reg, R.id.et_username, ImTestSupport.uniqueName("bob"));
        type(reg, R.id.et_nick, "Bobby");
        type(reg, R.id.et_password, "12345");
        type(reg, R.id.et_password2, "12345");
        reg.findViewById(R.id.btn_apus_login).performClick();
        // Checked with no wait: the five-character password is refused locally with a toast,
        // before any request is made.
        assertEquals(app.getString(R.string.apus_reg_pwd_err), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        // Robolectric gives each test a fresh application, so null here means registering stored
        // nothing.
        assertNull(Account.getCurrentAccount(app));
    }
}
