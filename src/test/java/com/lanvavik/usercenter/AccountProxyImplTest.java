/*
 * Signs in through AccountProxyImpl.login, whose callback fills the one-element got slot. With no
 * current account, login starts ApusLoginActivity; signIn builds that activity from the started
 * intent, clicks Google or Facebook and waits for the callback. The test then expects a current
 * account to answer at once. It also expects a Facebook user to get an account different from the
 * Google one, and the same account on a second sign-in.
 */
package com.lanvavik.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.lanvavik.sdk.im.ImTestSupport;
import com.lanvavik.sdk.im.R;
import com.lanvavik.sdk.im.activity.ApusLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The sign-in chooser: its callback gets the account json from Google or Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountProxyImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] got = new String[1];
    /**
     * Failure and cancel become strings that are not JSON, so signIn fails on them when it parses
     * the answer.
     */
    private final IAccountProxy.LoginCallback callback = new IAccountProxy.LoginCallback() {
        @Override
        public void onRegisterSuccess(String jsonData) {
            got[0] = jsonData;
        }

        @Override
        public void onLoginFailed(int status) {
            got[0] = "failed " + status;
        }

        @Override
        public void onLoginCancel() {
            got[0] = "cancel";
        }
    };

    /** Asks the chooser for an account; with none it opens, and the button signs in. */
    private JSONObject signIn(Activity caller, int button) throws Exception {
        got[0] = null;
        AccountProxyImpl.getInstance().login(caller, "com.example.caller", callback);
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The next started activity must be the chooser; with none started, getNextStartedActivity
        // gives null and this line throws.
        assertEquals(ApusLoginActivity.class.getName(), started.getComponent().getClassName());
        ApusLoginActivity chooser = Robolectric.buildActivity(ApusLoginActivity.class, started).setup().get();
        chooser.findViewById(button).performClick();
        ImTestSupport.await(() -> got[0] != null);
        // The chooser is expected to close once it has answered.
        assertTrue(chooser.isFinishing());
        return new JSONObject(got[0]);
    }

    @After
    public void tearDown() {
        FacebookStandIn.reset();
    }

    @Test
    public void chooserCallbackGetsTheAccountJson() throws Exception {
        StandInServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String ann = ImTestSupport.uniqueName("ann") + "@gmail.com";
        // A Google account on the device for Google sign-in to find; the test expects its name as
        // the nickname and utype 2.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ann, "com.google"));
        JSONObject google = signIn(caller, R.id.g_plus_sign_in_button);
        assertEquals(2, google.getInt("utype"));
        assertEquals(ann, google.getString("nickname"));

        // a current account answers at once
        got[0] = null;
        AccountProxyImpl.getInstance().login(caller, "com.example.caller", callback);
        // No wait is needed: the callback has already run before login returns.
        assertEquals(google.getString("uid"), new JSONObject(got[0]).getString("uid"));
        assertNull(shadowOf(caller).getNextStartedActivity());

        app.getSharedPreferences("lanvavik_account", 0).edit().clear().commit();
        // Both the saved account and the Facebook token are dropped, so the chooser opens and
        // Facebook sign-in runs again.
        AccessToken.setCurrentAccessToken(null);
        FacebookStandIn.setUser("4242", "Bea");
        JSONObject facebook = signIn(caller, R.id.facebook_login_button);
        assertEquals(3, facebook.getInt("utype"));
        assertEquals("Bea", facebook.getString("nickname"));
        assertTrue(!facebook.getString("uid").equals(google.getString("uid")));

        // the same Facebook user signing in again, with a new token, has the same account
        app.getSharedPreferences("lanvavik_account", 0).edit().clear().commit();
        AccessToken.setCurrentAccessToken(null);
        assertEquals(facebook.getString("uid"), signIn(caller, R.id.facebook_login_button).getString("uid"));
    }
}
