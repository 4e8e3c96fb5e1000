package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;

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

import java.time.Duration;
import java.util.Arrays;

import standin.GameServer;
import standin.GiftServer;
import standin.NativeGame;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    @After
    public void clearServer() {
        // Only the cross-promotion test puts noticeInfo into the shared status, and without this
        // removal its notice would show at the next test's startup.
        GameServer.status().remove("noticeInfo");
    }

    /**
     * Reads the text through the Robolectric shadow, because the AlertDialog API itself has no
     * message getter.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Types a code into the gift prompt and returns once the gift endpoint has one more recorded
     * request and half a second more has passed.
     */
    private static void claim(String code) {
        // The count taken before the claim lets the wait below tell this claim's request from
        // those of earlier claims.
        int asked = StandInServer.received("/gm/get-gift2.php").size();
        SNSGameHelper.getHelper().promptForGiftCode();
        // Lets the prompt get shown before it is read as the latest alert dialog.
        GameRun.idle(Duration.ZERO);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(code);
        // In this prompt the negative button is the one that submits the code.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.waitFor(() -> StandInServer.received("/gm/get-gift2.php").size() > asked, Duration.ofSeconds(5));
        // The deadline is computed once, so the wait gives the server's answer 500 ms to be
        // handled and any dialog to open.
        long answered = System.currentTimeMillis() + 500;
        GameRun.waitFor(() -> System.currentTimeMillis() > answered, Duration.ofSeconds(5));
    }

    @Test
    public void giftCodeCreditsOnceAndAnUnknownCodeShowsTheServersHint() throws Exception {
        // This code carries a gid, unlike the two codes added further down, whose repeat claims
        // are each credited.
        GiftServer.addCode("GIFT-2001-AAAA-BBBB", new JSONObject().put("coin", 700).put("gid", "g2001")
                .put("hint", "Here is your gift code's gift"));
        GameRun.start(SplashActivity.class);

        claim("GIFT-2001-AAAA-BBBB");
        AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Here is your gift code's gift", message(prize));
        prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(Duration.ZERO);
        // The 700 coins arrive only after the prize dialog's positive button is pressed.
        assertEquals(700, NativeGame.resource(1));

        int dialogs = ShadowDialog.getShownDialogs().size();
        // The same code a second time: only the prompt is added to the shown dialogs, with no
        // prize dialog, and the coins stay at 700.
        claim("GIFT-2001-AAAA-BBBB");
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // the prompt alone
        assertEquals(700, NativeGame.resource(1));

        // gifts that name no gid are each credited
        GiftServer.addCode("GIFT-2003-CCCC-DDDD", new JSONObject().put("coin", 30).put("hint", "A gift from the team"));
        GiftServer.addCode("GIFT-2004-EEEE-FFFF", new JSONObject().put("coin", 40).put("hint", "Another gift from the team"));
        for (String code : new String[] {"GIFT-2003-CCCC-DDDD", "GIFT-2004-EEEE-FFFF"}) {
            claim(code);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameRun.idle(Duration.ZERO);
        }
        // 700 from the first code plus 30 and 40 gives 770.
        assertEquals(770, NativeGame.resource(1));

        // A code never added to GiftServer, so the server answers with its hint for an unknown
        // code.
        claim("GIFT-2002-NONE-NONE");
        assertEquals("This gift code is not valid.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** What the gift page does with the mailed link: opens <scheme>://<gift>, its "&amp;" read as "&". */
    private static Uri appLink(String mailed) {
        Uri page = Uri.parse(mailed);
        return Uri.parse(page.getQueryParameter("scheme") + "://" + page.getQueryParameter("gift").replace("&amp;", "&"));
    }

    /**
     * Launches SplashActivity again with a view intent for the link and gives it 15 seconds of
     * looper time. The dialog returned is the latest alert, which is an earlier one if this launch
     * shows none.
     */
    private static AlertDialog openLink(Uri link) {
        GameRun.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
        GameRun.idle(Duration.ofSeconds(15));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emailedGiftFromAnotherPlayerIsCreditedOnceAndOneFromOneselfIsRefused() throws Exception {
        GameRun.start(SplashActivity.class);
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String me = mgr.getCurrentUserID();
        // The invite flow starts a chooser, and the mail intent sits in its EXTRA_INTENT with a
        // spanned body whose first URLSpan is the gift page link.
        SNSGameHelper.getHelper().showInviteFriends();
        Intent mail = GameRun.waitForStartedActivity(Duration.ofSeconds(5)).getParcelableExtra(Intent.EXTRA_INTENT);
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        Uri mine = appLink(body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
        assertEquals(me, mine.getQueryParameter("uid"));
        // Checks that the manifest routes a view intent for this link to SplashActivity.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, mine), 0).activityInfo.name);

        // Opening one's own link gives the refusal and credits nothing.
        assertEquals("You can't accept gift from yourself!", message(openLink(mine)));
        assertEquals(0, NativeGame.resource(1));

        // another player's link, signed as their game signs it
        String other = (Integer.parseInt(me) + 1) + "", gid = mgr.getTodayDate() + "-" + other;
        // The signature is made by hashing uid, type, count and gid joined with "-", for example
        // "42-coin-1000-<date>-42".
        Uri theirs = Uri.parse("toptitanslotsiii://emailgift?type=coin&count=1000&uid=" + other + "&gid=" + gid
                + "&sig=" + mgr.getGiftHash(other + "-coin-1000-" + gid));
        AlertDialog prize = openLink(theirs);
        assertTrue(message(prize).startsWith("1000 free coins"));
        prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(Duration.ZERO);
        assertEquals(1000, NativeGame.resource(1));

        // Opening the same link again leaves the coins at 1000.
        openLink(theirs);
        assertEquals(1000, NativeGame.resource(1));
    }

    @Test
    public void finishedCrossPromotionTaskGivesItsPrize() throws Exception {
        // the other game is this app itself here, so that both of its sides run
        int id = 2301;
        // The notice's urlScheme is this app's own package, so the intent the OK button starts is
        // the one this same app is relaunched with below.
        GameServer.status().put("noticeInfo", new JSONArray().put(NoticesTest.notice(id, 3, 0, "Reach level 5 in our new game")
                .put("prizeGold", 400).put("prizeCond", "level:5").put("urlScheme", "com.zalvinia.slots3")));
        GameRun.start(SplashActivity.class);
        // Gives startup time to fetch the status that carries the notice.
        GameRun.idle(Duration.ofSeconds(5));
        SNSGameHelper.getHelper().showNoticePopup();
        GameRun.idle(Duration.ZERO);
        ShadowDialog.getLatestDialog().findViewById(R.id.sns_promo_ok).performClick();
        Intent otherGame = GameRun.waitForStartedActivity(Duration.ofSeconds(2));
        assertEquals("crossPromo", otherGame.getStringExtra("type"));
        assertEquals(0, NativeGame.resource(1));

        // the other game, opened with the task, reports it once its level is above the condition
        String me = SNSConfigManager.getConfigManager().getCurrentUserID();
        // Marks the task as finished for this player on the gift server.
        GiftServer.finishTask("slots3", "" + id, me);
        // The 6 given here to resource 4 is above the 5 of the prizeCond "level:5".
        SNSGameHelper.getHelper().addGameResource(4, 6);
        // Relaunching with the started intent plays the other game's side, which reports the task
        // with a create action.
        GameRun.launch(SplashActivity.class, otherGame);
        GameRun.waitFor(() -> StandInServer.received("/topgame/prizeTask.php").stream()
                .anyMatch(p -> p.get("action").equals("create") && p.get("noticeID").equals("" + id)), Duration.ofSeconds(5));

        // back in this game, the done task gives its prize
        GameRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).contains("install task"), Duration.ofSeconds(5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(Duration.ZERO);
        assertEquals(400, NativeGame.resource(1));
    }
}
