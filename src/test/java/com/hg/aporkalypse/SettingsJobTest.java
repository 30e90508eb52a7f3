/*
 * Opens the settings from the main menu and checks that each change applies to HG's options at
 * once and is stored when the screen closes. Because Robolectric only records the intent the menu
 * starts, the test builds the SettingsActivity from that intent with its own controller and drives
 * its life cycle through pause, resume, stop and destroy. The sound sample player is read by
 * reflection, so its playing state can be checked after each slider step.
 */
package com.hg.aporkalypse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.hg.aporkalypse.menuactivity.MainMenuActivity;
import com.hg.aporkalypse.menuactivity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 7: the settings, opened from the main menu, kept and applied, and closed again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class SettingsJobTest {

    /**
     * Reads the private mSfx field by name; a rename of that field makes this throw
     * NoSuchFieldException.
     */
    private static MediaPlayer sample(SettingsActivity settings) throws ReflectiveOperationException {
        java.lang.reflect.Field field = SettingsActivity.class.getDeclaredField("mSfx");
        field.setAccessible(true);
        return (MediaPlayer) field.get(settings);
    }

    @Test
    public void changeSettingsAndClose() throws Exception {
        Host.start();
        Host.click(R.id.btn_options);
        Intent opened = Shadows.shadowOf(Host.screen()).getNextStartedActivity();
        // setup runs create, start and resume, so the sliders show stored values and react to
        // keys.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsActivity settings = controller.get();

        SeekBar music = (SeekBar) settings.findViewById(R.id.settings_slider_music);
        // 50 is the music volume stored after a fresh start.
        assertEquals("the stored volume is shown", 50, music.getProgress());
        // One right-key step moves the slider by 5, from 50 to 55, and option 4 shows the new
        // value at once, before the screen closes.
        music.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("a change applies at once", 55, HG.getOption(4, settings));
        SeekBar sound = (SeekBar) settings.findViewById(R.id.settings_slider_sound);
        MediaPlayer sample = sample(settings);
        // as a device does, a player in the wrong state refuses to start
        Shadows.shadowOf(sample).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // With EMULATE set, the shadow player refuses a start from an invalid state, so isPlaying
        // holds only if the sample was in a state that can play.
        sound.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue("the sound slider plays its sample", sample.isPlaying());
        // A pause and resume of the same activity checks that the sample can still start
        // afterwards.
        controller.pause().resume();
        sound.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue("and again after a pause", sample.isPlaying());
        ((CheckBox) settings.findViewById(R.id.settings_check_shadows)).performClick();
        ((CheckBox) settings.findViewById(R.id.settings_check_virtual_pad)).performClick();

        // The back button finishes the settings; the controller then ends their life cycle as the
        // system would.
        settings.findViewById(R.id.btn_settings_back).performClick();
        controller.pause().stop().destroy();

        assertTrue(settings.isFinishing());
        assertTrue("the opener shows again", Host.screen() instanceof MainMenuActivity);
        // The settings are read back from the shared preferences file named "AporkalypseSettings".
        android.content.SharedPreferences stored = settings.getSharedPreferences("AporkalypseSettings", Context.MODE_PRIVATE);
        assertEquals(55, stored.getInt("VolumeMusic", -1));
        // One click on each check box leaves both stored as 0.
        assertEquals(0, stored.getInt("Shadows", -1));
        assertEquals(0, stored.getInt("VirtualPad", -1));
        // Option 9 also reads 0 in HG after the clicks.
        assertEquals(0, HG.getOption(9, settings));
    }
}
