/*
 * Tests the game's notices. Status notices from the game server can be text, image or prize
 * notices, alongside GM prizes, a notice list kept across runs, and top and cross-game notices
 * from the NoticeServer sync. It also covers the upgrade offer and alerts asked for in a row. Each
 * test sets server state, starts the game, lets the looper run, clicks dialog views, and checks
 * the credits NativeGame recorded and the reports sent to reportNotice. The helpers notice,
 * reports and credits are package-visible; GiftsTest builds its cross-promotion notice with
 * notice. @After removes every status key and top notice a test may set.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.zalvinia.slots3.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GameServer;
import standin.NativeGame;
import standin.NoticeServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Without this cleanup, a notice, prize or version left by one test would show at the next
     * test's startup.
     */
    @After
    public void clearServer() {
        GameServer.status().remove("noticeInfo");
        GameServer.status().remove("gmPrize");
        GameServer.status().remove("kAndroidOnlineVersion");
        NoticeServer.setTopNotices(new JSONArray());
    }

    /** A notice as the game server gives it: for os 1, any country, valid until 2100. */
    static JSONObject notice(int id, int type, int popup, String message) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("popup", popup).put("message", message)
                .put("os", 1).put("startTime", 0).put("endTime", 4102444800L).put("noticeVer", 1)
                .put("country", "GENERAL").put("picVer", 1);
    }

    /** How many times the notice was reported with the action (1 shown, 2 clicked). */
    static int reports(int id, String action) {
        int n = 0;
        for (Map<String, String> r : StandInServer.received("/api/reportNotice.php")) {
            // A row counts only when both its noticeID, compared as a string, and its action
            // match.
            n += (r.get("noticeID").equals("" + id) && r.get("action").equals(action)) ? 1 : 0;
        }
        return n;
    }

    /**
     * Each entry is the argument list of one call, such as [1, 200] for 200 added to resource 1.
     */
    static List<List<Object>> credits() {
        return NativeGame.calls("addGameResourceNative");
    }

    @Test
    public void textNoticeFromTheStatusIsShownOnceAndReported() throws Exception {
        int id = 1101;
        // Type 3 with popup 1 shows as an alert at startup.
        GameServer.status().put("noticeInfo", new JSONArray().put(notice(id, 3, 1, "Double coins this weekend!")
                .put("prizeGold", 200).put("action", "http://example.invalid/promo")));
        GameRun.start(SplashActivity.class);
        GameRun.idle(Duration.ofSeconds(5));

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Double coins this weekend!", shadowOf(shown).getMessage().toString());
        // The display is reported once with action "1".
        GameRun.waitFor(() -> reports(id, "1") == 1, Duration.ofSeconds(5));
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(Duration.ZERO);
        // Pressing the positive button gives the prize as the only credit and reports the click
        // with action "2".
        assertEquals(Arrays.asList(Arrays.asList(1, 200)), credits());
        GameRun.waitFor(() -> reports(id, "2") == 1, Duration.ofSeconds(5));

        // the check after a resume shows it no more
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Asking again for in-game notices shows no new dialog and sends no second display report.
        SNSConfigManager.getConfigManager().showInGameNotice();
        GameRun.idle(Duration.ofSeconds(1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, reports(id, "1"));
    }

    @Test
    public void gmPrizeCreditsItsResourcesOnce() throws Exception {
        // Each field is credited to its own resource, and items "5:4" gives resource 5 an amount
        // of 4.
        GameServer.status().put("gmPrize", new JSONObject().put("coin", 500).put("leaf", 3).put("exp", 20)
                .put("level", 2).put("items", "5:4").put("hint", "A bonus from the team"));
        GameRun.start(SplashActivity.class);
        GameRun.idle(Duration.ofSeconds(5));

        AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A bonus from the team", shadowOf(prize).getMessage().toString());
        prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(Duration.ZERO);
        // The order traced: coin to 1 (500), leaf to 2 (3), exp to 3 (20), level to 4 (2), then
        // the item.
        assertEquals(Arrays.asList(Arrays.asList(1, 500), Arrays.asList(2, 3), Arrays.asList(3, 20),
                Arrays.asList(4, 2), Arrays.asList(5, 4)), credits());

        // A GM prize is not shown again after it has been credited.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SNSConfigManager.getConfigManager().showInGameNotice();
        GameRun.idle(Duration.ofSeconds(1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noticeListKeepsItsNoticesAcrossRunsAndCountsNewOnes() throws Exception {
        // Two notices with popup 0: they reach the list without an alert at startup.
        GameServer.status().put("noticeInfo", new JSONArray().put(notice(1201, 3, 0, "Older news"))
                .put(notice(1202, 3, 0, "Free spins today").put("prizeGold", 50)));
        GameRun.start(SplashActivity.class);
        GameRun.idle(Duration.ofSeconds(5));
        assertEquals(2, SNSGameHelper.getHelper().getNewNoticeCount());

        SNSGameHelper.getHelper().showNoticePopup();
        GameRun.idle(Duration.ZERO);
        Dialog list = ShadowDialog.getLatestDialog();
        // The popup opens on 1202, and viewing it leaves one of the two notices new.
        assertEquals("Free spins today", ((TextView) list.findViewById(R.id.sns_promp_content)).getText().toString());
        assertEquals(1, SNSGameHelper.getHelper().getNewNoticeCount());

        // a new run reads the list back: two notices, one of them new
        GameRun.launch(SplashActivity.class);
        SNSPromotionViewController notices = SNSPromotionViewController.getController();
        assertEquals(2, notices.getNoticeCount());
        assertEquals(1, notices.getNewNoticeCount());
        SNSGameHelper.getHelper().showNoticePopup();
        GameRun.idle(Duration.ZERO);
        ShadowDialog.getLatestDialog().findViewById(R.id.sns_promo_ok).performClick();
        GameRun.idle(Duration.ZERO);
        // OK credits the 50 of notice 1202 and removes it, so the list drops to one notice.
        assertEquals(Arrays.asList(Arrays.asList(1, 50)), credits());
        assertEquals(1, notices.getNoticeCount());
        GameRun.waitFor(() -> reports(1202, "2") == 1, Duration.ofSeconds(5));
    }

    @Test
    public void imageNoticeOpensThePopupWindowAndItsClickIsReported() throws Exception {
        int id = 1301;
        // Type 4 is an image notice with an empty message, and its action is opened when the
        // picture is clicked.
        GameServer.status().put("noticeInfo", new JSONArray().put(notice(id, 4, 1, "")
                .put("action", "http://example.invalid/sale")));
        GameRun.start(SplashActivity.class);
        // The image is saved in the notice image folder under the ID, the country and a trailing
        // 1.
        File image = new File(SNSConfigManager.getConfigManager().getNoticeImagePath(), id + "-GENERAL-1.png");
        GameRun.waitFor(image::exists, Duration.ofSeconds(4));
        // Time for the download, the display report and the popup window to open.
        GameRun.idle(Duration.ofSeconds(5));
        GameRun.waitFor(() -> reports(id, "1") == 1, Duration.ofSeconds(5));
        GameRun.idle(Duration.ofSeconds(10));

        ImageView pic = ShadowDialog.getLatestDialog().findViewById(R.id.popup_pic);
        assertNotNull(pic.getDrawable());
        pic.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.invalid/sale", opened.getDataString());
        GameRun.waitFor(() -> reports(id, "2") == 1, Duration.ofSeconds(5));
    }

    @Test
    public void aTopNoticeWithoutAPrizeOpensItsLinkWhenClicked() throws Exception {
        NoticeServer.setTopNotices(new JSONArray()
                .put(new JSONObject("{id:1501,type:1,ver:1,picVer:1,url:'http://example.invalid/news',message:'News'}")));
        GameRun.start(SplashActivity.class);
        TopNoticeHelper top = TopNoticeHelper.helper();
        GameRun.waitFor(() -> top.getNoticeCount() == 1, Duration.ofSeconds(5));

        SNSGameHelper.getHelper().showPopupNotice();
        GameRun.idle(Duration.ZERO);
        ShadowDialog.getLatestDialog().findViewById(R.id.sns_notice_ok).performClick();
        GameRun.idle(Duration.ZERO);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.invalid/news", opened.getDataString());
        // The clicked notice leaves the count, and no resource is credited.
        assertEquals(0, top.getNoticeCount());
        assertTrue(credits().isEmpty());
    }

    @Test
    public void aVersionWithAHigherNumberIsOfferedAndAlertsAskedInARowAreEachShown() throws Exception {
        // the player was last told of 1.9; the server now has 1.10
        RuntimeEnvironment.getApplication().getSharedPreferences("SNSGame", 0).edit().putString("kLatestVer", "1.9").commit();
        GameServer.status().put("kAndroidOnlineVersion", "1.10");
        GameRun.start(SplashActivity.class);
        GameRun.idle(Duration.ofSeconds(5));
        assertEquals("Please upgrade to play with new features!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // The second alert, asked for before the looper runs, must not replace the first: both are
        // shown, in the order asked.
        mgr.showAlertDialog("", "first", new String[] {"OK"}, null);
        mgr.showAlertDialog("", "second", new String[] {"OK"}, null);
        GameRun.idle(Duration.ZERO);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("first", shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage().toString());
        assertEquals("second", shadowOf((AlertDialog) shown.get(shown.size() - 1)).getMessage().toString());
    }

    @Test
    public void topNoticesFromTheSyncAreCountedAndAClickRewardsOnce() throws Exception {
        // Types 1 and 2 count as notices and type 3 as a cross game, giving counts of 2 and 1.
        // Only the cross game carries a prize.
        NoticeServer.setTopNotices(new JSONArray()
                .put(new JSONObject("{id:1401,type:1,ver:1,picVer:1,coin:0,gem:0,url:'',message:'Welcome back'}"))
                .put(new JSONObject("{id:1402,type:2,ver:1,picVer:1,coin:0,gem:0,url:''}"))
                .put(new JSONObject("{id:1403,type:3,ver:1,picVer:2,coin:300,gem:2,url:'http://example.invalid/game'}")));
        GameRun.start(SplashActivity.class);
        TopNoticeHelper top = TopNoticeHelper.helper();
        GameRun.waitFor(() -> top.getNoticeCount() == 2 && top.getCrossGameCount() == 1, Duration.ofSeconds(5));
        assertEquals(1, SNSGameHelper.getHelper().getCrossNewGameCount());
        // The game is told of the new cross-game count through a native notification.
        assertNotNull(NativeGame.last("postNewCrossGameCountChangedNotificationNative"));

        // Each of the two clicks opens the game's URL.
        for (int i = 0; i < 2; i++) {
            SNSGameHelper.getHelper().showCrossGame();
            GameRun.idle(Duration.ZERO);
            ShadowDialog.getLatestDialog().findViewById(R.id.sns_notice_ok).performClick();
            GameRun.idle(Duration.ZERO);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://example.invalid/game", opened.getDataString());
        }
        // The prize is credited once despite two clicks: 300 to resource 1 and 2 to resource 2.
        assertEquals(Arrays.asList(Arrays.asList(1, 300), Arrays.asList(2, 2)), credits());
        assertEquals(0, SNSGameHelper.getHelper().getCrossNewGameCount());

        // a new run reads the list back from the files folder, the cross game no longer new
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notice.plist").exists());
        // With the server list emptied, the next run's counts can come only from that file.
        NoticeServer.setTopNotices(new JSONArray());
        GameRun.launch(SplashActivity.class);
        TopNoticeHelper again = TopNoticeHelper.helper();
        GameRun.waitFor(() -> again.getNoticeCount() == 2 && again.getCrossGameCount() == 1, Duration.ofSeconds(5));
        assertEquals(0, again.getCrossNewGameCount());
    }
}
