/*
 * Runs Configuration under Robolectric against the config.plist packaged with the app. It checks
 * that a feature and its config string are found, and that an absent feature, an absent key and a
 * null feature all give null. Purging after each test clears the static state, so the no-data test
 * holds in any order.
 */
package com.hg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's configuration as it is read from the packaged config.plist. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @After
    public void purge() {
        Configuration.purge();
    }

    @Test
    public void readsFeaturesFromThePackagedConfig() {
        Configuration.init(RuntimeEnvironment.getApplication());

        assertNotNull(Configuration.getFeature(Configuration.FEATURE_FACEBOOK));
        assertEquals("3", Configuration.getFeatureConfigString(Configuration.FEATURE_INTERSTITIAL_MANAGER, "admob"));
        assertNull(Configuration.getFeature(Configuration.FEATURE_VIBRATION_DISABLED));
        assertNull(Configuration.getFeatureConfigString(Configuration.FEATURE_FACEBOOK, "url"));
        // A null feature name gives null rather than throwing.
        assertNull(Configuration.getFeature(null));
    }

    @Test
    public void answersNothingWhenNothingIsLoaded() {
        // Nothing was initialised in this test, so every lookup falls back to null.
        assertNull(Configuration.getConfigutation());
        assertNull(Configuration.getFeature(Configuration.FEATURE_FACEBOOK));
        assertNull(Configuration.getConfigString("anything"));
    }
}
