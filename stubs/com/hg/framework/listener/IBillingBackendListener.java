/*
 * Stand-in for the maker's billing backend listener interface (callbacks of the billing module).
 */
package com.hg.framework.listener;

import com.hg.framework.manager.billing.BillingError;

public interface IBillingBackendListener {

    void onInAppPurchaseSupported(String moduleIdentifier, boolean isSupported);

    void onRequestPurchaseSuccess(String moduleIdentifier, String sku, int amount);

    void onRequestPurchaseFailure(String moduleIdentifier, String sku, BillingError error);

    void onTransactionRestored(String moduleIdentifier, String sku, int amount);

    void onCreateNativeItemInformation(String moduleIdentifier, String sku, String title, String price);

    void onReceivedItemInformation(String moduleIdentifier);
}
