/*
 * Starts the app host under Robolectric with the shadow above and checks where the interstitial
 * weights end up, both in GameData and in the settings preferences. The first test presets one
 * stored weight before start and expects it to win over config.plist, while config values fill the
 * other two. The second test calls readBackendWeights directly with a handwritten plist and then
 * with null.
 */
package com.hg.aporkalypse;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.aporkalypse.game.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Job 16: the ad network weights, read from config.plist, kept, and left alone by a failed download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class BackendWeightsTest {

    @Test
    public void storedWeightsStayWhenTheDownloadFails() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preset value is in place before the host reads it.
        prefs.edit().putInt("InterstitialWAM", 7).commit();

        Host.start();
        // Polls up to 100 times, stepping the host 16 ms each round, until the second weight key
        // has been stored; -1 marks a key that is still absent.
        for (int i = 0; i < 100 && prefs.getInt("InterstitialWCB", -1) == -1; i++) {
            Thread.sleep(100);
            Host.run(Duration.ofMillis(16));
        }

        // The preset 7 from preferences wins over config.plist for the first weight.
        assertEquals("stored before", 7, GameData.weightInterstitialAdmob);
        assertEquals("from config.plist", 2, GameData.weightInterstitialChartboost);
        assertEquals("the offerwall entry comes last", 1, GameData.weightInterstitialAdColony);
        assertEquals(7, prefs.getInt("InterstitialWAM", -1));
        assertEquals(2, prefs.getInt("InterstitialWCB", -1));
        assertEquals(1, prefs.getInt("InterstitialWAC", -1));
    }

    @Test
    public void weightsAreReadByNameWhateverTheCase() throws Exception {
        MainActivity host = Host.start();
        // All three weights are zeroed, so any nonzero result must come from the plist below.
        GameData.weightInterstitialAdmob = GameData.weightInterstitialChartboost = GameData.weightInterstitialAdColony = 0;
        // The key casing differs from the field names, "other" matches no weight, and the
        // offerwall section repeats the first weight as a string.
        String plist = "<plist><dict><key>interstitial.manager</key><dict><key>AdMob</key><integer>4</integer>"
                + "<key>chartboost</key><string>x</string><key>other</key><integer>9</integer></dict>"
                + "<key>offerwall.manager</key><dict><key>ADMOB</key><string>6</string></dict></dict></plist>";

        host.readBackendWeights(NSDictionary.dictionaryWithInputStream(host,
                new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8))));
        // A null dictionary must leave the weights as they are.
        host.readBackendWeights(null);

        // The later offerwall value 6 overwrites the 4 read from the interstitial section.
        assertEquals("the offerwall's value wins", 6, GameData.weightInterstitialAdmob);
        assertEquals("an unparsable value is skipped", 0, GameData.weightInterstitialChartboost);
        assertEquals(0, GameData.weightInterstitialAdColony);
    }
}
