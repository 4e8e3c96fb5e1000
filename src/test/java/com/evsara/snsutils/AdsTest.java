/*
 * Checks two ad paths. Popup offers rotate through the vendors set in the server config, and the
 * next position is kept in kPopupOfferIndexLobby. Loading the game scene sends a landing pixel and
 * initialises Chartboost, and it leaves a reward video ready whose decline pays nothing. Show
 * counts are read before each action and compared after, so shows left over from earlier tests do
 * not matter.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.chartboost.sdk.Chartboost;
import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.NativeGame;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void popupOffersShowTheConfiguredVendorsInTurnAndKeepTheirPlace() {
        GameRun.start(SplashActivity.class);
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // as the server's config gives it: the interval in hours, then the vendors
        mgr.setConfigValue("kPopupOfferListLobby", "1,applovin,applovinVideo,facebook");
        // The next rewarded video pays 25.0 of "coins", which shows up as 25 in resource 1.
        AppLovinIncentivizedInterstitial.setNextReward("coins", "25.0");
        int applovin = AppLovinInterstitialAd.getShownCount();
        int facebook = InterstitialAd.getShownCount();

        showOfferAt("Lobby");
        assertEquals(applovin + 1, AppLovinInterstitialAd.getShownCount());
        // Entry 0 of the list is the interval, so vendors sit at 1 to 3: after showing entry 1 the
        // index is 2, after entry 2 it is 3, after entry 3 it wraps to 1, and the fourth show is
        // applovin again.
        assertEquals(2, mgr.getNSDefaultInt("kPopupOfferIndexLobby"));
        showOfferAt("Lobby");
        assertEquals("the watched video pays its reward", 25, NativeGame.resource(1));
        assertEquals(3, mgr.getNSDefaultInt("kPopupOfferIndexLobby"));
        showOfferAt("Lobby");
        assertEquals(facebook + 1, InterstitialAd.getShownCount());
        assertEquals(1, mgr.getNSDefaultInt("kPopupOfferIndexLobby"));
        showOfferAt("Lobby");
        assertEquals(applovin + 2, AppLovinInterstitialAd.getShownCount());
    }

    @Test
    public void gameSceneLoadStartsChartboostAndAVideoThatADeclinePaysNothingFor() {
        // The count is taken before start so the test can pick out the first pixel this start
        // sends.
        int landings = StandInServer.received("/2.0/pix").size();
        GameRun.start(SplashActivity.class);
        GameRun.waitFor(() -> StandInServer.received("/2.0/pix").size() > landings, Duration.ofSeconds(10));
        assertEquals("landing", StandInServer.received("/2.0/pix").get(landings).get("event"));
        assertTrue(SNSChartBoostHelper.getHelper().isInit);
        int shown = Chartboost.getShownCount();
        assertTrue(SNSChartBoostHelper.getHelper().showChartBoostOffer());
        assertEquals(shown + 1, Chartboost.getShownCount());

        SNSGameHelper game = SNSGameHelper.getHelper();
        assertTrue(game.isFreeCoinsVisible());
        // Null reward values stand for a video the player declined.
        AppLovinIncentivizedInterstitial.setNextReward(null, null);
        game.showPopupOfferOfType("applovinVideo");
        GameRun.idle(Duration.ofSeconds(1));
        // Resource 1 stays at 0 because nothing was paid.
        assertEquals(0, NativeGame.resource(1));
        assertTrue("the declined video stays ready", game.isFreeCoinsVisible());
    }

    /** Shows one popup offer at the named place, as the game does, and lets the ad load and show. */
    private static void showOfferAt(String place) {
        SNSGameHelper.getHelper().showPopupOfferOfPos(place);
        // One second lets the offer load and show before the counts are read.
        GameRun.idle(Duration.ofSeconds(1));
    }
}
