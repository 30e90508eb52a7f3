/*
 * Stand-in for the maker's in-app billing module (a store's billing service): billing reports
 * itself supported, nothing is ever purchased or restored, and each purchase request is answered
 * once with a failure. Callbacks come on the UI thread.
 */
package com.hg.framework.manager;

import android.os.Handler;
import android.os.Looper;

import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingError;

public final class BillingManager {

    /** The listener registered last: a new registration replaces the one before. */
    private static volatile IBillingBackendListener listener;

    private BillingManager() {
    }

    public static void init(String moduleIdentifier) {
    }

    public static void registerBackendListener(IBillingBackendListener listener) {
        BillingManager.listener = listener;
    }

    public static void requestInAppPurchaseSupported(final String moduleIdentifier) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onInAppPurchaseSupported(moduleIdentifier, true);
                }
            }
        });
    }

    /** Nothing was bought, so nothing is restored. */
    public static void requestRestorePurchases(String moduleIdentifier) {
    }

    public static boolean isItemPurchased(String moduleIdentifier, String sku) {
        return false;
    }

    public static void requestPurchase(final String moduleIdentifier, final String sku) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRequestPurchaseFailure(moduleIdentifier, sku, BillingError.NOT_PURCHASED);
                }
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
