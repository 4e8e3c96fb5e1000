/*
 * Helpers for the SDK tests. await polls a condition while running the main looper, and register
 * creates a user through UserApi, waits for its callback and stores the account as current.
 */
package com.lanvavik.sdk.im;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lanvavik.sdk.im.api.account.ApusAccountManager.Account;
import com.lanvavik.sdk.im.api.user.UserApi;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

/** Waiting for the SDK's Volley answers, and users registered through UserApi. */
public final class ImTestSupport {
    private ImTestSupport() {
    }

    /** Runs the main looper (where Volley delivers) until done, at most 10 s. */
    public static void await(BooleanSupplier done) {
        // Deadline 10 seconds from now. The condition is tested first, so one that is already true
        // returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("no answer from the stand-in IM server");
            }
            // Runs what is queued on the main looper, where the answers are delivered, then sleeps
            // 10 ms before testing again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String uniqueName(String prefix) {
        // For the prefix ann this gives ann followed by the nanosecond clock, such as
        // ann123456789.
        return prefix + System.nanoTime();
    }

    /** A new user (password "secret1"), stored as the current account. */
    public static Account register(Context context, String name) {
        final Object[] got = new Object[1];
        new UserApi(context).registerViaApus(null, SdkManager.getConfig().getClientId(),
                SdkManager.getConfig().getSourceApp(), "1", name, "secret1", "secret1", "Nick " + name,
                new UserApi.ApusRegisterResponseWrapper(context) {
                    @Override
                    public void onResponseSuccess(int respStatus, String respErrMsg, Account account,
                                                  JSONObject responseData, Bundle data) {
                        got[0] = account;
                    }

                    @Override
                    public void onError(Exception e) {
                        got[0] = e;
                    }
                });
        await(() -> got[0] != null);
        // An Exception passed to onError ends up here and is reported as a failed registration.
        if (!(got[0] instanceof Account)) {
            throw new AssertionError("registration failed: " + got[0]);
        }
        ((Account) got[0]).persist(context, true);
        return (Account) got[0];
    }
}
