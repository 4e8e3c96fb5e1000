/*
 * Google Play's in-app billing service, version 3: Google's published AIDL interface
 * IInAppBillingService, a third-party API that android-all does not hold. Written by hand the
 * way the aidl tool writes an interface (Stub over a Binder, asInterface, a Proxy for a remote
 * binder), with only the methods that com.evsara.googleiap.IabHelper calls, in the interface's
 * own order (so its transaction codes are those of the published interface).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes past consumePurchase, which the published interface gives to its later calls,
            // go to Binder.onTransact, which answers false for a code it does not know; the aidl
            // tool's Stub for the full interface would dispatch them to those methods.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            switch (code) {
                case TRANSACTION_isBillingSupported: {
                    int result = isBillingSupported(apiVersion, packageName, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSkuDetails: {
                    String type = data.readString();
                    Bundle result = getSkuDetails(apiVersion, packageName, type, readBundle(data));
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    Bundle result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    Bundle result = getPurchases(apiVersion, packageName, data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                default: {
                    int result = consumePurchase(apiVersion, packageName, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
        }

        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        /**
         * Unlike the Proxy the aidl tool writes, this one has no getInterfaceDescriptor method.
         */
        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call: writes the interface, api version, package and the given strings. */
            private Parcel call(int code, int apiVersion, String packageName, Bundle extra, String... args)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    if (code == TRANSACTION_getSkuDetails) {
                        writeBundle(data, extra);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private static Bundle readBundle(Parcel reply) {
                try {
                    return Stub.readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return readInt(call(TRANSACTION_isBillingSupported, apiVersion, packageName, null, type));
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
                    throws RemoteException {
                return readBundle(call(TRANSACTION_getSkuDetails, apiVersion, packageName, skusBundle, type));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                return readBundle(call(TRANSACTION_getBuyIntent, apiVersion, packageName, null, sku, type,
                        developerPayload));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                return readBundle(call(TRANSACTION_getPurchases, apiVersion, packageName, null, type,
                        continuationToken));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                return readInt(call(TRANSACTION_consumePurchase, apiVersion, packageName, null, purchaseToken));
            }
        }
    }

    /** 0 (OK) when this api version supports items of the type ("inapp"). */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle: ITEM_ID_LIST (at most 20 ids). Answer: RESPONSE_CODE, DETAILS_LIST (JSON strings). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Answer: RESPONSE_CODE, BUY_INTENT (a PendingIntent that runs the purchase flow). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * Answer: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     * INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN (null when there are no more).
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** Answers a response code: 0 when the purchase of this token is consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
