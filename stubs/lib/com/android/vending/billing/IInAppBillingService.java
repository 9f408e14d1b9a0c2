// Stand-in for Google Play's in-app billing service (version 3), which cannot be had here. It has
// the calls the app makes; asInterface hands out a service that never sells: every buy request is
// answered BILLING_UNAVAILABLE (3), so nothing is bought through it. lastRequestedSku tells which
// item was asked for last.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static String lastRequestedSku;

        /**
         * Any non-null binder gives a local object here, and the binder itself is never called,
         * unlike the generated proxy, which transacts through it.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            return new IInAppBillingService() {
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                    lastRequestedSku = sku;
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 3);
                    return answer;
                }
            };
        }
    }
}
