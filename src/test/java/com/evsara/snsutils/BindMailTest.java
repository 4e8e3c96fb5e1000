/*
 * Tests binding a game to an email account. The flow covers the tip dialog, the checks on the bind
 * form, the server login, a wrong password on a second device, and a saved game uploaded by one
 * device and loaded by another. bind opens the form through the helper, fills it in and presses
 * OK. It treats the next dialog that replaces the form as the service's answer.
 * GameRun.freshInstall followed by start stands for a new device, and start alone stands for a
 * restart. Results are read from the stored values of SNSConfigManager and from the requests
 * StandInServer received.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.TextView;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.zalvinia.slots3.R;
import com.zalvinia.slots3.SlotsCasino;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.GameServer;
import standin.NativeGame;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BindMailTest {
    private static final Duration WAIT = Duration.ofSeconds(10);
    private SlotsCasino game;
    private SNSGameHelper helper;

    @Before
    public void setUp() {
        start();
    }

    private void start() {
        game = GameRun.start(SplashActivity.class);
        helper = SNSGameHelper.getHelper();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * String.valueOf turns a missing message into "null" text, so the checks below fail on content
     * rather than with an exception.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Fills in the open bind dialog and presses OK. */
    private static void enter(AlertDialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) dialog.findViewById(R.id.passwordEdit)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the bind dialog as the game does and signs in; waits for the service's answer. */
    private AlertDialog bind(String email, String password) {
        helper.bindEmail();
        // The form is shown asynchronously, so a short idle is needed before latest returns it.
        GameRun.idle(Duration.ofMillis(100));
        AlertDialog form = latest();
        enter(form, email, password);
        // Any dialog that replaces the form counts as the service's answer.
        GameRun.waitFor(() -> latest() != form, WAIT);
        return latest();
    }

    @Test
    public void bindingStoresTheAccountAndAWrongPasswordBindsNothing() {
        assertFalse(helper.isBindEmailTipShowed());
        helper.showBindEmailTip();
        GameRun.idle(Duration.ofMillis(100));
        // Showing the tip is what marks it as shown.
        assertTrue(helper.isBindEmailTipShowed());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Bind Now
        GameRun.idle(Duration.ofMillis(100));

        AlertDialog form = latest();
        // The count before the first attempt shows that only the valid password reaches the
        // server: it goes up by one, not two.
        int asked = StandInServer.received("/remote/auth.php").size();
        // A five-character password keeps the form open, fills its tip text and sends no request.
        enter(form, "ann@mail.test", "12345");
        assertTrue(form.isShowing());
        assertTrue(((TextView) form.findViewById(R.id.tip)).getText().length() > 0);
        enter(form, "ann@mail.test", "secret1");
        GameRun.waitFor(() -> latest() != form, WAIT);
        assertTrue(message(latest()), message(latest()).contains("kept with ann@mail.test"));
        assertEquals("ann@mail.test", helper.getBindedEmail());
        assertEquals(asked + 1, StandInServer.received("/remote/auth.php").size());
        // The bound address is also stored under kBindEmail.
        assertEquals("ann@mail.test", SNSConfigManager.getConfigManager().getNSDefaultValue("kBindEmail"));

        // another device, the wrong password
        GameRun.freshInstall();
        start();
        // On a new device with the wrong password, nothing is bound and nothing is stored.
        AlertDialog answer = bind("ann@mail.test", "secret2");
        assertTrue(message(answer), message(answer).startsWith("Wrong password"));
        assertEquals("", helper.getBindedEmail());
        assertNull(SNSConfigManager.getConfigManager().getNSDefaultValue("kBindEmail"));
        assertFalse(SNSBindMailHelper.getHelper().isLoggedIn());
    }

    @Test
    public void aSaveUploadedByOneDeviceIsLoadedByANewOneSignedInWithTheSameEmail() throws Exception {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        bind("bo@mail.test", "secret1");
        String played = "{\"level\":7,\"coins\":4200}";
        NativeGame.setGame(played);
        // Stopping the activity uploads the game; kBindEmailSaveCas becoming set marks the upload
        // as done.
        new Instrumentation().callActivityOnStop(game);
        GameRun.waitFor(() -> mgr.getNSDefaultValue("kBindEmailSaveCas") != null, WAIT);

        GameRun.freshInstall();
        start();
        // The new device starts with no game data of its own.
        assertNull(NativeGame.gameData());
        AlertDialog found = bind("bo@mail.test", "secret1");
        assertTrue(message(found), message(found).contains("holds a saved game"));
        // Choosing Load only sets kForceLoadAWS to 1; the saved game is applied on the next start.
        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Load; the restart alert stays
        GameRun.idle(Duration.ofMillis(100));
        assertEquals(1, SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS"));

        // The restart loads the saved game, resets the flag to 0 and marks the save as just
        // received.
        start(); // the restart
        assertEquals(played, NativeGame.gameData());
        assertEquals(0, SNSConfigManager.getConfigManager().getNSDefaultInt("kForceLoadAWS"));
        assertTrue(SNSBindMailHelper.getHelper().isSaveDataJustGot());

        // the next status answer is let go while the save is new
        try {
            // A probe key is added to the server's status, so the test can see whether the next
            // status answer reaches the config.
            GameServer.status().put("kBindMailProbe", "1");
            new Instrumentation().callActivityOnStop(game);
            // Thirty-one seconds in the background passes the thirty-second limit, so the resume
            // reloads the status.
            GameRun.idle(Duration.ofSeconds(31));
            new Instrumentation().callActivityOnResume(game);
            GameRun.waitFor(() -> !SNSBindMailHelper.getHelper().isSaveDataJustGot(), WAIT);
            // While the save is new, the status answer is dropped, so the probe never reaches the
            // config.
            assertNull(SNSConfigManager.getConfigManager().getConfigValue("kBindMailProbe"));
        } finally {
            // Removed in finally so that the probe cannot leak into later tests, even when an
            // assertion fails.
            GameServer.status().remove("kBindMailProbe");
        }
    }
}
