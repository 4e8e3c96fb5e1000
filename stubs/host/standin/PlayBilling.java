/*
 * Stand-in for Google Play's in-app billing service, version 3 (IInAppBillingService, which the
 * app binds with the intent com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending). It is not Google Play and takes no money. install(app) makes it
 * resolvable and bindable under Robolectric. It answers unpaid: a purchase flow ends cancelled
 * (RESPONSE_CODE 1, user canceled) unless a test's own call set that purchase (setNextPurchase).
 * A purchase it hands out is signed (SHA1withRSA) with a key pair of its own, made per run, whose
 * public half the app does not hold. Item details carry the prices the caller gave (setPrices).
 * Owned purchases are listed by getPurchases until consumed; consumed tokens are recorded.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayBilling extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING = "com.android.vending";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static Application application;
    private static KeyPair signingKeys;
    private static final Map<String, String> prices = new LinkedHashMap<>();
    /** sku → order id of the purchase a test set for that sku's next flow. */
    private static final Map<String, String> nextPurchases = new HashMap<>();
    /** sku → {purchase data, signature, token} of what is owned and not consumed. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static final List<String> consumed = new ArrayList<>();
    /** {sku, package, developer payload} of the flow started and not answered yet. */
    private static String[] flow;
    private static int lastToken;

    private PlayBilling() {
    }

    /** Installs a fresh service for app (nothing owned, no prices) that bindService reaches. */
    public static synchronized void install(Application app) {
        application = app;
        prices.clear();
        nextPurchases.clear();
        owned.clear();
        consumed.clear();
        flow = null;
        Intent bind = new Intent(BIND_ACTION).setPackage(VENDING);
        ComponentName name = new ComponentName(VENDING, "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = VENDING;
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, new PlayBilling());
    }

    /** The price text (e.g. "$0.99") of each sku that the store knows. */
    public static synchronized void setPrices(Map<String, String> skuPrices) {
        prices.clear();
        prices.putAll(skuPrices);
    }

    /** The next purchase flow for sku ends paid, with this order id. */
    public static synchronized void setNextPurchase(String sku, String orderId) {
        nextPurchases.put(sku, orderId);
    }

    public static synchronized List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }

    /**
     * Ends the purchase flow that act started, as the user would in Play's dialog, and hands
     * the result to act's onActivityResult: paid if a test set that purchase, else cancelled.
     * False when no flow is waiting.
     */
    public static boolean answerPurchaseFlow(Activity act) {
        ShadowActivity.IntentSenderRequest request = shadowOf(act).getLastIntentSenderRequest();
        Intent result = new Intent();
        int resultCode;
        synchronized (PlayBilling.class) {
            if (request == null || flow == null) {
                return false;
            }
            String sku = flow[0];
            String orderId = nextPurchases.remove(sku);
            if (orderId == null) {
                result.putExtra("RESPONSE_CODE", USER_CANCELED);
                resultCode = Activity.RESULT_CANCELED;
            } else {
                String token = "standin-token-" + (++lastToken);
                String data = json("orderId", orderId, "packageName", flow[1], "productId", sku,
                        "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                        "developerPayload", flow[2], "purchaseToken", token);
                String signature = sign(data);
                owned.put(sku, new String[] {data, signature, token});
                result.putExtra("RESPONSE_CODE", OK);
                result.putExtra("INAPP_PURCHASE_DATA", data);
                result.putExtra("INAPP_DATA_SIGNATURE", signature);
                resultCode = Activity.RESULT_OK;
            }
            flow = null;
        }
        shadowOf(act).callOnActivityResult(request.requestCode, resultCode, result);
        return true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is supported here. Google Play also answers OK for "subs" where
        // subscriptions are available.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || ids.size() > 20) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<>();
        synchronized (PlayBilling.class) {
            for (String id : ids) {
                String price = prices.get(id);
                if (price != null) {
                    // Details carry only a price text. Google Play also gives price_amount_micros
                    // and price_currency_code.
                    details.add(json("productId", id, "type", type, "price", price, "title", id, "description", ""));
                }
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (PlayBilling.class) {
            if (owned.containsKey(sku)) {
                return response(ITEM_ALREADY_OWNED);
            }
            flow = new String[] {sku, packageName, developerPayload};
        }
        Intent buy = new Intent("standin.billing.BUY").setPackage(VENDING).putExtra("sku", sku);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (PlayBilling.class) {
            // Lists every owned sku whatever type is asked. Google Play lists only purchases of
            // the requested type.
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue()[0]);
                signatures.add(e.getValue()[1]);
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.putString("INAPP_CONTINUATION_TOKEN", null);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (PlayBilling.class) {
            for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
                if (it.next()[2].equals(purchaseToken)) {
                    it.remove();
                    consumed.add(purchaseToken);
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    private static String sign(String data) {
        try {
            if (signingKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKeys.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
