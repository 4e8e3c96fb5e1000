package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinEventService;
import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.googleiap.IabHelper;
import com.evsara.googleiap.Purchase;
import com.zalvinia.slots3.SlotsCasino;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import standin.NativeGame;
import standin.PlayBilling;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SNSGoogleBillingHelperTest {
    private static final String PAY = "/api/paySendAndroid.php";

    /** Starts the game on Google Play and waits until billing is set up and its inventory read. */
    private SlotsCasino startOnGoogle() {
        SlotsCasino game = GameRun.start(SplashActivity.class);
        assertEquals(0, SNSConfigManager.PLATFORM_CURRENT);
        // The IabHelper is private to the billing helper, so it is read by reflection.
        IabHelper iab = ReflectionHelpers.getField(SNSGoogleBillingHelper.getHelper(), "mHelper");
        GameRun.waitFor(() -> iab.isSetupSuccess() && !iab.isAsyncInProgress(), Duration.ofSeconds(10));
        return game;
    }

    @Test
    public void buyingThroughPlayCreditsNothingUnpaidOrWithAPurchaseThatFailsTheSignatureCheck() {
        SlotsCasino game = startOnGoogle();
        int asked = StandInServer.received(PAY).size();

        // The full product ID goes through buyIAPItem, while buyGooglePlayItem below takes the
        // short ID.
        SNSGameHelper.getHelper().buyIAPItem("com.zalvinia.slots3.coins1");
        assertTrue(PlayBilling.answerPurchaseFlow(game)); // the flow reached Play: cancelled, unpaid

        PlayBilling.setNextPurchase("coins2", "GPA.3301-0001");
        SNSGameHelper.getHelper().buyGooglePlayItem("coins2");
        assertTrue(PlayBilling.answerPurchaseFlow(game)); // paid, but signed with a key the app lacks
        GameRun.idle(Duration.ofSeconds(1));

        // The billing helper logs under the package ID as its tag.
        String tag = SNSConfigManager.getConfigManager().getPackageID();
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(
                l -> l.msg.startsWith("Purchase finished: IabResult: Signature verification failed for coins2")));
        assertNull(NativeGame.last("callLuaPurchaseCallbackNative"));
        assertNull(SNSGameHelper.getHelper().getStoredTransactionIDList());
        // A purchase failing the signature check sends no payment request and consumes no token.
        assertEquals(asked, StandInServer.received(PAY).size());
        assertTrue(PlayBilling.consumedTokens().isEmpty());
    }

    @Test
    public void aPurchaseTheServerVerifiesIsCreditedOncePerTransaction() throws Exception {
        startOnGoogle();
        SNSGameHelper game = SNSGameHelper.getHelper();
        int tracked = AppLovinEventService.getRecord().size();
        // A purchase saved as itemType plus the purchaseData string, the form
        // Purchase.importFromString reads.
        JSONObject data = new JSONObject().put("orderId", "GPA.3301-0002").put("productId", "coins2")
                .put("purchaseToken", "token-0002");
        String dump = new JSONObject().put("itemType", "inapp").put("purchaseData", data.toString()).toString();

        // Verifying the same order twice still credits it once, as the asserts below check.
        for (int i = 0; i < 2; i++) {
            SNSGoogleBillingHelper.getHelper().startVerifyOrder(Purchase.importFromString(dump));
            int verified = i + 1; // each verified order is kept as pending until the game has it
            GameRun.waitFor(() -> pendingOrders() == verified, Duration.ofSeconds(10));
            GameRun.idle(Duration.ofSeconds(1));
        }

        Map<String, String> sent = StandInServer.received(PAY).get(StandInServer.received(PAY).size() - 1);
        assertEquals("coins2", sent.get("iapID"));
        // The 499 sent as price is also added to totalPay, and the event's amount is 4.99.
        assertEquals("499", sent.get("price"));
        assertEquals(1, NativeGame.calls("callLuaPurchaseCallbackNative").size());
        assertEquals("coins2", NativeGame.last("callLuaPurchaseCallbackNative").get(0));
        assertEquals(1, game.getStoredTransactionIDList().size());
        assertEquals("GPA.3301-0002", game.getStoredTransactionIDList().get(0));
        assertEquals(499, game.getExtraInfoInt("totalPay"));
        assertEquals(tracked + 1, AppLovinEventService.getRecord().size());
        assertTrue(AppLovinEventService.getRecord().get(tracked).contains("amount=4.99"));
    }

    private static int pendingOrders() {
        String list = SNSConfigManager.getConfigManager().getNSDefaultValue("kGooglePendingOrders");
        // Orders are joined with ";;,;;", so "a;;,;;b" counts 2, and a missing or empty value
        // counts 0.
        return list == null || list.isEmpty() ? 0 : list.split(";;,;;").length;
    }
}
