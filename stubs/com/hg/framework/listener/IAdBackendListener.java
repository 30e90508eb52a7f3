/*
 * Stand-in for the maker's ad backend listener interface (callbacks of the ad module).
 */
package com.hg.framework.listener;

import com.hg.framework.manager.AdError;

public interface IAdBackendListener {

    void onRequestAdSuccess(String adModuleIdentifier);

    void onRequestAdFailure(String adModuleIdentifier, AdError adRequestMessage);

    void onPresentAd(String adModuleIdentifier);

    void onDismissAd(String adModuleIdentifier);

    void onLeaveApplication(String adModuleIdentifier);

    void onPressRemoveAdButton(String adModuleIdentifier);
}
