/*
 * Checks SNSGameHelper services on the game screen that show Android dialogs or react to the
 * activity lifecycle: the daily bonus, the country picker, a text alert, the status reload on
 * resume and the back key. Each test starts the game from SplashActivity. Dialogs are fetched
 * through ShadowAlertDialog after idling the main looper and then clicked. The looper is idled
 * again so the click handlers run before the test checks what NativeGame recorded or what
 * StandInServer received.
 */
package com.evsara.apphelperbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.SNSConfigManager;
import com.zalvinia.slots3.R;
import com.zalvinia.slots3.SlotsCasino;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.NativeGame;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenServicesTest {
    /**
     * The number of requests to this path shows whether a resume reloaded the status.
     */
    private static final String STATUS = "/api/getStatus3.php";
    private SlotsCasino game;
    private SNSGameHelper helper;

    @Before
    public void openTheGame() {
        game = GameRun.start(SplashActivity.class);
        helper = SNSGameHelper.getHelper();
    }

    private static AlertDialog shown() {
        // Dialogs are posted to the main looper, so without idling first the latest dialog could
        // be an older one or none.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dailyBonusByPaymentTierIsGivenOnceADay() {
        // A payment total of 4900 is the tier that the test expects to pay 3000 coins into
        // resource 1.
        NativeGame.setAnswer("getTotalPaymentFromDB", 4900);
        int coins = NativeGame.resource(1);
        assertTrue(helper.checkDailyBonus());
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(coins + 3000, NativeGame.resource(1));
        // Once the bonus has been taken, a second check on the same day must refuse it.
        assertFalse(helper.checkDailyBonus());

        // Moving the clock forward by exactly 86400 seconds is enough to make the bonus available
        // again.
        SNSConfigManager.getConfigManager().addCurrentTime(24 * 3600);
        assertTrue(helper.checkDailyBonus());
    }

    @Test
    public void aCountryPickedInTheListGoesToTheGameWithItsCodes() {
        helper.selectCountry();
        ListView list = shown().getListView();
        int japan = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by their ItemId code rather than their position, so the test still
            // finds the row if the list order changes.
            if ("JP".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("ItemId"))) {
                japan = i;
            }
        }
        View row = list.getAdapter().getView(japan, null, list);
        assertEquals("Japan", ((TextView) row.findViewById(R.id.vip_info_items_ItemTitle)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.vip_info_items_ItemImage)).getDrawable());

        // The position doubles as the id; the game should get the shown name, the ISO code and the
        // dialing code.
        list.performItemClick(row, japan, japan);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Japan", "JP", "81"), NativeGame.last("selectCountryNative"));
    }

    @Test
    public void anAlertsOkHandsTheGameTheTypedText() {
        helper.showAlert("Your name?", "Name", "OK", "Cancel", true);
        AlertDialog dialog = shown();
        ((EditText) shadowOf(dialog).getView()).setText("Alice");
        // The test expects the OK text to sit on the neutral button, not the positive one.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The native callback receives 1 and the text that was typed.
        assertEquals(Arrays.asList(1, "Alice"), NativeGame.last("alertCallBackNative"));
    }

    @Test
    public void aResumeAfterThirtySecondsReloadsTheStatusAndOneAfterFiveDoesNot() {
        int asked = StandInServer.received(STATUS).size();
        // Five seconds away must not add a status request, while thirty must add exactly one; the
        // extra five-second idle makes sure no second request follows.
        awayFor(5);
        assertEquals(asked, StandInServer.received(STATUS).size());

        awayFor(30);
        GameRun.waitFor(() -> StandInServer.received(STATUS).size() > asked, Duration.ofSeconds(10));
        GameRun.idle(Duration.ofSeconds(5));
        assertEquals(asked + 1, StandInServer.received(STATUS).size());
    }

    /** The player leaves the game screen for the given seconds and comes back. */
    private void awayFor(int seconds) {
        Instrumentation screen = ShadowInstrumentation.getInstrumentation();
        // These are the callbacks Android makes when the player leaves and comes back, in the same
        // order.
        screen.callActivityOnPause(game);
        screen.callActivityOnStop(game);
        GameRun.idle(Duration.ofSeconds(seconds));
        screen.callActivityOnRestart(game);
        screen.callActivityOnStart(game);
        screen.callActivityOnResume(game);
    }

    @Test
    public void theBackKeyGoesThroughTheGameAndOutOnce() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both the down and up events are sent, and the exit must reach the game exactly once
        // while the activity finishes.
        assertTrue(game.isFinishing());
        assertEquals(1, NativeGame.calls("onExitGameNative").size());
    }
}
