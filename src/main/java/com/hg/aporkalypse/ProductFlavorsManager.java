package com.hg.aporkalypse;

import com.hg.aporkalypse.game.GameData;
import com.hg.framework.manager.InterstitialManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of the build flavour (BuildConfig.FLAVOR) for the framework, and the hand-over
 * of the interstitial weights. The googlePremium flavour sets no property, so the defaults of
 * its readers apply.
 */
public class ProductFlavorsManager {

	private static Map<String, String> gameData;

	public static void init() {
		gameData = new HashMap<String, String>();
	}

	public static Map<String, String> getGameData() {
		return gameData;
	}

	/** Hands the current interstitial weights to the interstitial module. */
	public static void initInterstitials() {
		Map<String, Integer> weights = new HashMap<String, Integer>();
		weights.put("admob", GameData.weightInterstitialAdmob);
		weights.put("chartboost", GameData.weightInterstitialChartboost);
		weights.put("adcolony", GameData.weightInterstitialAdColony);
		InterstitialManager.init("DefaultInterstitials", weights);
	}
}
