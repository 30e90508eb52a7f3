/*
 * Connects the game to the "MyBilling" backend of BillingManager. The constructor publishes itself
 * as the singleton, registers a listener and asks whether in-app purchase is supported. That
 * listener records the answer, requests restored purchases, and sends purchase results to
 * triggerBuySuccess or triggerBuyFailed, which persist unlocks through SaveGame and notify the
 * single registered observer. mSuccessQueue holds SKUs with a pending purchase, so repeat requests
 * are refused until a success or failure callback removes them.
 */
package com.hg.aporkalypse;

import android.app.Activity;
import android.widget.Toast;

import com.hg.aporkalypse.game.SaveGame;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import java.util.HashSet;

public class IapHelper	{

	private static final String DEBUG_TAG = "iap";
	private static final boolean DEBUG = false;
	public static final String MARKET_REMOVE_ADS  	= "remove_ads";
	public static final String MARKET_UNLOCK_ALL	= "unlock_all_levels";

	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
	
	/**
	 * The most recently constructed helper; purge clears it only when in-app purchase is allowed.
	 */
	private static IapHelper sInstance;

	private Activity mActivity;
	
	/**
	 * False when the package name marks a no-billing build; isIapAllowed also requires
	 * mBillingSupported.
	 */
	private boolean	mIapAllowed	= true;
	/**
	 * Written only by the listener's support callback; stays false until the backend answers.
	 */
	boolean mBillingSupported = false;
	
	private static IBillingBackendListener  billingBackendListener;
	
	/**
	 * SKUs whose purchase request is still waiting for a success or failure callback.
	 */
	HashSet<String> mSuccessQueue = new HashSet<String>();
	
	// Delegation to indirect methods called by Cocos so that the level 
	// selection view takes care of displaying the actual purchase feedback
	private IapCallbackObserver mCurrentCallbackObserver = null;

	
	public IapHelper(Activity activity) 
	{
		mActivity = activity;
		
		// a nobilling version is stripped of all iap functionality
		mIapAllowed = !isNobillingVersion();
		
		sInstance = this;		

		// Create the billing manager
	    BillingManager.init("MyBilling");	    

	    billingBackendListener = new BillingListener();
	    BillingManager.registerBackendListener(billingBackendListener);
	    // The answer arrives asynchronously in BillingListener.onInAppPurchaseSupported.
	    BillingManager.requestInAppPurchaseSupported("MyBilling");
	}

	public static IapHelper getInstance() {
		return sInstance;
	}
	
	public boolean isNobillingVersion()
    {
    	String pkg = mActivity.getPackageName();
    	// Plain substring test, so any package name containing "nobilling" counts.
    	return pkg.contains("nobilling")?true:false;
    }
	
	/**
	 * Persists the unlock for the two known SKUs even when no observer is registered; other ids
	 * are only forwarded to the observer.
	 */
	public void triggerBuySuccess(String id, int value)	{
		
		// Required in any case for faulty market implementations
		if (id.equals(MARKET_UNLOCK_ALL))
		{
			SaveGame.setUnlockAllLevels(mActivity);
		}
		else if (id.equals(MARKET_REMOVE_ADS))
		{
			SaveGame.setRemoveAds(mActivity);
		}		
		
		// Additional feedback may be given if an observer is registered				
		if (mCurrentCallbackObserver != null)
		{
			mCurrentCallbackObserver.onBuySuccess(id, value);
		}
	}

	public void triggerBuyFailed(String id)	{
		
		// Additional feedback may be given if an observer is registered				
		if (mCurrentCallbackObserver != null)
		{
			mCurrentCallbackObserver.onBuyFailed(id);
		}
	}

	public void purge() {
		if (mIapAllowed) {
			sInstance = null;
		}
	}


	/**
	 * Checks if an item has been purchased.
	 */
	public boolean isItemPurchased(String feature) 
	{
		
		// Cached SaveGame flags answer first, so an already unlocked item needs no backend query.
		if (feature.equals(MARKET_UNLOCK_ALL) && SaveGame.unlockedAllLevels)
			return true;
			
		if (feature.equals(MARKET_REMOVE_ADS) && SaveGame.removedAds)
			return true;
		
		// When the backend reports a purchase, unlock-all is persisted here, while remove-ads only
		// notifies the observer with value 1.
		if(BillingManager.isItemPurchased("MyBilling", feature))
		{
			// do additional "game logic" about unlocking items
			if (feature.equals(MARKET_UNLOCK_ALL))
			{
				SaveGame.setUnlockAllLevels(mActivity);
			}
			else if (feature.equals(MARKET_REMOVE_ADS))
			{				
				if (mCurrentCallbackObserver != null)
				{
					mCurrentCallbackObserver.onBuySuccess(feature, 1);
				}
			}
			
		
			return true;
		}
		else
		{
			return false;
		}
	}

	
	public boolean requestPurchase(String aId) 
	{
		boolean result;
		// Example: calling requestPurchase("remove_ads") twice before any callback returns true,
		// then false, and sends only one backend request. Restored transactions never clear this
		// set.
		if(!mSuccessQueue.contains(aId))
		{
			mSuccessQueue.add(aId);
			BillingManager.requestPurchase("MyBilling", aId);
			result = true;
		}
		else
		{
			result = false;
		}
			
		
		return result;
	}

	public boolean isIapAllowed()	{
		return mIapAllowed && mBillingSupported;
	}

	public boolean isBillingSupported()	{
		return mBillingSupported;
	}

	public void registerObserver(IapCallbackObserver marketObserver) 
	{
		// Only one observer is held; registering replaces the previous one.
		mCurrentCallbackObserver = marketObserver;
	}

	public void unregisterObserver(IapCallbackObserver marketObserver) 
	{
		// Clears only when the same observer is passed, so a late unregister from an older screen
		// leaves a newer registration in place.
		if (mCurrentCallbackObserver == marketObserver)
			mCurrentCallbackObserver = null;
	}
	
	//---------------
	
	public interface IapCallbackObserver   {
		
		public void onBuyFailed(String id);
		
		public void onBuySuccess(String id, int Value);
		
		public void onBillingSupported();
	}
	

	private class BillingListener  implements IBillingBackendListener
	{

		@Override
		public void onInAppPurchaseSupported(String aId, boolean aIsSupported) {

			mBillingSupported = aIsSupported;
			// When billing is unsupported, neither the observer nor the restore request is
			// triggered.
			if( aIsSupported ) {
				if( mCurrentCallbackObserver != null ) {
					mCurrentCallbackObserver.onBillingSupported();
				}
				// Restored purchases come back through onTransactionRestored.
				BillingManager.requestRestorePurchases(
						"MyBilling");
			}
			
		}

		@Override
		public void onRequestPurchaseSuccess(String aId, String aSKU, int aAmount) {

			// Clearing the pending SKU first lets the same item be requested again.
			mSuccessQueue.remove(aSKU);

			String string = mActivity.getResources().getString(R.string.T_INAPP_THANKS);
			Toast toast =  Toast.makeText(mActivity, string, Toast.LENGTH_LONG);
			toast.show();
			triggerBuySuccess(aSKU, aAmount);
		}

		@Override
		public void onRequestPurchaseFailure(String aId, String aSKU, BillingError error) {
			
			mSuccessQueue.remove(aSKU);
			
			triggerBuyFailed(aSKU);
		}
		

		@Override
		public void onTransactionRestored(String aId, String aSKU, int aAmount) {
			
			// Follows the same unlock path as a new purchase, but shows no toast and leaves
			// mSuccessQueue unchanged.
			triggerBuySuccess(aSKU, aAmount);
		}		
			
			
		@Override
		public void onCreateNativeItemInformation(String aId, String aSKU, String aTitle, String aPrice) {
		}	
		
		@Override
		public void onReceivedItemInformation(String aId) {
		}	
		
	};


}
