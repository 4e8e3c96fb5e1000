/*
 * Tests IabHelper against PlayBilling, which setUp installs into the Robolectric application with
 * one priced SKU. setUp builds a ShopActivity, starts the helper's setup and idles the main looper
 * until the setup result arrives. ShopActivity passes every activity result to the helper, and
 * that is how a purchase flow finishes. One test covers an unpaid flow that ends cancelled. The
 * other covers a paid purchase that the test expects to fail verification, both in the flow and in
 * the later inventory query.
 */
package com.evsara.googleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PlayBilling;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /** Hands its activity results to the helper, as the game's activity does. */
    public static class ShopActivity extends Activity {
        /**
         * Set right after the activity is built and before any flow starts, because
         * onActivityResult reads it.
         */
        IabHelper helper;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * setUp removes its own setup result, so in each test index 0 is the first purchase's result.
     */
    private final List<IabResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private ShopActivity shop;

    @Before
    public void setUp() {
        PlayBilling.install(RuntimeEnvironment.getApplication());
        PlayBilling.setPrices(Collections.singletonMap("coins2", "$1.99"));
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shop.helper = new IabHelper(shop, ""); // the key the app gives, empty
        shop.helper.startSetup(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.remove(0).isSuccess());
        assertTrue(shop.helper.isSetupSuccess());
    }

    private void buy(String sku) {
        shop.helper.launchPurchaseFlow(shop, sku, 77, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        });
        // The test requires PlayBilling.answerPurchaseFlow to report true for the flow it just
        // started.
        assertTrue(PlayBilling.answerPurchaseFlow(shop));
    }

    @Test
    public void unpaidPurchaseFlowEndsCancelled() {
        // No purchase was queued for coins1, so the flow ends as cancelled with no purchase and
        // releases the helper's async lock.
        buy("coins1");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, results.get(0).getResponse());
        assertNull(purchases.get(0));
        assertFalse(shop.helper.isAsyncInProgress());
    }

    @Test
    public void paidPurchaseIsRefusedByTheSignatureCheckWithTheEmptyKey() throws Exception {
        PlayBilling.setNextPurchase("coins2", "GPA.1234-5678");
        buy("coins2");
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(0).getResponse());
        assertNull(purchases.get(0));

        // still owned at Play, and refused again by the inventory query
        Inventory[] found = new Inventory[1];
        shop.helper.queryInventoryAsync(true, Collections.singletonList("coins2"), (result, inv) -> {
            results.add(result);
            found[0] = inv;
        });
        // The query answers from off the main thread; polling up to 250 times 20 ms, about five
        // seconds, and idling each time lets its posted listener run.
        for (int i = 0; i < 250 && found[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());
        assertTrue(found[0].getAllPurchases().isEmpty());
        // The price comes from what setUp gave PlayBilling for coins2.
        assertEquals("$1.99", shop.helper.getSkuDetails("coins2").getPrice());
    }
}
