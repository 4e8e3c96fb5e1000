package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.NativeGame;
import standin.PaymentServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SNSAmazonHelperTest {
    private static final String PAY = "/api/paySendAndroid.php";

    @Before
    public void startOnAmazon() {
        GameRun.start(SplashActivity.class);
        // Set after start, so startup itself runs as platform 0 and only the purchases in the test
        // use 1.
        SNSConfigManager.PLATFORM_CURRENT = 1; // an Amazon build
    }

    @After
    public void backToGoogle() {
        SNSConfigManager.PLATFORM_CURRENT = 0;
        // Clears a success flag that a test set but no purchase used.
        PurchasingService.setNextPurchaseSucceeds(false);
    }

    @Test
    public void anUnpaidPurchaseFailsAndCreditsNothing() {
        int asked = StandInServer.received(PAY).size();
        SNSGameHelper.getHelper().buyIAPItem("coins1");
        Map<String, String> started = SNSAmazonHelper.getHelper().getRequestIDs();
        // The request's product is the full ID, the package name plus the short "coins1" that was
        // passed in.
        assertTrue(started.containsValue("com.zalvinia.slots3.coins1"));

        GameRun.idle(Duration.ofSeconds(1));
        assertTrue(started.isEmpty()); // purchaseFailed let the request go
        // A failed purchase sends nothing to the payment endpoint.
        assertEquals(asked, StandInServer.received(PAY).size());
        assertNull(NativeGame.last("callLuaPurchaseCallbackNative"));
        assertNull(SNSGameHelper.getHelper().getStoredTransactionIDList());
    }

    @Test
    public void aPaidPurchaseIsCreditedOnceWhenTheServerVerifiesIt() throws Exception {
        List<Map<String, String>> sent = StandInServer.received(PAY);
        // the store does not confirm the first receipt: the server answers success 0
        PaymentServer.refuseNext();
        PurchasingService.setNextPurchaseSucceeds(true);
        SNSGameHelper.getHelper().buyIAPItem("coins2");
        // Waits for the refused request to be sent and the loading dialog to close.
        GameRun.waitFor(() -> StandInServer.received(PAY).size() > sent.size()
                && !ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        GameRun.idle(Duration.ofSeconds(1));
        assertNull(NativeGame.last("callLuaPurchaseCallbackNative"));

        PurchasingService.setNextPurchaseSucceeds(true);
        SNSGameHelper.getHelper().buyIAPItem("coins3");
        GameRun.waitForNative("callLuaPurchaseCallbackNative");
        GameRun.idle(Duration.ofSeconds(1));

        List<Map<String, String>> now = StandInServer.received(PAY);
        // One request for the refused purchase and one for the accepted one.
        assertEquals(sent.size() + 2, now.size());
        Map<String, String> order = now.get(now.size() - 1);
        assertEquals("coins3", order.get("iapID"));
        // Price "999" is sent, and the same 999 ends up in totalPay.
        assertEquals("999", order.get("price"));
        // The amazonOrder field holds URL-encoded JSON whose receipt names the full SKU.
        JSONObject receipt = new JSONObject(URLDecoder.decode(order.get("amazonOrder"), "UTF-8")).getJSONObject("receipt");
        assertEquals("com.zalvinia.slots3.coins3", receipt.getString("sku"));
        assertEquals(1, NativeGame.calls("callLuaPurchaseCallbackNative").size());
        assertEquals("coins3", NativeGame.last("callLuaPurchaseCallbackNative").get(0));
        List<String> tids = SNSGameHelper.getHelper().getStoredTransactionIDList();
        assertEquals(1, tids.size());
        // The stored transaction is JSON carrying the same receiptId the server was sent.
        assertEquals(receipt.getString("receiptId"), new JSONObject(tids.get(0)).getString("receiptId"));
        assertEquals(999, SNSGameHelper.getHelper().getExtraInfoInt("totalPay"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
