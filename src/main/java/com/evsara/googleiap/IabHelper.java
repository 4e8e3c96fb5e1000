/*
 * Talks to Play's billing service through one bound IInAppBillingService. startSetup binds it, and
 * the connection callback sets mSetupDone from isBillingSupported. Inventory queries and consumes
 * run on their own threads with the service captured at call time; they are counted in
 * mAsyncCount, and their results are posted to the main thread through finishAsync. A purchase is
 * split in two: launchPurchaseFlow stores the listener and request code and starts Play's screen,
 * then the activity's onActivityResult must pass the result to handleActivityResult, which
 * verifies the purchase and calls the listener. Other calls belong after setup succeeds, and
 * dispose ends the helper, dropping callbacks that arrive later.
 */
package com.evsara.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases through Google Play's billing service, version 3 (IInAppBillingService,
 * bound with the intent com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending). Every purchase Play hands back is checked against the app's public key
 * (base64 X.509, SHA1withRSA over the purchase data); one that does not verify is refused.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Sent with every service call; setup fails unless Play supports in-app items at this version.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // Play's response codes
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported when the purchase screen is canceled without an error code.
     */
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Also used by the helper when the service cannot be bound or setup is not done.
     */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // this helper's own codes
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    /**
     * launchPurchaseFlow returns this while a query, a consume or another purchase is pending.
     */
    static final int IABHELPER_BUSY = -1005;

    // keys of Play's bundles
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String TAG = "IabHelper";
    /** Play answers at most this many ids per getSkuDetails call. */
    private static final int SKU_DETAILS_MAX = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so async listeners run on the main thread whatever thread started
     * the operation.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    /**
     * Once set, late async callbacks are skipped and a service connection arriving afterwards is
     * ignored.
     */
    private boolean mDisposed = false;
    /**
     * Null until connected; cleared on disconnect and by dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The last finished query's inventory, replaced whole by each query; getSkuDetails reads it.
     */
    private Inventory mInventory;
    /** Inventory queries and consumes still running. */
    private int mAsyncCount = 0;
    /**
     * Compared with the result's code in handleActivityResult, so only the purchase flow's result
     * is taken.
     */
    private int mRequestCode;
    /** Set while a purchase flow waits for its activity result. */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the helper from holding an activity; bind and unbind use
        // this same context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /** Binds Play's billing service and checks that it supports in-app items (v3). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package limits the intent to Play Store's own billing service.
        intent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // asInterface gives null for a null binder, which counts as billing
                    // unavailable.
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only OK marks setup done; any other code, including a remote exception, is
                // reported as a failure.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing service connected, v3 support: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "In-app billing v3 is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, launchPurchaseFlow reports unavailable until a new
                // connection passes the support check again.
                mService = null;
                mSetupDone = false;
            }
        };
        // If no service resolves or the bind is refused, the listener is called at once inside
        // startSetup. mServiceConn is nulled so dispose does not unbind.
        if (mContext.getPackageManager().resolveService(intent, 0) == null
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetupSuccess() {
        return mSetupDone;
    }

    public boolean isAsyncInProgress() {
        // A purchase waiting for its result counts as in progress, as well as running queries and
        // consumes.
        return mAsyncCount > 0 || mPurchaseListener != null;
    }

    /** Reads the owned purchases (verified ones only) and, if asked, the details of those and moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Captured now, so the worker thread keeps its own reference even if dispose clears
        // mService.
        final IInAppBillingService service = mService;
        mAsyncCount++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(service, inv);
                    // Details are still fetched after a refused purchase, because verified
                    // purchases stay in inv; any other purchases error skips them.
                    if (querySkuDetails && (response == BILLING_RESPONSE_RESULT_OK
                            || response == IABHELPER_VERIFICATION_FAILED)) {
                        int details = querySkuDetails(service, inv, moreSkus);
                        // A details error replaces the purchases result. For example, -1003 with
                        // OK details stays -1003, while details failing with 6 gives 6.
                        if (details != BILLING_RESPONSE_RESULT_OK) {
                            response = details;
                        }
                    }
                    result = new IabResult(response, response == IABHELPER_VERIFICATION_FAILED
                            ? "A purchase failed signature verification and was refused."
                            : "Inventory query finished.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON in inventory: " + e.getMessage());
                }
                final IabResult done = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is stored and passed on even when the result is a failure,
                        // so it may be partial.
                        mInventory = inv;
                        listener.onQueryInventoryFinished(done, inv);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /**
     * Pages through getPurchases until the continuation token is empty. A non-OK page returns at
     * once, and purchases from earlier pages stay in inv.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        boolean refused = false;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The three lists must be parallel; a missing one or a length mismatch ends the query
            // as a bad response.
            if (skus == null || data == null || signatures == null
                    || skus.size() != data.size() || data.size() != signatures.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                // An unverified purchase is left out of the inventory, but the other purchases are
                // still read; the refusal only changes the final code.
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Owned purchase of " + skus.get(i) + " does not verify: refused.");
                    refused = true;
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return refused ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // The ids asked for are the owned ones, then any of moreSkus not already listed, so no id
        // is asked twice.
        ArrayList<String> skus = new ArrayList<String>();
        for (Purchase purchase : inv.getAllPurchases()) {
            skus.add(purchase.getSku());
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Chunks of at most 20: 45 ids make calls for 0–19, 20–39 and 40–44. The sublist is copied
        // because the bundle needs an ArrayList.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_MAX) {
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_MAX))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> list = details == null ? null : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A missing list takes the bundle's code. If that code says OK, or the bundle itself
            // is null, the result is a bad response. Details from earlier chunks stay in inv.
            if (list == null) {
                int response = getResponseCode(details);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            for (String json : list) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The details of sku from the last inventory query; null if it gave none. */
    public SkuDetails getSkuDetails(String sku) {
        // Null before the first query finishes, or when it gave no details for sku.
        return mInventory == null ? null : mInventory.getSkuDetails(sku);
    }

    /** Starts Play's purchase flow for sku; its end comes to handleActivityResult with requestCode. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // The listener is called at once with a null purchase: unavailable when setup is not done,
        // busy when another operation is pending.
        if (!mSetupDone || isAsyncInProgress()) {
            listener.onIabPurchaseFinished(new IabResult(mSetupDone ? IABHELPER_BUSY
                    : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Cannot start a purchase now."), null);
            return;
        }
        try {
            // The developer payload is left empty.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before launching, so the result that comes back finds this listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            logDebug("Launching purchase flow for " + sku);
            // The result goes to act's onActivityResult, which must hand it to
            // handleActivityResult to finish the flow.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener keeps the helper from staying busy after a launch that never
            // started.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send the purchase intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting the purchase flow."), null);
        }
    }

    /** Ends the purchase flow: true when the result was the flow's (requestCode), false otherwise. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not the pending flow's returns false and is left to the caller. The
        // listener is cleared before it runs, so it may start a new purchase.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Bundle extras = data == null ? null : data.getExtras();
        // A result with no extras counts as OK.
        int response = extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(extras);
        // On cancel, an OK code becomes user-canceled (1); any other code, such as 7, passes
        // through.
        if (resultCode != Activity.RESULT_OK) {
            logDebug("Purchase flow canceled, response " + response);
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase canceled."), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }
        String purchaseData = extras == null ? null : extras.getString(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = extras == null ? null : extras.getString(RESPONSE_INAPP_SIGNATURE);
        Purchase purchase = null;
        try {
            // Missing purchase data, or data that is not valid JSON, ends the flow as a bad
            // response.
            purchase = purchaseData == null ? null : new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            Log.w(TAG, "Bad purchase data: " + e.getMessage());
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result."), null);
        } else if (!verifyPurchase(purchaseData, signature)) {
            Log.w(TAG, "Purchase of " + purchase.getSku() + " does not verify: refused.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for " + purchase.getSku() + "."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
        }
        return true;
    }

    /** Consumes a purchase, so that its item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        mAsyncCount++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A purchase with an empty token is never sent to Play.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase of " + purchase.getSku() + " has no token.");
                } else {
                    try {
                        // Play's code goes straight into the result.
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                                ? "Consumed " : "Error consuming ") + purchase.getSku() + ".");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult done = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }, "IabHelper consume").start();
    }

    /** Hands an async operation's end to the main thread (dropped once disposed). */
    private void finishAsync(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The count drops even after dispose, so it stays balanced; only the listener is
                // skipped.
                mAsyncCount--;
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }

    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
        // Dropping the listener makes a later activity result return false.
        mPurchaseListener = null;
        // mServiceConn is non-null only after a bind that succeeded, so unbind matches a real
        // bind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    /** Play leaves RESPONSE_CODE out when it is OK; it may come as an int or a long. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is a bad response.
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get(RESPONSE_CODE);
        // A missing key means OK.
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // For example, a Long 7 gives 7; a String value gives a bad response.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** True only when signature is a SHA1withRSA signature of data made with the app's public key's pair. */
    private boolean verifyPurchase(String data, String signature) {
        // A missing key, data or signature fails without any crypto work.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // Checks the UTF-8 bytes of the exact string Play signed.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
