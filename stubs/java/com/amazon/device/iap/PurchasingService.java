/*
 * Stand-in for Amazon IAP v2's PurchasingService (billing). Every answer reaches the registered
 * listener on the main thread. The device's Amazon user is made up once per process (marketplace:
 * the default locale's country). A purchase answers unpaid (FAILED, its receipt naming only the
 * sku) unless a test's own call set the next purchase to succeed (setNextPurchaseSucceeds, used
 * up by that purchase): then it answers SUCCESSFUL with a new consumable receipt. Purchase
 * updates answer no more to fetch.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Locale;
import java.util.UUID;

public final class PurchasingService {
    private static final UserData user = new UserData(UUID.randomUUID().toString(), Locale.getDefault().getCountry());
    private static PurchasingListener listener;
    private static boolean nextPurchaseSucceeds;

    private PurchasingService() {
    }

    /** Whether the next purchase is paid; false (the default) makes it fail. */
    public static synchronized void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        deliver(() -> listener.onUserDataResponse(
                new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, user)));
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchaseResponse response;
        synchronized (PurchasingService.class) {
            if (nextPurchaseSucceeds) {
                Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE);
                response = new PurchaseResponse(requestId, user, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
            } else {
                Receipt receipt = new Receipt(null, sku, ProductType.CONSUMABLE);
                response = new PurchaseResponse(requestId, user, PurchaseResponse.RequestStatus.FAILED, receipt);
            }
            nextPurchaseSucceeds = false;
        }
        deliver(() -> listener.onPurchaseResponse(response));
        return requestId;
    }

    /**
     * The reset flag is ignored here; Amazon IAP answers with the full purchase history when it is
     * true.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        deliver(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false)));
        return requestId;
    }

    private static void deliver(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }
}
