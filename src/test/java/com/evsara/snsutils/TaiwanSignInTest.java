/*
 * Signs in through SNSServerStatusTWRequest against an account added to EfunServer. A wrong
 * password must show the error alert and send no status request, and the right one must send a
 * status request whose udid ends with the Efun account id.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.EfunServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaiwanSignInTest {
    private static final String STATUS = "/api/getStatus3.php";

    @Test
    public void aWrongPasswordShowsTheErrorAndTheRightOneAsksTheStatus() {
        GameRun.start(SplashActivity.class);
        int efunId = EfunServer.addAccount("tw-player", "right-pass");
        // Baseline count, so a status request after the wrong password can be ruled out.
        int asked = StandInServer.received(STATUS).size();

        new SNSServerStatusTWRequest().requestEfunAccount("tw-player", "wrong-pass");
        GameRun.waitFor(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && shown.isShowing() && "賬號或密碼有誤".equals(shadowOf(shown).getMessage().toString());
        }, Duration.ofSeconds(10));
        assertEquals(asked, StandInServer.received(STATUS).size());

        new SNSServerStatusTWRequest().requestEfunAccount("tw-player", "right-pass");
        GameRun.waitFor(() -> StandInServer.received(STATUS).size() > asked, Duration.ofSeconds(10));
        List<Map<String, String>> requests = StandInServer.received(STATUS);
        // For an Efun id of 5 the expected udid is 9876543210-5.
        assertEquals("9876543210-" + efunId, requests.get(requests.size() - 1).get("udid"));
    }
}
