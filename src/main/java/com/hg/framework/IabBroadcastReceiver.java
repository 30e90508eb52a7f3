/*
 * Bridges an Android broadcast to the billing layer: every received intent, whatever its action or
 * extras, makes BillingManager restore purchases for the module identifier given at construction.
 * When debug logging is on, the module identifier and the calling thread are logged first.
 */
package com.hg.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hg.framework.manager.BillingManager;

/**
 * Requests a restore of purchases for its billing module whenever a broadcast is received.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * Fixed at construction; decides whether onReceive logs before each restore request.
     */
    private final boolean mEnableDebugLogs;
    
    private final String  mModuleIdentifier;
    
    public IabBroadcastReceiver(final String moduleIdentifier, final boolean enableDebugLogs) {
        super();
        mEnableDebugLogs = enableDebugLogs;
        mModuleIdentifier = moduleIdentifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (mEnableDebugLogs) {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): onReceive()\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }

        // Only the stored identifier is passed on, so one receiver always restores the same
        // module.
        BillingManager.requestRestorePurchases(mModuleIdentifier);
    }

}
