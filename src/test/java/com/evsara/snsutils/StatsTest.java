/*
 * Checks that the game saves and reports its statistics. The first test sets canned native
 * answers, makes a purchase, a level finish and an event, and pauses and stops the activity. It
 * then checks the saved stats file, the new Umeng records and the spin report. The second test
 * expects an install referrer to appear in the next status request and in the login report.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalvinia.slots3.SlotsCasino;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.GameServer;
import standin.NativeGame;
import standin.StandInServer;
import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private static final String STATUS = "/api/getStatus3.php";

    @Test
    public void aPlayedSessionIsSavedAndReportedWhenTheGameGoesToTheBackground() throws Exception {
        SlotsCasino screen = GameRun.start(SplashActivity.class);
        SNSGameHelper game = SNSGameHelper.getHelper();
        // These JSON strings are expected back unchanged as spinStat and spinStat2 in the spin
        // report.
        NativeGame.setAnswer("getSessionStatNative", "{\"spins\":12,\"won\":3400}");
        NativeGame.setAnswer("getStatExportDataNative", "{\"machine\":5}");
        // Baselines, so only the records and requests this test adds are checked later.
        int umeng = MobclickAgent.getRecord().size();
        int spinReports = StandInServer.received("/api/statSpin.php").size();

        // After this one purchase the test expects this tid as the first saved payment, and 50000
        // at resources, key 1, key 1.
        game.onBuyIAPItem("coins1", 0, "GPA.stats-1");
        game.umFinishLevel("level-3");
        game.umEvent("spin", "{}", 3);
        GameRun.idle(Duration.ofSeconds(1));
        // Pause and stop go through the activity's own Instrumentation field, so the lifecycle
        // callbacks run as they do when the app goes to the background.
        Instrumentation system = ReflectionHelpers.getField(screen, "mInstrumentation");
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        GameRun.waitFor(() -> StandInServer.received("/api/statSpin.php").size() > spinReports, Duration.ofSeconds(10));

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String uid = mgr.getCurrentUserID();
        // For uid 77 the file is stats-77.dat under the document root.
        JSONObject stats = new JSONObject(SNSFileUtil.readTextFromFile(mgr.getDocumentRootPath() + "/stats-" + uid + ".dat"));
        assertEquals("GPA.stats-1", stats.getJSONArray("payments").getJSONObject(0).getString("tid"));
        assertEquals(50000, stats.getJSONObject("resources").getJSONObject("1").getInt("1"));
        List<String> told = MobclickAgent.getRecord().subList(umeng, MobclickAgent.getRecord().size());
        assertTrue(told.toString(), told.contains("finishLevel level-3") && told.contains("onPause")
                && told.contains("onEvent spin {__ct__=3.0}"));
        Map<String, String> spins = last("/api/statSpin.php");
        assertEquals("{\"spins\":12,\"won\":3400}", spins.get("spinStat"));
        assertEquals("{\"machine\":5}", spins.get("spinStat2"));
        assertEquals(uid, spins.get("userID"));
    }

    @Test
    public void anInstallReferrerGoesWithTheNextStatusRequestAndTheLoginReport() throws Exception {
        // With this key in the status answer a /stat/login.php report is expected; the finally
        // block removes it so later tests get the status without it.
        GameServer.status().put("kTopStatLinkLogin", StatsServer.LOGIN);
        try {
            // The extra is URL-encoded adid=campaign-42, and both requests are expected to carry
            // only campaign-42.
            Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "adid%3Dcampaign-42");
            RuntimeEnvironment.getApplication().sendBroadcast(install);
            shadowOf(Looper.getMainLooper()).idle();
            int reports = StandInServer.received("/stat/login.php").size();

            GameRun.start(SplashActivity.class);
            // Read without waiting, so the status request must already be recorded by the time
            // start returns.
            assertEquals("campaign-42", last(STATUS).get("referrer"));
            GameRun.waitFor(() -> StandInServer.received("/stat/login.php").size() > reports, Duration.ofSeconds(10));
            assertEquals("campaign-42", last("/stat/login.php").get("referrer"));
        } finally {
            GameServer.status().remove("kTopStatLinkLogin");
        }
    }

    /**
     * Parameters of the latest request to the path; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> requests = StandInServer.received(path);
        return requests.get(requests.size() - 1);
    }
}
