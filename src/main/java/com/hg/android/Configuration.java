/*
 * Loads a property-list dictionary from the app asset "config.plist" into one static field and
 * answers lookups against it. init must run before any getter; until then, or after purge, every
 * getter returns null. Top-level entries, keyed by the feature-name constants below, hold
 * per-feature dictionaries that getFeature and getFeatureConfigString read, while getConfigString
 * reads only from the nested "project.configuration" dictionary.
 */
package com.hg.android;

import android.content.Context;

import com.hg.android.CoreTypes.NSDictionary;

public class Configuration {

    /**
     * Each constant is a top-level key of the loaded dictionary, meant to be passed as the name
     * argument of getFeature or getFeatureConfigString.
     */
    public static final String FEATURE_GOOGLE_ANALYTICS = "google.analytics";
    public static final String FEATURE_FLURRY_ANALYTICS = "flurry.analytics";
    public static final String FEATURE_TWITTER = "twitter";
    public static final String FEATURE_FACEBOOK = "facebook";
    public static final String FEATURE_YOUTUBE = "youtube";
    public static final String FEATURE_OPENFEINT = "openfeint";
    public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
    public static final String FEATURE_GOOGLE_PLAY_SERVICES = "google.play.services";
    public static final String FEATURE_INTERSTITIAL_MANAGER = "interstitial.manager";
    public static final String FEATURE_OFFERWALL_MANAGER = "offerwall.manager";
    public static final String FEATURE_INGAME_INTERSTITIALS = "interstitials.ingame";
    public static final String FEATURE_MOREGAMES_POPUP = "moregames.popup";
    public static final String FEATURE_MOREGAMES_IMMERSIVE_MODE = "moregames.immersive.mode";
    public static final String FEATURE_RATEME_POPUP = "rateme";
    public static final String FEATURE_PRIVACY_POLICY = "privacy.policy";
    public static final String FEATURE_VIBRATION_DISABLED = "vibration.disabled";
    public static final String FEATURE_KEEPSCREENON_DISABLED = "keepscreenon.disabled";
    public static final String FEATURE_REMOVEADS_POPUP = "removeads";
    public static final String FEATURE_TEASER = "teaser";
    public static final String FEATURE_PHOTO_SHARING = "photo.sharing";
    public static final String FEATURE_SUPERSONIC = "supersonic";
    public static final String FEATURE_SPONSOR_PAY = "sponsorpay";
    public static final String FEATURE_SOCIAL_BUTTONS = "social.buttons";
    
    /**
     * Shared by every getter; null before init and after purge.
     */
    private static NSDictionary config;

    public static void init(Context context) {
        // Replaces any dictionary loaded by an earlier call, so calling init again reloads the
        // asset.
        config = NSDictionary.dictionaryWithAsset(context, "config.plist");
    }

    public static void purge() {
        config = null;
    }

    public static NSDictionary getConfigutation() {
        return config;
    }

    /**
     * Looks up config["project.configuration"][key]; returns null when nothing is loaded or that
     * section is absent.
     */
    public static String getConfigString(String key) {
        String retVal = null;
        if (config != null) {
            NSDictionary dict = config.objectForKey(NSDictionary.class,
                    "project.configuration");
            if (dict != null) {
                retVal = dict.getStringValue(key);
            }
        }
        return retVal;
    }

    /**
     * Returns the feature-configuration.<br>
     * The name of the feature has to match the given constants.
     */
    public static NSDictionary getFeature(String name) {
        NSDictionary retVal = null;
        // A null name or an unloaded configuration both yield null instead of a lookup.
        if (getConfigutation() != null && name != null) {
            retVal = getConfigutation().objectForKey(NSDictionary.class, name);
        }
        return retVal;
    }

    public static String getFeatureConfigString(String featureName, String key) {
        String retVal = null;
        // Two-level lookup through getFeature, e.g. ("rateme", "k") reads config["rateme"]["k"];
        // null if either level is missing.
        NSDictionary dict = getFeature(featureName);
        if (dict != null) {
            retVal = dict.getStringValue(key);
        }
        return retVal;
    }

}
